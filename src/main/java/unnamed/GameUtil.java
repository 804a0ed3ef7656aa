/*
 * Gathers the helpers the rest of the game calls. It loads images, text and the length-prefixed
 * short tables of the data files, and draws strings, digit images and image regions into
 * GameCanvas.graphics. It also gives random numbers and fixed-point sine and cosine, and reads and
 * writes the save format. Every array in the binary format is an int count followed by its
 * elements, nested once per dimension. The readers turn a negative count or an IOException into
 * null, and the writers log errors instead of throwing. The draw helpers set the clip to what they
 * draw and leave it set, so callers widen it before drawing outside.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// resource loaders, drawing helpers, random numbers and the stream helpers of the saves
public final class GameUtil {
    /**
     * Changed on menu screen 19.
     */
    public static boolean isSoundOn = true;

    private static final Random random = new Random();
    // clip transforms 0-7 of the data files (1 and 3 turn by 90 and 270 degrees)
    // (the javax.microedition.lcdui.game.Sprite TRANS_ values)
    private static final int[] transforms = {0, 5, 3, 6, 2, 7, 1, 4};

    private GameUtil() {
    }

    public static void log(String text) {
        System.out.println(text);
    }

    public static int random(int n) {
        // A bound of 0 or less gives 0 instead of the exception nextInt would throw.
        return n <= 0 ? 0 : random.nextInt(n);
    }

    // 16.16 fixed point, angle in degrees
    public static int sinFixed(int degrees) {
        // sinFixed(90) is 65536; the cast truncates toward zero.
        return (int) (Math.sin(Math.toRadians(degrees)) * 65536);
    }

    public static int cosFixed(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 65536);
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The edges are half open: a box at x 0 with width 10 and one at x 10 do not overlap.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // switches the main canvas to a mode (1 play, 2 menu, 5 title) with the given input state
    public static void applyState(int mode, int input) {
        GameCanvas.mode = mode;
        GameCanvas.currentInput = input;
    }

    // splits the text at the separator and wraps each part to the width
    public static String[] wrapText(String text, char separator, int width) {
        Vector lines = new Vector();
        int start = 0;
        // The <= lets a separator at the end yield a last empty line, and an empty text yields one
        // empty line.
        while (start <= text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0) {
                end = text.length();
            }
            String part = text.substring(start, end);
            while (GameCanvas.font.stringWidth(part) > width) {
                int cut = part.length() - 1;
                // Shortens the part until its prefix fits the width, then breaks at the last space
                // before that point when there is one. The rest loses its leading blanks and is
                // measured again.
                while (cut > 0 && GameCanvas.font.stringWidth(part.substring(0, cut)) > width) {
                    cut--;
                }
                int space = part.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                lines.addElement(part.substring(0, cut));
                part = part.substring(cut).trim();
            }
            lines.addElement(part);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static Image loadImage(String name) {
        // Adds a leading slash unless one is there, and the ".png" extension: "tiles/3" becomes
        // "/tiles/3.png".
        String path = new StringBuffer(name.startsWith("/") ? "" : "/").append(name).append(".png").toString();
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            log("no image " + path);
            // A missing image is logged and returned as null, which drawImageRegion skips.
            return null;
        }
    }

    public static Image loadBaseImage(int type) {
        return loadImage("goods/" + type);
    }

    public static Image loadImageVariant(int type, int level) {
        // The path joins type and level with an underscore: "goods/5_2".
        return loadImage("goods/" + type + "_" + level);
    }

    private static DataInputStream open(String path) {
        InputStream in = GameUtil.class.getResourceAsStream(path);
        // Null when the resource does not exist.
        return in == null ? null : new DataInputStream(in);
    }

    // a UTF-8 text resource without its surrounding blanks
    public static String readText(String path) {
        DataInputStream in = open(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            int c;
            // Reads byte by byte and decodes everything as UTF-8 at the end, so multi-byte
            // characters are not split; a read error logs and gives "".
            while ((c = in.read()) >= 0) {
                bytes.write(c);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8").trim();
        } catch (IOException e) {
            log(path + ": " + e);
            return "";
        }
    }

    public static short[] loadShorts(String path) {
        DataInputStream in = open(path);
        try {
            // The stream is closed in finally, whether the read succeeds or not.
            return readShortArray(in);
        } finally {
            close(in);
        }
    }

    public static short[][] loadClips(String path) {
        DataInputStream in = open(path);
        try {
            return readShort2D(in);
        } finally {
            close(in);
        }
    }

    public static short[][][] loadFrames(String path) {
        DataInputStream in = open(path);
        try {
            return readShort3D(in);
        } finally {
            close(in);
        }
    }

    public static short[][][][] loadActorFrames(String path) {
        DataInputStream in = open(path);
        try {
            // An int count, then that many three-level tables in the readShort3D layout; an
            // IOException gives null.
            short[][][][] frames = new short[in.readInt()][][][];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = readShort3D(in);
            }
            return frames;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        try {
            // Errors on close are ignored.
            in.close();
        } catch (IOException e) {
        }
    }

    // align 0 from x, 1 centred on x, 3 centred on x and y; clipped to the text
    public static void drawString(String text, int x, int y, int color, int align) {
        Graphics g = GameCanvas.graphics;
        int width = GameCanvas.font.stringWidth(text);
        // Any align other than 0 centres on x; only 3 also centres on y, by half a line.
        if (align != 0) {
            x -= width / 2;
        }
        if (align == 3) {
            y -= GameCanvas.lineHeight / 2;
        }
        // The clip is the text's own box and stays set after the call.
        g.setClip(x, y, width, GameCanvas.lineHeight);
        g.setFont(GameCanvas.font);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawDigits(Image[] digits, int value, int x, int y, int anchor) {
        String text = String.valueOf(value);
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // The width is the sum of the digit images, so digits of different widths line up. For
            // 120 with 8-pixel digits and a RIGHT anchor at x 100, drawing starts at x 76.
            width += digits[text.charAt(i) - '0'].getWidth();
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= digits[0].getHeight();
        }
        for (int i = 0; i < text.length(); i++) {
            Image digit = digits[text.charAt(i) - '0'];
            drawImageRegion(GameCanvas.graphics, digit, x, y, 0, 0, digit.getWidth(), digit.getHeight(), Graphics.TOP | Graphics.LEFT, 0);
            x += digit.getWidth();
        }
    }

    // draws rects[frame] = {x, y, w, h} of the image
    public static void drawFrame(int frame, Image image, short[][] rects, int x, int y, int anchor, int transform) {
        short[] r = rects[frame];
        drawImageRegion(GameCanvas.graphics, image, x, y, r[0], r[1], r[2], r[3], anchor, transform);
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int transform) {
        drawImageRegion(g, image, x, y, srcX, srcY, width, height, Graphics.TOP | Graphics.LEFT, transform);
    }

    // draws a region of the image inside a clip of its own size, as the drawing of the game expects
    public static void drawImageRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor, int transform) {
        if (image == null) {
            return;
        }
        // The region is cut to the image's edges, and nothing is drawn when nothing is left.
        width = Math.min(width, image.getWidth() - srcX);
        height = Math.min(height, image.getHeight() - srcY);
        if (width <= 0 || height <= 0) {
            return;
        }
        // Only the low three bits of the game's transform are used, as an index into the table.
        int t = transforms[transform & 7];
        // the transforms that turn by 90 or 270 degrees swap the sides
        int w = (t & 4) != 0 ? height : width;
        int h = (t & 4) != 0 ? width : height;
        // The anchor shift uses the size after the turn: a 10 x 20 region with transform 1 is
        // placed as 20 x 10.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        // The clip is the drawn box and stays set after the call.
        g.setClip(x, y, w, h);
        g.drawRegion(image, srcX, srcY, width, height, t, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int[] readIntArray(DataInputStream in) {
        try {
            int n = in.readInt();
            // A negative count stands for a null array; the writers here never write one.
            if (n < 0) {
                return null;
            }
            int[] a = new int[n];
            for (int i = 0; i < n; i++) {
                a[i] = in.readInt();
            }
            return a;
        } catch (IOException e) {
            return null;
        }
    }

    public static int[][] readInt2D(DataInputStream in) {
        try {
            int n = in.readInt();
            if (n < 0) {
                return null;
            }
            int[][] a = new int[n][];
            for (int i = 0; i < n; i++) {
                // Each row carries its own count, so the rows may differ in length.
                a[i] = readIntArray(in);
            }
            return a;
        } catch (IOException e) {
            return null;
        }
    }

    public static short readShort(DataInputStream in) {
        try {
            return in.readShort();
        } catch (IOException e) {
            // A failed read gives 0 instead of an error.
            return 0;
        }
    }

    public static short[] readShortArray(DataInputStream in) {
        try {
            int n = in.readInt();
            if (n < 0) {
                return null;
            }
            short[] a = new short[n];
            for (int i = 0; i < n; i++) {
                a[i] = in.readShort();
            }
            return a;
        } catch (IOException e) {
            return null;
        }
    }

    public static short[][] readShort2D(DataInputStream in) {
        try {
            int n = in.readInt();
            if (n < 0) {
                return null;
            }
            short[][] a = new short[n][];
            for (int i = 0; i < n; i++) {
                a[i] = readShortArray(in);
            }
            return a;
        } catch (IOException e) {
            return null;
        }
    }

    public static short[][][] readShort3D(DataInputStream in) {
        try {
            int n = in.readInt();
            if (n < 0) {
                return null;
            }
            short[][][] a = new short[n][][];
            for (int i = 0; i < n; i++) {
                a[i] = readShort2D(in);
            }
            return a;
        } catch (IOException e) {
            return null;
        }
    }

    public static short[][][][][] readScript(DataInputStream in) {
        try {
            // Two int-counted levels, each of their entries a three-level table; writeScript
            // writes the same layout.
            short[][][][][] script = new short[in.readInt()][][][][];
            for (int i = 0; i < script.length; i++) {
                script[i] = new short[in.readInt()][][][];
                for (int k = 0; k < script[i].length; k++) {
                    script[i][k] = readShort3D(in);
                }
            }
            return script;
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeIntArray(int[] a, DataOutputStream out) {
        try {
            // The same count-then-elements layout the readers expect; errors are logged, not
            // thrown.
            out.writeInt(a.length);
            for (int i = 0; i < a.length; i++) {
                out.writeInt(a[i]);
            }
        } catch (IOException e) {
            log("save error " + e);
        }
    }

    public static void writeShort(short value, DataOutputStream out) {
        try {
            out.writeShort(value);
        } catch (IOException e) {
            log("save error " + e);
        }
    }

    public static void writeShortArray(short[] a, DataOutputStream out) {
        try {
            out.writeInt(a.length);
            for (int i = 0; i < a.length; i++) {
                out.writeShort(a[i]);
            }
        } catch (IOException e) {
            log("save error " + e);
        }
    }

    public static void writeShort2D(short[][] a, DataOutputStream out) {
        try {
            out.writeInt(a.length);
            for (int i = 0; i < a.length; i++) {
                // Nested arrays are written through the one-level writers, so every level carries
                // its own count.
                writeShortArray(a[i], out);
            }
        } catch (IOException e) {
            log("save error " + e);
        }
    }

    public static void writeShort3D(short[][][] a, DataOutputStream out) {
        try {
            out.writeInt(a.length);
            for (int i = 0; i < a.length; i++) {
                writeShort2D(a[i], out);
            }
        } catch (IOException e) {
            log("save error " + e);
        }
    }

    public static void writeScript(short[][][][][] script, DataOutputStream out) {
        try {
            // Mirrors readScript: two counts, then the three-level tables in order.
            out.writeInt(script.length);
            for (int i = 0; i < script.length; i++) {
                out.writeInt(script[i].length);
                for (int k = 0; k < script[i].length; k++) {
                    writeShort3D(script[i][k], out);
                }
            }
        } catch (IOException e) {
            log("save error " + e);
        }
    }
}
