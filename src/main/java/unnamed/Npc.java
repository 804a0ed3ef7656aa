package unnamed;

public final class Npc extends Sprite {
    /**
     * The actor byte becomes the state, which selects this sprite's frames from the shared map
     * clips before action 0 is set.
     */
    protected Npc(byte actor, int cx, int cy) {
        this.state = actor;
        x = cx;
        y = cy;
        this.screenMarginX = 20;
        this.screenMarginY = 20;
        this.spriteData = GameAssets.mapClips;
        this.actions = GameAssets.getActorFrames(this.state);
        setAction(0);
        if (this.state == 23) {
            this.y += 30;
        }
    }

    /**
     * Always reports true and changes nothing per frame.
     */
    public final boolean update() {
        return true;
    }

    public final void draw() {
        // Drawing is skipped only for actor 23 once it is no longer alive.
        if (isAlive || state != 23) {
            super.draw();
        }
    }
}
