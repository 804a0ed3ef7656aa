/*
 * Tests combat through the Emulator. Each test starts a new game on map 1 with one active monster
 * 16 units above the hero, then checks strikes both ways, damage reduction, the energy shield,
 * projectiles, drops, levelling and death. All state is static in Hero, World and GameCanvas, so
 * every test begins from Emulator.newGame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {
    private Hero hero;
    private Monster monster;

    // the hero on map 1 alone with a monster on the tile above him
    @Before
    public void faceAMonster() {
        Emulator.newGame();
        Emulator.travel(1, 1, 10);
        hero = (Hero) World.player;
        monster = Emulator.monster();
        for (int i = 0; i < World.actors.size; i++) {
            Sprite other = (Sprite) World.actors.get(i);
            if (other instanceof Monster && other != monster) {
                // The other monsters are deactivated so that only the chosen one fights.
                other.isActive = false;
            }
        }
        // At 16 units away the monster is within its 22-unit strike reach and attacks by itself.
        monster.x = 200;
        monster.y = 104;
        hero.x = 200;
        hero.y = 120;
        hero.setAction(0);
        // The on-screen sprite list is rebuilt after the sprites were moved.
        World.collectOnScreenSprites();
    }

    @Test
    public void strikesKillAMonsterForExperience() {
        // This keeps the monster's own strikes from killing the hero during the loop.
        Hero.invulnerableTimer = 1000;
        for (int i = 0; i < 20 && monster.isActive; i++) {
            Emulator.press('5', 0);
            Emulator.ticks(3);
        }
        assertFalse(monster.isAlive);
        // The gained experience equals the monster's raw experience field, which assumes a start
        // of 0 and a multiplier of 1.
        assertEquals(GameData.unitStats[GameData.mapMonsterKinds[1][monster.state - 19] - 1][4], Hero.stats[5]);
    }

    @Test
    public void aMonsterStrikesTheHero() {
        // 30 ticks give the monster time to finish a strike.
        Emulator.ticks(30);
        assertTrue(Hero.stats[1] < Hero.stats[2]);
    }

    @Test
    public void damageFallsWithDefenseAndTheShieldScroll() {
        // the strong monsters of the last map keep the damage far from rounding
        Emulator.travel(36, 1, 20);
        monster = Emulator.monster();
        // A maximum health of 1000 lets each of the three strikes be measured without killing the
        // hero.
        Hero.stats[2] = 1000;
        int plain = strikeDamage();
        Hero.derivedStats[1] = 300;
        int armoured = strikeDamage();
        Hero.shieldTimer = 100;
        int shielded = strikeDamage();
        assertTrue(plain > armoured);
        assertTrue(armoured > shielded);
    }

    @Test
    public void theEnergyShieldMovesDamageToMana() {
        // Skill 12 at level 10 is put on hotkey slot 0 and cast with key '1'.
        Hero.skillTable[12][0] = 10;
        Hero.recalcSkillTable();
        Hero.stats[4] = 500;
        Hero.stats[3] = 500;
        Hero.hotkeySlots[0] = 12;
        Emulator.press('1', 0);
        // Mana is read after casting, so any further loss comes from the strike.
        int mana = Hero.stats[3];
        strikeDamage();
        assertTrue(Hero.stats[3] < mana);
        assertTrue(Hero.stats[1] < Hero.stats[2]);
    }

    private int strikeDamage() {
        // Health is refilled before each strike, so the difference is that strike's damage alone.
        Hero.stats[1] = Hero.stats[2];
        hero.setAction(0);
        // The 8 by 8 box lies inside the hero's body, so the strike lands.
        hero.takeStrike(hero.x - 4, hero.y - 20, 8, 8, monster);
        return Hero.stats[2] - Hero.stats[1];
    }

    @Test
    public void aProjectileStopsAtAWall() {
        // A kind 39 shot with damage 10, heading in direction 2 from x 40, meets the wall within
        // one tick and must not pass x 16.
        World.launchProjectile((byte) 2, 40, 100, 10, (byte) 39, 0);
        Projectile shot = null;
        for (int i = 0; i < World.projectiles.size; i++) {
            Projectile p = (Projectile) World.projectiles.get(i);
            if (p.isAlive) {
                shot = p;
            }
        }
        Emulator.ticks(1);
        assertFalse(shot.isAlive);
        assertTrue(shot.x >= 16);
    }

    @Test
    public void dropsArePickedUpUnlessTheBackpackIsFull() {
        World.spawnItemDrop(503, hero.x, hero.y);
        Emulator.ticks(1);
        assertTrue(Emulator.notices().indexOf("Получено Малое зелье маны") >= 0);
        for (int row = 0; row < Hero.inventory.length; row++) {
            for (int col = 0; col < Hero.inventory[row].length; col++) {
                // Every backpack cell is filled with item 100, leaving no room for the next drop.
                Hero.inventory[row][col][0] = 100;
            }
        }
        World.spawnItemDrop(105, hero.x, hero.y);
        Emulator.ticks(1);
        assertTrue(Emulator.notices().indexOf("Рюкзак заполнен") >= 0);
        assertFalse(Hero.hasItem(105));
    }

    @Test
    public void enoughExperienceRaisesTheLevel() {
        // One point short of stats[7] keeps the level at 1, and the next point raises it.
        Hero.gainExperience(Hero.stats[7] - 1);
        assertEquals(1, Hero.stats[0]);
        Hero.gainExperience(1);
        assertEquals(2, Hero.stats[0]);
        assertEquals(3, Hero.derivedStats[3]);
        assertEquals(2, Hero.skillPoints);
        assertEquals(Hero.stats[2], Hero.stats[1]);
    }

    @Test
    public void deathOpensTheCheatScreenAndBackReturnsToTheCampPoorer() {
        Hero.stats[8] = 100;
        Hero.equipment[2][0] = 240;
        Hero.recalcStats();
        int defense = Hero.derivedStats[1];
        // With 1 health, the monster's strike within 40 ticks kills the hero and opens dialog mode
        // 8.
        Hero.stats[1] = 1;
        Emulator.ticks(40);
        assertTrue(GameCanvas.paused);
        assertEquals(8, DialogPanel.mode);
        GameScreen screen = (GameScreen) GameCanvas.currentScreen;
        GameScreen.running = false;
        // Key -7 leaves the death screen and returns to map 0.
        screen.keyPressed(-7);
        screen.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        assertFalse(GameCanvas.paused);
        Emulator.ticks(1);
        assertEquals(0, World.currentMap);
        // Death halves the gold from 100 to 50 and takes the equipped shield.
        assertEquals(50, Hero.stats[8]);
        assertEquals(0, Hero.equipment[2][0]);
        // the lost shield no longer counts
        assertTrue(Hero.derivedStats[1] < defense);
    }
}
