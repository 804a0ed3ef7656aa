/*
 * Runs the screens and the game loop. keyEvent queues key events, and tick drains that queue at
 * its start. Each press becomes a title choice, a menu move, or the play input held in
 * currentInput and keyReady. After the keys, tick loads any level World.setLevelData asked for and
 * refreshes the menu. In play it then runs the quest script, the sprites and the camera. paint
 * calls repaint, which draws the title, the menu or the play view into one offscreen image and
 * then the dialog over it. Both tick and paint are synchronized on the class, so a frame is never
 * drawn halfway through a tick.
 */
package unnamed;

import com.MainMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the screen state and the game loop behind MainMidlet.canvas: the title menu, the play view and the in-game menu
public final class GameCanvas {
    /**
     * Values of mode, set through GameUtil.applyState; repaint draws the title whenever
     * World.isLoaded is false, whatever mode holds.
     */
    public static final int PLAY = 1;
    public static final int MENU = 2;
    public static final int TITLE = 5;

    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * One text row is the font height plus one pixel; the lists, the scrolling text screens and
     * the soft key labels step by it.
     */
    public static int lineHeight = font.getHeight() + 1;
    // the unit of the menu layout
    public static int unitWidth = screenWidth / 12;
    /**
     * The Graphics of the offscreen image, taken again on every repaint; GameUtil's draw helpers
     * and the menu drawing all draw through this field.
     */
    public static Graphics graphics;
    /**
     * Created at screen size on the first repaint and reused for every later frame.
     */
    public static Image offscreen;
    public static int mode = TITLE;
    // the input action: 0-4 LEFT, RIGHT, UP, DOWN, FIRE, 5/6 the soft keys, 7 '#', 8 '*', 9 + digit; -1 none
    public static int currentInput = -1;
    /**
     * Counts only the ticks that run, so it stands still while paused.
     */
    public static int frameCounter;
    /**
     * While set, tick returns at once and queued keys wait in the queue.
     */
    public static boolean paused;
    public static Object currentScreen;
    // GameScreen's flags: the magic screen asked for the cheat, input to drop, the "wait" overlay
    public static boolean fromMagicScreen;
    public static boolean clearInput;
    public static boolean overlayActive;

    private static final String[] titleItems = {"Новая игра", "Продолжить", "Читы", "Посоветовать другу", "Больше игр", "Выход"};
    /**
     * Indexes 0 and 1 start a game and the last index exits, so only the middle entries are read;
     * they are passed to MainMidlet.canvas.goTo.
     */
    private static final int[] titleModes = {0, 0, -1, 6, 7, 0};
    // the map sprite sheets in GameAssets.images
    private static final int[] mapImages = {0, 1, 2, 3, 4, 7, 8, 9, 10};
    // the screen "Назад" leads to, -1 back to the game
    private static final byte[] parents = {-1, 0, 0, -1, 5, -1, 5, 5, 5, 0, 0, 0, 0, 12, 12, 0, -1, -1, -1, 15, 15, 15};
    /**
     * Pairs {input, 1 pressed or 0 released}, added by keyEvent and taken out in arrival order at
     * the start of tick.
     */
    private static final Vector keys = new Vector();
    /**
     * The last input released during this tick, -1 for none; the end of a play tick compares it
     * with currentInput.
     */
    private static int released = -1;
    /**
     * Set in play by a press of FIRE, '5' (input 14) or the left soft key; isReady consumes it.
     */
    private static boolean keyReady;
    private static int titleIndex;
    /**
     * The screen the menu was opened on; "Назад" there goes straight back to the game.
     */
    private static int menuRoot;
    /**
     * Above 0, drawMenu draws the "ОК" and "Назад" labels at the bottom.
     */
    private static int softKeys;
    /**
     * The bytes of "rmsGAME", kept from startGame until loadLevel has read the hero and the quests
     * from them.
     */
    private static byte[] savedGame;
    /**
     * Scratch array for the draw order of the sprites, replaced with a larger one when more
     * sprites are on screen.
     */
    private static Sprite[] order = new Sprite[300];

    private GameCanvas() {
    }

    // a key confirmed a page of the dialog
    public static boolean isReady() {
        // Clears the flag and the input together, so one press confirms only one page.
        if (keyReady) {
            keyReady = false;
            currentInput = -1;
            return true;
        }
        return false;
    }

