/*
 * Queues timed messages and draws them, along with a paged text box, a single reusable message and
 * a one-line dialog centred on screen. `update` runs the queue. When a dialog or a page box is
 * showing and `GameCanvas.isReady()` is false, it returns true at once. Otherwise it closes the
 * dialog or turns the page, removes messages whose own `update` returns true, and returns false.
 * `draw` paints the layers in a fixed order: queued messages, page box, current message, then the
 * dialog text on top. All state is static and shared with `World.releaseAll`, which nulls the
 * queue that `enqueue` later rebuilds.
 */
package unnamed;

import java.util.Vector;

public final class Dialog implements GameData {
    private static String dialogText   = null;
    private static boolean dialogActive = false;

    public static int boxWidth;
    public static int linesPerPage;
    public static int pageIndex;
    public static String[] pages;
    public static boolean isPaging;

    static Vector messages;
    static Message currentMessage;

    static {
        boxWidth = 240;
        linesPerPage = 3;
        pageIndex = 0;
        pages = null;
        isPaging = false;
        messages = new Vector();
        currentMessage = null;
    }

    private Dialog() {
    }

    public static void show(String text) {
        // Each call builds a new `Message` placed 6 px below the screen centre, so the `contains`
        // check in `enqueue` only stops a second copy if `Message` treats these objects as equal.
        Message msg = new Message(text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 6, 1, 0, 12);
        enqueue((byte)2, msg, null);
    }

    public static void showColored(String text, int color) {
        // The colour is set after construction, because the constructor call takes no colour; this
        // message sits at one third of the screen height.
        Message msg = new Message(text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 3, 1, 0, 12);
        msg.color = color;
        enqueue((byte)2, msg, null);
    }

    public static void showCentered(String text, int duration) {
        // Unlike the other helpers, the caller picks the duration; the message sits at one quarter
        // of the screen height.
        Message msg = new Message(text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 4, 0, 0, duration);
        enqueue((byte)2, msg, null);
    }

    /**
     * Type 2 appends `msg` and ignores `text`. Type 3 shows `text` in the single `currentMessage`
     * and ignores `msg`. Any other type does nothing.
     */
    public static void enqueue(byte type, Message msg, String text) {
        // `World.releaseAll` sets the queue to null, so it is rebuilt here on first use
        // afterwards.
        if (messages == null) {
            messages = new Vector();
        }

        switch (type) {
                
            case 3:
                // The first type-3 call allocates the message; later calls reset the same object's
                // fields and set `active` again, so at most one such message ever exists.
                if (currentMessage == null) {
                    currentMessage = new Message(text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 4, 1, 0, 8);
                } else {
                    currentMessage.active = true;
                    currentMessage.text = text;
                    currentMessage.x = GameCanvas.screenWidth / 2;
                    currentMessage.y = GameCanvas.screenHeight / 2 + 4;
                    currentMessage.align = 1;
                    currentMessage.ticks = 0;
                    if (currentMessage.ticks > 7) {
                        currentMessage.ticks = 0;
                    }
                    currentMessage.duration = 8;
                }
                break;
                
            case 2:
                // `Vector.contains` compares with `equals`, so enqueuing the same `Message` object
                // twice adds it only once.
                if (!messages.contains(msg)) {
                    messages.addElement(msg);
                }
        }
    }

    /**
     * Returns true only while a dialog or page box is showing and `GameCanvas.isReady()` is false.
     * In that case queued messages are not ticked on that call.
     */
    public static boolean update() {
        // A showing dialog is closed on the first call where the canvas reports ready, and a
        // repaint then clears it from the screen.
        if (dialogActive) {
            if (!GameCanvas.isReady()) {
                return true;
            }
            dialogText = null;
            dialogActive = false;
            GameCanvas.repaint();
        }

        if (isPaging) {
            if (!GameCanvas.isReady()) {
                return true;
            }

            if ((++pageIndex * linesPerPage) >= pages.length) {
                isPaging = false;
                pages = null;
            }
            GameCanvas.repaint();
        }

        // `i` advances only when nothing is removed, because `removeElementAt` shifts the later
        // elements down into slot `i`.
        for (int i = 0; i < messages.size();) {
            if (((Message)messages.elementAt(i)).update()) {
                messages.removeElementAt(i);
            } else {
                ++i;
            }
        }

        // The result of `currentMessage.update()` is ignored, so this message is never dropped
        // here; it is only shown or hidden through `active`.
        if (currentMessage != null && currentMessage.active) {
            currentMessage.update();
        }
        return false;
    }

    public static void draw() {
        if (messages != null) {
            for (int i = 0; i < messages.size(); ++i) {
                ((Message)messages.elementAt(i)).draw();
            }
        }

        if (pages != null && isPaging) {
            int y;
            // The panel is `linesPerPage` lines tall at y = 45, and `y` is then reused as the
            // position of each text line.
            ImageAssets.drawPanel(0, y = 45, boxWidth, linesPerPage * GameCanvas.lineHeight, (byte)0);
            
            // Draws the lines from `pageIndex * linesPerPage` onward, at most `linesPerPage` of
            // them, and stops early at the end of `pages` on a short last page.
            for (int i = pageIndex * linesPerPage; i < pageIndex * linesPerPage + linesPerPage && i < pages.length; ++i) {
                GameUtil.drawString(pages[i], 5, y, 0xBBBBBB, 0);
                y += GameCanvas.lineHeight;
            }
        }

        if (currentMessage != null && currentMessage.active) {
            currentMessage.draw();
        }

        if (dialogText != null && dialogActive) {
            // Centres the text on both axes and fills a box of colour 0 behind it before drawing
            // the string.
            int txtWidth    = GameCanvas.font.stringWidth(dialogText);
            int txtHeight   = GameCanvas.lineHeight;
            int txtX        = (GameCanvas.screenWidth - txtWidth) / 2;
            int txtY        = (GameCanvas.screenHeight - txtHeight) / 2;
            Painter.fillClipRects(txtX, txtY, txtWidth, txtHeight, 0);
            GameUtil.drawString(dialogText, txtX, txtY, 0xBBBBBB, 0);
        }
    }
}
