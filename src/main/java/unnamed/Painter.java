package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter implements GameData {
    static {
        // palette that is never used
        int[] colors = {12560009, 10059874, 14339001, 12429455};
    }

    public static void fillClipRects(int xa, int ya, int width, int height, int id) {
        Graphics tg = GameCanvas.graphics;
        if (id < GameData.colorPalettes.length) {
            for (int i = 0; i < GameData.colorPalettes[id].length; i++) {
                if (GameData.colorPalettes[id][i].length != 3) {
                    return;
                }
                int scx = GameData.colorPalettes[id][i][0];
                int scy = GameData.colorPalettes[id][i][1];
                tg.setColor(GameData.colorPalettes[id][i][2]);
                tg.setClip(xa - scx, ya - scy, (width + scx) + scx, (height + scy) + scy);
                tg.fillRect(xa - scx, ya - scy, (width + scx) + scx, (height + scy) + scy);
            }
        }
    }

    public static void drawTextCentered(String txt, int x, int y, int palId, int col) {
        int width = GameCanvas.font.stringWidth(txt);
        int height = GameCanvas.lineHeight;
        fillClipRects(x - (width / 2), y - (height / 2), width, height, palId);
        GameUtil.drawString(txt, x, y, col, 3);
    }

    public static void fillRect(int x, int y, int w, int h, int color) {
        if (w < 0 || h < 0) {
            return;
        }
        Graphics tg = GameCanvas.graphics;
        tg.setClip(x, y, w, h);
        tg.setColor(color);
        tg.fillRect(x, y, w, h);
    }

    public static void drawRect(int x, int y, int w, int h, int color) {
        w++;
        h++;
        y--;
        x--;
        if (w >= 0 && h >= 0) {
            Graphics tg = GameCanvas.graphics;
            tg.setClip(x, y, w + 1, h + 1);
            tg.setColor(color);
            tg.drawRect(x, y, w, h);
        }
    }

    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        Graphics tg = GameCanvas.graphics;
        tg.setClip(Math.min(x1, x2) - 1, Math.min(y1, y2) - 1, Math.abs(x1 - x2) + 2, Math.abs(y1 - y2) + 2);
        tg.setColor(color);
        tg.drawLine(x1, y1, x2, y2);
    }
}
