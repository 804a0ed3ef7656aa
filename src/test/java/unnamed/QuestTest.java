/*
 * Plays the camp's quests through dialog, kills, items, the trader, the smithy and the script that
 * ends the game. talkTo puts the hero one tile below a camp NPC, turns him up and presses '5'.
 * killTheMonsters travels to a map and hits its monsters for 100000, which the tests count on to
 * kill them. Task steps are read from QuestState.taskProgress, where -1 stands before the task is
 * given. The @Before new game makes the hero invulnerable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class QuestTest {
    @Before
    public void newGame() {
        Emulator.newGame();
        Hero.invulnerableTimer = 1000;
    }

    // walks up to the camp person on the NPC tile of this type and presses 5
    private static void talkTo(int tile) {
        // Indexed by tile type minus 8: tile 8, the elder's, is at (4, 3), as NewGameTest finds in
        // tileMap[3][4].
        int[][] places = {{4, 3}, {11, 3}, {18, 3}, {4, 8}, {11, 8}, {18, 8}};
        Emulator.travel(0, places[tile - 8][0], places[tile - 8][1] + 1);
        Emulator.hold('2', 1);
        Emulator.press('5', 0);
        Emulator.ticks(1);
    }

    private static void killTheMonsters(int map, int count) {
        Emulator.travel(map, 1, 10);
        // Stops after count monsters; a count above the map's number hits them all.
        for (int i = 0; i < World.actors.size && count > 0; i++) {
            Sprite sprite = (Sprite) World.actors.get(i);
            if (sprite instanceof Monster) {
                ((Monster) sprite).hit(sprite.x - 4, sprite.y - 8, 8, 8, 100000);
                count--;
            }
        }
        // One tick lets the game handle the deaths and any task steps they cause.
        Emulator.ticks(1);
    }

    @Test
    public void theEldersFirstTalkGivesTheFirstTask() {
        talkTo(8);
        assertTrue(Dialog.isPaging);
        assertEquals(GameUtil.wrapText(GameData.scriptTexts[0], '|', Dialog.boxWidth - 10)[0], Dialog.pages[0]);
        // The task stays at -1 while the dialog is open and becomes 0 only after it closes and a
        // tick passes.
        assertEquals(-1, QuestState.taskProgress[0]);
        Emulator.closeDialogs();
        Emulator.ticks(1);
        assertEquals(0, QuestState.taskProgress[0]);
    }

    @Test
    public void theTwentyFirstKillInTheForestEndsTheFirstTasksHunt() {
        talkTo(8);
        Emulator.closeDialogs();
        killTheMonsters(2, 20);
        // Twenty kills leave the hunt at step 0; only the next batch has to take it to 1.
        assertEquals(0, QuestState.taskProgress[0]);
        killTheMonsters(2, 21);
        assertEquals(1, QuestState.taskProgress[0]);
        talkTo(8);
        Emulator.closeDialogs();
        Emulator.ticks(2);
        assertEquals(2, QuestState.taskProgress[0]);
        // The task's reward is the skill points above those the levels give.
        assertEquals(2, Hero.skillPoints - levelUpPoints());
        assertTrue(Emulator.notices().indexOf("Задание выполнено") >= 0);
    }

    private static int levelUpPoints() {
        // Two points per level above the first, with stats[0] as the level: level 3 gives 4.
        return (Hero.stats[0] - 1) * 2;
    }

    @Test
    public void theBookOfLegendsTellsTheStoryOfItsPlace() {
        Emulator.travel(GameData.storyMaps[1][0], 1, 10);
        Hero.addItem(606);
        // Picking up book 606 on the story's map and one tick open screen 24, wrapped to the text
        // area's width, and mark story 1 as read.
        Emulator.ticks(1);
        assertEquals(24, ImageAssets.screenState);
        assertEquals(GameUtil.wrapText(GameData.storyTexts[1], '|', ImageAssets.rightX - ImageAssets.listLeft)[0], ImageAssets.textLines[0]);
        assertEquals(1, Hero.storiesRead[1]);
    }

    @Test
    public void theTraderSellsAndBuys() {
        talkTo(12);
        Emulator.closeDialogs();
        Emulator.ticks(1);
        // Tile 12's trader opens shop screen 3 once his dialog is closed.
        assertEquals(3, ImageAssets.screenState);
        Emulator.press(-6, 0);
        assertTrue(Emulator.notices().indexOf("Недостаточно денег") >= 0);
        Hero.stats[8] = 100;
        Emulator.press(-6, 0);
        assertEquals(100 - ItemUtil.getItemField(500, (byte) 4), Hero.stats[8]);
        // the return scroll in the backpack's first cell, sold at 30%
        ImageAssets.cursorX = 2;
        ImageAssets.cursorY = 0;
        Emulator.press(-6, 0);
        // With a potion costing 10 and the scroll worth 30 sold at 30%, 100 - 10 + 30 * 30 / 100 =
        // 99.
        assertEquals(100 - 10 + 30 * 30 / 100, Hero.stats[8]);
        assertFalse(Hero.hasItem(1));
        Hero.addItem(600);
        ImageAssets.cursorY = 0;
        Emulator.press(-6, 0);
        assertTrue(Emulator.notices().indexOf("Нельзя продать") >= 0);
    }

    // one piece for one upgrade, though the backpack holds ore and metal in two rows
    @Test
    public void oreAndMetalUpgradeTheWeaponAndAreUsedUp() {
        Hero.addItem(7);
        Hero.addItem(8);
        // Each of ore 7 and metal 8 now lies in two stacks of one, two of each in all.
        Hero.inventory[1][0] = new short[]{7, 0, 1};
        Hero.inventory[1][1] = new short[]{8, 0, 1};
        int attack = Hero.derivedStats[0];
        ImageAssets.setScreen(5);
        ImageAssets.cursorX = 1;
        // Screen 5 row 1 opens the ore screen 6; OK there upgrades the weapon, adding 5 attack and
        // using one ore.
        Emulator.press(-6, 0);
        assertEquals(6, ImageAssets.screenState);
        Emulator.press(-6, 0);
        assertEquals(1, Hero.equipment[0][1]);
        assertEquals(attack + 5, Hero.derivedStats[0]);
        assertEquals(1, Emulator.count(7));
        // Clearing the upgrade lets the last ore be used, and a third try finds none.
        Hero.equipment[0][1] = 0;
        Emulator.press(-6, 0);
        assertFalse(Hero.hasItem(7));
        Emulator.press(-6, 0);
        assertTrue(Emulator.notices().indexOf("Больше нет руды") >= 0);
        ImageAssets.setScreen(5);
        // Row 2 opens the metal screen 7.
        ImageAssets.cursorX = 2;
        Emulator.press(-6, 0);
        assertEquals(7, ImageAssets.screenState);
        // the cell of the cloak is empty: no metal is used up
        ImageAssets.cursorX = 0;
        ImageAssets.cursorY = 1;
        Emulator.press(-6, 0);
        assertEquals(2, Emulator.count(8));
        Hero.equipment[0][1] = 0;
        ImageAssets.cursorY = 0;
        // On the weapon's cell the metal upgrade makes its field 2 and uses one metal.
        Emulator.press(-6, 0);
        assertEquals(2, Hero.equipment[0][1]);
        assertEquals(1, Emulator.count(8));
    }

    @Test
    public void scriptConditionsAndTheEndOfTheGame() {
        // At -1 task 0 is not at step 0; at 2 it is past step 1.
        assertFalse(QuestState.isTaskAtLeast(0, 0));
        QuestState.taskProgress[0] = 2;
        assertTrue(QuestState.isTaskAtLeast(0, 1));
        // the hunter's second task waits for the crystal's last step (condition 102)
        talkTo(9);
        Emulator.closeDialogs();
        Emulator.ticks(1);
        // The crystal 602 and two ticks move task 6 to step 1; while it stays there the hunter
        // offers no dialog.
        Hero.addItem(602);
        Emulator.ticks(2);
        assertEquals(1, QuestState.taskProgress[6]);
        talkTo(9);
        assertFalse(Dialog.isPaging);
        QuestState.taskProgress[6] = 2;
        talkTo(9);
        Emulator.closeDialogs();
        Emulator.ticks(1);
        assertEquals(0, QuestState.taskProgress[7]);
        // Tasks 0 to 8 are set to their last step: the length of their texts minus one.
        for (int task = 0; task < 9; task++) {
            QuestState.taskProgress[task] = (byte) (GameData.questTexts[task].length - 1);
        }
        talkTo(9);
        killTheMonsters(36, 100);
        assertEquals(-1, QuestState.taskProgress[9]);
        // Changing this script value makes the same kills on map 36 end the game on screen 18.
        QuestState.script[7][0][0][0][0] = 9;
        killTheMonsters(36, 100);
        assertEquals(18, ImageAssets.screenState);
        assertEquals(GameCanvas.MENU, GameCanvas.mode);
    }
}
