/*
 * Holds the shared sprite data and images: lazily loaded UI clip and frame tables, a flat map clip
 * table, and per-actor frame sets trimmed to the current map's monsters. It also keeps a 51-slot
 * image array indexed by the byte type constants. reloadMapAssets must run before getActorFrames,
 * getClipField or drawFrame, because those read mapClips and mapFrames without a null check.
 * updateGoodsImages compares the hero's equipment with cached ids and reloads only the overlay
 * images that changed. The two draw methods turn a frame's clip triples into centred,
 * screen-culled drawRegion calls that take their pixels from images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets implements GameData {
    /**
     * UI clip and frame tables, loaded lazily by loadClipsAndFrames and cleared again by
     * reloadMapAssets.
     */
    public static short[][] clipData = null;
    public static short[][][] frameData = null;

    private static byte typeUi2 = 1;
    private static byte typeUi3 = 2;
    private static byte typeUi4 = 3;
    private static byte typeUi5 = 4;
    /**
     * Flat clip table with six shorts per clip, read through getClipField.
     */
    public static short[] mapClips = null;
    /**
     * Frame sets indexed as [actor][action][frame], each frame a run of (clip, offsetX, offsetY)
     * triples; released actors stay null.
     */
    public static short[][][][] mapFrames = null;
    /**
     * Slots are addressed by the byte type constants, such as typeWeapon for slot 46.
     */
    public static Image[] images = new Image[51];
    private static byte typeUi1 = 0;
    public static byte kindWalk = 1;
    public static byte kindRun = 2;
    public static byte kindJump = 3;
    public static byte kindSwim = 4;
    private static byte typeWeaponFx = 5;
    private static byte typeCapeBoots = 6;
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
    private static byte typeCape = 22;
    public static byte kindPoison = 23;
    public static byte kindBurn = 24;
    public static byte kindFreeze = 25;
    public static byte kindShield = 26;
    public static byte kindSummon = 27;
    public static byte kindBuff = 28;
    public static byte kindDebuff = 29;
    public static byte kindLoot = 32;
    public static byte kindTrade = 33;
    private static byte typeShield = 34;
    public static byte kindQuest = 35;
    private static byte typeHelmet = 36;
    public static byte kindEvent = 45;
    private static byte typeWeapon = 46;
    // the weapon image: its clip in a strike frame is the strike's box
    public static int attackClipType = typeWeapon;
    public static byte kindSpecial = 47;
    /**
     * Replaced on each map change for maps above 0; map 0 keeps the previous contents.
     */
    public static short[] goodsData = new short[41];
    /**
     * Starting at -1 means no real equipment id matches, so the first updateGoodsImages call
     * always loads.
     */
    private static int cachedWeaponId = -1;
    private static int cachedHelmetId = -1;
    private static int cachedCapeId = -1;
    private static int cachedShieldId = -1;
    private static int cachedPairBootsId = -1;
    private static int cachedPairCapeId = -1;

    /**
     * Each table loads only while its field is null, so repeated calls cost nothing until
     * reloadMapAssets clears them.
     */
    public static void loadClipsAndFrames() {
        if (clipData == null) {
            clipData = GameUtil.loadClips("/data/ui/ui_clips.dat");
        }
        if (frameData == null) {
            frameData = GameUtil.loadFrames("/data/ui/ui_frames.dat");
        }
    }

    public static void loadUiImages() {
        // A fresh array replaces the old one, so every null check below passes and any equipment
        // images are dropped; updateGoodsImages reloads them because its checks include a null
        // slot.
        images = new Image[51];
        if (images[typeUi1] == null) {
            images[typeUi1] = GameUtil.loadImage("UI1");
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
        // Nulling these makes the next loadClipsAndFrames read the UI tables again.
        clipData = null;
        frameData = null;
        // the last map released some frame sets: all are loaded again
        mapFrames = null;
        // mapClips is not cleared, so it loads only on the first call.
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
            // Sets 13 to 18 are released on every map except map 0.
            if (!(World.currentMap == 0 || !(i == 13 || i == 14 || i == 15 || i == 16 || i == 17 || i == 18))) {
                mapFrames[i] = null;
            }
            // Sets 19 to 22 survive only if the matching slot 0 to 3 of the map's monster row is
            // positive.
            if (GameData.mapMonsterKinds[World.currentMap][0] <= 0 && i == 19) {
                mapFrames[i] = null;
            }
            if (GameData.mapMonsterKinds[World.currentMap][1] <= 0 && i == 20) {
                mapFrames[i] = null;
            }
            if (GameData.mapMonsterKinds[World.currentMap][2] <= 0 && i == 21) {
                mapFrames[i] = null;
            }
            if (GameData.mapMonsterKinds[World.currentMap][3] <= 0 && i == 22) {
                mapFrames[i] = null;
            }
            // Slot 4 of the monster row keeps one boss set: for example, a value of 22 keeps set
            // 24 and releases 27, 28, 23, 46 and 47.
            if (GameData.mapMonsterKinds[World.currentMap][4] != 21 && i == 27) {
                mapFrames[i] = null;
            }
            if (GameData.mapMonsterKinds[World.currentMap][4] != 22 && i == 24) {
                mapFrames[i] = null;
            }
            if (GameData.mapMonsterKinds[World.currentMap][4] != 23 && i == 28) {
                mapFrames[i] = null;
            }
            if (GameData.mapMonsterKinds[World.currentMap][4] != 24 && i == 23) {
                mapFrames[i] = null;
            }
            // Sets 46 and 47 stay only with set 23, when slot 4 equals 24.
            if (GameData.mapMonsterKinds[World.currentMap][4] != 24 && (i == 46 || i == 47)) {
                mapFrames[i] = null;
            }
        }
        // Asks the VM to reclaim the frame sets released above.
        System.gc();
        if (World.currentMap > 0) {
            // The map number is prefixed to the file name, so map 3 reads "/data/map/3goods.dat".
            goodsData = GameUtil.loadShorts(new StringBuffer("/data/map/").append(World.currentMap).append("goods.dat").toString());
        }
    }

    // reloads the equipment overlay images when the equipped items change
    public static void updateGoodsImages() {
        if (images != null) {
            short weaponIndex = Hero.equipment[0][0];
            // The weapon and its effect image are loaded together with the same level, so they
            // always match.
            if (cachedWeaponId != weaponIndex || images[typeWeapon] == null) {
                cachedWeaponId = weaponIndex;
                if (weaponIndex != 0) {
                    if (weaponIndex > 0) {
                        ItemUtil.getItemText(weaponIndex, (byte) 9);
                        byte level = ItemUtil.decodeLevel(ItemUtil.getItemText(weaponIndex, (byte) 10));
                        // A decoded level above 0 selects a level variant; otherwise the base
                        // image is used.
                        if (level > 0) {
                            images[typeWeapon] = GameUtil.loadImageVariant(typeWeapon, level);
                            images[typeWeaponFx] = GameUtil.loadImageVariant(typeWeaponFx, level);
                        } else {
                            images[typeWeapon] = GameUtil.loadBaseImage(typeWeapon);
                            images[typeWeaponFx] = GameUtil.loadBaseImage(typeWeaponFx);
                        }
                    }
                } else {
                    images[typeWeapon] = null;
                    images[typeWeaponFx] = null;
                }
            }
            short shieldIndex = Hero.equipment[2][0];
            // An empty slot also passes this test, so it is nulled again on every call.
            if (cachedShieldId != shieldIndex || images[typeShield] == null || shieldIndex == 0) {
                cachedShieldId = shieldIndex;
                if (shieldIndex != 0) {
                    if (shieldIndex > 0) {
                        byte level = ItemUtil.decodeLevel(ItemUtil.getItemText(shieldIndex, (byte) 10));
                        if (level > 0) {
                            images[typeShield] = GameUtil.loadImageVariant(typeShield, level);
                        } else {
                            images[typeShield] = GameUtil.loadBaseImage(typeShield);
                        }
                    } else {
                        images[typeShield] = null;
                    }
                } else {
                    images[typeShield] = null;
                }
            }
            short helmetIndex = Hero.equipment[3][0];
            if (cachedHelmetId != helmetIndex || images[typeHelmet] == null || helmetIndex == 0) {
                cachedHelmetId = helmetIndex;
                if (helmetIndex != 0) {
                    if (helmetIndex > 0) {
                        byte level = ItemUtil.decodeLevel(ItemUtil.getItemText(helmetIndex, (byte) 10));
                        if (level > 0) {
                            images[typeHelmet] = GameUtil.loadImageVariant(typeHelmet, level);
                        } else {
                            images[typeHelmet] = GameUtil.loadBaseImage(typeHelmet);
                        }
                    } else {
                        images[typeHelmet] = null;
                    }
                } else {
                    images[typeHelmet] = null;
                }
            }
            short pairCapeIndex = Hero.equipment[1][0];
            short pairBootsIndex = Hero.equipment[4][0];
            byte pairCapeLevel = 0;
            byte pairBootsLevel = 0;
            // Cape and boots share one image, so a change in either slot reloads it.
            if (cachedPairCapeId != pairCapeIndex || cachedPairBootsId != pairBootsIndex || images[typeCapeBoots] == null) {
                cachedPairCapeId = pairCapeIndex;
                cachedPairBootsId = pairBootsIndex;
                // An empty or negative slot leaves its level at 0.
                if (!(pairCapeIndex == 0 || pairCapeIndex <= 0)) {
                    pairCapeLevel = ItemUtil.decodeLevel(ItemUtil.getItemText(pairCapeIndex, (byte) 10));
                }
                if (!(pairBootsIndex == 0 || pairBootsIndex <= 0)) {
                    pairBootsLevel = ItemUtil.decodeLevel(ItemUtil.getItemText(pairBootsIndex, (byte) 10));
                }
                // The variant number packs both levels: cape level 2 with boots level 3 gives
                // variant 23.
                images[typeCapeBoots] = GameUtil.loadImageVariant(typeCapeBoots, (pairCapeLevel * 10) + pairBootsLevel);
            }
            short capeIndex = Hero.equipment[1][0];
            // This is the last block, so the returns below only end the method early.
            if (cachedCapeId != capeIndex || images[typeCape] == null || capeIndex == 0) {
                cachedCapeId = capeIndex;
                if (capeIndex != 0) {
                    if (capeIndex > 0) {
                        byte level = ItemUtil.decodeLevel(ItemUtil.getItemText(capeIndex, (byte) 10));
                        if (level > 0) {
                            images[typeCape] = GameUtil.loadImageVariant(typeCape, level);
                            return;
                        }
                        images[typeCape] = GameUtil.loadBaseImage(typeCape);
                        return;
                    }
                    images[typeCape] = null;
                    return;
                }
                images[typeCape] = null;
            }
        }
    }

    /**
     * Returns null for an id out of range and also for a set that reloadMapAssets released.
     */
    public static short[][][] getActorFrames(int id) {
        if (id >= 0 && id < mapFrames.length) {
            return mapFrames[id];
        }
        return null;
    }

    public static short getClipField(int clipId, int pos) {
        // Six shorts per clip, in the order image id, x, y, width, height, transform; for example,
        // clip 4 field 3 reads index 27.
        return mapClips[(clipId * 6) + pos];
    }

    public static void drawFrame(int x, int y, int actor, int actionIndex, int frameIndex) {
        // Guards only the upper bounds; a released (null) actor set still reaches
        // actorFrames.length.
        if (actor >= mapFrames.length) {
            return;
        }
        short[][][] actorFrames = mapFrames[actor];
        Graphics g = GameCanvas.graphics;
        if (actionIndex >= actorFrames.length) {
            return;
        }
        short[][] action = actorFrames[actionIndex];
        if (frameIndex >= action.length) {
            GameUtil.log("frameId overflow");
            return;
        }
        short[] frame = action[frameIndex];
        // Integer division drops any trailing values that do not form a full triple.
        for (int i = 0; i < frame.length / 3; i++) {
            short idx = frame[i * 3];
            short imgId = getClipField(idx, 0);
            short tx = getClipField(idx, 1);
            short ty = getClipField(idx, 2);
            short tw = getClipField(idx, 3);
            short th = getClipField(idx, 4);
            short offsetX = frame[(i * 3) + 1];
            short offsetY = frame[(i * 3) + 2];
            // The clip is centred on the offset point: with x 100, offsetX -4 and width 20,
            // drawing starts at 86.
            int xp = (x + offsetX) - (tw / 2);
            int yp = (y + offsetY) - (th / 2);
            // A clip is skipped only when it lies wholly outside the screen; partly visible clips
            // are drawn.
            if ((xp + tw >= 0 && xp <= GameCanvas.screenWidth) && (yp + th >= 0 && yp <= GameCanvas.screenHeight)) {
                Image img = images[imgId];
                // a transform of -1 means none
                if (getClipField(idx, 5) == -1) {
                    GameUtil.drawRegion(g, img, xp, yp, tx, ty, tw, th, 0);
                } else {
                    GameUtil.drawRegion(g, img, xp, yp, tx, ty, tw, th, getClipField(idx, 5));
                }
            }
        }
    }

    /**
     * Like drawFrame, but with no action level, and with clip rows taken from the caller's table
     * instead of mapClips.
     */
    public static void drawFrameWithTable(short[][][] spriteFrames, short[][] spriteData, int x, int y, int actor, int frameIndex) {
        int i;
        int yp;
        Graphics g = GameCanvas.graphics;
        if (actor >= spriteFrames.length) {
            return;
        }
        short[][] actorFrame = spriteFrames[actor];
        if (frameIndex >= actorFrame.length) {
            GameUtil.log("frameId overflow");
            return;
        }
        short[] frame = actorFrame[frameIndex];
        for (i = 0; i < frame.length / 3; i++) {
            short idx = frame[i * 3];
            short imgId = spriteData[idx][0];
            short tx = spriteData[idx][1];
            short ty = spriteData[idx][2];
            short tw = spriteData[idx][3];
            short th = spriteData[idx][4];
            short offsetX = frame[(i * 3) + 1];
            short offsetY = frame[(i * 3) + 2];
            int xp = (x + offsetX) - (tw / 2);
            yp = (y + offsetY) - (th / 2);
            if ((xp + tw >= 0 && xp <= GameCanvas.screenWidth) && (yp + th >= 0 && yp <= GameCanvas.screenHeight)) {
                Image img = images[imgId];
                // Rows with five fields carry no transform, so 0 is passed.
                if (spriteData[idx].length <= 5) {
                    GameUtil.drawRegion(g, img, xp, yp, tx, ty, tw, th, 0);
                } else {
                    GameUtil.drawRegion(g, img, xp, yp, tx, ty, tw, th, spriteData[idx][5]);
                }
            }
        }
    }
}
