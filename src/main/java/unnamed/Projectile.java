/*
 * Moves a straight-flying shot that is created inactive and brought into play by launch. Each
 * update advances its animation and moves it one step against the walkable tile map. It dies on a
 * wall or off screen, and otherwise damages the hero or nearby monsters, depending on its actor
 * state.
 */
package unnamed;

public final class Projectile extends Monster {
    private int power = 0;

    public Projectile(byte id, int x, int y, byte type) {
        // The object starts inactive at the origin; launch sets the real position.
        super(type, 0, 0);
        this.direction = 0;
        this.actionIndex = this.direction;
        this.x = 0;
        this.y = 0;
        moveSpeed = 8;
        initStats();
        isAlive = false;
    }

    /**
     * Fills only the sprite data and actions that are still null, then selects the current action.
     */
    public final void initStats() {
        if (this.spriteData == null) {
            this.spriteData = GameAssets.mapClips;
        }
        if (this.actions == null) {
            this.actions = GameAssets.getActorFrames(this.state);
        }
        setAction(this.actionIndex);
    }

    public final void launch(byte direction, int x, int y, int power, int statusEffect) {
        isAlive = true;
        this.x = x;
        this.y = y;
        this.power = power;
        this.statusEffect = statusEffect;
        // Direction 0 moves up, 1 down, 2 left and 3 right, as moveWithCollision shows.
        this.direction = (byte) (direction % 4);
        // The box is 9 by 19 for vertical flight and 19 by 9 for horizontal flight.
        if (this.direction == 0 || this.direction == 1) {
            this.screenMarginX = 9;
            this.screenMarginY = 19;
            this.bodyWidth = this.screenMarginX;
            this.bodyHeight = this.screenMarginY;
        } else {
            this.screenMarginX = 19;
            this.screenMarginY = 9;
            this.bodyWidth = this.screenMarginX;
            this.bodyHeight = this.screenMarginY;
        }
        // Each direction uses the action with the same index.
        setAction(this.direction);
    }

    /**
     * Moves moveSpeed pixels, testing the centre and both corners of the leading edge. On a
     * blocked tile it reports the tile to QuestState.checkTile and snaps to a 16-pixel tile
     * boundary.
     */
    protected final boolean moveWithCollision() {
        boolean collision = false;
        this.nextY = this.y;
        this.nextX = this.x;
        switch (this.direction) {
            case 0:
                this.nextY -= this.moveSpeed;
                if (!(Camera.isWalkable(this.nextX, this.nextY - this.bodyHeight) && Camera.isWalkable(this.nextX - this.bodyWidth, this.nextY - this.bodyHeight)
                        && Camera.isWalkable(this.nextX + this.bodyWidth, this.nextY - this.bodyHeight))) {
                    collision = true;
                    QuestState.checkTile(this, this.nextX, this.nextY);
                    // Clearing the low four bits gives the start of the current tile: y 37 becomes
                    // 32, and adding a body height of 19 puts the top edge on 32.
                    this.nextY = this.y & ~0xf;
                    this.nextY += this.bodyHeight;
                    break;
                }
                break;
            case 1:
                this.nextY += this.moveSpeed;
                if (!(Camera.isWalkable(this.nextX, this.nextY + this.bodyHeight) && Camera.isWalkable(this.nextX - this.bodyWidth, this.nextY + this.bodyHeight)
                        && Camera.isWalkable(this.nextX + this.bodyWidth, this.nextY + this.bodyHeight))) {
                    collision = true;
                    QuestState.checkTile(this, this.nextX, this.nextY);
                    // Moving down from y 40 gives 48; 48 plus 19 is 67, which rounds down to 64,
                    // and this yields 44, leaving the bottom edge one pixel above the boundary.
                    this.nextY += this.bodyHeight;
                    this.nextY &= ~0xf;
                    this.nextY -= this.bodyHeight;
                    this.nextY--;
                    break;
                }
                break;
            case 2:
                this.nextX -= this.moveSpeed;
                if (!(Camera.isWalkable(this.nextX - this.bodyWidth, this.nextY) && Camera.isWalkable(this.nextX - this.bodyWidth, this.nextY + this.bodyHeight)
                        && Camera.isWalkable(this.nextX - this.bodyWidth, this.nextY - this.bodyHeight))) {
                    collision = true;
                    QuestState.checkTile(this, this.nextX, this.nextY);
                    // Mirrors the upward snap on the x axis.
                    this.nextX = this.x & ~0xf;
                    this.nextX += this.bodyWidth;
                    break;
                }
                break;
            case 3:
                this.nextX += this.moveSpeed;
                if (!(Camera.isWalkable(this.nextX + this.bodyWidth, this.nextY) && Camera.isWalkable(this.nextX + this.bodyWidth, this.nextY - this.bodyHeight)
                        && Camera.isWalkable(this.nextX + this.bodyWidth, this.nextY + this.bodyHeight))) {
                    collision = true;
                    QuestState.checkTile(this, this.nextX, this.nextY);
                    // Mirrors the downward snap on the x axis, stopping one pixel short of the
                    // boundary.
                    this.nextX += this.bodyWidth;
                    this.nextX &= ~0xf;
                    this.nextX -= this.bodyWidth;
                    this.nextX--;
                    break;
                }
                break;
        }
        this.y = this.nextY;
        this.x = this.nextX;
        return collision;
    }

    public final boolean update() {
        nextFrame();
        // Hitting a wall ends the shot before any damage is checked.
        if (moveWithCollision()) {
            isAlive = false;
        } else if (isOnScreen()) {
            Sprite player;
            // Actors 39 and 29 target the hero; the hit box passed is anchored half a margin up
            // and left of the position.
            if ((state == 39 || state == 29)
                    && (player = World.player) != null
                    && ((Hero) player).takeShot(this.x - (this.screenMarginX / 2), this.y - (this.screenMarginY / 2), this.screenMarginX, this.screenMarginY,
                            this.power, this)) {
                isAlive = false;
            }
            IndexList onScreenSprites = World.onScreenSprites;
            if (onScreenSprites == null) {
                return isAlive;
            }
            // Actors 6, 3 and 1 target active monsters of the listed states.
            if (this.state == 6 || this.state == 3 || this.state == 1) {
                // The loop does not stop after a hit, so one shot can damage several monsters in
                // the same update.
                for (int i = 0; i < onScreenSprites.size; i++) {
                    Sprite s = (Sprite) onScreenSprites.get(i);
                    if (s.isActive && ((s.state >= 19 && s.state <= 22) || s.state == 28 || s.state == 24 || s.state == 27
                            || s.state == 46 || s.state == 47)) {
                        Monster m = (Monster) s;
                        // Damage is power times (450 minus magic defense plus a small random term)
                        // over 10000: power 1000 against defense 50 with a zero random term gives
                        // 40.
                        if (m.hitDelayed(this.x - (this.screenMarginX / 2), this.y - (this.screenMarginY / 2), this.screenMarginX, this.screenMarginY, this.power
                                * ((450 - m.magicDefense) + (GameUtil.random(4) - 2)) / 10000, 0)) {
                            isAlive = false;
                        }
                    }
                }
            }
        } else {
            isAlive = false;
        }
        return isAlive;
    }
}
