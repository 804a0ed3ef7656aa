/*
 * Plays the hero's spells, a potion hotkey and a monster's poison in the running game, through
 * Emulator's key presses and ticks. learnTheFireball starts a new game and travels to map 1. It
 * puts the hero at pixel (120, 120) facing direction 3, moves the first monster beside him and
 * gives him the fireball on the first hotkey. The tests then write static Hero fields directly and
 * read them back. A hit is checked by polling for some ticks, because the tests allow the damage
 * to land a few ticks after the key press.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MagicTest {
    /**
     * Taken from World.player after the travel; a test that travels again must fetch it anew, as
     * theGreatLightningHurtsABoss does.
     */
    private Hero hero;
    /**
     * The first Monster among the map's actors, or the forest boss once
     * theGreatLightningHurtsABoss has replaced it.
     */
    private Monster monster;

    // the fireball (skill 0) learned and set on key 1; a monster two tiles to the right
    @Before
    public void learnTheFireball() {
        Emulator.newGame();
        Emulator.travel(1, 1, 10);
        hero = (Hero) World.player;
        hero.x = 120;
        hero.y = 120;
        hero.direction = 3;
        hero.setAction(3);
        monster = Emulator.monster();
        // 152 - 120 = 32 pixels to the right, two 16-pixel tiles, and 2 pixels lower.
        monster.x = 152;
        monster.y = 122;
        // Column 0 holds the skill's level, so level 1 learns it; recalcSkillTable then fills the
        // other columns, of which the tests read column 1 as the mana cost.
        Hero.skillTable[0][0] = 1;
        Hero.recalcSkillTable();
        Hero.hotkeySlots[0] = 0;
        // Keeps the monster's strikes from changing the hero's health while a test runs.
        Hero.invulnerableTimer = 1000;
        // '#' of an earlier test: a new game keeps the static item timer
        Hero.itemKeyTimer = 0;
        // Run after the hero and the monster were moved by hand, so the sprite list is built from
        // their new places.
        World.collectOnScreenSprites();
    }

    @Test
    public void aSpellOnAHotkeyCostsManaStartsItsCooldownAndHurts() {
        int mana = Hero.stats[3];
        Emulator.press('1', 0);
        assertEquals(mana - Hero.skillTable[0][1], Hero.stats[3]);
        assertTrue(Hero.cooldowns[0] > 0);
        assertTrue(hurtWithin(5));
    }

    @Test
    public void spellsAreRefusedWithoutManaOrWhileCoolingDown() {
        Emulator.press('1', 0);
        int mana = Hero.stats[3];
        Emulator.press('1', 0);
        assertTrue(Emulator.notices().indexOf("магия еще не восстановлена") >= 0);
        assertEquals(mana, Hero.stats[3]);
        // The test expects ten ticks to end the fireball's cooldown, so the next refusal comes
        // from the mana alone, which is set below the cost.
        Emulator.ticks(10);
        Hero.stats[3] = 1;
        Emulator.press('1', 0);
        assertTrue(Emulator.notices().indexOf("Недостаточно маны") >= 0);
        assertEquals(1, Hero.stats[3]);
    }

    @Test
    public void anAreaSpellHurtsTheMonstersUnderIt() {
        Hero.skillTable[3][0] = 1;
        Hero.recalcSkillTable();
        Hero.stats[4] = 500;
        Hero.stats[3] = 500;
        // Key '3' fires hotkey slot 1, here the area spell of skill 3; the monster stands 30
        // pixels right of the hero on his row.
        Hero.hotkeySlots[1] = 3;
        monster.x = hero.x + 30;
        monster.y = hero.y;
        Emulator.press('3', 0);
        assertEquals(500 - Hero.skillTable[3][1], Hero.stats[3]);
        assertTrue(hurtWithin(40));
    }

    // the great lightning (skill 14) falls on the forest's boss as on the other monsters
    @Test
    public void theGreatLightningHurtsABoss() {
        Emulator.travel(2, 1, 10);
        hero = (Hero) World.player;
        for (int i = 0; i < World.actors.size; i++) {
            Sprite sprite = (Sprite) World.actors.get(i);
            // Every monster whose state is above 22 overwrites the last, so the last such actor in
            // the list becomes the target.
            if (sprite instanceof Monster && sprite.state > 22) {
                monster = (Monster) sprite;
            }
        }
        hero.x = monster.x - 30;
        hero.y = monster.y;
        Hero.skillTable[14][0] = 1;
        Hero.recalcSkillTable();
        Hero.stats[3] = 500;
        Hero.hotkeySlots[1] = 14;
        Emulator.press('3', 0);
        assertEquals(500 - Hero.skillTable[14][1], Hero.stats[3]);
        Graphics graphics = Image.createImage(240, 320).getGraphics();
        // Unlike hurtWithin, each tick here follows a paint onto an off-screen 240x320 image, the
        // emulated screen's size.
        for (int i = 0; i < 40 && !monster.isHurt() && !monster.isDying(); i++) {
            GameCanvas.paint(graphics);
            Emulator.ticks(1);
        }
        assertTrue(monster.isHurt() || monster.isDying());
    }

    /**
     * Ticks one at a time and stops early; a monster that is already dying counts as hurt, so a
     * kill also passes.
     */
    private boolean hurtWithin(int ticks) {
        for (int i = 0; i < ticks && !monster.isHurt() && !monster.isDying(); i++) {
            Emulator.ticks(1);
        }
        return monster.isHurt() || monster.isDying();
    }

    // with potions in two rows of the backpack one is drunk
    @Test
    public void aPotionOnHotkeyFiveHealsAndIsUsedUp() {
        // One potion 500 goes to the first cell of the backpack's second row, beside those a new
        // game gives.
        Hero.inventory[1][0] = new short[]{500, 0, 1};
        Hero.hotkeySlots[5] = 500;
        Hero.stats[1] = 10;
        // The test expects '#' followed by '1' to use the item on slot 5 instead of a spell.
        Emulator.press('#', 0);
        Emulator.press('1', 0);
        assertTrue(Hero.stats[1] > 30);
        // Three remain only if exactly one potion was drunk from the two rows together.
        assertEquals(3, Emulator.count(500));
    }

    @Test
    public void aMonstersPoisonStartsAndEndsWithItsTime() {
        Hero.invulnerableTimer = 0;
        Hero.stats[1] = Hero.stats[2];
        // statusEffect 1 on the striking monster makes its hit poison the hero, whose
        // invulnerability was just cleared.
        monster.statusEffect = 1;
        hero.takeStrike(hero.x - 4, hero.y - 20, 8, 8, monster);
        assertTrue(Emulator.notices().indexOf("Герой отравлен") >= 0);
        Hero.invulnerableTimer = 1000;
        // Invulnerability returns and the monster is stopped, so from here on only the poison can
        // lower health.
        monster.isActive = false;
        int health = Hero.stats[1];
        Emulator.ticks(40);
        assertTrue(Hero.stats[1] < health);
        // After these 300 further ticks the poison has to be over: during the next 60 ticks health
        // must not fall.
        Emulator.ticks(300);
        health = Hero.stats[1];
        Emulator.ticks(60);
        assertTrue(Hero.stats[1] >= health);
    }
}
