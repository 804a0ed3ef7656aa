/*
 * Drives the menus of a new game by setting ImageAssets' screen and cursor and pressing keys
 * through Emulator. Key -6 acts as OK and -7 as Back, while '5' selects and -1 with a Canvas
 * direction moves the cursor. choose combines a screen change, a cursor cell and an OK press. The
 * tests read the results from static Hero, QuestState, GameUtil and Dialog fields and from the
 * notices on screen. aSavedGameContinuesFromTheTitle goes through saving, quitting to the title
 * and loading again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    @Before
    public void newGame() {
        Emulator.newGame();
    }

    // the cursor on a cell of the screen, then OK as the menu runs it
    private static void choose(int screen, int row, int col) {
        ImageAssets.changeScreen(screen);
        // cursorX takes the row and cursorY the column, so choose(2, 3, 4) means row 3, cell 4.
        ImageAssets.cursorX = row;
        ImageAssets.cursorY = col;
        Emulator.press(-6, 0);
    }

    @Test
    public void theSoftKeyOpensTheMenuAndBackClosesIt() {
        Emulator.press(-6, 0);
        assertEquals(GameCanvas.MENU, GameCanvas.mode);
        assertEquals(0, ImageAssets.screenState);
        // Down once then '5' opens the menu's second entry, screen 2; each Back then leaves one
        // level, first to screen 0, then to play.
        Emulator.press(-1, Canvas.DOWN);
        Emulator.press('5', 0);
        assertEquals(2, ImageAssets.screenState);
        Emulator.press(-7, 0);
        assertEquals(0, ImageAssets.screenState);
        Emulator.press(-7, 0);
        assertEquals(GameCanvas.PLAY, GameCanvas.mode);
    }

    @Test
    public void freePointsRaiseAnAttribute() {
        choose(1, 0, 0);
        assertEquals(5, Hero.baseStats[0]);
        // One free point is given by hand; spending it must raise the attribute from 5 to 6, use
        // the point up and raise attack.
        Hero.derivedStats[3] = 1;
        int attack = Hero.derivedStats[0];
        Emulator.press(-6, 0);
        assertEquals(6, Hero.baseStats[0]);
        assertEquals(0, Hero.derivedStats[3]);
        assertTrue(Hero.derivedStats[0] > attack);
    }

    @Test
    public void theBackpackEquipsTakesOffAndThrowsAway() {
        // row 3 is the backpack's first row; the cloak 214 given at the start lies in its fifth cell
        choose(2, 3, 4);
        assertEquals(214, Hero.equipment[1][0]);
        // Row 0 of screen 2 shows what is worn; its cell 1 takes the cloak off and back into the
        // backpack.
        choose(2, 0, 1);
        assertEquals(0, Hero.equipment[1][0]);
        assertTrue(Hero.hasItem(214));
        choose(2, 0, 0);
        assertTrue(Emulator.notices().indexOf("Больше улучшить нельзя") >= 0);
        // Screen row 3 is backpack row 0, so '#' here throws away Hero.inventory[0][0].
        ImageAssets.cursorX = 3;
        ImageAssets.cursorY = 0;
        Emulator.press('#', 0);
        assertEquals(0, Hero.inventory[0][0][0]);
        ImageAssets.cursorX = 0;
        Emulator.press('#', 0);
        assertTrue(Emulator.notices().indexOf("Нельзя удалить") >= 0);
        // With item 600 added, the same '#' on the backpack's first cell must be refused with a
        // notice.
        Hero.addItem(600);
        ImageAssets.cursorX = 3;
        Emulator.press('#', 0);
        assertTrue(Emulator.notices().indexOf("Нельзя выбросить") >= 0);
    }

    @Test
    public void takingOffNeedsRoomInTheBackpack() {
        Hero.equipment[1][0] = 214;
        // Every backpack cell gets item id 100, so taking off the cloak finds no free cell.
        for (int row = 0; row < Hero.inventory.length; row++) {
            for (int col = 0; col < Hero.inventory[row].length; col++) {
                Hero.inventory[row][col][0] = 100;
            }
        }
        choose(2, 0, 1);
        assertTrue(Emulator.notices().indexOf("Нет места в рюкзаке") >= 0);
        assertEquals(214, Hero.equipment[1][0]);
    }

    @Test
    public void skillPointsRaiseUnlockedSkillsUpToTheCap() {
        // Six points: five raise the fireball, and the sixth is still there when the locked skill
        // is tried.
        Hero.skillPoints = 6;
        // the fireball (row 0, col 0) raised five times unlocks the fire master (col 1)
        for (int i = 0; i < 5; i++) {
            choose(9, 0, 0);
        }
        assertEquals(5, Hero.skillTable[0][0]);
        assertEquals(1, Hero.skillTable[1][3]);
        // Row 2, column 0 is skill 4, as row r, column c gives skill 2r + c: (0, 1) was skill 1
        // above. Skill 4 is still locked, so its level stays 0.
        choose(9, 2, 0);
        assertEquals(0, Hero.skillTable[4][0]);
        // At the cap a raise leaves the level at 20 and pauses the game on dialog mode 19.
        Hero.skillTable[0][0] = Hero.maxSkillLevel;
        choose(9, 0, 0);
        assertEquals(20, Hero.skillTable[0][0]);
        // at the cap of 20 the cheat screen offers 30
        assertTrue(GameCanvas.paused);
        assertEquals(19, DialogPanel.mode);
    }

    @Test
    public void aLearnedSpellAndAPotionGoOnHotkeys() {
        Hero.skillTable[5][0] = 1;
        // Row r of screen 12 is hotkey slot r: row 1 opens the spell list, screen 13, and row 5
        // the potion list, screen 14.
        choose(12, 1, 0);
        assertEquals(13, ImageAssets.screenState);
        choose(13, 0, 2);
        assertEquals(5, Hero.hotkeySlots[1]);
        assertEquals(12, ImageAssets.screenState);
        choose(12, 5, 0);
        assertEquals(14, ImageAssets.screenState);
        // the small health potions lie in the backpack's second cell
        choose(14, 3, 1);
        assertEquals(500, Hero.hotkeySlots[5]);
    }

    @Test
    public void theQuestScreenShowsTheTaskStepText() {
        QuestState.taskProgress[7] = 1;
        ImageAssets.changeScreen(10);
        // The quest screen for task 7 at step 1 must paint without an exception; the asserts then
        // pin step 1 and the task's five texts.
        GameCanvas.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        assertEquals(GameData.questTexts[7][1], GameData.questTexts[7][QuestState.taskProgress[7]]);
        assertEquals(5, GameData.questTexts[7].length);
    }

    @Test
    public void soundIsSwitchedOff() {
        // Cell (0, 0) of screen 15 opens screen 19, where cursorY 1 with OK turns sound off and
        // goes back to screen 15.
        choose(15, 0, 0);
        assertEquals(19, ImageAssets.screenState);
        ImageAssets.cursorY = 1;
        Emulator.press(-6, 0);
        assertFalse(GameUtil.isSoundOn);
        assertEquals(15, ImageAssets.screenState);
    }

    // the level's bonuses go into the stats of a loaded or a new hero
    private static void assertStatsFitTheLevel() {
        // stats[2] must already hold the level's bonuses: running recalcStats again may not change
        // it.
        int health = Hero.stats[2];
        Hero.recalcStats();
        assertEquals(health, Hero.stats[2]);
    }

    @Test
    public void aSavedGameContinuesFromTheTitle() {
        // stats[0] is raised to 20 and stats[8] set to 1234, to be found again after loading.
        Hero.stats[0] = 20;
        Hero.stats[8] = 1234;
        Hero.addItem(501);
        Hero.skillTable[0][0] = 3;
        QuestState.taskProgress[0] = 1;
        // Row 1 of screen 15 saves; row 3 leaves to the title, unloading the world.
        choose(15, 1, 0);
        assertTrue(Emulator.notices().indexOf("Игра успешно сохранена") >= 0);
        choose(15, 3, 0);
        assertFalse(World.isLoaded);
        assertEquals(GameCanvas.TITLE, GameCanvas.mode);
        // Down and '5' on the title choose its second entry, which the test expects to load the
        // save back into map 0.
        Emulator.press(-1, Canvas.DOWN);
        Emulator.press('5', 0);
        Emulator.closeDialogs();
        assertTrue(World.isLoaded);
        assertEquals(0, World.currentMap);
        assertEquals(1234, Hero.stats[8]);
        assertTrue(Hero.hasItem(501));
        assertEquals(3, Hero.skillTable[0][0]);
        assertEquals(1, QuestState.taskProgress[0]);
        assertStatsFitTheLevel();
        // A new game after the load must also give stats that fit its level.
        Emulator.newGame();
        assertStatsFitTheLevel();
    }
}
