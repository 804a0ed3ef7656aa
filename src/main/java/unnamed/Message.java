package unnamed;

// a notice on the screen: shown for maxChars ticks; align 1 floats up, 0 stays
public final class Message {
    public String text;
    public int x;
    public int y;
    public int align;
    // the text colour, 0 for the usual one
    public int delay;
    public int charIndex;
    public int maxChars;
    public boolean active;

    public Message(String text, int x, int y, int align, int delay, int maxChars) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.align = align;
        this.delay = delay;
        this.maxChars = maxChars;
        this.active = true;
    }

    // true when the notice is over
    public boolean update() {
        if (align == 1 && charIndex % 2 == 1) {
            y--;
        }
        if (++charIndex >= maxChars) {
            active = false;
        }
        return !active;
    }

    public void draw() {
        int width = GameCanvas.font.stringWidth(text) + 8;
        ImageAssets.drawInfoBox(x - width / 2, y, width, GameCanvas.lineHeight);
        GameUtil.drawString(text, x, y, delay == 0 ? 0xFFFFFF : delay, 1);
    }
}
