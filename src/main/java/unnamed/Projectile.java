package unnamed;

public final class Projectile extends Monster {
    private int duration = 0;

    public Projectile(byte id, int xa, int ya, byte direction) {
        super(direction, 0, 0);
        this.direction = 0;
        this.actionIndex = this.direction;
        this.x = 0;
        this.y = 0;
        moveSpeed = 8;
        initStats();
        isAlive = false;
    }

    public final void initStats() {
        if (this.spriteData == null) {
            this.spriteData = GameAssets.mapClips;
        }
        if (this.actions == null) {
            this.actions = GameAssets.getActorFrames(this.state);
        }
        setAction(this.actionIndex);
    }

    public final void launch(byte xa, int i, int ya, int z, int id2) {
        isAlive = true;
        this.x = i;
        this.y = ya;
        this.duration = z;
        this.dropId = id2;
        this.direction = (byte) (xa % 4);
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
        setAction(this.direction);
    }

    protected final boolean moveWithCollision() {
        boolean collision = false;
        this.tmpY = this.y;
        this.tmpX = this.x;
        switch (this.direction) {
            case 0:
                this.tmpY -= this.moveSpeed;
                if (!(Camera.isWalkable(this.tmpX, this.tmpY - this.bodyHeight) && Camera.isWalkable(this.tmpX - this.bodyWidth, this.tmpY - this.bodyHeight)
                        && Camera.isWalkable(this.tmpX + this.bodyWidth, this.tmpY - this.bodyHeight))) {
                    collision = true;
                    QuestState.checkTile(this, this.tmpX, this.tmpY);
                    this.tmpY = this.y & ~0xf;
                    this.tmpY += this.bodyHeight;
                    break;
                }
                break;
            case 1:
                this.tmpY += this.moveSpeed;
                if (!(Camera.isWalkable(this.tmpX, this.tmpY + this.bodyHeight) && Camera.isWalkable(this.tmpX - this.bodyWidth, this.tmpY + this.bodyHeight)
                        && Camera.isWalkable(this.tmpX + this.bodyWidth, this.tmpY + this.bodyHeight))) {
                    collision = true;
                    QuestState.checkTile(this, this.tmpX, this.tmpY);
                    this.tmpY += this.bodyHeight;
                    this.tmpY &= ~0xf;
                    this.tmpY -= this.bodyHeight;
                    this.tmpY--;
                    break;
                }
                break;
            case 2:
                this.tmpX -= this.moveSpeed;
                if (!(Camera.isWalkable(this.tmpX - this.bodyWidth, this.tmpY) && Camera.isWalkable(this.tmpX - this.bodyWidth, this.tmpY + this.bodyHeight)
                        && Camera.isWalkable(this.tmpX - this.bodyWidth, this.tmpY - this.bodyHeight))) {
                    collision = true;
                    QuestState.checkTile(this, this.tmpX, this.tmpY);
                    this.tmpX = this.x & ~0xf;
                    this.tmpX += this.bodyWidth;
                    break;
                }
                break;
            case 3:
                this.tmpX += this.moveSpeed;
                if (!(Camera.isWalkable(this.tmpX + this.bodyWidth, this.tmpY) && Camera.isWalkable(this.tmpX + this.bodyWidth, this.tmpY - this.bodyHeight)
                        && Camera.isWalkable(this.tmpX + this.bodyWidth, this.tmpY + this.bodyHeight))) {
                    collision = true;
                    QuestState.checkTile(this, this.tmpX, this.tmpY);
                    this.tmpX += this.bodyWidth;
                    this.tmpX &= ~0xf;
                    this.tmpX -= this.bodyWidth;
                    this.tmpX--;
                    break;
                }
                break;
        }
        this.y = this.tmpY;
        this.x = this.tmpX;
        return collision;
    }

    public final boolean update() {
        nextFrame();
        if (moveWithCollision()) {
            isAlive = false;
        } else if (isOnScreen()) {
            Sprite player;
            if ((state == 39 || state == 29)
                    && (player = World.player) != null
                    && ((Hero) player).tryHitEnemy(this.x - (this.screenMarginX / 2), this.y - (this.screenMarginY / 2), this.screenMarginX, this.screenMarginY,
                            this.duration, this)) {
                isAlive = false;
            }
            IndexList bl = World.bullets;
            if (bl == null) {
                return isAlive;
            }
            if (this.state == 6 || this.state == 3 || this.state == 1) {
                for (int i = 0; i < bl.size; i++) {
                    Sprite s = (Sprite) bl.get(i);
                    if (s.isActive && ((s.state >= 19 && s.state <= 22) || s.state == 28 || s.state == 24 || s.state == 27
                            || s.state == 46 || s.state == 47)) {
                        Monster m = (Monster) s;
                        if (m.hitDelayed(this.x - (this.screenMarginX / 2), this.y - (this.screenMarginY / 2), this.screenMarginX, this.screenMarginY, this.duration
                                * ((450 - m.speed) + (GameUtil.random(4) - 2)) / 10000, 0)) {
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