    // an action was done: the key has to be pressed again
    public static void resetInput() {
        currentInput = -1;
        keyReady = false;
    }

    // draws the frame again into the offscreen image; the loop puts it on the screen
    public static synchronized void repaint() {
        // Made lazily so that screenWidth and screenHeight can still change before the first
        // frame.
        if (offscreen == null) {
            offscreen = Image.createImage(screenWidth, screenHeight);
        }
        graphics = offscreen.getGraphics();
        graphics.setFont(font);
        // Before a level is loaded the title is drawn regardless of mode.
        if (!World.isLoaded) {
            drawTitle();
        } else if (mode == MENU) {
            drawMenu();
        } else {
            drawPlay();
        }
        // The draw helpers leave their own clips set, so the clip is widened again before the
        // dialog draws over the whole screen.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        Dialog.draw();
    }

    // opens the menu on the screen ImageAssets has just set, with the cursor inside its grid
    public static void refreshLayout() {
        // Only when the menu opens from play: the first screen becomes the root for "Назад", and
        // the opening key is dropped so it does not act inside the menu.
        if (mode != MENU) {
            menuRoot = ImageAssets.screenState;
            mode = MENU;
            currentInput = -1;
        }
        // cursorX is the row of the grid and cursorY the column in that row. With the cursor on
        // row 3 and a new screen of 2 rows, cursorX becomes 1, and cursorY is then clamped to that
        // row's length.
        short[][] grid = ImageAssets.screenGrids[ImageAssets.screenState];
        ImageAssets.cursorX = Math.min(ImageAssets.cursorX, grid.length - 1);
        ImageAssets.cursorY = Math.min(ImageAssets.cursorY, grid[ImageAssets.cursorX].length - 1);
        World.needsRedraw = true;
    }

    // the clip for the drawing that follows; 0, the whole screen, is the one the drawing asks for
    public static void resetClip(int clip) {
        // Whatever the argument, the clip becomes the whole screen; used after drawString has
        // narrowed it.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    // the soft keys of the screen (-1 none) and where its text starts
    public static void showPanel(int panel, int softKeyMode) {
        softKeys = softKeyMode;
        // A screen with no panel but with soft keys starts its text 20 pixels below listTop.
        if (panel == -1 && softKeyMode > 0) {
            ImageAssets.textTop = ImageAssets.listTop + 20;
        }
    }

    public static void showTitle() {
        // Input -1 so no key carries over to the title.
        GameUtil.applyState(TITLE, -1);
        titleIndex = 0;
        // World.releaseAll drops the notices with the rest of the game
        Dialog.messages = new Vector();
        // Loads the title's frames and clips used by drawTitle, and the UI images.
        GameAssets.loadClipsAndFrames();
        GameAssets.loadUiImages();
    }

    // a fresh game, or with "rmsGAME" the saved hero and quests, starts in the camp
    private static void startGame(boolean fresh) {
        // A continued game needs the saved record; without one a notice is shown and the title
        // stays.
        savedGame = fresh ? null : RecordStorage.readRecord("rmsGAME");
        if (!fresh && savedGame == null) {
            Dialog.show("Нет сохраненной игры");
            return;
        }
        RecordStorage.isNewGame = fresh;
        QuestState.initialize();
        // Only asks for map 0 at its start tile; the next tick sees World.levelData and calls
        // loadLevel.
        World.setLevelData(new short[]{0, GameData.startTiles[0][0], GameData.startTiles[0][1]});
    }

    private static int viewHeight() {
        // The map view leaves free at the bottom the height of UI image 6, where drawHud draws.
        return screenHeight - ImageAssets.uiImages[6].getHeight();
    }

    // loads the map World.setLevelData asked for and puts the hero on its tile
    public static void loadLevel() {
        // levelData holds {map, tile column, tile row}.
        short[] data = World.levelData;
        World.currentMap = data[0];
        // after the title the array holds its UI images only
        if (GameAssets.images == null || GameAssets.images[mapImages[mapImages.length - 1]] == null) {
            // 51 slots, of which only the map sheets listed in mapImages are loaded here.
            GameAssets.images = new Image[51];
            for (int i = 0; i < mapImages.length; i++) {
                GameAssets.images[mapImages[i]] = GameUtil.loadImage("map/" + mapImages[i]);
            }
        }
        GameAssets.reloadMapAssets();
        Camera.loadMap(World.currentMap);
        World.initLists();
        // Tiles are 16 pixels, so the hero stands in the centre of its tile: tile (3, 5) gives x
        // 56 and y 88.
        World.player.x = (data[1] << 4) + 8;
        World.player.y = (data[2] << 4) + 8;
        ImageAssets.loadImages();
        // The save is read after the map is set up, so the saved hero and quest state replace the
        // fresh ones. The hero is read before the quests because the record holds them in that
        // order. It is cleared so later maps do not load it again.
        if (savedGame != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(savedGame));
            ((Hero) World.player).load(in);
            new QuestState().loadState(in);
            savedGame = null;
        }
        Hero.restockShops();
        // Cleared so tick does not load the same map again; World.isLoaded then switches repaint
        // from the title to the game.
        World.levelData = null;
        World.isLoaded = true;
        GameUtil.applyState(PLAY, -1);
        // The camera and the visible lists are made before the first frame, which would otherwise
        // draw the new map with the old view.
        Camera.follow(World.player, viewHeight());
        World.collectVisible();
        World.collectOnScreenSprites();
        // event 0: the hero came into the map
        QuestState.tryTrigger((short) 0, (short) World.currentMap, (short) 0);
    }

