/*
 * Holds the loaded level's sprite lists and rebuilds them from `Camera.tileMap`. `initLists` needs
 * `setLevelData` and the tile map in place. It creates or clears every list, builds a 100-slot
 * projectile pool once, creates the player once from `levelData`, and spawns static objects and
 * actors from bit fields of each tile cell. `collectVisible` and `collectOnScreenSprites` gather
 * what to draw. Projectiles and item drops are recycled through their `isAlive` flag. `releaseAll`
 * nulls these lists and shared assets held by other classes, and `reset` also drops the player.
 */
package unnamed;

public final class World implements GameData {

    public static Sprite player;
    /**
     * Includes the player, which `initLists` adds after the spawned actors.
     */
    public static IndexList actors;
    /**
     * Objects spawned from bits 8–15 of tile cells.
     */
    private static IndexList staticObjects;
    public static IndexList itemDrops;
    public static IndexList visibleObjects;
    public static IndexList onScreenSprites;
    public static IndexList projectiles;
    
    public static int[][] coordBuffer;
    public static int currentMap;
    /**
     * Entries 1 and 2 give the player's starting tile column and row.
     */
    public static short[] levelData;
    public static int dataOffset;
    /**
     * Size passed to `IndexList` when the item-drop list is first created.
     */
    public static int maxEffects;

    public static boolean isLoaded;
    public static boolean isGameOver;
    public static boolean isPlaying;
    // the menu changed: its item line is read again
    public static boolean needsRedraw;


    static {
        player = null;
        actors = null;
        staticObjects = null;
        itemDrops = null;
        visibleObjects = null;
        onScreenSprites = null;
        projectiles = null;
        coordBuffer = new int[300][2];
        currentMap = 0;
        levelData = null;
        dataOffset = 0;
        maxEffects = 30;
        isLoaded = false;
        isGameOver = false;
        isPlaying = false;
    }

    //Hàm giải phóng tài nguyên
    public static void releaseAll() {

        //Giải phóng danh sách chứa object
        if (onScreenSprites != null) {
            onScreenSprites.clear();
            onScreenSprites = null;
        }
        if (visibleObjects != null) {
            visibleObjects.clear();
            visibleObjects = null;
        }
        if (actors != null) {
            actors.clear();
            actors = null;
        }
        if (staticObjects != null) {
            staticObjects.clear();
            staticObjects = null;
        }
        if (itemDrops != null) {
            itemDrops.clear();
            itemDrops = null;
        }
        if (projectiles != null) {
            projectiles.clear();
            projectiles = null;
        }
        
        // These references live in other classes. They are nulled here so that the following
        // `System.gc()` hints can reclaim the level's memory.
        QuestState.script = null;
        Camera.tileImages = null;
        Camera.tileMap = null;
        Camera.tileFlags = null;
        GameCanvas.offscreen = null;
        System.gc();

        //Giải phóng danh sách map, khung hình
        GameAssets.mapClips = null;
        GameAssets.mapFrames = null;
        
        //Giải phóng danh sách hình ảnh
        for (int i = 0; i < GameAssets.images.length; i++) {
            GameAssets.images[i] = null;
        }
        GameAssets.images = null;
        System.gc();

        // `Dialog.enqueue` recreates this queue when it finds it null.
        if (Dialog.messages != null) {
            Dialog.messages.removeAllElements();
            Dialog.messages = null;
            Dialog.currentMessage = null;
        }
        
        //Xóa fonts, icons
        if (ImageAssets.fonts != null) {
            for (int i = 0; i < ImageAssets.fonts.length; i++) {
                ImageAssets.fonts[i] = null;
            }
            ImageAssets.fonts = null;
        }

        ImageAssets.arrowImage = null;
        if (ImageAssets.digitFonts != null) {
            for (int i = 0; i < ImageAssets.digitFonts.length; i++) {
                ImageAssets.digitFonts[i] = null;
            }
            ImageAssets.digitFonts = null;
        }
        
        if (ImageAssets.uiImages != null) {
            for (int i = 0; i < ImageAssets.uiImages.length; i++) {
                ImageAssets.uiImages[i] = null;
            }
            ImageAssets.uiImages = null;
        }
        
        if (ImageAssets.skillIcons != null) {
            for (int i = 0; i < ImageAssets.skillIcons.length; i++) {
                ImageAssets.skillIcons[i] = null;
            }
            ImageAssets.skillIcons = null;
        }
        
        if (ImageAssets.stateImages != null) {
            for (int i = 0; i < ImageAssets.stateImages.length; i++) {
                ImageAssets.stateImages[i] = null;
            }
            ImageAssets.stateImages = null;
        }
        
        if (ImageAssets.icons != null) {
            for (int i = 0; i < ImageAssets.icons.length; i++) {
                ImageAssets.icons[i] = null;
            }
            ImageAssets.icons = null;
        }
        
        System.gc();
        System.gc();
    }

