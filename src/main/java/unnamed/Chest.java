/*
 * Places a figure at a fixed point using the map clips and its actor's frames, starts action 1,
 * and on each update only advances the frame and returns true.
 */
package unnamed;

// a camp figure standing on its NPC tile (actors 13-18)
public final class Chest extends Sprite {
    public Chest(byte actor, int x, int y) {
        this.state = actor;
        this.x = x;
        this.y = y;
        this.screenMarginX = 16;
        this.screenMarginY = 28;
        this.spriteData = GameAssets.mapClips;
        this.actions = GameAssets.getActorFrames(this.state);
        setAction(1);
    }

    public boolean update() {
        nextFrame();
        return true;
    }
}