    /**
     * Digit keys come first: '0'-'9' give 9-18, so '2' is 11, '4' 13, '5' 14, '6' 15 and '8' 17,
     * which the menus treat as the keypad arrows. Then '#', '*' and the soft key codes -6 and -7
     * are checked. Only other keys fall back to the game action.
     */
    private static int inputOf(int keyCode, int action) {
        if (keyCode >= '0' && keyCode <= '9') {
            return 9 + keyCode - '0';
        }
        switch (keyCode) {
            case '#':
                return 7;
            case '*':
                return 8;
            case -6:
                return 5;
            case -7:
                return 6;
            default:
                break;
        }
        switch (action) {
            case Canvas.LEFT:
                return 0;
            case Canvas.RIGHT:
                return 1;
            case Canvas.UP:
                return 2;
            case Canvas.DOWN:
                return 3;
            case Canvas.FIRE:
                return 4;
            default:
                return -1;
        }
    }

    // key events wait for the loop, which handles them between two ticks
    public static void keyEvent(int keyCode, int action, boolean pressed) {
        // Called from the event thread. Vector's methods are synchronized, and the input is mapped
        // at once, so tick only reads finished pairs.
        keys.addElement(new int[]{inputOf(keyCode, action), pressed ? 1 : 0});
    }

    private static void press(int input) {
        if (!World.isLoaded) {
            // Up or '2' adds length - 1, which is one step back with wrapping: from 0 it goes to
            // 5, "Выход". Down or '8' adds 1.
            if (input == 2 || input == 11 || input == 3 || input == 17) {
                titleIndex = (titleIndex + (input == 2 || input == 11 ? titleItems.length - 1 : 1)) % titleItems.length;
            } else if (input == 4 || input == 14 || input == 5) {
                if (titleIndex < 2) {
                    startGame(titleIndex == 0);
                } else if (titleIndex == titleItems.length - 1) {
                    MainMidlet.canvas.stop();
                    MainMidlet.instance.notifyDestroyed();
                } else {
                    MainMidlet.canvas.goTo(titleModes[titleIndex]);
                }
            }
        } else if (mode == MENU) {
            menuKey(input);
        } else if ((input == 5 || input == 6) && !Dialog.isPaging) {
            ImageAssets.changeScreen(0);
        } else {
            currentInput = input;
            // The input stays in currentInput until its release is seen at the end of a tick.
            keyReady = input == 4 || input == 14 || input == 5;
        }
    }

