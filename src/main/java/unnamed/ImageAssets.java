/*
 * Runs the in-game menu screens: it loads the UI images on first use, keeps one grid of action
 * codes per screen in screenGrids, and turns each chosen code into a screen change or a game
 * effect in handleAction. changeScreen and setScreen record the previous screen, reset or keep the
 * cursor, and prime itemInfo, itemPrice, textLines and visibleRows. The draw methods (drawBoard,
 * drawHud, drawText, drawPanel) then read those values. getCellValue and getCellField turn the
 * cursor (cursorX, cursorY) into an equipment, backpack or shop-stock cell, and every item action
 * reads its cell that way. loadImages must run before drawHud or drawBoard, because they index the
 * image arrays without a null check.
 */
package unnamed;

import com.MainMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All fields and methods are static, so there is a single menu state for the whole program, shared
 * by handleAction, the screen switches and the draw methods.
 */
public final class ImageAssets implements GameData {

    /**
     * Bounds of the menu list area. loadImages sets them to a 3-pixel inset from the left, top and
     * right edges and to 20 pixels above the bottom, so they hold real values only after it has
     * run.
     */
    public static int listLeft = 0, listTop, bottomY, rightX;
    /**
     * Current menu screen number. It indexes screenGrids and decides which branch getCellValue,
     * getCellField and refreshStatus take.
     */
    public static int screenState = 0;
    /**
     * The screen shown before the last changeScreen or setScreen call. When it is 16, the item
     * screens keep the cursor instead of resetting it.
     */
    public static int prevScreenState;
    /**
     * First cursor coordinate. On the item screens, values below equipment.length / 2 pick an
     * equipment row pair. Values past that pick a backpack row, or a shop stock column on screens
     * 3 and 4.
     */
    public static int cursorX = 0;
    /**
     * Second cursor coordinate. It is the left (0) or right (1) slot of an equipment pair, or the
     * column inside a backpack row. On screen 19 it is preset to match the sound setting.
     */
    public static int cursorY = 0;
    /**
     * Index into labelRects of the label drawn in front of the item info line in drawBoard.
     */
    public static int infoLabelIndex = 6;
    /**
     * First text line shown by the scrolling views. Every screen switch that builds textLines sets
     * it back to 0, and so does resetCursor.
     */
    public static int scrollOffset = 0;
    /**
     * Number of text lines that fit in the list area, capped at textLines.length. The default of 4
     * holds until a text screen recomputes it.
     */
    public static int visibleRows = 4;
    /**
     * Vertical start of the text drawn by drawText. Screen 18 in setScreen sets it to bottomY.
     */
    public static int textTop = 0;
    public static Image arrowImage;
    /**
     * Eleven images loaded from fonts/0 to fonts/10. drawHud passes them to GameUtil.drawDigits
     * for the key digit beside each hotkey icon.
     */
    public static Image[] fonts = null;
    /**
     * Nineteen images indexed directly by skill number in drawHud. Entry 18 is drawn over a hotkey
     * icon while its cooldown runs, and entries 16 and 17 show while cooldowns 11 and 12 run.
     */
    public static Image[] skillIcons;
    /**
     * Ten images used by drawBoard for the stack counts and by drawHud for the item key numbers.
     */
    public static Image[] digitFonts = null;
    /**
     * Three images shown in drawHud for the invulnerable, shield and empower timers, in that
     * order.
     */
    public static Image[] stateImages;
    /**
     * Eight slots, of which loadImages fills only 1 to 7; slot 0 stays null. The draw code only
     * uses indices from 1 up.
     */
    public static Image[] uiImages = null;
    
    /**
     * Fifty item icons. drawIcon maps an item's 1-based icon field onto this 0-based array.
     */
    public static Image[] icons;
    /**
     * Game menu labels, in the same row order as the action codes 19, 21, 20 and 22 in
     * screenGrids[15].
     */
    public static String[] menuItems = {"      Звук      ", "     Сохранить   ", "      О игре      ", "      Выйти      "};
    public static String menuTitle = "Меню";
    public static String goldLabel = "Золото";
    public static String mapTitle;
    public static String upgradeLabel = "Улучшить";
    public static String nameLabel = "Имя";
    public static String sellLabel = "Продать по цене";
    public static String buyLabel = "Купить по цене";
    /**
     * Shop tab titles, in the same order as the screen numbers 4, 6, 7 and 8 in screenGrids[5].
     */
    public static String[] tabNames = {"Товары", "Улучшить рудой", "Улучшить металом", "Чит-улучшение"};
    /**
     * Main menu titles, paired row by row with the screen numbers 1, 2, 9, 10, 11, 12 and 15 in
     * screenGrids[0].
     */
    public static String[] menuNames = {"Статус", "Рюкзак", "Магия", "Задания", "Карта", "Клавиши", "Меню"};
    public static String magicLabel = "     Магия";
    public static String backpackLabel = "    Рюкзак";
    public static String[] keyLabels = {"1:", "3:", "7:", "9:", "0:", "#:"};
    /**
     * Source rectangles as {x, y, width, height} inside a UI image. drawBoard uses entry 0 for
     * equipment cells and entry 1 for backpack cells.
     */
    public static short[][] frameRects;
    /**
     * Label strips of 23×11 stacked down the image, so entry n starts at row 11 × n; the last
     * entry repeats entry 0. drawBoard picks a strip by a Hero.slotOrder value or by
     * infoLabelIndex.
     */
    public static short[][] labelRects;
    public static int itemPrice;
    public static String itemInfo;
    public static String[] textLines;
    /**
     * Four 11×11 cells side by side, one for each button number that drawButton accepts.
     */
    private static short[][] buttonFrames;
    /**
     * Action codes laid out per screen: screenGrids[screen][row][column] is the code handed to
     * handleAction when that cell is chosen. Codes 0–15 and 19–22 switch screens, and codes from
     * 100 up are game actions. A value of -1 reaches the default branch of handleAction and does
     * nothing.
     */
    public static short[][][] screenGrids;
    /**
     * Digit printed beside each of the first five hotkey icons in drawHud; position i labels
     * Hero.hotkeySlots[i].
     */
    private static int[] hotkeyDigits = {1,3,7,9,0};
    /**
     * Lines of this text are separated by '|' characters, the same separator that the text screens
     * pass to GameUtil.wrapText.
     */
    public static String helpText = "\u0421\u0438\u043d\u0435\u0439 \u0442\u043e\u0447\u043a\u043e\u0439 \u043e\u0431\u043e\u0437\u043d\u0430\u0447\u0435\u043d\u043e|\u043c\u0435\u0441\u0442\u043e\u043d\u0430\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u0435 \u0433\u0435\u0440\u043e\u044f.|\u0412 \u043e\u0440\u0430\u043d\u0436\u0435\u0432\u043e\u0439 \u0440\u0430\u043c\u043a\u0435 - \u043c\u0435\u0441\u0442\u043e|\u0442\u0435\u043a\u0443\u0449\u0435\u0433\u043e \u0437\u0430\u0434\u0430\u043d\u0438\u044f, \u0432 \u0441\u0438\u043de\u0439 \u0440\u0430\u043c\u043a\u0435-|\u043b\u043e\u043a\u0430\u0446\u0438\u0438 \u0432 \u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u0435\u0441\u0442\u044c |\u0442\u0435\u043b\u0435\u043f\u043e\u0440\u0442.";

