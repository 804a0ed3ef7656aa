/*
 * Animates a static decoration whose state holds its actor id and whose frames come from
 * Camera.spriteFrames. Actor 97 disappears after one animation run and comes back at random.
 */
package unnamed;

public final class Lamp extends Sprite {
    protected Lamp(byte actor, int cx, int cy) {
        this.isActive = false;
        this.state = actor;
        x = cx;
        y = cy;
        this.spriteData = GameAssets.mapClips;
        // An actor id outside Camera.spriteFrames leaves frames null.
        this.frames = this.state >= 0 && this.state < Camera.spriteFrames.length ? Camera.spriteFrames[this.state] : null;
        resetFrame(0);
    }

    public final boolean update() {
        boolean finished = false;
        if (this.isAlive) {
            finished = nextFrame();
        }
        // Other actors keep the alive state they have; only actor 97 toggles.
        if (this.state == 97) {
            if (this.isAlive) {
                if (finished) {
                    this.isAlive = false;
                }
            } else if (GameUtil.random(100) <= 3) {
                this.isAlive = true;
            }
        }
        return true;
    }

    public final void draw() {
        if (this.isAlive) {
            super.draw();
        }
    }
}