    /**
     * Unlike `releaseAll`, also drops the player, so the next `initLists` creates a fresh `Hero`.
     */
    public static void reset() {
        releaseAll();
        player = null;
        System.gc();
    }

    /**
     * Needs `levelData` and `Camera.tileMap` to be set first, since both are read without null
     * checks.
     */
    public static void initLists() {
        int n;
        if (actors == null) {
            actors = new IndexList(100);
        } else {
            actors.clear();
        }

        if (staticObjects == null) {
            staticObjects = new IndexList(800);
        } else {
            staticObjects.clear();
        }

        if (visibleObjects == null) {
            visibleObjects = new IndexList(200);
        } else {
            visibleObjects.clear();
        }

        if (onScreenSprites == null) {
            onScreenSprites = new IndexList(300);
        } else {
            onScreenSprites.clear();
        }

        if (itemDrops == null) {
            itemDrops = new IndexList(maxEffects);
        } else {
            itemDrops.clear();
        }

        if (projectiles == null) {
            // Built once as five groups of 20 that differ only in the last constructor argument.
            // `launchProjectile` later picks a dead one whose `state` matches the request.
            projectiles = new IndexList(100);
            Projectile proj = null;
            for (n = 0; n < 100; ++n) {
                if (n < 20) {
                    proj = new Projectile((byte)0, 0, 0, (byte)6);
                } else if (n >= 20 && n < 40) {
                    proj = new Projectile((byte)0, 0, 0, (byte)3);
                } else if (n >= 40 && n < 60) {
                    proj = new Projectile((byte)0, 0, 0, (byte)1);
                } else if (n >= 60 && n < 80) {
                    proj = new Projectile((byte)0, 0, 0, (byte)39);
                } else if (n >= 80 && n < 100) {
                    proj = new Projectile((byte)0, 0, 0, (byte)29);
                }
                projectiles.add(proj);
            }
        } else {
            // Later calls keep the pool and just mark every projectile dead.
            for (n = 0; n < projectiles.size; ++n) {
                ((Projectile)projectiles.get(n)).isAlive = false;
            }
        }

        if (player == null) {
            // Tile coordinates are converted to the tile's centre pixel: (t << 4) + 8, so column 3
            // gives x = 56.
            player = Sprite.create(true, (byte)0, (levelData[1] << 4) + 8, (levelData[2] << 4) + 8);
        }

        int x = 0;
        // `tileMap` is indexed [row][column], so the inner index `y` becomes the pixel x and the
        // outer `x` the pixel y.
        while (x < Camera.tileMap.length) {
            int y = 0;
            while (y < Camera.tileMap[x].length) {
                int texture;
                int cell = Camera.tileMap[x][y];

                // Bits 8–15 hold a static object type plus one, with 0 meaning none. For example,
                // cell 0x140300 gives 3, which becomes `Lamp` type 2.
                if ((texture = (cell & 0xFF00) >> 8) > 0) {
                    Sprite sprite = Sprite.create(false, (byte)(texture - 1), (y << 4) + 8, (x << 4) + 8);
                    staticObjects.add(sprite);
                }

                int type;
                // Bits 16–23 hold an actor type plus one; in cell 0x140300 that is 0x14, actor
                // type 19, which becomes a `Monster`.
                if ((type = (cell & 0xFF0000) >> 16) > 0) {
                    // Actor code 0 would create another `Hero`; the player comes from `levelData`
                    // instead.
                    if (type - 1 != 0) {
                        Sprite monster = Sprite.create(true, (byte)(type - 1), (y << 4) + 8, (x << 4) + 8);

                        if (monster != null) {
                            actors.add(monster);
                        }
                    }
                }
                ++y;
            }
            ++x;
        }

        // `actors` was just cleared or created, so the kept player is added back here.
        if (!actors.contains(player)) {
            actors.add(player);
        }
        collectVisible();
    }

