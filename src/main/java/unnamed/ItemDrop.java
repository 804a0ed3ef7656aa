/*
 * Places a collectible item in the world that tries to enter the hero's inventory while the hero
 * overlaps it, and that shows a message naming the item or saying the pack is full. Once picked
 * up, it stops being alive and is no longer drawn.
 */
package unnamed;

public final class ItemDrop extends Sprite {
    private int itemId = 0;
    private boolean rewarded = false;

    public ItemDrop(int itemId, int x, int y) {
        reset(itemId, x, y);
    }

    /**
     * Puts the drop back into play, so one instance can be reused at a new position with a new
     * item.
     */
    public final void reset(int itemId, int x, int y) {
        isAlive = true;
        this.rewarded = false;
        // The collision box is a 16-pixel half-extent on each axis, the same as the screen
        // margins.
        this.state = 100;
        this.itemId = itemId;
        this.x = x;
        this.y = y;
        this.screenMarginX = 16;
        this.screenMarginY = 16;
        this.bodyWidth = this.screenMarginX;
        this.bodyHeight = this.screenMarginY;
    }

    public final boolean update() {
        Sprite hero = World.player;
        if (hero == null || hero.isDying() || !hero.isAlive) {
            return true;
        }
        if (hero.collidesWith(this)) {
            // The flag allows one pickup try per overlap, so a full pack shows its message once
            // until the hero steps off and back on.
            if (this.rewarded) {
                return true;
            }
            this.rewarded = true;
            if (Hero.addItem(this.itemId)) {
                int color = ItemUtil.getItemColor(this.itemId);
                Dialog.showColored(new StringBuffer("Получено ").append(ItemUtil.getItemText(this.itemId, (byte) 1)).toString(),
                        color);
                this.isAlive = false;
            } else {
                Dialog.show("Рюкзак заполнен");
            }
        } else {
            // Leaving the drop clears the flag, so the next touch tries again.
            this.rewarded = false;
        }
        return true;
    }

    public final void draw() {
        if (!isAlive) {
            return;
        }
        // World coordinates become screen coordinates by subtracting the camera position.
        ImageAssets.drawIcon(this.itemId, this.x - Camera.cameraX, this.y - Camera.cameraY);
    }
}