    static {
        // drawBoard also takes the size of every item cell from entry 0, so changing its width or
        // height moves the whole backpack grid.
        frameRects = new short[][]{{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 9, 9}, {41, 0, 9, 9}, {50, 0, 10, 20}, {32, 9, 5, 5}};
        labelRects = new short[][]{{0, 0, 23, 11}, {0, 11, 23, 11}, {0, 22, 23, 11}, {0, 33, 23, 11}, {0, 44, 23, 11}, {0, 55, 23, 11}, {0, 66, 23, 11}, {0, 77, 23, 11}, {0, 88, 23, 11}, {0, 99, 23, 11}, {0, 110, 23, 11}, {0, 121, 23, 11}, {0, 132, 23, 11}, {0, 143, 23, 11}, {0, 154, 23, 11}, {0, 165, 23, 11}, {0, 176, 23, 11}, {0, 187, 23, 11}, {0, 198, 23, 11}, {0, 209, 23, 11}, {0, 220, 23, 11}, {0, 231, 23, 11}, {0, 242, 23, 11}, {0, 0, 23, 11}};
        buttonFrames = new short[][]{{0, 0, 11, 11}, {11, 0, 11, 11}, {22, 0, 11, 11}, {33, 0, 11, 11}};
        hotkeyDigits = new int[] { 1, 3, 7, 9,  0 };

        // The outer index is the screen number. 0 is the main menu and 1 holds the stat-point
        // buttons. 2 has rows of two 200 cells for the equipment pairs, then rows of ten 201 cells
        // for the backpack. 3 and 4 are buy rows (207) over sell rows (208), and 5 holds the shop
        // tabs. 6 to 8 are the upgrade tabs, 9 and 13 the skill grid, 12 the hotkey slots, 14 the
        // item picker and 15 the game menu. Entry 17 is rebuilt when that screen opens, and the
        // trailing {-1} grids reach screen 30.
        screenGrids = new short[][][]{{
            {1},
            {2},
                    {9},
                    {10},
                    {11},
                    {12},
                    {15}}, {{100},
                    {101},
                    {102},
                    {103},
                    {104}
                }, 
        {
            {200, 200},
                    {200, 200},
                    {200, 200},
                    {201, 201, 201, 201, 201, 201, 201, 201, 201, 201},
                    {201, 201, 201, 201, 201, 201, 201, 201, 201, 201},
                    {201, 201, 201, 201, 201, 201, 201, 201, 201, 201},
                    {201, 201, 201, 201, 201, 201, 201, 201, 201, 201},}, 
                    
                    {
            {207, 207, 207, 207, 207, 207, 207, 207, 207, 207},
                    {207, 207, 207, 207, 207, 207, 207, 207, 207, 207},
                    {208, 208, 208, 208, 208, 208, 208, 208, 208, 208},
                    {208, 208, 208, 208, 208, 208, 208, 208, 208, 208},
                    {208, 208, 208, 208, 208, 208, 208, 208, 208, 208},
                    {208, 208, 208, 208, 208, 208, 208, 208, 208, 208}
                                },
                    {
            {207, 207, 207, 207, 207, 207, 207, 207, 207, 207},
                    {207, 207, 207, 207, 207, 207, 207, 207, 207, 207},
                    {208, 208, 208, 208, 208, 208, 208, 208, 208, 208},
                    {208, 208, 208, 208, 208, 208, 208, 208, 208, 208},
                    {208, 208, 208, 208, 208, 208, 208, 208, 208, 208},
                    {208, 208, 208, 208, 208, 208, 208, 208, 208, 208}},
                    {
                    {4},
                    {6},
                    {7},
                    {8}},
                    
                    {
                    {204, 204},
                    {204, 204},
                    {204, 204},
                    },
                    
                    {
                    {205, 205},
                    {205, 205},
                    {205, 205},
                    },
                    
                    {
                    {206, 206},
                    {206, 206},
                    {206, 206},
                    
                    },
                    
                    {
                    {300,301,305,306},
                    
                    {303,308},
                    {304,302,309,307},
                    
                    {310,311,315},
                    
                    {313,316},
                    {314,312,317},
                    },
                    {
                    {-1},
                    {-1},
                    {-1},
                    {-1},
                    {-1},
                    {-1},
                    {-1},
                    {-1},
                    {-1},
                    {-1},
                    },
                    {
                    {-1},
                    },
                    
                    {
                    {400},
                    {401},
                    {402},
                    {403},
                    {404},
                    {405,406,407},
                    },
                    {
                    {300,301,305,306},
                    
                    {303,308},
                    {304,302,309,307},
                    
                    {310,311,315},
                    
                    {313,316},
                    {314,312,317},
                    
                    
                    },
                    {
                    {203, 203},
                                {203, 203},
                                {203, 203},
                                {203, 203, 203, 203, 203, 203, 203, 203, 203, 203},
                                {203, 203, 203, 203, 203, 203, 203, 203, 203, 203},
                                {203, 203, 203, 203, 203, 203, 203, 203, 203, 203},
                                {203, 203, 203, 203, 203, 203, 203, 203, 203, 203},
                    },
            {
            {19},
                    {21},
                    {20},
                    {22}}, {{-1}}, {{-1}}, {{210}}, {{-1,-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}}};
        }
    

    /**
     * Each image group loads only while its array is still null, so a repeat call reloads nothing
     * and only redoes the layout at the end. The list bounds come from the current screen size.
     * For example, a 176×208 screen gives listLeft 3, listTop 3, bottomY 188 and rightX 173.
     * screenState is set to 0 directly, without changeScreen, so no panel is chosen here.
     */
    public static void loadImages() {
        if (skillIcons == null) {
            skillIcons = new Image[19];

            for (int i = 0; i < skillIcons.length; i++) {
                skillIcons[i] = GameUtil.loadImage("fonts/k_" + i);
            }
        }

        if (arrowImage == null) {
            arrowImage = GameUtil.loadImage("right");
        }

        if (digitFonts == null) {
            digitFonts = new Image[10];

            for (int i = 0; i < digitFonts.length; i++) {
                digitFonts[i] = GameUtil.loadImage("fonts/d_" + i);
            }
        }

        if (stateImages == null) {
            stateImages = new Image[3];

            for (int i = 0; i < stateImages.length; i++) {
                stateImages[i] = GameUtil.loadImage("/state" + i);
            }
        }

        if (uiImages == null) {
            // Index 0 is left empty on purpose of the indexing used elsewhere: every draw call
            // reads uiImages from 1 up.
            uiImages = new Image[8];
            uiImages[1] = GameUtil.loadImage("UI_1");
            uiImages[2] = GameUtil.loadImage("UI_2");
            uiImages[3] = GameUtil.loadImage("UI_3");
            uiImages[4] = GameUtil.loadImage("UI_4");
            uiImages[5] = GameUtil.loadImage("UI_5");
            uiImages[6] = GameUtil.loadImage("UI_6");
            uiImages[7] = GameUtil.loadImage("UI_7");
        }

        if (fonts == null) {
            fonts = new Image[11];

            for (int i = 0; i < fonts.length; i++) {
                fonts[i] = GameUtil.loadImage("fonts/" + i);
            }
        }

        if (icons == null) {
            icons = new Image[50];

            for (int i = 0; i < icons.length; i++) {
                icons[i] = GameUtil.loadImage("icons/" + i);
            }
        }

        listLeft = 3;
        listTop = 3;
        bottomY = GameCanvas.screenHeight - 20;
        rightX = GameCanvas.screenWidth - 3;
        screenState = 0;
        resetCursor();
    }

    /**
     * Code 400–407 of the hotkey slot being filled. Skill picks (300–317) and item picks (203)
     * subtract 400 from it to get the Hero.hotkeySlots index. It keeps its last value, so a pick
     * only makes sense after a 400–407 action.
     */
    private static short hotkeyAction = 0;

    /**
     * Returns the cursor and the text scroll to the first cell and line. visibleRows and textLines
     * are left as they are.
     */
    private static void resetCursor() {
        ImageAssets.cursorX = 0;
        ImageAssets.cursorY = 0;
        ImageAssets.scrollOffset = 0;
    }