    public static void setLevelData(short[] data) {
        dataOffset = 0;
        levelData = data;
    }

    /**
     * Reuses the first dead drop before allocating a new one. Before `initLists` creates the list,
     * the call does nothing.
     */
    public static void spawnItemDrop(int itemId, int x, int y) {
        if (itemDrops == null) {
            return;
        }

        boolean recycled = false;
        for (int i = 0; i < itemDrops.size; ++i) {
            ItemDrop drop;
            if (!(drop = (ItemDrop)itemDrops.get(i)).isAlive) {
                drop.reset(itemId, x, y);
                recycled = true;
                break;
            }
        }

        if (recycled == false) {
            itemDrops.add(new ItemDrop(itemId, x, y));
        }
    }

    /**
     * Picks static objects inside the camera view widened by 30 px to each side, 20 px above and
     * 80 px below.
     */
    public static void collectVisible() {
        visibleObjects.clear();
        
        for (int i = 0; i < staticObjects.size; ++i) {
            Sprite sprite;
            if (!(sprite = (Sprite)staticObjects.get(i)).isActive && sprite.x >= Camera.cameraX - 30 && sprite.x <= Camera.cameraX + GameCanvas.screenWidth + 30 && sprite.y >= Camera.cameraY - 20 && sprite.y <= Camera.cameraY + GameCanvas.screenHeight + 80) {
                visibleObjects.add(sprite);
            }
        }
    }

    /**
     * Order matters for the draw list: nearby static objects, on-screen active actors, the player
     * (always included), on-screen drops, then live projectiles.
     */
    public static void collectOnScreenSprites() {
        onScreenSprites.clear();

        for (int i = 0; i < visibleObjects.size; ++i) {
            onScreenSprites.add(visibleObjects.get(i));
        }

        for (int i = 0; i < actors.size; ++i) {
            Sprite enemy;
            if ((enemy = (Sprite)actors.get(i)).isActive && enemy.isOnScreen()) {
                onScreenSprites.add(enemy);
            }
        }

        if (player != null && !onScreenSprites.contains(player)) {
            onScreenSprites.add(player);
        }

        for (int i = 0; i < itemDrops.size; ++i) {
            Sprite drop;
            if ((drop = (Sprite)itemDrops.get(i)).isOnScreen()) {
                onScreenSprites.add(drop);
            }
        }

        for (int i = 0; i < projectiles.size; ++i) {
            Projectile proj;
            if ((proj = (Projectile)projectiles.get(i)).isAlive) {
                if (proj.isOnScreen()) {
                    onScreenSprites.add(proj);
                } else {
                    // A projectile that leaves the screen is marked dead, which returns it to the
                    // pool for `launchProjectile`.
                    proj.isAlive = false;
                }
            }
        }
    }

    /**
     * Fires the first dead projectile whose `state` matches. When all of that state are in use,
     * nothing is launched.
     */
    public static void launchProjectile(byte direction, int x, int y, int power, byte state, int statusEffect) {
        for (int i = 0; i < projectiles.size; ++i) {
            Projectile proj;
            if (!(proj = (Projectile)projectiles.get(i)).isAlive && proj.state == state) {
                proj.launch(direction, x, y, power, statusEffect);
                break;
            }
        }
    }
}
