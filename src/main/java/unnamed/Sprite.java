/*
 * Base class for map entities. It holds position, facing, body extents, and an animation made of
 * actions, each a list of frames advanced by a frame timer. `create` builds the concrete subclass
 * from an actor flag and a type code; subclasses supply `update` and call the movement helpers.
 * `moveWithCollision` moves one step in the facing direction. When the leading edge hits a blocked
 * tile, it lets `QuestState` inspect that tile and places the sprite against the 16-pixel tile
 * boundary instead. `draw` builds each frame from clip triples looked up in `GameAssets`, placed
 * relative to the `Camera` position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite implements GameData {
    public boolean isActive;
    public boolean isAlive;
    public int frameIndex;
    public int actionIndex;
    public short[] spriteData;
    /**
     * Indexed [action][frame][clip data]. `setAction` takes the facing as the action index mod 4,
     * so actions are laid out in groups of four, one per direction.
     */
    public short[][][] actions;
    public short[][] frames;
    /**
     * Ticks per frame, indexed by `actionIndex` rather than by frame. When null, the frame
     * advances on every call.
     */
    protected int[] frameDurations;
    private int frameTimer;
    public byte state;
    public int x;
    public int y;
    /**
     * Pixels moved per step in `moveWithCollision`; the same value sets how far ahead
     * `hasFloorAhead` probes.
     */
    protected int moveSpeed;
    /**
     * Extra room beyond the screen edges that still counts as on screen in `isOnScreen`. Half of
     * `screenMarginX` is also the nearest `x` may get to either side of the map.
     */
    protected int screenMarginX;
    protected int screenMarginY;
    /**
     * Distances from the centre to the probe points used for tile collision; `collidesWith`
     * instead uses these as full box sizes centred on `x`,`y`.
     */
    protected int bodyWidth;
    protected int bodyHeight;
    /**
     * In `moveWithCollision`, 0 lowers y, 1 raises y, 2 lowers x and 3 raises x.
     */
    public byte direction;
    /**
     * Target position computed inside `moveWithCollision` before it is copied into `x`,`y`.
     */
    int nextX;
    int nextY;

    protected Sprite() {
        isActive    = true;
        isAlive     = true;
        frameIndex  = 0;
        actionIndex = 0;
        spriteData  = null;
        actions     = null;
        frames      = null;
        frameDurations = null;
        frameTimer  = 1;
        state       = 0;
        moveSpeed   = 8;
        screenMarginX = 24;
        screenMarginY = 50;
        bodyWidth   = 6;
        bodyHeight  = 6;
        direction   = 1;
    }

    /**
     * An out-of-range index leaves the action and facing unchanged but still restarts the frame.
     * For example, index 9 selects `actions[9]` and sets `direction` to 9 % 4 = 1.
     */
    public final void setAction(int index) {
        if (index >= 0 && index < actions.length) {
            actionIndex = index;
            frames = actions[actionIndex];
            direction = (byte)(index % 4);
        }
        resetFrame(0);
    }

    /**
     * Returns true only when the action actually changes; asking for the current action does not
     * restart its animation.
     */
    public final boolean changeAction(int index) {
        if (index >= actions.length) {
            return false;
        }

        if (actionIndex != index) {
            setAction(index);
            return true;
        }
        return false;
    }

    /**
     * Restarts at frame 0 with a zeroed timer; when the current action has no frames, nothing is
     * reset.
     */
    public final void resetFrame(int maxFrames) {
        if (0 < frames.length) {
            frameIndex = 0;
            frameTimer = 0;
        }
    }

    /**
     * Loops the animation. With a duration of 3, the frame advances on every third call. The call
     * that wraps back to frame 0 returns true.
     */
    public final boolean nextFrame() {
        boolean isLastFrame = false;
        frameTimer++;

        if (frameTimer >= (frameDurations == null ? 1 : frameDurations[actionIndex])) {
            frameTimer = 0;
            frameIndex++;

            if (frameIndex >= frames.length) {
                frameIndex = 0;
                isLastFrame = true;
            }
        }
        return isLastFrame;
    }

    /**
     * Holds on the last frame instead of wrapping. Once there, every further elapsed duration
     * returns true again while the frame stays on the last one.
     */
    public final boolean nextFrameClamped() {
        boolean isLastFrame = false;
        frameTimer++;

        if (frameTimer >= (frameDurations == null ? 1 : frameDurations[actionIndex])) {
            frameTimer = 0;
            frameIndex++;

            if (frameIndex >= frames.length) {
                frameIndex = frames.length - 1;
                isLastFrame = true;
            }
        }
        return isLastFrame;
    }

    /**
     * Non-actors always become a `Lamp`, whatever the type. Actor types 0, the listed monster
     * codes, the chest codes 13–18 and the npc codes 23 and 32 map to subclasses. Any other actor
     * type returns null, so callers must check the result.
     */
    public static Sprite create(boolean isActor, byte spriteType, int x, int y) {
        Sprite sprite = null;

        if (!isActor) {
            sprite = new Lamp(spriteType, x, y);
        } else {
            switch (spriteType) {
                case 0: {
                    sprite = new Hero(x, y);
                    break;
                }
                
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 27:
                case 28:
                case 46:
                case 47: {
                    sprite = new Monster(spriteType, x, y);
                    break;
                }
                
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18: {
                    sprite = new Chest(spriteType, x, y);
                    break;
                }
                
                case 23:
                case 32: {
                    sprite = new Npc(spriteType, x, y);
                    break;
                }
            }
        }

        if (sprite != null) {
            sprite.isAlive = true;
            return sprite;
        }
        return null;
    }

    public abstract boolean update();
    
    /**
     * Returns true when the step was blocked and the position was snapped instead of advanced.
     */
    protected boolean moveWithCollision() {
        nextY = y;
        nextX = x;
        boolean isStuck = false;

        switch (direction) {
            case 0: {
                nextY -= moveSpeed;
                
                // Probes three points along the leading edge: the centre line and `bodyWidth` to
                // each side. All three must be walkable for the full step to stand.
                if (Camera.isWalkable(nextX, nextY - bodyHeight) && 
                    Camera.isWalkable(nextX - bodyWidth, nextY - bodyHeight) && 
                    Camera.isWalkable(nextX + bodyWidth, nextY - bodyHeight)) {
                    break;
                }

                // `QuestState` is told about the blocked position first, then the sprite is placed
                // against the tile boundary instead.
                QuestState.checkTile(this, nextX, nextY);
                // For example, with y = 40 and `bodyHeight` = 6: 40 & ~15 = 32, plus 6 gives 38.
                // The top probe then sits exactly on the tile edge at 32.
                nextY = y & ~0xF; //snapToGrid
                nextY += bodyHeight;
                isStuck = true; 
                break;
            }
            
            case 1: {
                nextY += moveSpeed;
                
                if (Camera.isWalkable(nextX, nextY + bodyHeight) && 
                    Camera.isWalkable(nextX - bodyWidth, nextY + bodyHeight) && 
                    Camera.isWalkable(nextX + bodyWidth, nextY + bodyHeight)) {
                    break;
                }

                QuestState.checkTile(this, nextX, nextY);
                // For example, with y = 40, speed 8 and `bodyHeight` = 6: nextY = 48, (48 + 6) &
                // ~15 = 48, minus 6 = 42, minus 1 = 41. The bottom probe ends at 47, one pixel
                // short of the next tile.
                nextY = (nextY + bodyHeight & ~0xF); // snapToGrid
                nextY -= bodyHeight;
                --nextY;
                isStuck = true;
                break;
            }
            case 2: {
                nextX -= moveSpeed;
                
                if (Camera.isWalkable(nextX - bodyWidth, nextY) && 
                    Camera.isWalkable(nextX - bodyWidth, nextY + bodyHeight) && 
                    Camera.isWalkable(nextX - bodyWidth, nextY - bodyHeight)) {
                    break;
                }

                QuestState.checkTile(this, nextX, nextY);
                // Same snapping as moving up, on the x axis: x = 40 with `bodyWidth` = 6 gives 38.
                nextX = x & ~0xF; //snapToGrid
                nextX += bodyWidth;
                isStuck = true;
                break;
            }

            case 3: {
                nextX += moveSpeed;
                
                if (Camera.isWalkable(nextX + bodyWidth, nextY) && 
                    Camera.isWalkable(nextX + bodyWidth, nextY - bodyHeight) && 
                    Camera.isWalkable(nextX + bodyWidth, nextY + bodyHeight)) {
                    break;
                }

                QuestState.checkTile(this, nextX, nextY);
                // Same as moving down, on the x axis: the right probe ends one pixel before the
                // next tile boundary.
                nextX = (nextX + bodyWidth & ~0xF); // snapToGrid
                nextX -= bodyWidth;
                --nextX;
                isStuck = true;
                break;
            }
        }

        y = nextY;
        x = nextX;
        // After the move, x is clamped to [`screenMarginX`/2, `Camera.mapWidth` −
        // `screenMarginX`/2], which is [12, mapWidth − 12] with the default margin. y is clamped
        // to [10, `Camera.mapHeight`].
        int halfMargin = screenMarginX >> 1;

        if (x < halfMargin) {
            x = halfMargin;
        }

        if (x > Camera.mapWidth -halfMargin) {
            x = Camera.mapWidth -halfMargin;
        }

        if (y < 10) {
            y = 10;
        }

        if (y > Camera.mapHeight) {
            y = Camera.mapHeight;
        }

        return isStuck;
    }

    /**
     * Tests the point one `directionOffsets` step from the sprite. A horizontal offset also tests
     * points `bodyHeight` above and below it; a vertical offset tests points `bodyWidth` left and
     * right of it. An offset of zero on both axes returns false.
     */
    protected final boolean isPathClear(int dir, int dist) {
        int dx = directionOffsets[dir][0];
        int dy = directionOffsets[dir][1];
        int nx = x + dx;
        int ny = y + dy;

        if (dx != 0) {
            return Camera.isWalkable(nx, ny) && Camera.isWalkable(nx, ny + bodyHeight) && Camera.isWalkable(nx, ny - bodyHeight);
        }
        
        if (dy != 0) {
            return Camera.isWalkable(nx, ny) && Camera.isWalkable(nx + bodyWidth, ny) && Camera.isWalkable(nx - bodyWidth, ny);
        }
        return false;
    }

    /**
     * Probes three points `moveSpeed` beyond the body edge. Here direction 0 probes to the left, 1
     * to the right, 2 below and 3 above.
     */
    protected final boolean hasFloorAhead() {
        switch (direction) {
            case 0:
                return Camera.isWalkable(x - moveSpeed - bodyWidth, y) &&
                       Camera.isWalkable(x - moveSpeed - bodyWidth, y - bodyHeight) &&
                       Camera.isWalkable(x - moveSpeed - bodyWidth, y + bodyHeight);

            case 1:
                return Camera.isWalkable(x + moveSpeed + bodyWidth, y) &&
                       Camera.isWalkable(x + moveSpeed + bodyWidth, y + bodyHeight) &&
                       Camera.isWalkable(x + moveSpeed + bodyWidth, y - bodyHeight);

            case 2:
                return Camera.isWalkable(x, y + moveSpeed + bodyHeight) &&
                       Camera.isWalkable(x + bodyWidth, y + moveSpeed + bodyHeight) &&
                       Camera.isWalkable(x - bodyWidth, y + moveSpeed + bodyHeight);

            case 3:
                return Camera.isWalkable(x, y - moveSpeed - bodyHeight) &&
                       Camera.isWalkable(x - bodyWidth, y - moveSpeed - bodyHeight) &&
                       Camera.isWalkable(x + bodyWidth, y - moveSpeed - bodyHeight);
        }
        return false;
    }

    /**
     * Moves `distance` pixels against the facing, using the same axis mapping as
     * `moveWithCollision`; facing 0 (y decreasing) moves y back up by `distance`.
     */
    protected final void stepBack(int distance) {
        switch (direction) {
            case 0: {
                y += distance;
                break;
            }
            
            case 1: {
                y -= distance;
                break;
            }
            
            case 2: {
                x += distance;
                break;
            }
            
            case 3: {
                x -= distance;
                break;
            }
        }
    }

    /**
     * True when the target lies ahead on the facing's axis. For example, facing 3 (x increasing)
     * with x = 10 and tx = 50 gives true; the other axis is not checked.
     */
    protected final boolean isPastTarget(int tx, int ty) {
        if ((x > tx && direction == 2) || (x < tx && direction == 3) || (y > ty && direction == 0) || (y < ty && direction == 1)) {
            return true;
        }
        return false;
    }

    /**
     * Turns 0→1→2→3→0 and stops at the first facing for which `isPastTarget` holds. From 0 with
     * the target only to the right, it passes 1 and 2 and stops at 3. If no facing matches, four
     * turns bring it back to the start.
     */
    protected final void turnToward(int tx, int ty) {
        for (int i = 0; i < 4; ++i) {
            direction += 1;
            direction %= 4;

            if (isPastTarget(tx, ty)) {
                break;
            }
        }
    }

    /**
     * Pairs 0 with 1 and 2 with 3, matching the up/down and left/right pairs of
     * `moveWithCollision`.
     */
    protected static byte oppositeDirection(byte dir) {
        if (dir % 2 == 0) {
            return (byte)(dir + 1);
        } else {
            return (byte)(dir - 1);
        }
    }

    protected final void matchOppositeTo(Sprite other) {
        if (other == null) {
            return;
        }

        byte opposite = oppositeDirection(other.direction);
        if (direction != opposite) {
            direction = opposite;
        }
    }

    public final boolean isHurt() {
        // Actions 8–11 are the hurt group, one per facing; 12–15 below are the dying group.
        if (actionIndex >= 8 && actionIndex <= 11) {
            return true;
        }
        return false;
    }

    public final boolean isDying() {
        if (actionIndex >= 12 && actionIndex <= 15) {
            return true;
        }
        return false;
    }

    public final boolean isOnScreen() {
        // The camera rectangle is widened by `screenMarginX` horizontally and `screenMarginY`
        // vertically, so sprites just off screen still count.
        if (x >= Camera.cameraX - screenMarginX && 
            x <= Camera.cameraX + GameCanvas.screenWidth + screenMarginX && 
            y >= Camera.cameraY - screenMarginY && 
            y <= Camera.cameraY + GameCanvas.screenHeight + screenMarginY) {
            return true;
        }
        return false;
    }

    public final boolean collidesWith(Sprite other) {
        if (other == null) {
            return false;
        }
        // Both boxes are centred on their sprite's x,y and are `bodyWidth` by `bodyHeight` in
        // size.
        return GameUtil.rectsOverlap(x - bodyWidth / 2, y - bodyHeight / 2, bodyWidth, bodyHeight, 
                                 other.x - other.bodyWidth / 2, other.y - other.bodyHeight / 2, other.bodyWidth, other.bodyHeight);
    }

    public void draw() {
        int renderX = x - Camera.cameraX;
        int renderY = y - Camera.cameraY;
        Graphics graphics = GameCanvas.graphics;

        // An index left over from a longer action is reported and the sprite is skipped for this
        // draw.
        if (frameIndex >= frames.length) {
            System.out.println("actionIndex:" + actionIndex + ",frameIndex:" + frameIndex);
            return;
        }

        short[] frameData = frames[frameIndex];

        // Frame data is a flat list of (clip id, x offset, y offset) triples.
        for (int i = 0; i < frameData.length / 3; ++i) {
            short clipId, type;
            // Clip field 0 selects the image; clips whose index is outside `GameAssets.images` are
            // skipped.
            if ((type = GameAssets.getClipField(clipId = frameData[i * 3], 0)) < GameAssets.images.length) {
                short srcX = GameAssets.getClipField(clipId, 1);
                short srcY = GameAssets.getClipField(clipId, 2);
                short width = GameAssets.getClipField(clipId, 3);
                short height = GameAssets.getClipField(clipId, 4);
                short offX = frameData[i * 3 + 1];
                short offY = frameData[i * 3 + 2];
                int destX, destY;

                // Clip field 5 is passed to `drawRegion` as the transform. For values 1 and 3,
                // height is used to centre horizontally and width to centre vertically.
                if (GameAssets.getClipField(clipId, 5) != -1) {
                    if (GameAssets.getClipField(clipId, 5) == 1 || GameAssets.getClipField(clipId, 5) == 3) {
                        destX = renderX + offX - height / 2;
                        destY = renderY + offY - width / 2;
                    } else {
                        destX = renderX + offX - width / 2;
                        destY = renderY + offY - height / 2;
                    }
                } else {
                    destX = renderX + offX - width / 2;
                    destY = renderY + offY - height / 2;
                }

                // Culls a clip only when it lies fully off screen, or its image is not loaded;
                // this test uses the unswapped width and height.
                if (destX + width >= 0 && destX <= GameCanvas.screenWidth && destY + height >= 0 && destY <= GameCanvas.screenHeight && GameAssets.images[type] != null) {
                    if (GameAssets.getClipField(clipId, 5) == -1) {
                        GameUtil.drawRegion(graphics, GameAssets.images[type], destX, destY, srcX, srcY, width, height, 0);
                    } else {
                        GameUtil.drawRegion(graphics, GameAssets.images[type], destX, destY, srcX, srcY, width, height, GameAssets.getClipField(clipId, 5));
                    }
                }
            }
        }
    }
}