    private static void menuKey(int input) {
        int screen = ImageAssets.screenState;
        short[][] grid = ImageAssets.screenGrids[screen];
        boolean up = input == 2 || input == 11;
        boolean down = input == 3 || input == 17;
        // The right soft key goes back: to the parent screen, or to the game from the root screen
        // or from screens past the table.
        if (input == 6) {
            int parent = screen != menuRoot && screen < parents.length ? parents[screen] : -1;
            if (parent < 0) {
                GameUtil.applyState(PLAY, -1);
            } else {
                ImageAssets.changeScreen(parent);
            }
        } else if (screen == 16 || screen == 18 || screen == 20 || screen >= 23) {
            if (up && ImageAssets.scrollOffset > 0) {
                ImageAssets.scrollOffset--;
                ImageAssets.textTop += lineHeight;
            } else if (down && ImageAssets.scrollOffset + ImageAssets.visibleRows < ImageAssets.textLines.length) {
                ImageAssets.scrollOffset++;
                ImageAssets.textTop -= lineHeight;
            }
        } else if (up || down) {
            // Up and down change the row with wrapping, then clamp the column to the new row's
            // length.
            ImageAssets.cursorX = (ImageAssets.cursorX + (up ? grid.length - 1 : 1)) % grid.length;
            ImageAssets.cursorY = Math.min(ImageAssets.cursorY, grid[ImageAssets.cursorX].length - 1);
        } else if (input == 0 || input == 13 || input == 1 || input == 15) {
            int rowLength = grid[ImageAssets.cursorX].length;
            // Left ('4') and right ('6') move within the row and wrap at its ends.
            ImageAssets.cursorY = (ImageAssets.cursorY + (input == 0 || input == 13 ? rowLength - 1 : 1)) % rowLength;
        } else if (input == 4 || input == 14 || input == 5) {
            // On the sound screen column 0 switches sound on and column 1 off, then the menu
            // returns to screen 15.
            if (screen == 19) {
                GameUtil.isSoundOn = ImageAssets.cursorY == 0;
                ImageAssets.changeScreen(15);
            } else {
                ImageAssets.handleAction(grid[ImageAssets.cursorX][ImageAssets.cursorY]);
            }
        } else if (input == 7 && screen == 2) {
            ImageAssets.handleAction(202);
        }
        // Any key in the menu makes the next tick refresh the menu status.
        World.needsRedraw = true;
    }

    // one step of the game: the keys, a map to load, the world or the menu
    public static synchronized void tick() {
        if (paused) {
            return;
        }
        frameCounter++;
        // Every queued key is handled now: presses act at once, releases are only recorded for the
        // end of the tick.
        while (keys.size() > 0) {
            int[] key = (int[]) keys.elementAt(0);
            keys.removeElementAt(0);
            if (key[1] == 1) {
                press(key[0]);
            } else {
                released = key[0];
            }
        }
        // The level loads after the keys, so a title choice of this tick loads its map in the same
        // tick.
        if (World.levelData != null) {
            loadLevel();
        }
        if (World.isLoaded && mode == MENU) {
            if (World.needsRedraw) {
                World.needsRedraw = false;
                ImageAssets.refreshStatus();
            }
            // Screen 18 moves its text up one pixel per tick while the end of the text is still
            // below listTop.
            if (ImageAssets.screenState == 18 && ImageAssets.textTop + ImageAssets.textLines.length * lineHeight > ImageAssets.listTop) {
                ImageAssets.textTop--;
            }
        }
        // While Dialog.update returns true, and outside play, the world does not move.
        if (Dialog.update() || !World.isLoaded || mode != PLAY) {
            return;
        }
        QuestState.executeScript();
        // Actors update only while active, drops and projectiles only while alive, and visible
        // objects always.
        for (int i = 0; i < World.actors.size; i++) {
            Sprite sprite = (Sprite) World.actors.get(i);
            if (sprite.isActive) {
                sprite.update();
            }
        }
        updateAlive(World.itemDrops);
        updateAlive(World.projectiles);
        for (int i = 0; i < World.visibleObjects.size; i++) {
            ((Sprite) World.visibleObjects.get(i)).update();
        }
        // The release is checked only after the sprites ran. A press and its release in the same
        // tick still leave the input in place for one tick; a release of another key leaves the
        // held input alone.
        if (released == currentInput) {
            currentInput = -1;
        }
        released = -1;
        // The camera and the sprite lists follow the moves of this tick, ready for the next paint.
        Camera.follow(World.player, viewHeight());
        World.collectVisible();
        World.collectOnScreenSprites();
    }

    private static void updateAlive(IndexList list) {
        for (int i = 0; i < list.size; i++) {
            Sprite sprite = (Sprite) list.get(i);
            if (sprite.isAlive) {
                sprite.update();
            }
        }
    }

