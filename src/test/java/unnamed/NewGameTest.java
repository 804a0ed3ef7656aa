/*
 * Checks the game right after a new game starts: the camp map and start tile, starting health, the
 * drawn HUD, tile types and walkability, dialog paging and timed notices. Positions are in pixels
 * and tiles are 16 pixels wide, so x >> 4 is a tile column: pixel 72 lies in tile 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class NewGameTest {
    @Before
    public void newGame() {
        Emulator.newGame();
    }

    @Test
    public void newGameLoadsTheCampWithTheHeroOnItsStartTile() {
        assertTrue(World.isLoaded);
        assertEquals(0, World.currentMap);
        assertEquals(GameData.startTiles[0][0], World.player.x >> 4);
        assertEquals(GameData.startTiles[0][1], World.player.y >> 4);
        assertEquals(GameCanvas.PLAY, GameCanvas.mode);
        assertEquals(50, Hero.stats[2]);
        GameCanvas.paint(Image.createImage(240, 320).getGraphics());
        // the HUD at the bottom of the view
        int[] pixel = new int[1];
        // Reads the single pixel at (200, 310), ten rows above the bottom of the 320-pixel view;
        // the mask drops the alpha byte.
        GameCanvas.offscreen.getRGB(pixel, 0, 1, 200, 310, 1, 1);
        assertEquals(0x2A2018, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void wallsStopTheHeroAndFloorLetsHimWalk() {
        Emulator.travel(0, 1, 1);
        // At tile (1, 1) three ticks of '2' must leave the hero in tile row 1, blocked by a wall.
        Emulator.hold('2', 3);
        assertEquals(1, World.player.y >> 4);
        int x = World.player.x;
        // Two ticks of '6' must move exactly 16 pixels, one tile, and three more idle ticks add no
        // drift.
        Emulator.hold('6', 2);
        assertEquals(x + 16, World.player.x);
        Emulator.ticks(3);
        assertEquals(x + 16, World.player.x);
    }

    @Test
    public void cameraTilesAndWalkability() {
        // Outside the map on either side tileTypeAt returns type 1, and pixel (8, 8), in tile (0,
        // 0), is not walkable.
        assertEquals(1, Camera.tileTypeAt(-1, 5));
        assertEquals(1, Camera.tileTypeAt(Camera.mapWidth, 5));
        assertFalse(Camera.isWalkable(8, 8));
        assertTrue(Camera.isWalkable(24, 24));
        // the elder's tile (8) carries his figure, actor 13
        int cell = Camera.tileMap[3][4];
        assertEquals(8, cell & 0xFF);
        assertEquals(13, ((cell & 0xFF0000) >> 16) - 1);
        // Pixel (192, 304) lies in tile (12, 19).
        assertEquals(6, Camera.tileTypeAt(12 * 16, 19 * 16));
    }

    @Test
    public void dialogPagesTurnOnAKeyAndHoldTheWorld() {
        Emulator.travel(1, 1, 10);
        Dialog.pageIndex = 0;
        Dialog.pages = GameUtil.wrapText(GameData.scriptTexts[26], '|', Dialog.boxWidth - 10);
        Dialog.isPaging = true;
        assertTrue(Dialog.pages.length > Dialog.linesPerPage);
        Monster monster = Emulator.monster();
        int x = monster.x;
        int y = monster.y;
        // While pages are shown, ten ticks must neither turn a page nor move the monster.
        Emulator.ticks(10);
        assertEquals(0, Dialog.pageIndex);
        assertEquals(x, monster.x);
        assertEquals(y, monster.y);
        Emulator.press('5', 0);
        assertEquals(1, Dialog.pageIndex);
        Emulator.closeDialogs();
        assertFalse(Dialog.isPaging);
        assertEquals(null, Dialog.pages);
    }

    @Test
    public void noticesShowAndGo() {
        Dialog.show("Проверка");
        assertTrue(Emulator.notices().indexOf("Проверка") >= 0);
        // The notice must be gone within 12 ticks.
        Emulator.ticks(12);
        assertEquals(-1, Emulator.notices().indexOf("Проверка"));
    }
}
