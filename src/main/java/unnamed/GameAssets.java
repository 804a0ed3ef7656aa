package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets implements GameData {
    public static short[][] clipData = null;
    public static short[][][] frameData = null;

    private static byte typeNone = (byte) 0;
    private static byte typeUi2 = (byte) 1;
    private static byte typeUi3 = (byte) 2;
    private static byte typeUi4 = (byte) 3;
    private static byte typeUi5 = (byte) 4;
    public static short[] mapClips = null;
    public static short[][][][] mapFrames = null;
    public static Image[] images = new Image[51];
    private static byte typeUi1 = 0;
    public static byte kindWalk = 1;
    public static byte kindRun = 2;
    public static byte kindJump = 3;
    public static byte kindSwim = 4;
    private static byte typeFx1 = 5;
    private static byte typeFx2 = 6;
    public static byte kindFly = 7;
    public static byte kindSit = 8;
    public static byte kindAttack = 9;
    public static byte kindGuard = 10;
    public static byte kindHeal = 11;
    public static byte kindCast = 12;
    public static byte kindDash = 13;
    public static byte kindRoll = 14;
    public static byte kindSpin = 15;
    public static byte kindHit = 16;
    public static byte kindDie = 17;
    public static byte kindStun = 18;
    public static byte kindCharge = 19;
    public static byte kindBlock = 20;
    public static byte kindCounter = 21;
    private static byte typeFx3 = 22;
    public static byte kindPoison = 23;
    public static byte kindBurn = 24;
    public static byte kindFreeze = 25;
    public static byte kindShield = 26;
    public static byte kindSummon = 27;
    public static byte kindBuff = 28;
    public static byte kindDebuff = 29;
    public static byte kindLoot = 32;
    public static byte kindTrade = 33;
    private static byte typeFx4 = 34;
    public static byte kindQuest = 35;
    private static byte typeFx5 = 36;
    public static byte kindEvent = 45;
    private static byte typeFx6 = 46;
    // the weapon image: its clip in a strike frame is the strike's box
    public static int attackClipType = typeFx6;
    public static byte kindSpecial = 47;
    public static short[] goodsData = new short[41];
    private static int cachedIdA = -1;
    private static int cachedIdB = -1;
    private static int cachedIdC = -1;
    private static int cachedIdD = -1;
    private static int cachedIdE = -1;
    private static int cachedIdF = -1;

    public static void loadClipsAndFrames() {
        if (clipData == null) {
            clipData = GameUtil.loadClips("/data/ui/ui_clips.dat");
        }
        if (frameData == null) {
            frameData = GameUtil.loadFrames("/data/ui/ui_frames.dat");
        }
    }

    public static void loadUiImages() {
        images = new Image[51];
        if (images[typeNone] == null) {
            images[typeNone] = GameUtil.loadImage("UI1");
        }
        if (images[typeUi2] == null) {
            images[typeUi2] = GameUtil.loadImage("UI2");
        }
        if (images[typeUi3] == null) {
            images[typeUi3] = GameUtil.loadImage("UI3");
        }
        if (images[typeUi4] == null) {
            images[typeUi4] = GameUtil.loadImage("UI4");
        }
        if (images[typeUi5] == null) {
            images[typeUi5] = GameUtil.loadImage("UI5");
        }
    }

    public static void reloadMapAssets() {
        clipData = null;
        frameData = null;
        // the last map released some frame sets: all are loaded again
        mapFrames = null;
        if (mapClips == null) {
            mapClips = GameUtil.loadShorts("/data/map/my_clips.dat");
        }
        if (mapFrames == null) {
            mapFrames = GameUtil.loadActorFrames("/data/map/actors_frames.dat");
        }
        // release the frame sets this map does not use
        for (int i = 0; i < mapFrames.length; i++) {
            if (i == 9) {
                mapFrames[i] = null;
            }
            if (i == 10) {
                mapFrames[i] = null;
            }
            if (i == 11) {
                mapFrames[i] = null;
            }
            if (i == 30) {
                mapFrames[i] = null;
            }
            if (!(World.spawnCount == 0 || !(i == 13 || i == 14 || i == 15 || i == 16 || i == 17 || i == 18))) {
                mapFrames[i] = null;
            }
            if (GameData.comboTable[World.spawnCount][0] <= 0 && i == 19) {
                mapFrames[i] = null;
            }
            if (GameData.comboTable[World.spawnCount][1] <= 0 && i == 20) {
                mapFrames[i] = null;
            }
            if (GameData.comboTable[World.spawnCount][2] <= 0 && i == 21) {
                mapFrames[i] = null;
            }
            if (GameData.comboTable[World.spawnCount][3] <= 0 && i == 22) {
                mapFrames[i] = null;
            }
            if (GameData.comboTable[World.spawnCount][4] != 21 && i == 27) {
                mapFrames[i] = null;
            }
            if (GameData.comboTable[World.spawnCount][4] != 22 && i == 24) {
                mapFrames[i] = null;
            }
            if (GameData.comboTable[World.spawnCount][4] != 23 && i == 28) {
                mapFrames[i] = null;
            }
            if (GameData.comboTable[World.spawnCount][4] != 24 && i == 23) {
                mapFrames[i] = null;
            }
            if (GameData.comboTable[World.spawnCount][4] != 24 && (i == 46 || i == 47)) {
                mapFrames[i] = null;
            }
        }
        System.gc();
        if (World.spawnCount > 0) {
            goodsData = GameUtil.loadShorts(new StringBuffer("/data/map/").append(World.spawnCount).append("goods.dat").toString());
        }
    }

    // reloads the equipment overlay images when the equipped items change
    public static void updateGoodsImages() {
        if (images != null) {
            short nameIndex = Hero.equipment[0][0];
            if (cachedIdA != nameIndex || images[typeFx6] == null) {
                cachedIdA = nameIndex;
                if (nameIndex != (short) 0) {
                    if (nameIndex > 0) {
                        ItemUtil.getItemText(nameIndex, (byte) 9);
                        byte level = ItemUtil.decodeLevel(ItemUtil.getItemText(nameIndex, (byte) 10));
                        if (level > (byte) 0) {
                            images[typeFx6] = GameUtil.loadImageVariant(typeFx6, level);
                            images[typeFx1] = GameUtil.loadImageVariant(typeFx1, level);
                        } else {
                            images[typeFx6] = GameUtil.loadBaseImage(typeFx6);
                            images[typeFx1] = GameUtil.loadBaseImage(typeFx1);
                        }
                    }
                } else {
                    images[typeFx6] = null;
                    images[typeFx1] = null;
                }
            }
            short capeIndex = Hero.equipment[2][0];
            if (cachedIdD != capeIndex || images[typeFx4] == null || capeIndex == (short) 0) {
                cachedIdD = capeIndex;
                if (capeIndex != (short) 0) {
                    if (capeIndex > 0) {
                        byte level = ItemUtil.decodeLevel(ItemUtil.getItemText(capeIndex, (byte) 10));
                        if (level > (byte) 0) {
                            images[typeFx4] = GameUtil.loadImageVariant(typeFx4, level);
                        } else {
                            images[typeFx4] = GameUtil.loadBaseImage(typeFx4);
                        }
                    } else {
                        images[typeFx4] = null;
                    }
                } else {
                    images[typeFx4] = null;
                }
            }
            short headIndex = Hero.equipment[3][0];
            if (cachedIdB != headIndex || images[typeFx5] == null || headIndex == (short) 0) {
                cachedIdB = headIndex;
                if (headIndex != (short) 0) {
                    if (headIndex > 0) {
                        byte level = ItemUtil.decodeLevel(ItemUtil.getItemText(headIndex, (byte) 10));
                        if (level > (byte) 0) {
                            images[typeFx5] = GameUtil.loadImageVariant(typeFx5, level);
                        } else {
                            images[typeFx5] = GameUtil.loadBaseImage(typeFx5);
                        }
                    } else {
                        images[typeFx5] = null;
                    }
                } else {
                    images[typeFx5] = null;
                }
            }
            short bootsIndex = Hero.equipment[1][0];
            short hatIndex = Hero.equipment[4][0];
            byte bootsLevel = (byte) 0;
            byte hatLevel = (byte) 0;
            if (cachedIdF != bootsIndex || cachedIdE != hatIndex || images[typeFx2] == null) {
                cachedIdF = bootsIndex;
                cachedIdE = hatIndex;
                if (!(bootsIndex == (short) 0 || bootsIndex <= 0)) {
                    bootsLevel = ItemUtil.decodeLevel(ItemUtil.getItemText(bootsIndex, (byte) 10));
                }
                if (!(hatIndex == (short) 0 || hatIndex <= 0)) {
                    hatLevel = ItemUtil.decodeLevel(ItemUtil.getItemText(hatIndex, (byte) 10));
                }
                images[typeFx2] = GameUtil.loadImageVariant(typeFx2, (bootsLevel * 10) + hatLevel);
            }
            short autoIndex = Hero.equipment[1][0];
            if (cachedIdC != autoIndex || images[typeFx3] == null || autoIndex == (short) 0) {
                cachedIdC = autoIndex;
                if (autoIndex != (short) 0) {
                    if (autoIndex > 0) {
                        byte level = ItemUtil.decodeLevel(ItemUtil.getItemText(autoIndex, (byte) 10));
                        if (level > (byte) 0) {
                            images[typeFx3] = GameUtil.loadImageVariant(typeFx3, level);
                            return;
                        }
                        images[typeFx3] = GameUtil.loadBaseImage(typeFx3);
                        return;
                    }
                    images[typeFx3] = null;
                    return;
                }
                images[typeFx3] = null;
            }
        }
    }

    public static short[][][] getActorFrames(int id) {
        if (id >= 0 && id < mapFrames.length) {
            return mapFrames[id];
        }
        return null;
    }

    public static short getClipField(int ti, int pos) {
        return mapClips[(ti * 6) + pos];
    }

    public static void drawFrame(int xa, int ya, int Actor, int Frame, int Seg) {
        if (Actor >= mapFrames.length) {
            return;
        }
        short[][][] actorFrames = mapFrames[Actor];
        Graphics tg = GameCanvas.graphics;
        if (Frame >= actorFrames.length) {
            return;
        }
        short[][] action = actorFrames[Frame];
        if (Seg >= action.length) {
            GameUtil.log("fameId overfload");
            return;
        }
        short[] frame = action[Seg];
        for (int i = 0; i < frame.length / 3; i++) {
            short idx = frame[i * 3];
            short imgId = getClipField(idx, 0);
            short tx = getClipField(idx, 1);
            short ty = getClipField(idx, 2);
            short tw = getClipField(idx, 3);
            short th = getClipField(idx, 4);
            short cxa = frame[(i * 3) + 1];
            short cya = frame[(i * 3) + 2];
            int xp = (xa + cxa) - (tw / 2);
            int yp = (ya + cya) - (th / 2);
            if ((xp + tw >= 0 && xp <= GameCanvas.screenWidth) && (yp + th >= 0 && yp <= GameCanvas.screenHeight)) {
                Image img = images[imgId];
                // a transform of -1 means none
                if (getClipField(idx, 5) == -1) {
                    GameUtil.drawRegion(tg, img, xp, yp, tx, ty, tw, th, 0);
                } else {
                    GameUtil.drawRegion(tg, img, xp, yp, tx, ty, tw, th, getClipField(idx, 5));
                }
            }
        }
    }

    public static void drawFrameWithTable(short[][][] spriteFrames, short[][] spriteData, int xa, int ya, int actor, int seg) {
        int i;
        int yp2;
        Graphics tg = GameCanvas.graphics;
        if (actor >= spriteFrames.length) {
            return;
        }
        short[][] actorFrame = spriteFrames[actor];
        if (seg >= actorFrame.length) {
            GameUtil.log("fameId overfload");
            return;
        }
        short[] frame = actorFrame[seg];
        for (i = 0; i < frame.length / 3; i++) {
            short idx = frame[i * 3];
            short imgId = spriteData[idx][0];
            short tx = spriteData[idx][1];
            short ty = spriteData[idx][2];
            short tw = spriteData[idx][3];
            short th = spriteData[idx][4];
            short cxa = frame[(i * 3) + 1];
            short cya = frame[(i * 3) + 2];
            int xp2 = (xa + cxa) - (tw / 2);
            yp2 = (ya + cya) - (th / 2);
            if ((xp2 + tw >= 0 && xp2 <= GameCanvas.screenWidth) && (yp2 + th >= 0 && yp2 <= GameCanvas.screenHeight)) {
                Image img = images[imgId];
                if (spriteData[idx].length <= 5) {
                    GameUtil.drawRegion(tg, img, xp2, yp2, tx, ty, tw, th, 0);
                } else {
                    GameUtil.drawRegion(tg, img, xp2, yp2, tx, ty, tw, th, spriteData[idx][5]);
                }
            }
        }
    }
}