    public static synchronized void paint(Graphics g) {
        repaint();
        g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawTitle() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Title frame 0 is drawn behind the logo; frame 1 marks the selected entry to the left of
        // its text.
        GameAssets.drawFrameWithTable(GameAssets.frameData, GameAssets.clipData, screenWidth / 2, 70, 0, 0);
        GameUtil.drawString("Diabolo", screenWidth / 2, 70, 0xFFCC66, 3);
        for (int i = 0; i < titleItems.length; i++) {
            // Entries start at y 140 and are spaced lineHeight + 6 apart.
            int y = 140 + i * (lineHeight + 6);
            if (i == titleIndex) {
                GameAssets.drawFrameWithTable(GameAssets.frameData, GameAssets.clipData, screenWidth / 2 - 70, y + lineHeight / 2, 1, 0);
            }
            GameUtil.drawString(titleItems[i], screenWidth / 2, y, i == titleIndex ? 0xFFCC66 : 0xAAAAAA, 1);
        }
    }

    private static void drawPlay() {
        int view = viewHeight();
        Camera.draw(graphics, view);
        // the sprites from the top of the map down
        if (order.length < World.onScreenSprites.size) {
            order = new Sprite[World.onScreenSprites.size];
        }
        int count = 0;
        for (int i = 0; i < World.onScreenSprites.size; i++) {
            Sprite sprite = (Sprite) World.onScreenSprites.get(i);
            int k = count++;
            while (k > 0 && order[k - 1].y > sprite.y) {
                order[k] = order[k - 1];
                k--;
            }
            order[k] = sprite;
        }
        for (int i = 0; i < count; i++) {
            order[i].draw();
        }
        // a flash: white lines over the view
        if (Camera.flashTimer > 0) {
            // The timer counts down once per drawn frame, not per tick.
            Camera.flashTimer--;
            graphics.setClip(0, 0, screenWidth, view);
            graphics.setColor(0xFFFFFF);
            // A line every third pixel row; the start row moves with the timer, so from 5 to 4 the
            // lines start at row 1 instead of 2.
            for (int y = Camera.flashTimer % 3; y < view; y += 3) {
                graphics.fillRect(0, y, screenWidth, 1);
            }
        }
        ImageAssets.drawHud();
    }

