/*
 * Offers drawing helpers that set the clip to the area they paint before each fill or outline, so
 * earlier clips never cut them. fillClipRects stacks palette-defined bordered boxes, and
 * drawTextCentered puts text over such a box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter implements GameData {
    static {
        // palette that is never used
        int[] colors = {12560009, 10059874, 14339001, 12429455};
    }

    /**
     * Each palette row is {dx, dy, color} and paints the base rectangle grown by dx and dy on
     * every side; later rows paint over earlier ones. With x 10, width 20 and dx 2, the fill spans
     * x 8 to 32.
     */
    public static void fillClipRects(int x, int y, int width, int height, int id) {
        Graphics g = GameCanvas.graphics;
        if (id < GameData.colorPalettes.length) {
            for (int i = 0; i < GameData.colorPalettes[id].length; i++) {
                // A row that is not three long stops the drawing, leaving earlier rows painted.
                if (GameData.colorPalettes[id][i].length != 3) {
                    return;
                }
                int dx = GameData.colorPalettes[id][i][0];
                int dy = GameData.colorPalettes[id][i][1];
                g.setColor(GameData.colorPalettes[id][i][2]);
                g.setClip(x - dx, y - dy, (width + dx) + dx, (height + dy) + dy);
                g.fillRect(x - dx, y - dy, (width + dx) + dx, (height + dy) + dy);
            }
        }
    }

    public static void drawTextCentered(String text, int x, int y, int palId, int color) {
        int width = GameCanvas.font.stringWidth(text);
        int height = GameCanvas.lineHeight;
        // The box is centred on the text point using the string width and the line height.
        fillClipRects(x - (width / 2), y - (height / 2), width, height, palId);
        GameUtil.drawString(text, x, y, color, 3);
    }

    public static void fillRect(int x, int y, int w, int h, int color) {
        if (w < 0 || h < 0) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void drawRect(int x, int y, int w, int h, int color) {
        // The outline is moved one pixel outward on every side: an area at x 10 with width 5 is
        // outlined at x 9 and x 15.
        w++;
        h++;
        y--;
        x--;
        if (w >= 0 && h >= 0) {
            Graphics g = GameCanvas.graphics;
            // Graphics.drawRect covers w+1 by h+1 pixels, so the clip adds one to each size.
            g.setClip(x, y, w + 1, h + 1);
            g.setColor(color);
            g.drawRect(x, y, w, h);
        }
    }

    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        Graphics g = GameCanvas.graphics;
        // The clip is the line's bounding box padded by one pixel on each side.
        g.setClip(Math.min(x1, x2) - 1, Math.min(y1, y2) - 1, Math.abs(x1 - x2) + 2, Math.abs(y1 - y2) + 2);
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }
}
