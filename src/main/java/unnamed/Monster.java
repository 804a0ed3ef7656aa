/*
 * A map monster chases the hero once he is within 96 units of Manhattan distance. It strikes when
 * within 22 units and fires a projectile when roughly lined up with him; otherwise it wanders.
 * Each update first plays out a dying or hurt animation, then counts down cooldown and stun, then
 * finishes a strike in progress, dealing its blow on the strike's second frame. Strikes and shots
 * share one 30-tick cooldown. hitDelayed takes damage from a box. On a kill it awards experience,
 * may drop an item and reports the map's kill count to QuestState.
 */
package unnamed;

// a monster of the map: actors 19-22 are the kinds 0-3 of GameData.mapMonsterKinds[map], the bosses kind 4
public class Monster extends Sprite {
    public int defense;
    public int magicDefense;
    // the status effect its strikes and shots give the hero (13 + statusEffect - 1)
    public int statusEffect;
    private int health;
    private int attack;
    private int experience;
    private int shot;
    private int cooldown;
    private int stunned;
    // ticks left to walk round a wall on the way to the hero
    private int detour;

    public Monster(byte type, int x, int y) {
        this.state = type;
        this.x = x;
        this.y = y;
        this.spriteData = GameAssets.mapClips;
        this.screenMarginX = 16;
        this.screenMarginY = 32;
        this.moveSpeed = 2;
        this.direction = 1;
        initStats();
    }

    public void initStats() {
        // Actor states 19 to 22 give kinds 0 to 3, and any other state gives kind 4; state 21, for
        // example, gives kind 2. The stored kind is a 1-based row number, hence the -1 below.
        int kind = state >= 19 && state <= 22 ? state - 19 : 4;
        // unitStats row: health, attack, defense, magic defense, experience, status effect, projectile
        int[] unit = GameData.unitStats[GameData.mapMonsterKinds[World.currentMap][kind] - 1];
        health = unit[0];
        attack = unit[1];
        defense = unit[2];
        magicDefense = unit[3];
        experience = unit[4];
        statusEffect = unit[5];
        shot = unit[6];
        actions = GameAssets.getActorFrames(state);
        setAction(1);
    }

    public boolean update() {
        if (!isAlive) {
            return false;
        }
        if (isDying()) {
            // Once the dying animation reaches its end, the monster is neither alive nor active.
            if (nextFrameClamped()) {
                isAlive = false;
                isActive = false;
            }
            return true;
        }
        if (isHurt()) {
            // When the hurt animation ends, the monster returns to the plain action of its facing
            // direction.
            if (nextFrame()) {
                setAction(direction);
            }
            return true;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        // A stun stops moving and striking, but the cooldown above has already counted down this
        // tick.
        if (stunned > 0) {
            stunned--;
            return true;
        }
        Hero hero = (Hero) World.player;
        // Actions 16 to 19 are the strikes, 16 + direction.
        if (actionIndex >= 16 && actionIndex <= 19) {
            if (nextFrame()) {
                setAction(direction);
            } else if (frameIndex == 1) {
                // The 16 by 20 strike box is centred across a point 14 units ahead in the facing
                // direction and ends at that point's y.
                hero.takeStrike(x + (directionOffsets[direction][0] * 14) - 8, y + (directionOffsets[direction][1] * 14) - 20, 16, 20, this);
            }
            return true;
        }
        int dx = hero.x - x;
        int dy = hero.y - y;
        // Hero 30 units right and 10 up gives distance 40, and as |dx| > |dy| the monster faces 3.
        int distance = Math.abs(dx) + Math.abs(dy);
        // While a detour lasts, chasing is skipped, so the random direction chosen at a wall is
        // kept.
        if (detour > 0) {
            detour--;
        } else if (distance < 96 && hero.isAlive) {
            if (Math.abs(dx) > Math.abs(dy)) {
                direction = (byte) (dx < 0 ? 2 : 3);
            } else {
                direction = (byte) (dy < 0 ? 0 : 1);
            }
            // Close up, the monster strikes when the cooldown is over. Otherwise it turns to the
            // plain action of its direction, advancing frames when changeAction returns false.
            if (distance <= 22) {
                if (cooldown == 0) {
                    cooldown = 30;
                    setAction(16 + direction);
                } else if (!changeAction(direction)) {
                    nextFrame();
                }
                return true;
            }
            // It shoots only when the hero is within 8 units of its row or column, so a straight
            // shot can reach him.
            if (shot > 0 && cooldown == 0 && (Math.abs(dx) < 8 || Math.abs(dy) < 8)) {
                cooldown = 30;
                setAction(16 + direction);
                World.launchProjectile(direction, x, y - 12, attack, (byte) shot, statusEffect);
                return true;
            }
        } else if (GameUtil.random(20) == 0) {
            direction = (byte) GameUtil.random(4);
        }
        if (!changeAction(4 + direction)) {
            nextFrame();
        }
        // When a move is blocked, the monster walks a random direction for 8 ticks before chasing
        // again.
        if (moveWithCollision()) {
            direction = (byte) GameUtil.random(4);
            detour = 8;
        }
        return true;
    }

    public void hit(int hitX, int hitY, int hitWidth, int hitHeight, int damage) {
        hitDelayed(hitX, hitY, hitWidth, hitHeight, damage, 0);
    }

    // damage from a box; the monster stays stunned for the given ticks
    public boolean hitDelayed(int hitX, int hitY, int hitWidth, int hitHeight, int damage, int delay) {
        // The body box is screenMarginX wide, centred on x, and screenMarginY tall, ending at y:
        // 16 by 32 here.
        if (!isActive || isDying() || !GameUtil.rectsOverlap(x - screenMarginX / 2, y - screenMarginY, screenMarginX, screenMarginY, hitX, hitY, hitWidth, hitHeight)) {
            return false;
        }
        // During the hurt animation further hits deal nothing, yet still count as landed.
        if (isHurt()) {
            return true;
        }
        // Every landed hit removes at least 1 health, even for zero or negative damage.
        health -= Math.max(1, damage);
        stunned = delay;
        if (health > 0) {
            setAction(8 + direction);
            return true;
        }
        setAction(12 + direction);
        // Experience 5 with a multiplier of 2 grants 10.
        Hero.gainExperience(experience * Hero.experienceMultiplier);
        // An item is dropped one time in three, and only when goodsData[0] holds a positive item
        // id.
        if (GameUtil.random(3) == 0 && GameAssets.goodsData[0] > 0) {
            World.spawnItemDrop(GameAssets.goodsData[0], x, y);
        }
        // The count includes this monster, which has just entered its dying action.
        int killed = 0;
        for (int i = 0; i < World.actors.size; i++) {
            Sprite sprite = (Sprite) World.actors.get(i);
            if (sprite instanceof Monster && (sprite.isDying() || !sprite.isAlive)) {
                killed++;
            }
        }
        // the quest scripts wait for a number of monsters killed on a map
        QuestState.checkKills((short) killed);
        return true;
    }
}