    /**
     * Handles one action code taken from screenGrids. Codes 0–15 only switch screens, and 19–22
     * are the game menu entries. Any other code is ignored while the hero is dying or dead;
     * otherwise the switch below handles it. Codes 16–18, -1 and unknown values all end in default
     * and do nothing.
     */
    public static void handleAction(int action) {
        int row;

        if (action <= 15 && action >= 0) {
            changeScreen(action);
        } else if (action >= 19 && action <= 22) {
            // Exit to title. The world is cleared and flagged unloaded, and the experience
            // multiplier is set back to 1, before switching to the title state.
            if (action == 22) {
                World.reset();
                World.isLoaded = false;
                Hero.experienceMultiplier = 1;
                MainMidlet.canvas.switchState(GameCanvas.TITLE);
            } else if (action == 21) {
                // Save. The hero is written first and the quest state second into one byte array,
                // stored under the record name rmsGAME, so anything that reads this record must
                // read the two parts in the same order. Which message appears depends only on the
                // boolean that writeRecord returns.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(baos);
                ((Hero) World.player).save(out);
                new QuestState().saveState(out);
                if (RecordStorage.writeRecord("rmsGAME", baos.toByteArray())) {
                    Dialog.enqueue((byte) 3, null, "Игра успешно сохранена");
                } else {
                    Dialog.enqueue((byte) 3, null, "Игра не сохранена");
                }

                // These are in-memory streams and the record has already been written, so an
                // IOException on close is ignored.
                try {
                    out.close();
                    baos.close();
                } catch (IOException ignored) {
                }

            } else {
                // Codes 19 and 20 open their screens. For 19 the cursor row is then set to 0 when
                // sound is on and to 1 when it is off, so the highlight starts on the current
                // setting.
                changeScreen(action);
                if (action == 19) {
                    cursorY = GameUtil.isSoundOn ? 0 : 1;
                }

            }
        } else {
            // The game actions below need a live hero, while the screen and menu codes above stay
            // usable during death.
            if (World.player.isDying() || !World.player.isAlive) {
                return;
            }

            switch (action) {
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                    // One unspent point from derivedStats[3] raises baseStats[action - 100], so
                    // codes 100–104 address stats 0–4. A stat already at 999 is left alone and the
                    // point is kept. For example, code 102 with 3 points and baseStats[2] = 40
                    // leaves 2 points and 41.
                    if (Hero.derivedStats[3] > 0 && Hero.baseStats[action - 100] < 999) {
                        --Hero.derivedStats[3];
                        ++Hero.baseStats[action - 100];
                        Hero.recalcStats();
                    }
                    // The layout refresh runs even when no point was spent.
                    GameCanvas.refreshLayout();
                    return;
                case 200:
                    row = getCellValue();
                    if (row > 0) {
                        // Checks for a free backpack cell before anything is taken off, so the
                        // placement loop further down always finds a cell for the removed item.
                        boolean hasFreeSlot = false;

                        freeSlotSearch:
                        for (int i = 0; i < Hero.inventory.length; ++i) {
                            for (int k = 0; k < Hero.inventory[i].length; ++k) {
                                // A cell is free when its item code (field 0) is 0. Field 1 holds
                                // the upgrade level shown after "+", and field 2 holds the stack
                                // count.
                                if (Hero.inventory[i][k][0] == 0) {
                                    hasFreeSlot = true;
                                    break freeSlotSearch;
                                }
                            }
                        }

                        if (!hasFreeSlot) {
                            Dialog.enqueue((byte) 3, null, "Нет места в рюкзаке");
                        } else {
                            byte[] itemData = ItemUtil.getItemData(row);
                            byte itemType = ItemUtil.getItemType(row);
                            int[] removedItem = new int[2];
                            if (itemData != null && itemType >= 0) {
                                // Type 0 items are refused with a message. For types 1 and 2 the
                                // equipment slot comes from item field 8, not from the cursor, and
                                // it is 1-based: field 8 = 3 clears equipment[2]. Any other type
                                // does nothing.
                                switch (itemType) {
                                    case 0:
                                        Dialog.enqueue((byte) 3, null, "Больше улучшить нельзя");
                                        break;
                                    case 1:
                                    case 2: {
                                        int slot = ItemUtil.getItemField(row, (byte) 8);
                                        // A field 8 value outside 1 to equipment.length leaves the
                                        // equipment and the backpack untouched.
                                        if (slot >= 1 && slot <= Hero.equipment.length) {
                                            removedItem[0] = Hero.equipment[slot - 1][0];
                                            removedItem[1] = Hero.equipment[slot - 1][1];
                                            Hero.equipment[slot - 1][0] = 0;
                                            Hero.equipment[slot - 1][1] = 0;

                                            // move the taken-off item into the first free backpack cell
                                            placement:
                                            for (int i = 0; i < Hero.inventory.length; ++i) {
                                                for (int k = 0; k < Hero.inventory[i].length; ++k) {
                                                    if (Hero.inventory[i][k][0] == 0) {
                                                        Hero.inventory[i][k][0] = (short) removedItem[0];
                                                        Hero.inventory[i][k][1] = (short) removedItem[1];
                                                        // The item goes back into the backpack as a stack of
                                                        // one and keeps its upgrade level from field 1.
                                                        Hero.inventory[i][k][2] = 1;
                                                        break placement;
                                                    }
                                                }
                                            }

                                            // Stats are recalculated only when an item has
                                            // actually left the equipment.
                                            Hero.recalcStats();
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // The info line is refreshed even after a refusal, so it always matches the
                    // cell now under the cursor.
                    refreshStatus();
                    return;
                case 201:
                    // The selected cell may be empty after use, which is why the info line is read
                    // again right after.
                    Hero.useSelectedItem();
                    refreshStatus();
                    return;
                case 202:
                    // Discard. row is reused as a flag and ends at 1 only when a backpack cell was
                    // really cleared. Equipment cells (cursorX below equipment.length / 2) and
                    // type 3 items are refused with a message, and an empty cell does nothing
                    // without a message.
                    row = getCellValue();
                    if (row <= 0) {
                        row = 0;
                    } else if (cursorX < Hero.equipment.length / 2) {
                        row = 0;
                        Dialog.enqueue((byte) 3, null, "Нельзя удалить");
                    } else if (ItemUtil.getItemType(row) == 3) {
                        row = 0;
                        Dialog.enqueue((byte) 3, null, "Нельзя выбросить");
                    } else {
                        // The backpack row is the cursor row minus the equipment row pairs. For
                        // example, with 8 equipment slots, cursorX 5 is backpack row 1. All three
                        // fields are zeroed, so the whole stack goes.
                        Hero.inventory[cursorX - Hero.equipment.length / 2][cursorY][0] = 0;
                        Hero.inventory[cursorX - Hero.equipment.length / 2][cursorY][1] = 0;
                        Hero.inventory[cursorX - Hero.equipment.length / 2][cursorY][2] = 0;
                        row = 1;
                    }

                    if (row != 0) {
                        refreshStatus();
                        Dialog.enqueue((byte) 3, null, "Выброшено");
                        return;
                    }
                    // A refused or empty discard breaks out of the switch and ends without
                    // refreshing the info line.
                    break;
                case 203:
                    row = getCellValue();
                    if (row > 0) {
                        // Binds the selected item to hotkey slot hotkeyAction - 400, which is 5–7
                        // when reached from codes 405–407, then returns to the hotkey screen 12.
                        // Type 5 items bind freely, type 4 items only when their code is 2 to 6,
                        // and anything else is ignored.
                        byte[] itemData = ItemUtil.getItemData(row);
                        byte itemType = ItemUtil.getItemType(row);
                        if (itemData != null && itemType >= 0) {
                            switch (itemType) {
                                case 4:
                                    switch (row) {
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                            Hero.hotkeySlots[hotkeyAction - 400] = (short) row;
                                            changeScreen(12);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 5:
                                    Hero.hotkeySlots[hotkeyAction - 400] = (short) row;
                                    changeScreen(12);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    refreshStatus();
                    return;
                case 204:
                    applyOre();
                    refreshStatus();
                    return;
                case 205:
                    applyMetal();
                    refreshStatus();
                    return;
                case 206:
                    // Switches the canvas to state 20 instead of opening a menu screen.
                    MainMidlet.canvas.goTo(20);
                    refreshStatus();
                    return;
                case 207:
                    // Buy. The price is item field 4, checked against the balance in
                    // Hero.stats[8]. Money is taken only after Hero.addItem succeeds, so a full
                    // backpack costs nothing; for example, 100 buying a 60-price item leaves 40.
                    // Both refusals break out of the switch, which skips updateSlotIndices.
                    row = getCellValue();
                    if (row > 0) {
                        int cost = ItemUtil.getItemField(row, (byte) 4);
                        if (cost > Hero.stats[8]) {
                            Dialog.enqueue((byte) 3, null, "Недостаточно денег");
                            break;
                        }

                        if (!Hero.addItem(row)) {
                            Dialog.enqueue((byte) 3, null, "Нет места в рюкзаке");
                            break;
                        }

                        Dialog.enqueue((byte) 3, null, "Куплено " + ItemUtil.getItemText(row, (byte) 1));
                        Hero.stats[8] -= cost;
                        Hero.updateSlotIndices();
                    }
                    return;
                case 208:
                    // Sell. Only backpack cells pay: with the cursor in the shop stock columns
                    // (cursorX below consumableStock.length) the count stays 0 and nothing
                    // happens. The payout is count × price × 30 / 100 in integer math, so 3 items
                    // at price 50 give 45, while 1 item at price 3 gives 0.
                    row = getCellValue();
                    if (row > 0) {
                        // Type 3 items can be neither sold nor discarded.
                        if (ItemUtil.getItemType(row) == 3) {
                            Dialog.enqueue((byte) 3, null, "Нельзя продать");
                        } else {
                            int price = ItemUtil.getItemField(row, (byte) 4);
                            byte soldCount;
                            if (cursorX < Hero.consumableStock.length) {
                                soldCount = 0;
                            } else {
                                int cellValue = getCellValue();
                                if (cellValue <= 0) {
                                    soldCount = 0;
                                } else if (ItemUtil.getItemType(cellValue) == 3) {
                                    Dialog.enqueue((byte) 3, null, "Нельзя выбросить");
                                    soldCount = 0;
                                } else {
                                    Hero.inventory[cursorX - Hero.consumableStock.length][cursorY][0] = 0;
                                    Hero.inventory[cursorX - Hero.consumableStock.length][cursorY][1] = 0;
                                    // The stack count is read before field 2 is cleared, so the
                                    // whole stack is paid for.
                                    soldCount = (byte) Hero.inventory[cursorX - Hero.consumableStock.length][cursorY][2];
                                    Hero.inventory[cursorX - Hero.consumableStock.length][cursorY][2] = 0;
                                }
                            }

                            if (soldCount > 0) {
                                Dialog.enqueue((byte) 3, null, "Продано");
                                Hero.stats[8] += soldCount * price * 30 / 100;
                            }
                        }
                    }

                    refreshStatus();
                    return;
                case 209: // teleport
                    // cursorX picks a row of the list built when screen 17 opens. A field 1 value
                    // of 2 marks an open destination, and field 0 then gives the map id, which
                    // also selects its start tile in GameData.startTiles. Any other value shows a
                    // message. A cursor past the end of the list just breaks.
                    if (QuestState.teleportTargets != null && cursorX < QuestState.teleportTargets.length) {
                        if (QuestState.teleportTargets[cursorX][1] == 2) {
                            byte mapId = QuestState.teleportTargets[cursorX][0];
                            World.setLevelData(new short[]{mapId, GameData.startTiles[mapId][0], GameData.startTiles[mapId][1]});
                            return;
                        }
                        Dialog.enqueue((byte) 3, null, "Не открыто");
                        return;
                    }
                    break;
                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309:
                case 310:
                case 311:
                case 312:
                case 313:
                case 314:
                case 315:
                case 316:
                case 317: {
                    // Codes 300–317 map to skill indices 0–17. On screen 13 a pick binds a learned
                    // skill (skillTable[index][0] above 0) to hotkey slot hotkeyAction - 400, and
                    // only the indices listed below can be bound. On any other screen the code
                    // tries to learn one more level.
                    int index = action - 300;
                    if (screenState == 13) {
                        if (Hero.skillTable[index][0] > 0) {
                            switch (index) {
                                case 0:
                                case 3:
                                case 4:
                                case 5:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                    Hero.hotkeySlots[hotkeyAction - 400] = (byte) index;
                                    changeScreen(12);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // With no skill points the canvas switches to state 4 with fromMagicScreen
                        // set. The check below then fails as well, so no level is added.
                        if (Hero.skillPoints <= 0) {
                            GameCanvas.fromMagicScreen = true;
                            MainMidlet.canvas.goTo(4);
                        }

                        // Learning needs a point and skillTable[index][3] above 0. At the cap
                        // maxSkillLevel, state 19 opens while the cap is below 30; at 30 a message
                        // shows instead. Otherwise one point becomes one level: level 2 with cap
                        // 10 and 1 point becomes level 3 with 0 points.
                        if (Hero.skillPoints > 0 && Hero.skillTable[index][3] > 0) {
                            if (Hero.skillTable[index][0] >= Hero.maxSkillLevel) {
                                if (Hero.maxSkillLevel < 30) {
                                    MainMidlet.canvas.goTo(19);
                                } else {
                                    Dialog.show("3то найвысший уровень развития");
                                }
                            } else {
                                --Hero.skillPoints;
                                ++Hero.skillTable[index][0];
                                Hero.recalcSkillTable();
                            }
                        }
                    }
                    GameCanvas.refreshLayout();
                    return;
                }
                case 400:
                case 401:
                case 402:
                case 403:
                case 404:
                case 405:
                case 406:
                case 407:
                    // Slots 400–404 open the skill picker (screen 13) and 405–407 open the item
                    // picker (screen 14). In both cases the code is stored first, so the later
                    // pick knows which slot to fill.
                    if (action < 405) {
                        hotkeyAction = (short) action;
                        changeScreen(13);
                        return;
                    }
                    hotkeyAction = (short) action;
                    changeScreen(14);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Type 0 draws a band from x across the full screen width and ignores width, with uiImages[2]
     * as its top and bottom edges. Any other type draws a width × height box, adding uiImages[1]
     * pieces at both sides, placed 50 pixels higher so the clip shows them from 50 pixels down.
     * The clip is left at the panel plus a 3-pixel border, so later drawing has to reset it.
     */
    public static void drawPanel(int x, int y, int width, int height, byte type) {
        Graphics g = GameCanvas.graphics;
        if (type == 0) {
            g.setColor(0x1923);
            g.setClip(x, y - 3, GameCanvas.screenWidth, height + 6);
            g.drawImage(uiImages[2], 0, y - 3, 0);
            g.drawImage(uiImages[2], 0, y + height, 0);
            g.fillRect(x, y, GameCanvas.screenWidth, height);
        } else {
            g.setColor(0x222222);
            g.setClip(x - 3, y - 3, width + 6, height + 6);
            g.drawImage(uiImages[2], 0, y - 3, 0);
            g.drawImage(uiImages[2], 0, y + height, 0);
            g.drawImage(uiImages[1], x - 3, y - 3 - 50, 0);
            g.drawImage(uiImages[1], x + width, y - 3 - 50, 0);
            g.fillRect(x, y, width, height);
        }
    }

    /**
     * Spends one piece from the first backpack stack with item code 8. It adds 2 to the upgrade
     * level of the equipment slot at cursorX × 2 + cursorY, or sets that level to 0 when
     * ItemUtil.canUpgrade refuses. When the stack count reaches 0 its code is cleared, so a count
     * of 1 becomes an empty cell. If no stack exists, only the out-of-metal message shows; with an
     * empty cursor cell the method returns quietly.
     */
    private static void applyMetal() {
        boolean success = false;

        // The inner break only leaves the column loop, so !success is what ends the row loop once
        // a piece has been spent.
        for (int row = 0; row < Hero.inventory.length && !success; ++row) {
            for (int col = 0; col < Hero.inventory[row].length; ++col) {
                if (Hero.inventory[row][col][0] == 8) {
                    // nothing is used up without an item under the cursor
                    int selected = getCellValue();
                    if (selected <= 0) {
                        return;
                    }
                    --Hero.inventory[row][col][2];
                    if (Hero.inventory[row][col][2] == 0) {
                        Hero.inventory[row][col][0] = 0;
                    }

                    success = true;

                    byte[] itemData = ItemUtil.getItemData(selected);
                    byte itemType = ItemUtil.getItemType(selected);
                    if (itemData != null && itemType >= 0) {
                        if (ItemUtil.canUpgrade(Hero.equipment[(cursorX << 1) + cursorY][1])) {
                            Hero.equipment[(cursorX << 1) + cursorY][1] += 2;
                            Dialog.show("Улучшение выполнено");
                        } else {
                            Hero.equipment[(cursorX << 1) + cursorY][1] = 0;
                            Dialog.show("Невозможно");
                        }
                        // Stats are recalculated before the info line is rebuilt. The line shows
                        // the item name, plus "+" and the level when the level is above 0, for
                        // example name+3.
                        Hero.recalcStats();

                        itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
                        if (getCellField(1) > 0) {
                            itemInfo = itemInfo + "+" + getCellField(1);
                        }
                    }

                    // one piece, one upgrade: the scan ends with this row
                    break;
                }
            }
        }

        if (!success) {
            Dialog.show("Больше нет метала");
        }

    }

    /**
     * Same flow as applyMetal, but for the first stack with item code 7 and a step of 1 instead of
     * 2. One piece is spent per call, and a refusal by canUpgrade sets the level back to 0.
     */
    private static void applyOre() {
        boolean success = false;

        for (int row = 0; row < Hero.inventory.length && !success; ++row) {
            for (int col = 0; col < Hero.inventory[row].length; ++col) {
                if (Hero.inventory[row][col][0] == 7) {
                    // nothing is used up without an item under the cursor
                    int selected = getCellValue();
                    if (selected <= 0) {
                        return;
                    }
                    --Hero.inventory[row][col][2];
                    if (Hero.inventory[row][col][2] == 0) {

                        Hero.inventory[row][col][0] = 0;

                    }

                    success = true;

                    byte[] data = ItemUtil.getItemData(selected);
                    byte type = ItemUtil.getItemType(selected);
                    if (data != null && type >= 0) {
                        if (ItemUtil.canUpgrade(Hero.equipment[(cursorX << 1) + cursorY][1])) {
                            Hero.equipment[(cursorX << 1) + cursorY][1] += 1;
                            Dialog.show("Улучшение выполнено");
                        } else {
                            Hero.equipment[(cursorX << 1) + cursorY][1] = 0;
                            Dialog.show("Невозможно");
                        }
                        Hero.recalcStats();

                        itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
                        if (getCellField(1) > 0) {
                            itemInfo = itemInfo + "+" + getCellField(1);
                        }
                    }

                    // one piece, one upgrade: the scan ends with this row
                    break;
                }
            }
        }

        if (!success) {
            Dialog.show("Больше нет руды");
        }

    }

    /**
     * Returns, for the cell under the cursor, field 0 (item code) when fieldIndex is 0 and field 1
     * (upgrade level) for any other index. Screens 2, 6, 7, 8 and 14 read equipment, then
     * backpack. Screens 3 and 4 read shop stock, then backpack; stock cells carry no level, so 0
     * is returned for field 1. Every other screen returns 0.
     */
    public static int getCellField(int fieldIndex) {
        int val = 0;
        short upgrade = 0;
        if (screenState != 2 && screenState != 14 && screenState != 6 && screenState != 7 && screenState != 8) {
            if (screenState == 3) {
                if (cursorX < Hero.consumableStock.length) {
                    val = Hero.consumableStock[cursorX][cursorY];
                } else {
                    val = Hero.inventory[cursorX - Hero.consumableStock.length][cursorY][0];
                    upgrade = Hero.inventory[cursorX - Hero.consumableStock.length][cursorY][1];
                }
            } else if (screenState == 4) {
                if (cursorX < Hero.equipmentStock.length) {
                    val = Hero.equipmentStock[cursorX][cursorY];
                } else {
                    val = Hero.inventory[cursorX - Hero.consumableStock.length][cursorY][0];
                    upgrade = Hero.inventory[cursorX - Hero.consumableStock.length][cursorY][1];
                }
            }
        } else if (cursorX < Hero.equipment.length / 2) {
            val = Hero.equipment[(cursorX << 1) + cursorY][0];
            upgrade = Hero.equipment[(cursorX << 1) + cursorY][1];
        } else {
            val = Hero.inventory[cursorX - Hero.equipment.length / 2][cursorY][0];
            upgrade = Hero.inventory[cursorX - Hero.equipment.length / 2][cursorY][1];
        }

        return fieldIndex == 0 ? val : upgrade;
    }

    /**
     * Item code under the cursor, by the same screen rules as getCellField. 0 means an empty cell
     * or a screen without item cells, and callers treat any value up to 0 as nothing selected.
     */
    public static int getCellValue() {
        int val = 0;
        if (screenState != 2 && screenState != 14 && screenState != 6 && screenState != 7 && screenState != 8) {
            if (screenState == 3) {
                if (cursorX < Hero.consumableStock.length) {
                    val = Hero.consumableStock[cursorX][cursorY];
                } else {
                    val = Hero.inventory[cursorX - Hero.consumableStock.length][cursorY][0];
                }
            } else if (screenState == 4) {
                if (cursorX < Hero.equipmentStock.length) {
                    val = Hero.equipmentStock[cursorX][cursorY];
                } else {
                    val = Hero.inventory[cursorX - Hero.equipmentStock.length][cursorY][0];
                }
            }
        } else if (cursorX < Hero.equipment.length / 2) {
            val = Hero.equipment[(cursorX << 1) + cursorY][0];
        } else {
            val = Hero.inventory[cursorX - Hero.equipment.length / 2][cursorY][0];
        }

        return val;
    }

    /**
     * Switches screens like changeScreen, but resets the cursor before the switch, so every screen
     * it opens starts on its first cell. It has cases for the shop screens 3 and 4, screen 5, the
     * teleport list 17, screen 18 and the story screens 23–30. Any other number only changes
     * screenState and refreshes the layout.
     */
    public static void setScreen(int newScreen) {
        World.needsRedraw = true;
        prevScreenState = screenState;
        screenState = newScreen;
        resetCursor();
        GameCanvas.refreshLayout();
        switch (screenState) {
            case 3:
                if (prevScreenState != 16) {
                    resetCursor();
                }
                // itemInfo and itemPrice are filled from the first cell, so the info line is ready
                // before the first key press.
                itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
                if (getCellField(1) > 0) {
                    itemInfo = itemInfo + "+" + getCellField(1);
                }

                itemPrice = ItemUtil.getItemField(getCellValue(), (byte) 4);
                
                GameCanvas.showPanel(3, 1);
                break;
            case 4:
                if (prevScreenState != 16) {
                    resetCursor();
                }
                itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
                if (getCellField(1) > 0) {
                    itemInfo = itemInfo + "+" + getCellField(1);
                }

                itemPrice = ItemUtil.getItemField(getCellValue(), (byte) 4);
                GameCanvas.showPanel(3, 1);
                break;
            case 5:
                resetCursor();
                GameCanvas.showPanel(0, 1);
                break;
            case 17: // teleport destinations
                // Teleport list. It gets one row per target, each a single 209 cell, and one map
                // name per row, so cursorX indexes teleportTargets in the 209 action. Visible rows
                // are the list height minus 20, divided by the line height and capped at the list
                // length. For example, 165 pixels at 16 per line give 10 rows, cut to 3 when there
                // are 3 targets.
                QuestState.buildTeleportTargets();
                screenGrids[17] = new short[QuestState.teleportTargets.length][];
                for(int i = 0; i < screenGrids[17].length; i++) {
                    screenGrids[17][i] = new short[1];
                    screenGrids[17][i][0] = 209;
                }
                textLines = new String[QuestState.teleportTargets.length];
                for(int i = 0; i < QuestState.teleportTargets.length; i++) {
                    textLines[i] = GameData.mapNames[QuestState.teleportTargets[i][0]];
                }
                GameCanvas.showPanel(0, 1);
                visibleRows = (ImageAssets.bottomY - ImageAssets.listTop - 20) / GameCanvas.lineHeight;
                if (visibleRows > textLines.length) {
                    visibleRows = textLines.length;
                }
            break;
            case 18://об игре
                textTop = bottomY;
                // A RuntimeException from the wrap is printed and swallowed, so textLines keeps
                // its previous value and the panel still opens.
                try {
                    textLines = GameUtil.wrapText("\u041e \u0438\u0433\u0440\u0435|Diabol\u043e- \u043a\u043b\u0430\u0441\u0441\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0436\u0430\u043d\u0440 \u0441\u0435\u0440\u0438\u0438 \u0438\u0433\u0440, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0432\u0441\u0435\u0433\u0434\u0430|\u0431\u0443\u0434\u0435\u0442 \u043f\u043e\u043f\u0443\u043b\u044f\u0440e\u043d. \u041ao\u043c\u043f\u043be\u043ac\u043da\u044f \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0431\u043e\u0440\u044c\u0431\u044b, \u043a\u0440\u0430\u0441\u0438\u0432\u044b\u0435 \u0438 pa\u0437\u043d\u043e\u043e\u0431pa\u0437\u043d\u044b\u0435 \u043c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u0435 \u044d\u0444\u0444\u0435\u043a\u0442\u044b. \u0420\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0435 \u0437\u0430\u0434\u0430\u043d\u0438\u044f, \u0441\u0440\u0430\u0436\u0435\u043d\u0438\u044f \u0441\u043e \u043c\u043d\u043e\u0436\u0435\u0441\u0442\u0432\u043e\u043c \u043c\u043e\u043d\u0441\u0442\u0440\u043e\u0432 \u0436\u0434\u0443\u0442 \u0432\u0430\u0441||\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 2,4,6,8- \u0434\u0432\u0438\u0433\u0430\u0442\u044c\u0441\u044f \u043a\u043ba\u0432\u0438\u0448a 5-  \u0432\u0437\u0430\u0438\u043c\u043e\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u0441 \u043f\u0440e\u0434\u043c\u0435\u0442\u0430\u043c\u0438 \u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430\u043c\u0438 1,3,7,9,0- \u043c\u0430\u0433\u0438\u044f (\u0437\u0430\u0434\u0430\u0435\u0442\u0441\u044f \u0438\u0433po\u043ao\u043c)|# \u0438 \u043a\u043ba\u0432\u0438\u0448\u0438  1,2,3- \u043f\u0440e\u0434\u043c\u0435\u0442\u044b (\u0437\u0430\u0434\u0430\u0435\u0442\u0441\u044f \u0438\u0433po\u043a\u043e\u043c *- \u043aa\u0440\u0442\u0430||\u0417\u0430 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u043e\u0439 \u043e\u0431\u0440\u0430\u0449\u0430\u0439\u0442\u0435\u0441\u044c \u043f\u043e \u0430\u0434\u0440\u0435\u0441\u0443:|support@studio.example|SAMPLE-STUDIO.Ltd||\u041f\u0435\u0440\u0435\u0432\u043e\u0434 \u043d\u0430 \u0440\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a:|Translator 2009 \u0433\u043e\u0434", '|', rightX - listLeft);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                GameCanvas.showPanel(-1, -1);
            break;
            case 23://сюжеты 
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                // Story screens 23–30 use storyTexts[0] to storyTexts[7], and their scroll
                // restarts at the top.
                textLines = GameUtil.wrapText(GameData.storyTexts[screenState - 23], '|', rightX - listLeft);
                scrollOffset = 0;

                visibleRows = (bottomY - listTop - 20) / GameCanvas.lineHeight;
                if (visibleRows > textLines.length) {
                    visibleRows = textLines.length;
                }
                GameCanvas.showPanel(-1, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Main screen switch, used by handleAction. Unlike setScreen it does not reset the cursor up
     * front. The item screens keep the cursor when coming back from screen 16 and reset it
     * otherwise, and screens 16, 19, 20 and 21 leave cursorX and cursorY as they were. Each case
     * picks a panel through GameCanvas.showPanel and primes itemInfo, itemPrice or textLines for
     * the draw code.
     */
    public static void changeScreen(int newScreen) {
        World.needsRedraw = true;
        prevScreenState = screenState;
        screenState = newScreen;

        GameCanvas.refreshLayout();
        switch (screenState) {

            case 2:
                if (prevScreenState != 16) {
                    resetCursor();
                }
                itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
                if (getCellField(1) > 0) {
                    itemInfo = itemInfo + "+" + getCellField(1);
                }
                itemPrice = ItemUtil.getItemField(getCellValue(), (byte) 4);
                GameCanvas.showPanel(3, 1);
                break;

            case 3:
                if (prevScreenState != 16) {
                    resetCursor();
                }
                itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
                if (getCellField(1) > 0) {
                    itemInfo = itemInfo + "+" + getCellField(1);
                }
                itemPrice = ItemUtil.getItemField(getCellValue(), (byte) 4);
                GameCanvas.showPanel(3, 1);
                break;

            case 4:
                if (prevScreenState != 16) {
                    resetCursor();
                }
                itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
                if (getCellField(1) > 0) {
                    itemInfo = itemInfo + "+" + getCellField(1);
                }
                itemPrice = ItemUtil.getItemField(getCellValue(), (byte) 4);
                GameCanvas.showPanel(3, 1);
                break;

            case 23://сюжеты 
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                textLines = GameUtil.wrapText(GameData.storyTexts[screenState - 23], '|', rightX - listLeft);
                scrollOffset = 0;

                visibleRows = (bottomY - listTop - 20) / GameCanvas.lineHeight;
                if (visibleRows > textLines.length) {
                    visibleRows = textLines.length;
                }
                GameCanvas.showPanel(-1, 1);
                break;

            case 1:
                if (prevScreenState != 16) {
                    resetCursor();
                }
                GameCanvas.showPanel(3, 1);
                break;

            case 0:
                resetCursor();
                GameCanvas.showPanel(0, 1);
                break;

            case 20://об игре
                // The about text becomes scrolling lines here, with visibleRows set. Screen 18 in
                // setScreen instead places the same text at textTop = bottomY.
                textLines = GameUtil.wrapText("\u041e \u0438\u0433\u0440\u0435|Diabol\u043e- \u043a\u043b\u0430\u0441\u0441\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0436\u0430\u043d\u0440 \u0441\u0435\u0440\u0438\u0438 \u0438\u0433\u0440, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0432\u0441\u0435\u0433\u0434\u0430|\u0431\u0443\u0434\u0435\u0442 \u043f\u043e\u043f\u0443\u043b\u044f\u0440e\u043d. \u041ao\u043c\u043f\u043be\u043ac\u043da\u044f \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0431\u043e\u0440\u044c\u0431\u044b, \u043a\u0440\u0430\u0441\u0438\u0432\u044b\u0435 \u0438 pa\u0437\u043d\u043e\u043e\u0431pa\u0437\u043d\u044b\u0435 \u043c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u0435 \u044d\u0444\u0444\u0435\u043a\u0442\u044b. \u0420\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0435 \u0437\u0430\u0434\u0430\u043d\u0438\u044f, \u0441\u0440\u0430\u0436\u0435\u043d\u0438\u044f \u0441\u043e \u043c\u043d\u043e\u0436\u0435\u0441\u0442\u0432\u043e\u043c \u043c\u043e\u043d\u0441\u0442\u0440\u043e\u0432 \u0436\u0434\u0443\u0442 \u0432\u0430\u0441||\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 2,4,6,8- \u0434\u0432\u0438\u0433\u0430\u0442\u044c\u0441\u044f \u043a\u043ba\u0432\u0438\u0448a 5-  \u0432\u0437\u0430\u0438\u043c\u043e\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u0441 \u043f\u0440e\u0434\u043c\u0435\u0442\u0430\u043c\u0438 \u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430\u043c\u0438 1,3,7,9,0- \u043c\u0430\u0433\u0438\u044f (\u0437\u0430\u0434\u0430\u0435\u0442\u0441\u044f \u0438\u0433po\u043ao\u043c)|# \u0438 \u043a\u043ba\u0432\u0438\u0448\u0438  1,2,3- \u043f\u0440e\u0434\u043c\u0435\u0442\u044b (\u0437\u0430\u0434\u0430\u0435\u0442\u0441\u044f \u0438\u0433po\u043a\u043e\u043c *- \u043aa\u0440\u0442\u0430||\u0417\u0430 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u043e\u0439 \u043e\u0431\u0440\u0430\u0449\u0430\u0439\u0442\u0435\u0441\u044c \u043f\u043e \u0430\u0434\u0440\u0435\u0441\u0443:|support@studio.example|SAMPLE-STUDIO.Ltd||\u041f\u0435\u0440\u0435\u0432\u043e\u0434 \u043d\u0430 \u0440\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a:|Translator 2009 \u0433\u043e\u0434", '|', rightX - listLeft);
                scrollOffset = 0;
                visibleRows = (bottomY - listTop - 20) / GameCanvas.lineHeight;
                if (visibleRows > textLines.length) {
                    visibleRows = textLines.length;
                }
                GameCanvas.showPanel(-1, 1);
                break;

            case 21:
                GameCanvas.showPanel(-1, 1);
                break;

            case 11:
                resetCursor();
                // The map title is rebuilt from the current map's name each time the map screen
                // opens.
                ImageAssets.mapTitle = ("Карта:" + GameData.mapNames[World.currentMap]);
                GameCanvas.showPanel(3, 1);
                break;

            case 15:
                resetCursor();
                GameCanvas.showPanel(0, 1);
                break;

            // Screen 16 shows whatever textLines the caller set before switching, and only the
            // scroll and row count are reset here, so textLines must not be null when this screen
            // opens.
            case 16:
                scrollOffset = 0;
                visibleRows = (bottomY - listTop - 20) / GameCanvas.lineHeight;
                if (visibleRows > textLines.length) {
                    visibleRows = textLines.length;
                }
                GameCanvas.showPanel(-1, 1);
                break;

            case 19:
                GameCanvas.showPanel(0, 1);
                break;
            case 13:
                resetCursor();
                GameCanvas.showPanel(0, 1);

                break;
            // The hotkey screen always starts on the first slot, including after a pick on screen
            // 13 or 14 returns here.
            case 12:
                resetCursor();
                GameCanvas.showPanel(6, 1);
                break;
            // Item hotkey picker. It is primed like the backpack screen but uses panel 0.
            case 14:
                if (prevScreenState != 16) {
                    resetCursor();
                }
                itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
                if (getCellField(1) > 0) {
                    itemInfo = itemInfo + "+" + getCellField(1);
                }
                itemPrice = ItemUtil.getItemField(getCellValue(), (byte) 4);
                GameCanvas.showPanel(0, 1);
                break;
            case 9:
                if (prevScreenState != 16) {
                    resetCursor();
                }
                GameCanvas.showPanel(3, 1);
                break;

            case 10:
                if (prevScreenState != 16) {
                    resetCursor();
                }
                    GameCanvas.showPanel(3, 1);
                    break;

            // The upgrade tabs always reset the cursor, so each tab opens on equipment slot 0.
            case 6:
            case 7:
            case 8:
                resetCursor();
                itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
                if (getCellField(1) > 0) {
                    itemInfo = itemInfo + "+" + getCellField(1);
                }
                GameCanvas.showPanel(7, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Reads the cell under the cursor again after a cursor move or an item change. An empty cell
     * sets itemInfo to null, which hides the info line in drawBoard, and leaves itemPrice at its
     * last value.
     */
    public static void refreshStatus() {
        // item info is kept only on screens that show item cells
        if (screenState == 8 || screenState == 7 || screenState == 6 || screenState == 2 || screenState == 3 || screenState == 4 || screenState == 14) {
            int val = getCellValue();
            if (val == 0) {
                itemInfo = null;
                return;
            }

            itemInfo = ItemUtil.getItemText(getCellField(0), (byte) 1);
            if (getCellField(1) > 0) {
                itemInfo = itemInfo + "+" + getCellField(1);
            }

            itemPrice = ItemUtil.getItemField(val, (byte) 4);
        }

    }

    /**
     * Draws one of the four buttonFrames cells from uiImages[3]. Numbers outside 0–3, or a call
     * before loadImages, draw nothing.
     */
    public static void drawButton(int button, int x, int y) {

        if (uiImages == null) {
            return;
        }

        switch (button) {
            case 0:
                GameUtil.drawFrame(0, uiImages[3], buttonFrames, x, y, 20, 0);
                break;

            case 1:
                GameUtil.drawFrame(1, uiImages[3], buttonFrames, x, y, 20, 0);
                break;

            case 2:
                GameUtil.drawFrame(2, uiImages[3], buttonFrames, x, y, 20, 0);
                break;

            case 3:
                GameUtil.drawFrame(3, uiImages[3], buttonFrames, x, y, 20, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the equipment and backpack screen in this order: equipment pairs on the left and right
     * edges, a boxed player figure between them, the backpack grid below, and the info line for
     * the selected item. The highlight colour comes from ItemUtil.getItemColor for the selected
     * item, with a fixed colour for an empty cell.
     */
    public static void drawBoard() {
        Graphics g = GameCanvas.graphics;
        int x = listLeft;
        int y = listTop + 2;
        int height = bottomY - listTop;
        int width = rightX - listLeft;
        short cellWidth = frameRects[0][2];
        short cellHeight = frameRects[0][3];
        int infoWidth = GameCanvas.unitWidth * 6;
        int lineHeight = GameCanvas.lineHeight;
        // Equipment rows are a quarter taller than a text line, so a line height of 16 gives rows
        // of 20.
        int rowHeight = GameCanvas.lineHeight * 5 / 4;
        // Centers the whole block vertically by halving the height left after the equipment rows,
        // the backpack rows and two text lines. rowHeight × slotOrder.length is divided by 2 after
        // the multiply: 20 × 8 / 2 = 80.
        y = y + (height - rowHeight * Hero.slotOrder.length / 2 - Hero.inventory.length * cellHeight - (lineHeight << 1)) / 2;
        int selected = getCellValue();
        int highlightColor;
        if (selected == 0) {
            highlightColor = 14780957;
        } else {
            highlightColor = ItemUtil.getItemColor(selected);
        }

        // equipment slots, two per row: left and right column
        for (int k = 0; k < Hero.slotOrder.length; ++k) {
            GameUtil.drawFrame(Hero.slotOrder[k], uiImages[4], labelRects, x, y, 0, 0);
            GameUtil.drawFrame(0, uiImages[5], frameRects, x + 23, y + 5, 6, 0);
            drawIcon(Hero.equipment[k][0], x + 23 + cellWidth / 2, y + 5);
            // The cursor addresses equipment index cursorX × 2 + cursorY, the same flat index that
            // getCellValue reads.
            if ((cursorX << 1) + cursorY == k) {
                Painter.drawRect(x + 23, y + 5 - cellHeight / 2, cellWidth, cellHeight, highlightColor);
            }

            ++k;
            if (k >= Hero.slotOrder.length) {
                break;
            }

            GameUtil.drawFrame(Hero.slotOrder[k], uiImages[4], labelRects, x + width, y, 24, 0);
            GameUtil.drawFrame(0, uiImages[5], frameRects, x + width - 23, y + 5, 10, 0);
            drawIcon(Hero.equipment[k][0], x + width - 23 - cellWidth / 2, y + 5);
            if ((cursorX << 1) + cursorY == k) {
                Painter.drawRect(x + width - 23 - cellWidth, y + 5 - cellHeight / 2, cellWidth, cellHeight, highlightColor);
            }

            y += rowHeight;
        }

        // The figure box spans the height of the equipment rows around a 22×46 area. For example,
        // 4 rows of 20 give a margin of (80 − 46) / 2 = 17 and a 56×63 box, whose top sits 72
        // pixels above y.
        int margin = (rowHeight * (Hero.slotOrder.length / 2) - 46) / 2;
        int boxWidth = 22 + (margin << 1);
        int boxHeight = 46 + margin;
        Painter.drawRect(x + width / 2 - boxWidth / 2, y - margin - boxHeight + (boxHeight - 46) / 2, boxWidth, boxHeight, 12303291);
        g.setColor(2367517);
        g.fillRect(x + width / 2 - boxWidth / 2, y - margin - boxHeight + (boxHeight - 46) / 2, boxWidth, boxHeight);
        // player figure between the slot columns
        GameAssets.drawFrame(x + width / 2, y - margin, 0, 1, GameCanvas.frameCounter % World.player.actions[5].length);

        // The backpack grid is centered horizontally on its column count and starts right below
        // the equipment rows.
        int gridX = x + (width - Hero.inventory[0].length * cellWidth) / 2;
        short gridRowHeight = cellHeight;
        int gridY = y;

        // backpack grid with stack counts
        for (int k = 0; k < Hero.inventory.length; ++k) {
            for (int col = 0; col < Hero.inventory[k].length; ++col) {
                GameUtil.drawFrame(1, uiImages[5], frameRects, gridX + col * cellWidth, gridY, 20, 0);
                ImageAssets.drawIcon(Hero.inventory[k][col][0], gridX + col * cellWidth + cellWidth / 2, gridY + cellHeight / 2);
                // Stack counts are drawn only for item codes 1–8 and 500–507; other items show no
                // count.
                if ((Hero.inventory[k][col][0] >= 1 && Hero.inventory[k][col][0] <= 8)||(Hero.inventory[k][col][0] >= 500 && Hero.inventory[k][col][0] <=507)) 
                {
                  GameUtil.drawDigits(digitFonts, Hero.inventory[k][col][2], gridX + col * cellWidth + 1 + cellWidth / 2, gridY + cellHeight / 2, 20);
                }
            }

            gridY += gridRowHeight;
        }

        // Cursor rows at or past slotOrder.length / 2 are backpack rows. This split must equal the
        // equipment.length / 2 used by getCellValue, or the highlight lands on a different cell
        // from the one being read.
        if (cursorX >= Hero.slotOrder.length / 2) {
            Painter.drawRect(gridX + cellWidth * cursorY, y + gridRowHeight * (cursorX - Hero.slotOrder.length / 2), cellWidth, cellHeight, highlightColor);
        }
        int infoY = gridY + 10;

        if (itemInfo != null) {
            // On the info text the empty-cell colour is swapped for the grey text colour also used
            // by drawText.
            if (highlightColor == 14780957) highlightColor = 12303291;

            // The label and the info box are centered together. For example, width 170, label 23
            // and box 60 give labelX = listLeft + 43, with the box at labelX + 25.
            int labelX = listLeft + (width - labelRects[infoLabelIndex][2] - infoWidth - 1) / 2;
            GameUtil.drawFrame(infoLabelIndex, uiImages[4], labelRects, labelX, infoY, 0, 0);
            int boxX = labelX + (labelRects[infoLabelIndex][2] + 2);
            drawInfoBox(boxX, infoY, infoWidth, lineHeight);
            
            GameUtil.drawString(itemInfo, boxX + infoWidth / 2, infoY, highlightColor, 1);
        }

    }

    /**
     * Draws the in-game overlay. It puts the HUD image at the bottom, three bars scaled to fixed
     * pixel widths, the first five hotkey icons with their key digits, and blinking status icons
     * at the top right. While Hero.itemKeyTimer runs it also draws the three item hotkeys. The bar
     * divisors Hero.stats[2], stats[4] and stats[6] must be non-zero.
     */
    public static void drawHud() {

        Graphics g = GameCanvas.graphics;

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Anchor 36 is Graphics.BOTTOM | LEFT, so y = screenHeight puts the image's bottom edge on
        // the screen bottom.
        g.drawImage(uiImages[6], 0, GameCanvas.screenHeight, 36);

        // A full bar is 53 pixels. For example, stats[1] = 30 of stats[2] = 120 gives 30 × 53 /
        // 120 = 13 pixels.
        Painter.fillRect(32, GameCanvas.screenHeight - 25, Hero.stats[1] * 53 / Hero.stats[2], 2, 0xff0000);
        Painter.fillRect(91, GameCanvas.screenHeight - 25, Hero.stats[3] * 53 / Hero.stats[4], 2, 0xff);
        // The third bar is full (112 pixels) once stats[5] exceeds stats[7]. Otherwise it fills
        // stats[6] minus the gap stats[7] − stats[5], over stats[6]: 200 − (500 − 400) = 100 of
        // 200 gives 56 pixels.
        if (Hero.stats[5] > Hero.stats[7]) {
            Painter.fillRect(33, GameCanvas.screenHeight - 29, 112, 2, 0xFF9900);
        } else {
            Painter.fillRect(33, GameCanvas.screenHeight - 29, (Hero.stats[6] - (Hero.stats[7] - Hero.stats[5])) * 112 / Hero.stats[6], 1, 0xFF9900);
        }

            // hotkey icons with their key digits
            short screenY = (short) (GameCanvas.screenHeight - 20);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Only the first length − 3 slots are drawn here, because the item row below reads
            // indices 5 to 7. A negative slot value means no assignment and draws nothing.
            for (int i = 0; i < Hero.hotkeySlots.length-3; i++) {
                if (Hero.hotkeySlots[i] >= 0) {
                    // These skill numbers have a cooldown, looked up through Hero.spellMap, and
                    // while it is above 0 skillIcons[18] is drawn over the icon.
                    if (Hero.hotkeySlots[i] == 13 || Hero.hotkeySlots[i] == 4 || Hero.hotkeySlots[i] == 9||Hero.hotkeySlots[i] == 14||Hero.hotkeySlots[i] == 3||Hero.hotkeySlots[i] == 8) {
                        g.drawImage(skillIcons[Hero.hotkeySlots[i]], 35 + i * 22, screenY, 0);
                        GameUtil.drawDigits(fonts, hotkeyDigits[i], 35 + i * 22 + 18, screenY + 18, 40);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        if(Hero.cooldowns[Hero.spellMap[Hero.hotkeySlots[i]]]>0){
                            g.drawImage(skillIcons[18], 35 + i * 22, screenY, 0);
                        }
                    } else {
                        g.drawImage(skillIcons[Hero.hotkeySlots[i]], 35 + i * 22, screenY, 0);
                        GameUtil.drawDigits(fonts, hotkeyDigits[i], 35 + i * 22 + 18, screenY + 18, 40);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                }
            }
            // blinking status icons
            if (GameCanvas.frameCounter % 12 > 0 && GameCanvas.frameCounter % 12 < 6) {
                // Shown when frameCounter % 12 is 1 to 5, so the icons are visible on 5 of every
                // 12 frames: frames 13–17 show them and 18–24 do not. Each icon steps 18 pixels
                // further left from the right edge and appears only while its timer or cooldown is
                // above 0.
                if (Hero.invulnerableTimer > 0) {
                    g.drawImage(stateImages[0], GameCanvas.screenWidth - 18, 8, 0);
                }

                if (Hero.shieldTimer > 0) {
                    g.drawImage(stateImages[1], GameCanvas.screenWidth - 36, 8, 0);
                }
                
                if (Hero.empowerTimer > 0) {
                   g.drawImage(stateImages[2], GameCanvas.screenWidth - 54, 8, 0);
                }
                if (Hero.cooldowns[11] > 0) {
                    g.drawImage(skillIcons[16], GameCanvas.screenWidth - 72, 8, 0);
                }
                if (Hero.cooldowns[12] > 0) {
                   g.drawImage(skillIcons[17], GameCanvas.screenWidth - 90, 8, 0);
                }
                
            }

            // The item slots are drawn 13 pixels apart just above the HUD image, each labelled
            // with key number i − 4, which runs from 1 to 3.
            if (Hero.itemKeyTimer > 0) {
                for (int i = 5; i < 8; i++) {
                 GameUtil.drawFrame(1, uiImages[5], frameRects, 0+  13* (i-5), GameCanvas.screenHeight - uiImages[6].getHeight(), 36, 0);
                    if (Hero.hotkeySlots[i] >= 0) {
                        drawIcon(Hero.hotkeySlots[i], 0+  13* (i-5) + 8, GameCanvas.screenHeight - uiImages[6].getHeight()- 8);
                    }
                    GameUtil.drawDigits(ImageAssets.digitFonts, i - 4, 0+  13* (i-5)  + 8, GameCanvas.screenHeight - uiImages[6].getHeight()-8 , 20);
                }
            }
        
    }

    /**
     * Draws the player figure to the right of the list before the null check, so it shows even
     * without text. Then every text line is drawn from textTop down, one lineHeight apart, clipped
     * to the list area.
     */
    public static void drawText() {
        GameCanvas.resetClip(0);
        GameAssets.drawFrame(rightX - 30, listTop + 60, 0, 5, (GameCanvas.frameCounter) % World.player.actions[5].length);
        if (textLines == null) {
            return;
        }

        int x = listLeft;
        int y = textTop;
        GameCanvas.graphics.setClip(listLeft, listTop, rightX - listLeft, bottomY - listTop);
        GameCanvas.graphics.setColor(12303291);
        GameCanvas.graphics.setFont(GameCanvas.font);
        for (int i = 0; i < textLines.length; i++) {
            // Anchor 20 is Graphics.TOP | LEFT, so each y value is the top of its line.
            GameCanvas.graphics.drawString(textLines[i],x,y+ i*GameCanvas.lineHeight, 20);
        }
    }

    /**
     * Draws an item's icon at x, y. The icon number is item field 2 and is 1-based: 0 means no
     * icon, and 5 draws icons[4]. Item codes up to 0, a missing array or a null image draw
     * nothing, and numbers past the array are only logged.
     */
    public static void drawIcon(int itemCode, int x, int y) {

        if (icons == null) {
            return;
        }

        if (itemCode <= 0) {
            return;
        }

        int iconId = ItemUtil.getItemField(itemCode, (byte) 2);
        if (iconId > 0) {
            --iconId;
            if (iconId < icons.length) {
                if (icons[iconId]!=null) {
                    GameUtil.drawImageRegion(GameCanvas.graphics, icons[iconId], x, y, 0, 0, icons[iconId].getWidth(), icons[iconId].getHeight(), 3, 0);
                }
            } else {
                System.out.println("iconIndex error:" + iconId);
            }
        }

    }

    /**
     * Makes a 1-pixel border by filling a rectangle one pixel larger on every side, then filling
     * the inner box over it.
     */
    public static void drawInfoBox(int x, int y, int width, int height) {
        
        Painter.fillRect(x-1, y-1, width+2, height+2, 10460572);
        Painter.fillRect(x, y, width, height, 2236962);
    }

    /**
     * Blanks the whole screen to black. Once the UI images exist it draws uiImages[1] at both
     * bottom corners and uiImages[2] as the top and bottom strips. Anchors 36 and 40 are BOTTOM |
     * LEFT and BOTTOM | RIGHT, so the right piece ends at the screen edge.
     */
    public static void clearScreen() {
        Graphics g = GameCanvas.graphics;
        g.setColor(0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        if (uiImages == null) {
            return;
        }

        g.drawImage(uiImages[1],  0, GameCanvas.screenHeight-20, 36);
        g.drawImage(uiImages[1],  GameCanvas.screenWidth, GameCanvas.screenHeight-20, 40);
        g.drawImage(uiImages[2], 0, GameCanvas.screenHeight-20, 0);
        g.drawImage(uiImages[2], 0, 0, 0);
    }
}