    private static void drawMenu() {
        ImageAssets.clearScreen();
        int screen = ImageAssets.screenState;
        switch (screen) {
            case 0:
                drawList(ImageAssets.menuTitle, ImageAssets.menuNames);
                break;
            case 5:
                drawList(ImageAssets.upgradeLabel, ImageAssets.tabNames);
                break;
            case 15:
                drawList(ImageAssets.menuTitle, ImageAssets.menuItems);
                break;
            case 17:
                drawList(GameData.mapNames[World.currentMap], ImageAssets.textLines);
                break;
            case 1:
                drawStatus();
                break;
            case 2:
            case 14:
                // Screen 14 shows the same board as screen 2 under the title of key label 5.
                drawTitleText(screen == 2 ? ImageAssets.backpackLabel.trim() : ImageAssets.keyLabels[5] + " " + ImageAssets.backpackLabel.trim());
                ImageAssets.drawBoard();
                break;
            case 3:
            case 4:
                drawShop(screen == 3 ? Hero.consumableStock : Hero.equipmentStock);
                break;
            case 6:
            case 7:
            case 8:
                drawUpgrade();
                break;
            case 9:
            case 13:
                drawMagic();
                break;
            case 10:
                drawQuests();
                break;
            case 11:
                drawMapCard();
                break;
            case 12:
                drawHotkeys();
                break;
            case 19:
                drawTitleText(ImageAssets.menuItems[0].trim());
                for (int i = 0; i < 2; i++) {
                    int y = 80 + i * 30;
                    // Button image 1 marks the sound setting in force; the text colour follows the
                    // cursor instead.
                    ImageAssets.drawButton(GameUtil.isSoundOn == (i == 0) ? 1 : 0, 80, y);
                    GameUtil.drawString(i == 0 ? "Вкл" : "Выкл", 100, y, i == ImageAssets.cursorY ? 0xFFCC66 : 0xAAAAAA, 0);
                }
                break;
            default:
                ImageAssets.drawText();
                break;
        }
        // drawString leaves its own clip, so the clip is widened before the soft key labels at the
        // bottom.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (softKeys > 0) {
            GameUtil.drawString("ОК", 4, screenHeight - lineHeight - 1, 0xFFFFFF, 0);
            GameUtil.drawString("Назад", screenWidth - 4 - font.stringWidth("Назад"), screenHeight - lineHeight - 1, 0xFFFFFF, 0);
        }
    }

    private static void drawTitleText(String title) {
        GameUtil.drawString(title, screenWidth / 2, ImageAssets.listTop + 4, 0xFFCC66, 1);
    }

    private static void drawRow(String text, int y, boolean selected) {
        if (selected) {
            ImageAssets.drawPanel(20, y, screenWidth - 40, lineHeight, (byte) 1);
        }
        GameUtil.drawString(text, screenWidth / 2, y, selected ? 0xFFCC66 : 0xBBBBBB, 1);
    }

    private static void drawList(String title, String[] items) {
        drawTitleText(title);
        for (int i = 0; i < items.length; i++) {
            // Rows start at y 34, lineHeight + 8 apart; the selected row is cursorX.
            drawRow(items[i].trim(), 34 + i * (lineHeight + 8), i == ImageAssets.cursorX);
        }
    }

    private static void drawStatus() {
        drawTitleText(ImageAssets.menuNames[0]);
        int[] stats = Hero.stats;
        // The values are shown as pairs where the stats table holds current and maximum: 1 over 2,
        // 3 over 4 and 5 over 7.
        String[] lines = {Hero.statLabels[0] + ": " + stats[0], Hero.statLabels[1] + ": " + stats[1] + "/" + stats[2],
            Hero.statLabels[2] + ": " + stats[3] + "/" + stats[4], Hero.statLabels[3] + ": " + stats[5] + "/" + stats[7],
            Hero.statLabels[4] + ": " + stats[8]};
        int y = 26;
        for (int i = 0; i < lines.length; i++, y += lineHeight) {
            GameUtil.drawString(lines[i], 10, y, 0xBBBBBB, 0);
        }
        y += 4;
        // Five rows of base value plus bonus, selected by cursorX, then the free points from
        // derivedStats[3].
        for (int i = 0; i < 5; i++, y += lineHeight + 2) {
            drawRow(Hero.combatLabels[i] + ": " + Hero.baseStats[i] + " +" + Hero.bonuses[i], y, i == ImageAssets.cursorX);
        }
        GameUtil.drawString("Очки: " + Hero.derivedStats[3], 10, y + 2, 0xFFCC66, 0);
        y += lineHeight + 6;
        for (int i = 0; i < Hero.effectLabels.length; i++) {
            // Index 3 is skipped because its value was shown as the points line above.
            if (i != 3) {
                GameUtil.drawString(Hero.effectLabels[i] + ": " + Hero.derivedStats[i], 10, y, 0x999999, 0);
                y += lineHeight;
            }
        }
    }

    // the two rows of goods over the backpack, the name and the price under the cursor
    private static void drawShop(int[][] goods) {
        drawTitleText(ImageAssets.tabNames[0]);
        // Ten 16-pixel slots, centred: on a 240-pixel screen they start at x 40.
        int x = (screenWidth - 10 * 16) / 2;
        for (int row = 0; row < goods.length + Hero.inventory.length; row++) {
            // The backpack rows sit 8 pixels lower than the goods rows: with 2 rows of goods, row
            // 2 is at y 26 + 36 + 8 = 70.
            int y = 26 + row * 18 + (row >= goods.length ? 8 : 0);
            for (int col = 0; col < 10; col++) {
                // A backpack slot holds its item id at [0].
                int id = row < goods.length ? goods[row][col] : Hero.inventory[row - goods.length][col][0];
                GameUtil.drawFrame(1, ImageAssets.uiImages[5], ImageAssets.frameRects, x + col * 16, y, 20, 0);
                ImageAssets.drawIcon(id, x + col * 16 + 8, y + 8);
                if (row == ImageAssets.cursorX && col == ImageAssets.cursorY) {
                    Painter.drawRect(x + col * 16, y, 16, 16, 0xFFCC66);
                }
            }
        }
        int y = 26 + (goods.length + Hero.inventory.length) * 18 + 16;
        if (ImageAssets.itemInfo != null) {
            GameUtil.drawString(ImageAssets.itemInfo, screenWidth / 2, y, 0xFFFFFF, 1);
            // The cursor on a goods row means buying at the full price; on a backpack row selling
            // gets 30 percent, so 250 sells for 75 after integer division.
            boolean buying = ImageAssets.cursorX < goods.length;
            GameUtil.drawString((buying ? ImageAssets.buyLabel : ImageAssets.sellLabel) + ": "
                + (buying ? ImageAssets.itemPrice : ImageAssets.itemPrice * 30 / 100), screenWidth / 2, y + lineHeight, 0xBBBBBB, 1);
        }
        GameUtil.drawString(ImageAssets.goldLabel + ": " + Hero.stats[8], screenWidth / 2, y + lineHeight * 3, 0xFFCC66, 1);
    }

    private static void drawUpgrade() {
        drawTitleText(ImageAssets.tabNames[ImageAssets.screenState - 5]);
        for (int k = 0; k < Hero.equipment.length; k++) {
            // Two slots per row, 40 pixels apart, so row cursorX and column cursorY pick slot
            // cursorX * 2 + cursorY.
            int x = 10 + (k % 2) * 115;
            int y = 34 + (k / 2) * 40;
            boolean selected = (ImageAssets.cursorX << 1) + ImageAssets.cursorY == k;
            if (selected) {
                Painter.drawRect(x - 2, y - 2, 110, 34, 0xFFCC66);
            }
            ImageAssets.drawIcon(Hero.equipment[k][0], x + 8, y + 8);
            if (Hero.equipment[k][0] > 0) {
                String name = ItemUtil.getItemText(Hero.equipment[k][0], (byte) 1);
                GameUtil.drawString(Hero.equipment[k][1] > 0 ? name + "+" + Hero.equipment[k][1] : name, x, y + 16, selected ? 0xFFCC66 : 0xBBBBBB, 0);
            }
        }
        // Adds the counts at [2] of every backpack slot holding item 7 or item 8.
        int ore = 0;
        int metal = 0;
        for (int row = 0; row < Hero.inventory.length; row++) {
            for (int col = 0; col < Hero.inventory[row].length; col++) {
                if (Hero.inventory[row][col][0] == 7) {
                    ore += Hero.inventory[row][col][2];
                } else if (Hero.inventory[row][col][0] == 8) {
                    metal += Hero.inventory[row][col][2];
                }
            }
        }
        GameUtil.drawString(ItemUtil.getItemText(7, (byte) 1) + ": " + ore + "   " + ItemUtil.getItemText(8, (byte) 1) + ": " + metal, screenWidth / 2, 170, 0xBBBBBB, 1);
    }

    private static void drawMagic() {
        drawTitleText(ImageAssets.magicLabel.trim());
        short[][] grid = ImageAssets.screenGrids[ImageAssets.screenState];
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                // Grid ids 300 and up stand for skill ids, counted from 300.
                int skill = grid[row][col] - 300;
                int x = 12 + col * 56;
                int y = 24 + row * 24;
                // The previous drawString narrowed the clip, so it is widened before the icon.
                resetClip(0);
                graphics.drawImage(ImageAssets.skillIcons[skill], x, y, Graphics.TOP | Graphics.LEFT);
                // The level is white where skillTable[skill][3] is above 0 and grey where it is 0.
                GameUtil.drawString(String.valueOf(Hero.skillTable[skill][0]), x + 22, y + 2,
                    Hero.skillTable[skill][3] > 0 ? 0xFFFFFF : 0x666666, 0);
                if (row == ImageAssets.cursorX && col == ImageAssets.cursorY) {
                    Painter.drawRect(x - 1, y - 1, 50, 20, 0xFFCC66);
                }
            }
        }
        int skill = grid[ImageAssets.cursorX][ImageAssets.cursorY] - 300;
        int y = 24 + grid.length * 24 + 4;
        GameUtil.drawString(Hero.spellNames[skill] + " " + Hero.skillTable[skill][0] + "/" + Hero.maxSkillLevel, 8, y, 0xFFCC66, 0);
        String text = Hero.spellDescriptions[skill][0];
        // A skill with [3] at 0 gets its requirement appended after '|', so wrapText starts it on
        // a line of its own.
        if (Hero.skillTable[skill][3] == 0 && Hero.spellDescriptions[skill][1] != null) {
            text = text + "|Нужно: " + Hero.spellDescriptions[skill][1];
        }
        String[] lines = GameUtil.wrapText(text, '|', screenWidth - 16);
        for (int i = 0; i < lines.length; i++) {
            GameUtil.drawString(lines[i], 8, y + (i + 1) * lineHeight, 0xBBBBBB, 0);
        }
        GameUtil.drawString("Пункты: " + Hero.skillPoints, 8, ImageAssets.bottomY - lineHeight - 2, 0xFFCC66, 0);
    }

    private static void drawQuests() {
        drawTitleText(ImageAssets.menuNames[3]);
        int y = 26;
        for (int task = 0; task < QuestState.taskProgress.length; task++) {
            // Only tasks with a progress of 0 or more are listed; the progress picks the text of
            // the current step.
            if (QuestState.taskProgress[task] >= 0) {
                String[] lines = GameUtil.wrapText(GameData.questTexts[task][QuestState.taskProgress[task]], '|', screenWidth - 20);
                for (int i = 0; i < lines.length; i++, y += lineHeight) {
                    GameUtil.drawString(lines[i], 10, y, i == 0 ? 0xFFFFFF : 0xBBBBBB, 0);
                }
                y += 4;
            }
        }
    }

    // the world map: a box a place, the hero's place with a blue dot,
    // the current tasks' places in orange frames, the places with a teleport in blue ones
    private static void drawMapCard() {
        drawTitleText(ImageAssets.mapTitle);
        int taskMap1 = QuestState.currentTaskMap((byte) 0);
        int taskMap2 = QuestState.currentTaskMap((byte) 1);
        for (int map = 0; map < QuestState.teleportStates.length; map++) {
            // Seven places per row, in boxes 32 pixels wide and 26 high.
            int x = 8 + (map % 7) * 32;
            int y = 26 + (map / 7) * 26;
            Painter.fillRect(x + 2, y + 2, 26, 20, 0x333333);
            if (QuestState.teleportStates[map] > 0) {
                Painter.drawRect(x + 1, y + 1, 28, 22, 0x3366FF);
            }
            if (map == taskMap1 || map == taskMap2) {
                Painter.drawRect(x, y, 30, 24, 0xFF9900);
            }
            GameUtil.drawString(String.valueOf(map), x + 15, y + 3, 0x999999, 1);
            if (map == World.currentMap) {
                // The number drawn above narrowed the clip, so it is widened before the dot.
                resetClip(0);
                graphics.setColor(0x3399FF);
                graphics.fillArc(x + 11, y + 14, 8, 8, 0, 360);
            }
        }
        String[] lines = GameUtil.wrapText(ImageAssets.helpText, '|', screenWidth - 16);
        for (int i = 0; i < lines.length; i++) {
            GameUtil.drawString(lines[i], 8, 190 + i * lineHeight, 0xBBBBBB, 0);
        }
    }

    private static void drawHotkeys() {
        drawTitleText(ImageAssets.menuNames[5]);
        for (int i = 0; i < 5; i++) {
            // Slots 0-4 hold skills, and -1 shows "-"; slots 5-7 hold the items on cursor row 5.
            short skill = Hero.hotkeySlots[i];
            drawRow(ImageAssets.keyLabels[i] + " " + (skill >= 0 ? Hero.spellNames[skill] : "-"), 34 + i * (lineHeight + 8), ImageAssets.cursorX == i);
        }
        int y = 34 + 5 * (lineHeight + 8) + 8;
        GameUtil.drawString(ImageAssets.keyLabels[5], 20, y + 4, 0xBBBBBB, 0);
        for (int i = 0; i < 3; i++) {
            int x = 60 + i * 40;
            GameUtil.drawFrame(1, ImageAssets.uiImages[5], ImageAssets.frameRects, x, y, 20, 0);
            ImageAssets.drawIcon(Hero.hotkeySlots[5 + i], x + 8, y + 8);
            GameUtil.drawString(String.valueOf(i + 1), x + 20, y + 4, 0xBBBBBB, 0);
            if (ImageAssets.cursorX == 5 && ImageAssets.cursorY == i) {
                Painter.drawRect(x, y, 16, 16, 0xFFCC66);
            }
        }
    }
}
