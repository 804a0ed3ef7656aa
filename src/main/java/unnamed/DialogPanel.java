package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// the state of the cheat screen (GameScreen) and the sender of its purchase SMS
public final class DialogPanel implements Runnable {
    // -1 the list of cheats, else the GameScreen text of that mode
    public static int mode;
    public static int width = 240;
    public static int height = 320;
    public static int selected;
    public static int topIndex;
    public static boolean active;
    public static boolean hasMoreAbove;
    public static boolean hasMoreBelow;
    // sending: no keys until the result is shown
    public static boolean locked;
    // the SMS went through, the cheat is granted
    public static boolean actionReady;
    // the SMS was refused
    public static boolean exitPending;
    // there was nothing to send
    public static boolean skipped;
    public static String text;
    public static String title = "";
    public static String[] items = {"Новый уровень", "30000 золота", "Двойной опыт", "Пункты магии", "Посох Пылающего Ангела",
        "Молот Пылающего Ангела", "Плащ Пылающего Ангела", "Щит Пылающего Ангела", "Шлем Пылающего Ангела",
        "Сапоги Пылающего Ангела", "Кольцо Пылающего Ангела"};
    public static DialogPanel smsSender;
    private static long shownUntil;
    private String number;
    private String message;

    public DialogPanel() {
        reset();
    }

    /**
     * Clearing the message means a run without a new send reports skipped and ends as a failure;
     * locked is set again here.
     */
    public void reset() {
        number = null;
        message = null;
        locked = true;
    }

    public void send(String number, String message) {
        this.number = number;
        this.message = message;
    }

    public void run() {
        // With no message nothing is sent, so sent stays false and the run ends in exitPending.
        skipped = message == null;
        boolean sent = false;
        if (!skipped) {
            try {
                MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
                try {
                    TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    sms.setPayloadText(message);
                    connection.send(sms);
                    sent = true;
                } finally {
                    // The connection is closed even when send throws, before the catch below logs
                    // the error.
                    connection.close();
                }
            } catch (Exception e) {
                GameUtil.log("sms: " + e);
            }
        }
        // The display window starts when the attempt ends, whether or not it worked, and lasts
        // 1500 ms as measured by isShowing.
        shownUntil = System.currentTimeMillis() + 1500;
        if (sent) {
            actionReady = true;
        } else {
            exitPending = true;
        }
    }

    // the result of the last sending is still on the screen
    public static boolean isShowing() {
        return System.currentTimeMillis() < shownUntil;
    }

    public static void drawPanel(Graphics g) {
        drawBox(g, "Оплата прошла", "Чит активирован");
    }

    public static void drawDialog(Graphics g) {
        drawBox(g, "SMS не отправлено", "Оплата не прошла");
    }

    /**
     * The box spans the width less 10 px on each side. With a 16 px font, lineHeight is 18, so the
     * box runs from height/2 - 24 to height/2 + 24, with the two lines starting at height/2 - 18
     * and height/2.
     */
    private static void drawBox(Graphics g, String first, String second) {
        int lineHeight = g.getFont().getHeight() + 2;
        // The clip is reset to the whole panel so an earlier clip cannot cut the box.
        g.setClip(0, 0, width, height);
        g.setColor(0x222222);
        g.fillRect(10, height / 2 - lineHeight - 6, width - 20, lineHeight * 2 + 12);
        g.setColor(0xFFFFFF);
        g.drawRect(10, height / 2 - lineHeight - 6, width - 20, lineHeight * 2 + 12);
        g.drawString(first, width / 2, height / 2 - lineHeight, Graphics.TOP | Graphics.HCENTER);
        g.drawString(second, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
    }

    // a small triangle pointing up (direction 0) or down (1)
    public static void drawArrow(Graphics g, int x, int y, int direction, int color, int outline) {
        g.setColor(color);
        // The tip is 4 px above y for direction 0 and 4 px below for any other value, over a 10 px
        // base from x - 5 to x + 5.
        int tip = direction == 0 ? y - 4 : y + 4;
        g.fillTriangle(x - 5, y, x + 5, y, x, tip);
        g.setColor(outline);
        // Only the base line gets the outline colour.
        g.drawLine(x - 5, y, x + 5, y);
    }
}
