/*
 * Covers the ways the hero changes place: a door, the locked fortress door, a teleport stone, a
 * chest's loot, the map card and the return scroll. Each test starts on a new game with the hero
 * invulnerable, travels next to the feature and walks into it with held keypad keys. Arrival is
 * checked on World.currentMap and the hero's tile, pixel position shifted right by 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class TravelTest {
    @Before
    public void newGame() {
        Emulator.newGame();
        Hero.invulnerableTimer = 1000;
    }

    @Test
    public void aDoorLeadsToItsLinkedMapAndPlace() {
        Emulator.travel(1, 22, 10);
        Emulator.hold('6', 2);
        Emulator.ticks(1);
        // Link 1 of map 1, holding the target map, tile column and tile row; walking right from
        // tile (22, 10) must lead through it.
        short[] link = GameData.roomLinks[1][1];
        assertEquals(link[0], World.currentMap);
        assertEquals(link[1], World.player.x >> 4);
        assertEquals(link[2], World.player.y >> 4);
    }

    @Test
    public void theFortressDoorWantsItsKey() {
        Emulator.travel(5, 12, 1);
        Emulator.hold('2', 3);
        assertEquals(5, World.currentMap);
        assertTrue(Emulator.notices().indexOf("Проход недоступен") >= 0);
        Hero.addItem(603);
        // With key 603 in the backpack the same walk enters map 6 and moves task 7 to step 2.
        Emulator.hold('2', 3);
        Emulator.ticks(1);
        assertEquals(6, World.currentMap);
        assertEquals(2, QuestState.taskProgress[7]);
    }

    @Test
    public void aTeleportStoneTakesTheHeroToOpenedPlacesOnly() {
        Emulator.travel(3, 12, 18);
        Emulator.hold('8', 2);
        // Stepping on map 3's stone opens it and shows the teleport list, screen 17, whose lines
        // are map names.
        assertEquals(2, QuestState.teleportStates[3]);
        assertEquals(17, ImageAssets.screenState);
        assertEquals(GameData.mapNames[0], ImageAssets.textLines[0]);
        assertEquals(GameData.mapNames[5], ImageAssets.textLines[1]);
        // The second line, map 5, is not opened yet and is refused; the first, the camp, takes the
        // hero to its start row.
        Emulator.press(-1, Canvas.DOWN);
        Emulator.press('5', 0);
        assertTrue(Emulator.notices().indexOf("Не открыто") >= 0);
        Emulator.press(-1, Canvas.UP);
        Emulator.press('5', 0);
        Emulator.ticks(1);
        assertEquals(0, World.currentMap);
        assertEquals(GameData.startTiles[0][1], World.player.y >> 4);
    }

    @Test
    public void aChestGivesAnItemOfTheMapsTableOnce() {
        Emulator.travel(4, 1, 10);
        int x = 0;
        int y = 0;
        for (int i = 0; i < World.actors.size; i++) {
            Sprite sprite = (Sprite) World.actors.get(i);
            // The chest is the actor in state 32; if several match, the last one wins.
            if (sprite.state == 32) {
                x = sprite.x >> 4;
                y = sprite.y >> 4;
            }
        }
        Emulator.travel(4, x, y + 1);
        Emulator.hold('2', 1);
        for (int row = 0; row < Hero.inventory.length; row++) {
            // Every backpack cell holds item id 100, so opening the chest must report that storage
            // is full.
            for (int col = 0; col < Hero.inventory[row].length; col++) {
                Hero.inventory[row][col][0] = 100;
            }
        }
        Emulator.press('5', 0);
        assertTrue(Emulator.notices().indexOf("Хранилище заполнено") >= 0);
        // the loot waits at the hero's feet until there is room
        Hero.inventory[0][0][0] = 0;
        // Walking up and back lets the waiting loot be picked up once the first cell is free.
        Emulator.hold('8', 8);
        Emulator.hold('2', 8);
        // every loot of the cave's table is the elder's amulet
        assertTrue(Hero.hasItem(GameAssets.goodsData[1]));
        // With item 600 taken away, another press on the chest must not give it back: a chest
        // gives its loot once.
        Hero.removeItem(600);
        Emulator.ticks(10);
        Emulator.press('5', 0);
        assertFalse(Hero.hasItem(600));
    }

    @Test
    public void starOpensTheMapCard() {
        Emulator.travel(2, 1, 10);
        // '*' opens the map card, screen 11, titled with the current map's name.
        Emulator.press('*', 0);
        assertEquals(GameCanvas.MENU, GameCanvas.mode);
        assertEquals(11, ImageAssets.screenState);
        assertEquals("Карта:" + GameData.mapNames[2], ImageAssets.mapTitle);
        QuestState.taskProgress[0] = 0;
        // Task 0 at step 0 points to map 2, and the card must paint without an exception.
        assertEquals(2, QuestState.currentTaskMap((byte) 0));
        GameCanvas.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void theReturnScrollGoesToTheCamp() {
        Emulator.travel(2, 1, 10);
        ImageAssets.changeScreen(2);
        // Screen 2's row 3, column 0 is the backpack's first cell, holding the return scroll, item
        // 1; using it and one tick bring the hero to the camp, map 0.
        ImageAssets.cursorX = 3;
        ImageAssets.cursorY = 0;
        Emulator.press(-6, 0);
        Emulator.ticks(1);
        assertEquals(0, World.currentMap);
        assertFalse(Hero.hasItem(1));
    }
}
