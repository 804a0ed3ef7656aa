package unnamed;

public final class ItemDrop extends Sprite {
    private int itemId = 0;
    private boolean rewarded = false;

    public ItemDrop(int itemId2, int xa, int ya) {
        reset(itemId2, xa, ya);
    }

    public final void reset(int type, int xa, int ya) {
        isAlive = true;
        this.rewarded = false;
        this.state = 100;
        this.itemId = type;
        this.x = xa;
        this.y = ya;
        this.screenMarginX = 16;
        this.screenMarginY = 16;
        this.bodyWidth = this.screenMarginX;
        this.bodyHeight = this.screenMarginY;
    }

    public final boolean update() {
        Sprite hero = (Hero) World.player;
        if (hero == null || hero.isGroupTwo() || !hero.isAlive) {
            return true;
        }
        if (hero.collidesWith(this)) {
            if (this.rewarded) {
                return true;
            }
            this.rewarded = true;
            if (Hero.addItem(this.itemId)) {
                int delay = ItemUtil.getItemColor(this.itemId);
                Dialog.showWithDelay(new StringBuffer("Получено ").append(ItemUtil.getItemText(this.itemId, (byte) 1)).toString(),
                        delay);
                this.isAlive = false;
            } else {
                Dialog.show("Рюкзак заполнен");
            }
        } else {
            this.rewarded = false;
        }
        return true;
    }

    public final void draw() {
        if (!isAlive) {
            return;
        }
        ImageAssets.drawIcon(this.itemId, this.x - Camera.cameraX, this.y - Camera.cameraY);
    }
}
