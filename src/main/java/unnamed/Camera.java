package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the current map: its cells, the view on it and the tile layer drawing
public final class Camera {
    /**
     * Left and top edge of the view in map pixels; negative when the map is smaller than the view.
     */
    public static int cameraX;
    public static int cameraY;
    public static int mapWidth;
    public static int mapHeight;
    public static int flashTimer;
    // [row][col]: bits 0-7 tile type, 8-15 static sprite + 1, 16-23 actor + 1
    public static int[][] tileMap;
    // the tile images by tile type
    public static Object tileImages;
    public static Object tileFlags;
    public static short[][][] spriteFrames;

    // map file characters and the cells they stand for: '.' floor, '#' wall, '3'-'5' doors, '6' a teleport stone,
    // 'P'-'U' the camp people's tiles 8-13 with their figures (actors 13-18), 'G' 'H' the stones 14 and 15,
    // 'C' a chest (actor 32), 'L' a lamp, 'w'-'z' monsters (actors 19-22), 'b' the map's boss, 'N' actor 23
    private static final String LEGEND = ".#3456PQRSTUGHCLwxyzbN";
    /**
     * Each entry matches the LEGEND character at the same index. 'P' gives 8 | 14 << 16, which is
     * tile 8 with actor 13. 'L' gives tile 2 with static sprite 0. The 'b' entry is replaced in
     * loadMap.
     */
    private static final int[] CELLS = {0, 1, 3, 4, 5, 6, 8 | 14 << 16, 9 | 15 << 16, 10 | 16 << 16, 11 | 17 << 16, 12 | 18 << 16,
        13 | 19 << 16, 14, 15, 7 | 33 << 16, 2 | 1 << 8, 20 << 16, 21 << 16, 22 << 16, 23 << 16, 0, 24 << 16};
    // boss actor by the boss unit kind of mapMonsterKinds[map][4] (21-24)
    private static final int[] BOSSES = {27, 24, 28, 46};

    private Camera() {
    }

    // reads /data/map/<map>.txt: one text row per tile row
    public static void loadMap(int map) {
        if (spriteFrames == null) {
            spriteFrames = GameUtil.loadFrames("/data/map/sprite_frames.dat");
        }
        if (tileImages == null) {
            Image[] tiles = new Image[16];
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = GameUtil.loadImage("tiles/" + i);
            }
            tileImages = tiles;
        }
        // The unlimited width only splits at newlines, so each row is kept whole.
        String[] rows = GameUtil.wrapText(GameUtil.readText("/data/map/" + map + ".txt"), '\n', Integer.MAX_VALUE);
        tileMap = new int[rows.length][];
        for (int row = 0; row < rows.length; row++) {
            String line = rows[row].trim();
            tileMap[row] = new int[line.length()];
            for (int col = 0; col < line.length(); col++) {
                // Every character must be in LEGEND. Otherwise indexOf gives -1 and the lookup
                // throws.
                int cell = CELLS[LEGEND.indexOf(line.charAt(col))];
                if (line.charAt(col) == 'b') {
                    // The boss stands on floor (type 0). Kind 22 gives BOSSES[1] = 24, stored as
                    // 25 << 16.
                    cell = (BOSSES[GameData.mapMonsterKinds[map][4] - 21] + 1) << 16;
                }
                tileMap[row][col] = cell;
            }
        }
        // Tiles are 16 pixels and the width comes from the first row. A 20-character row gives
        // 320.
        mapWidth = tileMap[0].length << 4;
        mapHeight = tileMap.length << 4;
    }

    public static byte tileTypeAt(int x, int y) {
        int row = y >> 4;
        int col = x >> 4;
        // Anything outside the map, or past the end of a shorter row, counts as type 1, so it is
        // never walkable.
        if (x < 0 || y < 0 || row >= tileMap.length || col >= tileMap[row].length) {
            return 1;
        }
        return (byte) (tileMap[row][col] & 0xFF);
    }

    public static boolean isWalkable(int x, int y) {
        // Only tile type 0 can be walked on.
        return tileTypeAt(x, y) == 0;
    }

    // keeps the sprite in the middle of the view, inside the map
    public static void follow(Sprite sprite, int viewHeight) {
        cameraX = center(sprite.x, GameCanvas.screenWidth, mapWidth);
        // The view centres on a point 16 pixels above the sprite's position.
        cameraY = center(sprite.y - 16, viewHeight, mapHeight);
    }

    private static int center(int pos, int view, int size) {
        if (size <= view) {
            // A map smaller than the view gets a negative offset that centres it. For a map of 160
            // in a view of 240 this is -40, so the map is drawn 40 pixels in.
            return (size - view) / 2;
        }
        // Clamped so the view never shows past the map edge. With a map of 480, a view of 240 and
        // pos 400, the result is 240.
        return Math.max(0, Math.min(pos - view / 2, size - view));
    }

    public static void draw(Graphics g, int viewHeight) {
        Image[] tiles = (Image[]) tileImages;
        g.setClip(0, 0, GameCanvas.screenWidth, viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, viewHeight);
        // Only the rows and columns inside the view are visited, and a negative camera starts at
        // row or column 0.
        for (int row = Math.max(0, cameraY >> 4); row < tileMap.length && (row << 4) < cameraY + viewHeight; row++) {
            for (int col = Math.max(0, cameraX >> 4); col < tileMap[row].length && (col << 4) < cameraX + GameCanvas.screenWidth; col++) {
                // The mask keeps the index inside the 16 loaded tile images.
                Image tile = tiles[tileMap[row][col] & 0x0F];
                // loadImage gives null for a missing file, so that cell stays black.
                if (tile != null) {
                    g.drawImage(tile, (col << 4) - cameraX, (row << 4) - cameraY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
