package unnamed;

// a notice on the screen: shown for duration ticks; align 1 floats up, 0 stays
public final class Message {
    public String text;
    public int x;
    public int y;
    public int align;
    // the text colour, 0 for the usual one
    public int color;
    public int ticks;
    public int duration;
    public boolean active;

    public Message(String text, int x, int y, int align, int color, int duration) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.align = align;
        this.color = color;
        this.duration = duration;
        this.active = true;
    }

    // true when the notice is over
    public boolean update() {
        // With align 1 the notice rises a pixel every second tick, so 10 pixels over 20 ticks.
        if (align == 1 && ticks % 2 == 1) {
            y--;
        }
        // ticks starts at 0, so a duration of 1 or less ends at the first update.
        if (++ticks >= duration) {
            active = false;
        }
        return !active;
    }

    public void draw() {
        // The box is 8 pixels wider than the text and centred on x.
        int width = GameCanvas.font.stringWidth(text) + 8;
        ImageAssets.drawInfoBox(x - width / 2, y, width, GameCanvas.lineHeight);
        GameUtil.drawString(text, x, y, color == 0 ? 0xFFFFFF : color, 1);
    }
}
