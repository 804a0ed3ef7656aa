/*
 * Keeps the hero's whole progression in static fields (level, health and mana in stats,
 * attributes, equipment, a 4×10 inventory, an 18-row skill table, hotkeys and effect timers) and
 * drives the hero sprite from them every frame. update turns GameCanvas.currentInput into
 * movement, strikes, chest opening, spell casts and hotkeyed item use, then calls tickCooldowns
 * and applyStrike. castSpell spends mana, sets a cooldown and calls startEffect, whose particles
 * advanceEffect drops onto enemies; draw renders effects and also deals the two lightning spells'
 * damage. takeShot and takeStrike handle incoming hits. After a level change recalcBonuses must
 * run before recalcStats.
 */
package unnamed;

import com.MainMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Almost every field is static, so all Hero instances share one state, and the constructor
 * rewrites inventory, skills, hotkeys and effect arrays to start a new game. Instance methods such
 * as castSpell use this sprite's position and direction, and static callers reach them through
 * World.player cast to Hero.
 */
public final class Hero extends Sprite implements GameData, SaveableState {
    /**
     * Indices: 0 level, 1 current health, 2 maximum health, 3 current mana, 4 maximum mana, 5
     * experience gathered so far, 6 the experience step of the current level, 7 the cumulative
     * experience that triggers the next level, 8 zeroed by the constructor. Current health and
     * mana are clamped to their maxima wherever they rise.
     */
    public static int[] stats = new int[9];
    /**
     * Five trained attributes, each 5 for a new hero. As recalcStats uses them: 0 drives melee
     * attack, 1 defence, 2 maximum health and hotkey healing, 3 maximum mana, magic power, magic
     * defence and hotkey mana restoring, 4 the strong-strike chance.
     */
    public static int[] baseStats = new int[5];
    /**
     * Values recalcStats derives: 0 melee attack, 1 defence against strikes, 2 attribute 1 plus
     * field-15 gear plus level, 4 the magic power multiplier in every spell's damage, 5 defence
     * against shots, 6 strong-strike percentage. Index 3 is not recomputed; it grows by 3 per
     * level and survives only through save and load.
     */
    public static int[] derivedStats = new int[7];
    /**
     * Level-based additions to the five attributes, filled by recalcBonuses; they are not saved
     * because load rebuilds them from stats[0].
     */
    public static int[] bonuses = new int[5];

    public static final String[] statLabels = {"Lv", "Hp", "Ледяной шторм", "Опыт", "Золото"};
    public static final String[] combatLabels = {"Прочность", "Уклоняемость", "Герой загипнотезирован", "Енергия", "Удача"};
    public static final String[] effectLabels = {"Оглушен", "Защита", "Удар", "Падение льда", "Магическая Атака", "Защита от магии", "Взрывной толчок"};

    /**
     * Six slots of {item id, value}; slot 0 is the weapon recalcStats reads. It stays null until
     * the constructor or load fills it, which hasItem checks first.
     */
    public static short[][] equipment = null;
    /**
     * Indexed [row][col] as {item id, value, count}; id 0 marks an empty cell. The item screen
     * addresses it as [cursorX - 3][cursorY], 3 being half the equipment length, so cursorX values
     * 3 to 6 select its four rows.
     */
    public static short[][][] inventory = new short[4][10][3];
    public static int[] slotOrder = {0, 1, 4, 3, 2, 5};
    /**
     * Two shop grids of 2×10 item ids, with 0 for an empty place; restockShops rewrites both.
     */
    public static int[][] consumableStock;
    public static int[][] equipmentStock;
    /**
     * One row per skill, columns {points spent, mana cost, power, unlocked flag}. Rows 0, 5, 10
     * and 15 open the four groups; recalcSkillTable derives the cost, power and unlock columns
     * from column 0 after points change.
     */
    public static int[][] skillTable;
    /**
     * Eight entries, -1 meaning empty: 0 to 4 hold skill-table rows cast through spellMap by
     * inputs 10, 12, 16, 18 and 9, and 5 to 7 hold item ids used by inputs 10, 11 and 12 while
     * itemKeyTimer runs.
     */
    public static short[] hotkeySlots;
    /**
     * Eight persisted entries reset to -1 for a new hero; this class only saves, loads and resets
     * them.
     */
    public static short[] storiesRead;
    public static byte experienceMultiplier;
    /**
     * Saved and loaded with the hero; this class does not otherwise read it.
     */
    public static short maxSkillLevel;
    /**
     * Set to 15 by input 7 and lowered by one each tick; while positive, inputs 10, 11 and 12 use
     * the items in hotkeySlots 5 to 7 instead of casting or walking.
     */
    public static int itemKeyTimer;
    /**
     * Maps a skill-table row to a castSpell id. Rows with -1 have nothing to cast; that value
     * reaches castSpell's default case and nothing happens. Example: row 13 maps to 9, the spell
     * centred on effectPositions[0].
     */
    public static final byte[] spellMap;
    /**
     * Indexed by status effect minus 13, shown when castSpell applies effects 13 to 18.
     */
    private static String[] statusMessages;
    public static final String[] spellNames;
    public static final String[][] spellDescriptions;
    /**
     * Unspent points: the constructor sets 0 after the initializer's 1, and each level gained adds
     * 2.
     */
    public static short skillPoints;
    /**
     * While positive, fireball damage and melee strikes are multiplied by 1.3; item 4 sets it to
     * 300 ticks.
     */
    public static short empowerTimer;
    /**
     * While positive, health damage from takeShot and takeStrike drops to 70%; item 5 sets it to
     * 300 ticks.
     */
    public static short shieldTimer;
    /**
     * While positive, both incoming hit paths ignore overlapping hits and return false; item 6 may
     * set it to 300 ticks.
     */
    public static short invulnerableTimer;
    /**
     * Flat cell indices (row × 10 + col) of the first health-restoring and the first
     * mana-restoring inventory cell, -1 when none; updateSlotIndices recomputes both.
     */
    private static int firstHealthPotionCell;
    private static int firstManaPotionCell;
    private static byte phase;
    /**
     * Degrees between particles on one ring, per effect index; only 1, 2, 5 and 6 are non-zero
     * because only those effects have particle rings.
     */
    private static int[] angleStep;
    /**
     * Rings of particles per effect; with angleStep it sizes effectSlots, e.g. effect 6 gets
     * 360/60 × 3 = 18 particles.
     */
    private static int[] ringCount;
    /**
     * Active flags by effect index: 0 to 12 follow castSpell's spell ids, 13 to 18 are status
     * effects from monsters, 19 to 21 are played over the hero by draw.
     */
    private static boolean[] activeEffects;
    /**
     * Animation frames of the two lightning spells (effects 9 and 10); draw advances them and
     * resets them to 0 when the animation ends.
     */
    private static byte chainLightningFrame;
    private static byte thunderSquallFrame;
    /**
     * Anchor points captured at cast time, row 0 for effect 9 and row 1 for effect 10, so the
     * bolts stay where the hero stood.
     */
    private static int[][] effectPositions;
    /**
     * One frame counter shared by effects 19, 20 and 21; two of them running together would both
     * advance it.
     */
    private static byte heroEffectFrame;
    // per effect: particles of {animation, frame, groundY, x, y}
    private static int[][][] effectSlots;
    /**
     * Per-effect length in update ticks, copied into cooldowns when an effect starts; e.g. effect
     * 11 lasts 900 ticks and status 18 only 80.
     */
    private static int[] durations;
    /**
     * Shared countdown per effect index; depending on the effect it is a recast delay, an active
     * duration or both, as tickCooldowns treats each index.
     */
    public static int[] cooldowns;
    /**
     * Pixels per tick: index 1 is the fall speed of effects 1 and 5 and also sets their 60-px ring
     * spacing, index 0 the fall speed of effects 2 and 6, and index 2 spaces the start heights of
     * effects 2 and 6.
     */
    private static int[] fallSpeeds;

    static {
        consumableStock = new int[2][10];
        equipmentStock = new int[2][10];
        // Eighteen rows; rows 0, 5, 10 and 15 start unlocked.
        skillTable = new int[][]{new int[]{0, 0, 0, 1}, new int[4], new int[4], new int[4], new int[4], new int[]{0, 0, 0, 1}, new int[4], new int[4], new int[4], new int[4], new int[]{0, 0, 0, 1}, new int[4], new int[4], new int[4], new int[4], new int[]{0, 0, 0, 1}, new int[4], new int[4]};
        hotkeySlots = new short[]{-1, -1, -1, -1, -1, -1, -1, -1};
        storiesRead = new short[]{-1, -1, -1, -1, -1, -1, -1, -1};
        experienceMultiplier = 1;
        maxSkillLevel = 20;
        itemKeyTimer = 0;
        spellMap = new byte[]{0, -1, -1, 1, 2, 3, -1, 4, 5, 6, 7, -1, 8, 9, 10, -1, 11, 12};
        statusMessages = new String[]{"Герой отравлен", "Герой лишен магических сил", "Снижение атаки", "Снижение защиты", "Атака героя снижена", "Герой запутан"};
        spellNames = new String[]{"Огненный шар", "Мастер огня", "Плазма", "Метеоритный дождь", "Адские метеориты", "Стрела льда", "Мастер льда", "Криология", "Ледяная Буря ", "Метель", "Шаровая Молния", "Гром", "Енергетический щит", "Цепная Молния", "Шквал грозы", "Заговор", "Проклятье", "Магический удар"};
        spellDescriptions = new String[][]{{"Создается огненный шар", null}, {"Увеличение ущерба от магии огня", "5 пунктов огненный шар"}, {"Автоматически востанавливает магию огня", "10 пунктов мастер огня"}, {"Вызывает падение огненых метиоритов(малый радиус действия)", "10 пунктов огненый шар"}, {"Вызывает огненые метеориты из ада(большой радиус действия)", "10 пунктов|метеоритный дождь,|10 пунктов плазма"}, {"Создается заряд льда", null}, {"Увеличение ущерба от магии льда", " 5 пунктов|стрела льда"}, {"автоматически|восстанавливает |магию льда", "10 \u043fy\u043d\u043a\u0442o\u0432|\u043cac\u0442ep \u043b\u044c\u0434a"}, {"Вызывает мощную ледяную бурю(малый радиус действия)", "10 пунктов|стрела льда"}, {"Вызывает падение глыб льда(большой радиус действия)", "10 пунктов|ледяная буря,10 пунктов|криология"}, {"Создается разряд шаровой молнии", null}, {"Увеличение ущерба от магии молнии", "5 пунктов шаровая молния"}, {"На некоторое время создается щит вокруг героя ", "10 пунктов грома"}, {"Вызывает грозу(малый радиус действия)", "10 пунктов шаровая молния"}, {"Вызывает сильные разряды молнии(большой радиус действия)", "10 пунктов цепная молния,|10пунктов энергетический щит"}, {"Жертва получает больший урон от оружия", null}, {"На некоторое время проклинает противника, уменьшает сопротивление и защиту", "5 пунктов заговор"}, {"На некоторое время сила героя увеличивается,враг получает больше повреждении", "10 пунктов|проклятие"}};
        skillPoints = 1;
        empowerTimer = 0;
        shieldTimer = 0;
        invulnerableTimer = 0;
        firstHealthPotionCell = -1;
        firstManaPotionCell = -1;
        phase = 0;
        angleStep = new int[]{0, 90, 90, 0, 0, 120, 60};
        ringCount = new int[]{0, 2, 2, 0, 0, 2, 3};
        activeEffects = new boolean[22];
        chainLightningFrame = 0;
        thunderSquallFrame = 0;
        effectPositions = new int[][]{new int[2], new int[2]};
        heroEffectFrame = 0;
        // Sizes follow ringCount × 360/angleStep: 8 particles for effects 1 and 2, 6 for effect 5,
        // 18 for effect 6; the inner int[5] arrays are left null here and created by the
        // constructor.
        effectSlots = new int[][][]{null, new int[((360 / angleStep[1]) * ringCount[1])][], new int[((360 / angleStep[2]) * ringCount[2])][], null, null, new int[((360 / angleStep[5]) * ringCount[5])][], new int[((360 / angleStep[6]) * ringCount[6])][]};
        durations = new int[]{5, 100, 200, 5, 300, 100, 200, 5, 300, 100, 200, 900, 300, 300, 300, 300, 300, 300, 80};
        cooldowns = new int[19];
        fallSpeeds = new int[]{25, 30, 40};
    }

    /**
     * Reads the fields in exactly the order save writes them; any change to one method's order or
     * set of fields must be mirrored in the other, or every later field reads misaligned bytes.
     */
    public final void load(DataInputStream s) {
        stats = GameUtil.readIntArray(s);
        baseStats = GameUtil.readIntArray(s);
        derivedStats = GameUtil.readIntArray(s);
        equipment = GameUtil.readShort2D(s);
        inventory = GameUtil.readShort3D(s);
        skillTable = GameUtil.readInt2D(s);
        hotkeySlots = GameUtil.readShortArray(s);
        storiesRead = GameUtil.readShortArray(s);
        skillPoints = GameUtil.readShort(s);
        maxSkillLevel = GameUtil.readShort(s);
        // bonuses are not in the stream, so recalcBonuses comes first (recalcStats reads it), then
        // recalcStats overwrites the computed parts of stats and derivedStats, and
        // updateSlotIndices scans the loaded inventory.
        recalcBonuses();
        recalcStats();
        updateSlotIndices();
    }

    /**
     * Writes the persistent fields in the order load reads them. Timers, cooldowns, active
     * effects, bonuses and shop stock are not written, and load leaves them at whatever values
     * they hold.
     */
    public final void save(DataOutputStream s) {
        GameUtil.writeIntArray(stats, s);
        GameUtil.writeIntArray(baseStats, s);
        GameUtil.writeIntArray(derivedStats, s);
        GameUtil.writeShort2D(equipment, s);
        GameUtil.writeShort3D(inventory, s);
        // The skill table goes out as a row count followed by each row through writeIntArray; load
        // reads it back with readInt2D, so the two layouts have to agree.
        int[][] table = skillTable;
        try {
            s.writeInt(table.length);
            for (int row = 0; row < table.length; row++) {
                GameUtil.writeIntArray(table[row], s);
            }
        } catch (Exception ignored) {
        }
        GameUtil.writeShortArray(hotkeySlots, s);
        GameUtil.writeShortArray(storiesRead, s);
        GameUtil.writeShort(skillPoints, s);
        GameUtil.writeShort(maxSkillLevel, s);
    }

    /**
     * Starts a new game: besides placing the sprite, it resets the shared static state, gives the
     * starting kit, sets attributes to 5, computes stats and fills health and mana.
     */
    protected Hero(int x, int y) {
        this.x = x;
        this.y = y;
        this.state = 0;
        this.spriteData = GameAssets.mapClips;
        this.frameDurations = new int[]{3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        this.actions = GameAssets.getActorFrames(this.state);
        setAction(1);
        equipment = new short[][]{new short[2], new short[2], new short[2], new short[2], new short[2], new short[2]};
        // The inventory array is reused across heroes, so it is cleared before addItem, which
        // would otherwise stack the starting items onto old cells.
        for (int row = 0; row < inventory.length; row++) {
            for (int col = 0; col < inventory[row].length; col++) {
                inventory[row][col][0] = 0;
                inventory[row][col][1] = 0;
                inventory[row][col][2] = 0;
            }
        }
        // Starting kit: stackable ids merge, so the three 500s end up in one cell with count 3 and
        // the three 503s in another, five occupied cells in all, each new cell also passing
        // through QuestState.checkItem.
        addItem(1);
        addItem(500);
        addItem(500);
        addItem(500);
        addItem(503);
        addItem(503);
        addItem(503);
        addItem(132);
        addItem(214);
        // Equips item 100 in the weapon slot directly, outside the inventory.
        equipment[0][0] = 100;
        stats[0] = 1;
        baseStats[0] = 5;
        baseStats[1] = 5;
        baseStats[2] = 5;
        baseStats[3] = 5;
        baseStats[4] = 5;
        derivedStats[3] = 0;
        // recalcBonuses must precede recalcStats; with level 1 and all attributes 5 this gives
        // maximum health 50 and maximum mana 35 before gear.
        recalcBonuses();
        recalcStats();
        // Current health and mana start full, and accumulated experience starts at 0.
        stats[1] = stats[2];
        stats[3] = stats[4];
        stats[5] = 0;
        stats[8] = 0;
        for (int i = 0; i < skillTable.length; i++) {
            skillTable[i][0] = 0;
            skillTable[i][1] = 0;
            // the first skill of each school (rows 0, 5, 10 and 15) is open from the start
            skillTable[i][3] = i % 5 == 0 ? 1 : 0;
        }
        for (int i = 0; i < hotkeySlots.length; i++) {
            hotkeySlots[i] = -1;
        }
        for (int i = 0; i < storiesRead.length; i++) {
            storiesRead[i] = -1;
        }
        chainLightningFrame = 0;
        thunderSquallFrame = 0;
        heroEffectFrame = 0;
        empowerTimer = 0;
        shieldTimer = 0;
        invulnerableTimer = 0;
        // Fresh effect and cooldown arrays drop anything left from an earlier hero, including
        // active statuses.
        activeEffects = new boolean[22];
        cooldowns = new int[19];
        recalcSkillTable();
        // recalcSkillTable runs with all points at 0 so costs and flags match a new hero.
        skillPoints = 0;
        // Gives every particle slot of effects 1, 2, 5 and 6 a new {animation, frame, groundY, x,
        // y} array of zeros; startEffect fills them on each cast.
        for (int effect = 0; effect < effectSlots.length; effect++) {
            if (effectSlots[effect] != null) {
                for (int i = 0; i < effectSlots[effect].length; i++) {
                    effectSlots[effect][i] = new int[5];
                }
            }
        }
    }

    /**
     * Derives each row's mana cost (column 1), power (column 2) and unlock flag (column 3) from
     * points spent (column 0). Unlock flags are only set to 1 here, so spending points cannot lock
     * a skill again. Example for row 0 with 6 points: cost 6 + 5 = 11 and power 6 - 6/3 = 4; 5
     * points unlock row 1 and 10 points unlock row 3.
     */
    public static void recalcSkillTable() {
        skillTable[0][1] = skillTable[0][0] + 5;
        skillTable[0][2] = skillTable[0][0] - (skillTable[0][0] / 3);
        if (skillTable[0][0] >= 5) {
            skillTable[1][3] = 1;
        }
        skillTable[3][1] = skillTable[3][0] + 20;
        skillTable[3][2] = (skillTable[3][0] + 15) - (skillTable[3][0] / 3);
        if (skillTable[0][0] >= 10) {
            skillTable[3][3] = 1;
        }
        // Row 4 with 10 points: cost 10 × 2 + 40 = 60, power 10 + 30 - 10/2 = 35; it unlocks only
        // when both row 3 and row 2 reach 10 points.
        skillTable[4][1] = (skillTable[4][0] * 2) + 40;
        skillTable[4][2] = (skillTable[4][0] + 30) - (skillTable[4][0] / 2);
        if (skillTable[3][0] >= 10 && skillTable[2][0] >= 10) {
            skillTable[4][3] = 1;
        }
        if (skillTable[1][0] >= 10) {
            skillTable[2][3] = 1;
        }
        skillTable[5][1] = skillTable[5][0] + 5;
        skillTable[5][2] = skillTable[5][0];
        if (skillTable[5][0] >= 5) {
            skillTable[6][3] = 1;
        }
        skillTable[8][1] = skillTable[8][0] + 20;
        skillTable[8][2] = skillTable[8][0] + 15;
        if (skillTable[5][0] >= 10) {
            skillTable[8][3] = 1;
        }
        skillTable[9][1] = (skillTable[9][0] * 2) + 40;
        skillTable[9][2] = skillTable[9][0] + 30;
        if (skillTable[7][0] >= 10 && skillTable[8][0] >= 10) {
            skillTable[9][3] = 1;
        }
        skillTable[10][1] = skillTable[10][0] + 5;
        // Power rows in this group add a third of the points instead of subtracting it: 9 points
        // in row 10 give power 9 + 3 = 12.
        skillTable[10][2] = skillTable[10][0] + (skillTable[10][0] / 3);
        if (skillTable[10][0] >= 5) {
            skillTable[11][3] = 1;
        }
        skillTable[13][1] = skillTable[13][0] + 20;
        skillTable[13][2] = (skillTable[13][0] + 15) + (skillTable[13][0] / 3);
        if (skillTable[10][0] >= 10) {
            skillTable[13][3] = 1;
        }
        skillTable[14][1] = (skillTable[14][0] * 2) + 40;
        skillTable[14][2] = (skillTable[14][0] + 30) + (skillTable[14][0] / 2);
        if (skillTable[12][0] >= 10 && skillTable[13][0] >= 10) {
            skillTable[14][3] = 1;
        }
        // Passive rows 1, 6 and 11 are worth twice their points and are added into the damage of
        // their group's spells; row 2's power is added to mana every 60 frames in update.
        skillTable[1][2] = skillTable[1][0] * 2;
        skillTable[6][2] = skillTable[6][0] * 2;
        skillTable[11][2] = skillTable[11][0] * 2;
        skillTable[2][2] = skillTable[2][0];
        // Row 7's power is subtracted inside the defence terms of both takeShot and takeStrike.
        skillTable[7][1] = (skillTable[7][0] * 2) + 3;
        skillTable[7][2] = skillTable[7][0] * 2;
        if (skillTable[6][0] >= 10) {
            skillTable[7][3] = 1;
        }
        // Row 12's power (3 per point) is the percentage of incoming damage the energy shield
        // moves to mana: 10 points route 30%.
        skillTable[12][1] = (skillTable[12][0] * 2) + 3;
        skillTable[12][2] = skillTable[12][0] * 3;
        if (skillTable[11][0] >= 10) {
            skillTable[12][3] = 1;
        }
        // Rows 15 to 17: each row-15 point raises melee damage by 1% in applyStrike, each row-16
        // point adds 2 flat damage (and 2 more while effect 11 runs), and each row-17 point adds
        // 2% to the strong-strike chance while effect 12 runs.
        skillTable[16][1] = (skillTable[16][0] * 2) + 10;
        if (skillTable[15][0] >= 5) {
            skillTable[16][3] = 1;
        }
        skillTable[15][2] = skillTable[15][0];
        skillTable[16][2] = skillTable[16][0] * 2;
        skillTable[17][2] = skillTable[17][0] * 2;
        skillTable[17][1] = (skillTable[17][0] * 2) + 20;
        if (skillTable[16][0] >= 10) {
            skillTable[17][3] = 1;
        }
    }

    /**
     * Refills both shop grids. Consumables are a fixed list of ids; equipment is every id from 100
     * to 499 whose item flag is 0 and whose field 16 is non-negative and within 9 of the hero's
     * level, followed by id 7.
     */
    public static void restockShops() {
        for (int row = 0; row < consumableStock.length; row++) {
            for (int col = 0; col < consumableStock[row].length; col++) {
                consumableStock[row][col] = 0;
            }
        }
        consumableStock[0][0] = 500;
        consumableStock[0][1] = 501;
        consumableStock[0][2] = 502;
        consumableStock[0][3] = 503;
        consumableStock[0][4] = 504;
        consumableStock[0][5] = 505;
        consumableStock[0][6] = 506;
        consumableStock[0][7] = 507;
        consumableStock[0][8] = 1;
        consumableStock[0][9] = 2;
        consumableStock[1][0] = 3;
        consumableStock[1][1] = 4;
        consumableStock[1][2] = 5;
        consumableStock[1][3] = 6;
        consumableStock[1][4] = 7;
        for (int row = 0; row < equipmentStock.length; row++) {
            for (int col = 0; col < equipmentStock[row].length; col++) {
                equipmentStock[row][col] = 0;
            }
        }
        int wantedFlag = 0;
        int levelRange = 10;
        int lastId = 500;
        int firstId = 100;
        Vector vector = new Vector();
        // The level is capped at 70 for matching, so a level-80 hero gets items whose field 16 is
        // 61 to 79; at level 25 it is 16 to 34.
        int level = stats[0] > 70 ? 70 : stats[0];
        for (int id = firstId; id < lastId; id++) {
            int itemLevel = ItemUtil.getItemField(id, (byte) 16);
            if (ItemUtil.getItemFlag(id) == wantedFlag && itemLevel >= 0 && Math.abs(level - itemLevel) < levelRange) {
                // Ids are kept as strings in the Vector and parsed back when copied into the grid.
                vector.addElement(new StringBuffer(String.valueOf(id)).toString());
            }
        }
        vector.addElement("7");
        if (vector.size() > 0) {
            int length = equipmentStock[0].length;
            int row = 0;
            int col = 0;
            // Fills row by row, 10 per row; anything beyond the 20 places is dropped, so with many
            // matches id 7 may not appear.
            for (int i = 0; i < vector.size() && row < equipmentStock.length; i++) {
                equipmentStock[row][col] = Integer.parseInt((String) vector.elementAt(i));
                col++;
                if (col >= length) {
                    col = 0;
                    row++;
                }
            }
        }
    }

    /**
     * Recomputes maxima and derived combat values from level, attributes, bonuses and the
     * equipment stat sums, lowering current health or mana when the new maximum is below it.
     * Maximum health at level 1 with attribute 2 at 5 and no bonus: (100 + 700 + 2) × 25 / 400 =
     * 50, plus field 17 of the gear.
     */
    public static void recalcStats() {
        stats[2] = (((((stats[0] * 20) * 5) + 700) + ((1 + stats[0]) * stats[0])) * (baseStats[2] + 20 + bonuses[2])) / 400;
        stats[2] = stats[2] + ItemUtil.getStatSum(equipment, (byte) 17);
        if (stats[1] > stats[2]) {
            stats[1] = stats[2];
        }
        // Maximum mana at level 1 with attribute 3 at 5: 5 × 7 × 51 / 50 = 35, plus field 18 of
        // the gear.
        stats[4] = ((((baseStats[3] + bonuses[3]) * 7) * (stats[0] + 50)) / 50) + ItemUtil.getStatSum(equipment, (byte) 18);
        if (stats[3] > stats[4]) {
            stats[3] = stats[4];
        }
        int weaponBonus = 0;
        // The weapon's value bonus depends on its field-9 text: a weapon whose text is not "Посох"
        // adds value × 5 to melee attack, while one whose text is "Посох" instead adds value × 2
        // to magic power below.
        if (!ItemUtil.getItemText(equipment[0][0], (byte) 9).equals("Посох")) {
            weaponBonus = equipment[0][1] * 5;
        }
        // Melee attack: weapon field 11 scaled by (2 × (attribute 0 + 100) + level + 100) / 200,
        // which is 311/200 at level 1 with attribute 5, plus half the attribute, the gear's
        // field-11 sum and the weapon value bonus.
        derivedStats[0] = ((ItemUtil.getItemField(equipment[0][0], (byte) 11) * (((2 * ((baseStats[0] + bonuses[0]) + 100)) + stats[0]) + 100)) / 200) + ((baseStats[0] + bonuses[0]) / 2) + ItemUtil.getStatSum(equipment, (byte) 11) + weaponBonus;
        // Defence against strikes: gear field-12 sum scaled like attack but by attribute 1, half
        // of attribute 1, and twice the value of each of slots 1 to 5.
        derivedStats[1] = ((ItemUtil.getStatSum(equipment, (byte) 12) * (((2 * ((baseStats[1] + bonuses[1]) + 100)) + stats[0]) + 100)) / 200) + ((baseStats[1] + bonuses[1]) / 2) + (equipment[1][1] * 2) + (equipment[2][1] * 2) + (equipment[3][1] * 2) + (equipment[4][1] * 2) + (equipment[5][1] * 2);
        derivedStats[2] = (baseStats[1] + bonuses[1]) + ItemUtil.getStatSum(equipment, (byte) 15) + stats[0];
        int staffBonus = 0;
        if (ItemUtil.getItemText(equipment[0][0], (byte) 9).equals("Посох")) {
            staffBonus = equipment[0][1] * 2;
        }
        // Magic power: (field-13 gear sum + staff bonus + 100) × (2 × attribute 3 + level) / 100;
        // at level 1 with attribute 5 and no gear that is 100 × 11 / 100 = 11.
        derivedStats[4] = (((ItemUtil.getStatSum(equipment, (byte) 13) + staffBonus) + 100) * ((2 * (baseStats[3] + bonuses[3])) + stats[0])) / 100;
        // Magic defence used by takeShot: gear field-12 sum weighted by attributes 3 and 1 and
        // level over 300, plus half of attribute 3.
        derivedStats[5] = ((ItemUtil.getStatSum(equipment, (byte) 12) * (((3 * ((baseStats[3] + bonuses[3]) + 100)) + (baseStats[1] + bonuses[1])) + stats[0] + 100)) / 300) + ((baseStats[3] + bonuses[3]) / 2);
        // Strong-strike percentage: attribute 4 × 10 / 22, so 5 gives 2.
        derivedStats[6] = ((baseStats[4] + bonuses[4]) * 10) / 22;
        // stats[6] is the step of the current level, L × (L - 1) × 5 + 20, and stats[7] sums those
        // steps from 1 to L: 20 at level 1, 50 at level 2, 100 at level 3.
        stats[6] = ((stats[0] * (stats[0] - 1)) * 5) + 20;
        int totalExperience = 0;
        for (int level = 1; level <= stats[0]; level++) {
            totalExperience += ((level * (level - 1)) * 5) + 20;
        }
        stats[7] = totalExperience;
        // Ends by refreshing goods images and the skill table, so callers need not call
        // recalcSkillTable separately.
        GameAssets.updateGoodsImages();
        recalcSkillTable();
    }

    /**
     * Each bonus is level divided by a constant, rounded by an integer remainder test: bonus 0
     * uses level/8.6, 1 level/5, 2 level/6.3, 3 level/4.2 and 4 level/13. Example at level 5:
     * 50/86 is 0 with remainder 50 ≥ 43, so bonus 0 is 1; at level 8, bonus 1 is 8/5 = 1 plus 1
     * because 16 mod 10 = 6 ≥ 5.
     */
    private static void recalcBonuses() {
        bonuses[0] = (stats[0] * 10) / 86;
        if (((stats[0] * 10) % 86) >= 43) {
            bonuses[0]++;
        }
        bonuses[1] = stats[0] / 5;
        if (((stats[0] * 2) % 10) >= 5) {
            bonuses[1]++;
        }
        bonuses[2] = (stats[0] * 10) / 63;
        if (((stats[0] * 10) % 63) >= 31) {
            bonuses[2]++;
        }
        bonuses[3] = (stats[0] * 10) / 42;
        if (((stats[0] * 10) % 42) >= 21) {
            bonuses[3]++;
        }
        bonuses[4] = stats[0] / 13;
        if ((stats[0] % 13) >= 6) {
            bonuses[4]++;
        }
    }

    /**
     * Returns false only when no existing stack and no empty cell can take the item. Stacking onto
     * an existing cell does not call QuestState.checkItem; a new cell does.
     */
    public static boolean addItem(int itemId) {
        // stackable items (up to 9 per cell)
        if ((itemId >= 1 && itemId <= 8) || (itemId >= 500 && itemId <= 507)) {
            for (int row = 0; row < inventory.length; row++) {
                for (int col = 0; col < inventory[row].length; col++) {
                    // A full stack of 9 is skipped, so a tenth unit of the same id opens a new
                    // cell.
                    if (inventory[row][col][0] == itemId && inventory[row][col][2] < 9) {
                        inventory[row][col][0] = (short) itemId;
                        inventory[row][col][1] = 0;
                        inventory[row][col][2]++;
                        return true;
                    }
                }
            }
        }
        // Item 606 is kept once: if a cell already holds it, the quest check runs again but no
        // second copy is stored.
        if (itemId == 606) {
            for (int row = 0; row < inventory.length; row++) {
                for (int col = 0; col < inventory[row].length; col++) {
                    if (inventory[row][col][0] == itemId) {
                        QuestState.checkItem((short) itemId);
                        return true;
                    }
                }
            }
        }
        // The first empty cell in row-major order gets the item with count 1.
        for (int row = 0; row < inventory.length; row++) {
            for (int col = 0; col < inventory[row].length; col++) {
                if (inventory[row][col][0] == 0) {
                    inventory[row][col][0] = (short) itemId;
                    inventory[row][col][1] = 0;
                    inventory[row][col][2] = 1;
                    QuestState.checkItem((short) itemId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the whole first matching cell, count included, so one call removes an entire stack.
     */
    public static boolean removeItem(int itemId) {
        for (int row = 0; row < inventory.length; row++) {
            for (int col = 0; col < inventory[row].length; col++) {
                if (inventory[row][col][0] == itemId) {
                    inventory[row][col][0] = 0;
                    inventory[row][col][1] = 0;
                    inventory[row][col][2] = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches inventory, then equipped slots; before equipment exists it answers false without
     * touching the inventory.
     */
    public static boolean hasItem(int itemId) {
        if (equipment != null) {
            for (int row = 0; row < inventory.length; row++) {
                for (int col = 0; col < inventory[row].length; col++) {
                    if (inventory[row][col][0] == itemId) {
                        return true;
                    }
                }
            }
        }
        if (equipment == null) {
            return false;
        }
        for (int slot = 0; slot < equipment.length; slot++) {
            if (equipment[slot][0] == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spends one unit of a hotkeyed item by id, from the first cell that holds it, then applies
     * its effect by item type. A non-positive id shows the first message and returns; an id with
     * no item data or not found in the inventory shows the second.
     */
    private static void useItemSlot(int itemId) {
        boolean used = false;
        if (itemId <= 0) {
            Dialog.enqueue((byte) 3, null, "Свободные элементы");
            return;
        }
        byte[] itemData = ItemUtil.getItemData(itemId);
        byte itemType = ItemUtil.getItemType(itemId);
        if (itemData != null && itemType >= 0) {
            // The inner break ends the row once one unit is taken and !used stops the outer loop,
            // so exactly one unit of one cell is spent.
            for (int row = 0; row < inventory.length && !used; row++) {
                for (int col = 0; col < inventory[row].length; col++) {
                    if (inventory[row][col][0] == itemId) {
                        if (inventory[row][col][2] > 1) {
                            inventory[row][col][0] = (short) itemId;
                            inventory[row][col][1] = 0;
                            inventory[row][col][2]--;
                            used = true;
                            break;
                        }
                        if (inventory[row][col][2] == 1) {
                            inventory[row][col][0] = 0;
                            inventory[row][col][1] = 0;
                            inventory[row][col][2] = 0;
                            used = true;
                            break;
                        }
                    }
                }
            }
            if (used) {
                // Type 4 ids 2 to 6 act as in useSelectedItem: 2 clears effect 13, 3 clears all of
                // 13 to 18, 4 and 5 start the empower and shield timers, and 6 starts
                // invulnerability only when GameUtil.random(2) returns below 1.
                switch (itemType) {
                    case 4:
                        switch (itemId) {
                            case 2:
                                activeEffects[13] = false;
                                cooldowns[13] = 0;
                                break;
                            case 3:
                                for (int effect = 13; effect < 19; effect++) {
                                    activeEffects[effect] = false;
                                    cooldowns[effect] = 0;
                                }
                                break;
                            case 4:
                                empowerTimer = 300;
                                break;
                            case 5:
                                shieldTimer = 300;
                                break;
                            case 6:
                                if (GameUtil.random(2) < 1) {
                                    invulnerableTimer = 300;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5: {
                        int health = ItemUtil.getItemField(itemId, (byte) 5);
                        int mana = ItemUtil.getItemField(itemId, (byte) 6);
                        if (health > 0) {
                            // Hotkeyed potions scale by attribute 2 (health) or 3 (mana): amount ×
                            // (100 + attribute/6) / 100. Example: 50 healing with attribute plus
                            // bonus 30 gives 50 × 105 / 100 = 52; below 6 the scaling adds
                            // nothing.
                            stats[1] = stats[1] + ((ItemUtil.getItemField(itemId, (byte) 5) * (100 + ((baseStats[2] + bonuses[2]) / 6))) / 100);
                            if (stats[1] > stats[2]) {
                                stats[1] = stats[2];
                            }
                        }
                        if (mana > 0) {
                            stats[3] = stats[3] + ((ItemUtil.getItemField(itemId, (byte) 6) * (100 + ((baseStats[3] + bonuses[3]) / 6))) / 100);
                            if (stats[3] > stats[4]) {
                                stats[3] = stats[4];
                            }
                        }
                        if (health > 0) {
                            ((Hero) World.player).castSpell((byte) 20);
                            break;
                        }
                        if (mana > 0) {
                            ((Hero) World.player).castSpell((byte) 21);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        if (!used) {
            Dialog.enqueue((byte) 3, null, "Элементы использованы");
        }
    }

    /**
     * Acts on the item under the item screen's cursor. Equipment types 0 to 2 swap into their slot
     * after a level check, type 3 only handles id 606, type 4 consumables take effect, and type 5
     * potions restore health or mana.
     */
    public static void useSelectedItem() {
        int itemId = ImageAssets.getCellValue();
        if (itemId <= 0) {
            return;
        }
        byte[] itemData = ItemUtil.getItemData(itemId);
        byte itemType = ItemUtil.getItemType(itemId);
        int[] swap = new int[2];
        if (itemData == null || itemType < 0) {
            return;
        }
        switch (itemType) {
            case 0:
            case 1:
            case 2:
                // Field 16 is compared with the level; an item above the hero's level is refused
                // with a message.
                if (ItemUtil.getItemField(itemId, (byte) 16) > stats[0]) {
                    Dialog.enqueue((byte) 3, null, "Недостаточный уровень");
                    return;
                }
                // Field 8 is a 1-based equipment slot; 0 or a value above 6 means the item cannot
                // be equipped.
                int slot = ItemUtil.getItemField(itemId, (byte) 8);
                if (slot <= 0 || slot > equipment.length) {
                    return;
                }
                // Swaps id and value between the slot and the cursor cell; the count column is
                // left as it was. recalcStats then reapplies all gear values.
                swap[0] = equipment[slot - 1][0];
                swap[1] = equipment[slot - 1][1];
                equipment[slot - 1][0] = inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][0];
                equipment[slot - 1][1] = inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][1];
                inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][0] = (short) swap[0];
                inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][1] = (short) swap[1];
                recalcStats();
                return;
            case 3:
                if (itemId == 606) {
                    ImageAssets.changeScreen(23);
                }
                return;
            case 4:
                switch (itemId) {
                    case 1:
                        // Spends one unit: a stack loses one, a last unit clears the cell through
                        // consumeCurrentCell.
                        if (inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2] > 1) {
                            inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2]--;
                        } else {
                            consumeCurrentCell();
                        }
                        // Item 1 hands World.setLevelData the array {0, startTiles[0][0],
                        // startTiles[0][1]}.
                        short[] levelData = new short[3];
                        levelData[1] = GameData.startTiles[0][0];
                        levelData[2] = GameData.startTiles[0][1];
                        World.setLevelData(levelData);
                        return;
                    case 2:
                        if (inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2] > 1) {
                            inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2]--;
                        } else {
                            consumeCurrentCell();
                        }
                        activeEffects[13] = false;
                        cooldowns[13] = 0;
                        return;
                    case 3:
                        if (inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2] > 1) {
                            inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2]--;
                        } else {
                            consumeCurrentCell();
                        }
                        for (int effect = 13; effect < 19; effect++) {
                            activeEffects[effect] = false;
                            cooldowns[effect] = 0;
                        }
                        return;
                    case 4:
                        if (inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2] > 1) {
                            inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2]--;
                        } else {
                            consumeCurrentCell();
                        }
                        empowerTimer = 300;
                        return;
                    case 5:
                        if (inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2] > 1) {
                            inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2]--;
                        } else {
                            consumeCurrentCell();
                        }
                        shieldTimer = 300;
                        return;
                    case 6:
                        if (inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2] > 1) {
                            inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2]--;
                        } else {
                            consumeCurrentCell();
                        }
                        if (GameUtil.random(2) < 1) {
                            invulnerableTimer = 300;
                        }
                        return;
                    default:
                        return;
                }
            // Potions used here restore their raw field 5 or 6 amount, without the attribute
            // scaling useItemSlot applies, then refresh the potion cell indices.
            case 5:
                int potionId = ImageAssets.getCellValue();
                if (potionId >= 0) {
                    int health = ItemUtil.getItemField(potionId, (byte) 5);
                    int mana = ItemUtil.getItemField(potionId, (byte) 6);
                    if (health > 0) {
                        stats[1] += ItemUtil.getItemField(potionId, (byte) 5);
                        if (stats[1] > stats[2]) {
                            stats[1] = stats[2];
                        }
                    }
                    if (mana > 0) {
                        stats[3] += ItemUtil.getItemField(potionId, (byte) 6);
                        if (stats[3] > stats[4]) {
                            stats[3] = stats[4];
                        }
                    }
                    if (inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2] > 1) {
                        inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2]--;
                    } else {
                        consumeCurrentCell();
                    }
                    updateSlotIndices();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Scans row-major and records the first cell whose item has positive field 5 and the first
     * with positive field 6, as row × 10 + col; a cell at row 1, col 3 gives 13. An item with both
     * fields can be recorded for both.
     */
    public static void updateSlotIndices() {
        firstHealthPotionCell = -1;
        firstManaPotionCell = -1;
        for (int row = 0; row < inventory.length; row++) {
            for (int col = 0; col < inventory[row].length; col++) {
                if (inventory[row][col][0] > 0) {
                    if (firstHealthPotionCell < 0 && ItemUtil.getItemField(inventory[row][col][0], (byte) 5) > 0) {
                        firstHealthPotionCell = (row * inventory[0].length) + col;
                    }
                    if (firstManaPotionCell < 0 && ItemUtil.getItemField(inventory[row][col][0], (byte) 6) > 0) {
                        firstManaPotionCell = (row * inventory[0].length) + col;
                    }
                }
            }
        }
    }

    /**
     * Clears the cell under the cursor unless it is empty, the cursor is on the equipment part
     * (cursorX below 3) or the item is type 3; returns whether it cleared.
     */
    private static boolean consumeCurrentCell() {
        int itemId = ImageAssets.getCellValue();
        if (itemId <= 0 || ImageAssets.cursorX < equipment.length / 2 || ItemUtil.getItemType(itemId) == 3) {
            return false;
        }
        inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][0] = 0;
        inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][1] = 0;
        inventory[ImageAssets.cursorX - (equipment.length / 2)][ImageAssets.cursorY][2] = 0;
        return true;
    }

    /**
     * Raises at most one level per call, even if the amount passes several thresholds, and never
     * resets stats[5] because stats[7] is cumulative. Example: at level 1 the threshold is 20;
     * gaining 25 gives level 2, whose threshold is 50. Each level adds 3 to derivedStats[3] and 2
     * skill points, recomputes values and refills health and mana. At level 999 experience stops
     * accruing.
     */
    public static void gainExperience(int amount) {
        if (stats[0] < 999) {
            stats[5] += amount;
            if (stats[5] >= stats[7]) {
                derivedStats[3] = derivedStats[3] + 3;
                skillPoints = (short) (skillPoints + 2);
                stats[0] = stats[0] + 1;
                recalcBonuses();
                recalcStats();
                stats[3] = stats[4];
                stats[1] = stats[2];
                ((Hero) World.player).castSpell((byte) 19);
                Dialog.showCentered(new StringBuffer("Новый уровень ").append(stats[0]).append("").toString(), 60);
            }
        }
    }

    /**
     * Enemies are sprites in states 19 to 22, 24, 27, 28, 46 and 47; callers cast these to
     * Monster.
     */
    private static boolean isEnemy(Sprite sprite) {
        return (sprite.state >= 19 && sprite.state <= 22) || sprite.state == 28 || sprite.state == 24 || sprite.state == 27 || sprite.state == 46 || sprite.state == 47;
    }

    /**
     * Draws the sprite, then each active effect relative to the camera. Drawing is not only
     * visual: the lightning spells advance their frames and deal damage here, so they depend on
     * draw running once per frame.
     */
    public final void draw() {
        super.draw();
        if (activeEffects[5]) {
            for (int i = 0; i < effectSlots[5].length; i++) {
                if (effectSlots[5][i][0] >= 0) {
                    GameAssets.drawFrame(effectSlots[5][i][3] - Camera.cameraX, effectSlots[5][i][4] - Camera.cameraY, 4, effectSlots[5][i][0], effectSlots[5][i][1]);
                }
            }
        }
        if (activeEffects[1]) {
            for (int i = 0; i < effectSlots[1].length; i++) {
                if (effectSlots[1][i][0] >= 0) {
                    GameAssets.drawFrame(effectSlots[1][i][3] - Camera.cameraX, effectSlots[1][i][4] - Camera.cameraY, 7, effectSlots[1][i][0], effectSlots[1][i][1]);
                }
            }
        }
        if (activeEffects[6]) {
            for (int i = 0; i < effectSlots[6].length; i++) {
                if (effectSlots[6][i][0] >= 0) {
                    GameAssets.drawFrame(effectSlots[6][i][3] - Camera.cameraX, effectSlots[6][i][4] - Camera.cameraY, 5, effectSlots[6][i][0], effectSlots[6][i][1]);
                }
            }
        }
        if (activeEffects[2]) {
            for (int i = 0; i < effectSlots[2].length; i++) {
                if (effectSlots[2][i][0] >= 0) {
                    GameAssets.drawFrame(effectSlots[2][i][3] - Camera.cameraX, effectSlots[2][i][4] - Camera.cameraY, 8, effectSlots[2][i][0], effectSlots[2][i][1]);
                }
            }
        }
        if (activeEffects[4]) {
            // Effect 4 loops its clip on the global frame counter above the hero for as long as
            // tickCooldowns keeps it active.
            GameAssets.drawFrame(World.player.x - Camera.cameraX, (World.player.y - Camera.cameraY) - 10, 26, 0, GameCanvas.frameCounter % GameAssets.mapFrames[26][0].length);
        }
        if (activeEffects[9]) {
            // Chain lightning draws two bolts offset 10 px left and right of the position saved at
            // cast.
            GameAssets.drawFrame((effectPositions[0][0] - 10) - Camera.cameraX, (effectPositions[0][1] - Camera.cameraY) - 60, 2, 0, chainLightningFrame);
            GameAssets.drawFrame((effectPositions[0][0] + 10) - Camera.cameraX, ((effectPositions[0][1] - Camera.cameraY) + 40) - 60, 2, 0, chainLightningFrame);
            // The frame runs one past the clip length before ending: with an 8-frame clip it
            // counts 0 to 9, then the next draw resets it and clears the effect.
            if (chainLightningFrame < GameAssets.mapFrames[2][0].length + 1) {
                chainLightningFrame = (byte) (chainLightningFrame + 1);
            } else {
                chainLightningFrame = 0;
                activeEffects[9] = false;
            }
            // Damage lands once, on the draw where the frame reaches clip length - 3 (5 for an
            // 8-frame clip), to enemies in a 90×90 box centred on the cast position.
            if (chainLightningFrame == GameAssets.mapFrames[2][0].length - 3) {
                for (int i = 0; World.onScreenSprites != null && i < World.onScreenSprites.size; i++) {
                    Sprite sprite = (Sprite) World.onScreenSprites.get(i);
                    if (sprite.isActive && isEnemy(sprite)) {
                        // Damage: (power of rows 11 and 13 + 100) × magic power × (450 - enemy
                        // defence ± jitter) / 10000; with zero points, magic power 11 and defence
                        // 50 that is 100 × 11 × 400 / 10000 = 44.
                        int damage = (skillTable[11][2] + skillTable[13][2] + 100) * derivedStats[4] * (450 - ((Monster) sprite).defense + GameUtil.random(4) - 2) / 10000;
                        ((Monster) sprite).hitDelayed(effectPositions[0][0] - 45, effectPositions[0][1] - 45, 90, 90, damage, 0);
                    }
                }
            }
        }
        if (activeEffects[10]) {
            // Thunder squall draws three bolts, one at the saved position and two 40 px to each
            // side and higher up, and hits a 150×100 box.
            GameAssets.drawFrame(effectPositions[1][0] - Camera.cameraX, (effectPositions[1][1] - Camera.cameraY) - 10, 2, 0, thunderSquallFrame);
            GameAssets.drawFrame((effectPositions[1][0] - 40) - Camera.cameraX, (effectPositions[1][1] - Camera.cameraY) - 60, 2, 0, thunderSquallFrame);
            GameAssets.drawFrame((effectPositions[1][0] + 40) - Camera.cameraX, (effectPositions[1][1] - Camera.cameraY) - 60, 2, 0, thunderSquallFrame);
            if (thunderSquallFrame < GameAssets.mapFrames[2][0].length + 1) {
                thunderSquallFrame = (byte) (thunderSquallFrame + 1);
            } else {
                thunderSquallFrame = 0;
                activeEffects[10] = false;
            }
            if (thunderSquallFrame == GameAssets.mapFrames[2][0].length - 3) {
                for (int i = 0; World.onScreenSprites != null && i < World.onScreenSprites.size; i++) {
                    Sprite sprite = (Sprite) World.onScreenSprites.get(i);
                    if (sprite.isActive && isEnemy(sprite)) {
                        int damage = (skillTable[11][2] + skillTable[14][2] + 100) * derivedStats[4] * (450 - ((Monster) sprite).defense + GameUtil.random(4) - 2) / 10000;
                        ((Monster) sprite).hitDelayed(effectPositions[1][0] - 75, effectPositions[1][1] - 50, 150, 100, damage, 0);
                    }
                }
            }
        }
        // Effects 19 to 21 each play their clip once over the hero through heroEffectFrame and
        // clear themselves when the frame reaches the clip length.
        if (activeEffects[19]) {
            GameAssets.drawFrame(World.player.x - Camera.cameraX, (World.player.y - Camera.cameraY) - 10, 9, 0, heroEffectFrame);
            if (heroEffectFrame < GameAssets.mapFrames[9][0].length) {
                heroEffectFrame = (byte) (heroEffectFrame + 1);
            } else {
                heroEffectFrame = 0;
                activeEffects[19] = false;
            }
        }
        if (activeEffects[20]) {
            GameAssets.drawFrame(World.player.x - Camera.cameraX, (World.player.y - Camera.cameraY) - 10, 10, 0, heroEffectFrame);
            if (heroEffectFrame < GameAssets.mapFrames[10][0].length) {
                heroEffectFrame = (byte) (heroEffectFrame + 1);
            } else {
                heroEffectFrame = 0;
                activeEffects[20] = false;
            }
        }
        if (activeEffects[21]) {
            GameAssets.drawFrame(World.player.x - Camera.cameraX, (World.player.y - Camera.cameraY) - 10, 11, 0, heroEffectFrame);
            if (heroEffectFrame < GameAssets.mapFrames[11][0].length) {
                heroEffectFrame = (byte) (heroEffectFrame + 1);
            } else {
                heroEffectFrame = 0;
                activeEffects[21] = false;
            }
        }
        // The energy shield clip loops over the hero, raised by half the sprite's vertical margin,
        // for as long as effect 8 lasts.
        if (activeEffects[8]) {
            GameAssets.drawFrame(World.player.x - Camera.cameraX, (World.player.y - Camera.cameraY) - (World.player.screenMarginY / 2), 25, 0, GameCanvas.frameCounter % GameAssets.mapFrames[25][0].length);
        }
        // only the first active status effect is shown
        for (int effect = 13; effect < 19; effect++) {
            if (activeEffects[effect]) {
                // Status clips are 40 to 45 for effects 13 to 18, looped on the global frame
                // counter above the hero's head.
                GameAssets.drawFrame(World.player.x - Camera.cameraX, ((World.player.y - Camera.cameraY) - World.player.screenMarginY) - 2, (40 + effect) - 13, 0, GameCanvas.frameCounter % GameAssets.mapFrames[(40 + effect) - 13][0].length);
                return;
            }
        }
    }

    /**
     * Per-frame logic; returns false once the hero is dead. Order each tick: death handling,
     * recoil, input dispatch, then tickCooldowns, applyStrike and natural regeneration.
     */
    public final boolean update() {
        if (!this.isAlive) {
            // After the death animation has finished the hero stops updating and sets
            // World.isPlaying.
            World.isPlaying = true;
            return false;
        }
        // While dying, the clamped animation plays; on the call where nextFrameClamped returns
        // true the hero is marked dead and the message shown, still returning true for that frame.
        if (isDying()) {
            if (!this.isAlive || !nextFrameClamped()) {
                return true;
            }
            this.isAlive = false;
            Dialog.showCentered("Ренение", 100);
            return true;
        }
        boolean recoiling;
        // Actions 8 to 11 are the recoil that takeShot and takeStrike start: the hero steps back 2
        // px each frame while the path behind is clear, and returns to its idle action when
        // nextFrame returns true.
        if (actionIndex >= 8 && actionIndex <= 11) {
            if (nextFrame()) {
                setAction(direction);
            } else if (isPathClear(oppositeDirection(direction), 1)) {
                stepBack(2);
            }
            recoiling = true;
        } else {
            recoiling = false;
        }
        // During recoil only inputs 4 and 14 are handled; other inputs wait until the recoil ends,
        // though timers still tick below.
        if (!recoiling || GameCanvas.currentInput == 14 || GameCanvas.currentInput == 4) {
            switch (GameCanvas.currentInput) {
                case 0:
                case 13:
                    // Status effect 18 swaps direction 2 with 3 and 0 with 1, so each movement
                    // input walks the other way.
                    if (activeEffects[18]) {
                        direction = 3;
                        if (!changeAction(7)) {
                            nextFrame();
                        }
                    } else {
                        direction = 2;
                        if (!changeAction(6)) {
                            nextFrame();
                        }
                    }
                    moveWithCollision();
                    break;
                case 1:
                case 15:
                    if (activeEffects[18]) {
                        direction = 2;
                        if (!changeAction(6)) {
                            nextFrame();
                        }
                    } else {
                        direction = 3;
                        if (!changeAction(7)) {
                            nextFrame();
                        }
                    }
                    moveWithCollision();
                    break;
                case 2:
                    if (activeEffects[18]) {
                        direction = 1;
                        if (!changeAction(5)) {
                            nextFrame();
                        }
                    } else {
                        direction = 0;
                        if (!changeAction(4)) {
                            nextFrame();
                        }
                    }
                    moveWithCollision();
                    break;
                case 3:
                case 17:
                    if (activeEffects[18]) {
                        direction = 0;
                        if (!changeAction(4)) {
                            nextFrame();
                        }
                    } else {
                        direction = 1;
                        if (!changeAction(5)) {
                            nextFrame();
                        }
                    }
                    moveWithCollision();
                    break;
                case 4:
                case 14: {
                    // Looks at the point 8 px ahead (direction offset shifted left by 3).
                    int targetX = this.x + (directionOffsets[this.direction][0] << 3);
                    int targetY = this.y + (directionOffsets[this.direction][1] << 3);
                    boolean triggered = false;
                    // In state 0, a tile of type 8 to 13 ahead goes to the quest system first;
                    // when it reports a trigger, no chest or strike follows for this press.
                    if (state == 0) {
                        byte tileType = Camera.tileTypeAt(targetX, targetY);
                        if (tileType >= 8 && tileType <= 13) {
                            triggered = QuestState.tryTrigger((short) 1, tileType, (short) 0);
                        }
                    }
                    if (!triggered) {
                        // Bits 16 to 23 of the tile, minus 1, equal to 32 mark a chest tile; the
                        // state-32 sprite standing on that same 16-px tile is opened.
                        int tile = Camera.tileMap[(this.y + (directionOffsets[this.direction][1] << 3)) / 16][(this.x + (directionOffsets[this.direction][0] << 3)) / 16];
                        if (((tile & 0xff0000) >> 16) - 1 == 32) {
                            // open the chest standing on the target tile
                            for (int i = 0; World.onScreenSprites != null && i < World.onScreenSprites.size; i++) {
                                Sprite sprite = (Sprite) World.onScreenSprites.get(i);
                                if (sprite.state == 32 && sprite.x / 16 == (this.x + (directionOffsets[this.direction][0] << 3)) / 16 && sprite.y / 16 == (this.y + (directionOffsets[this.direction][1] << 3)) / 16) {
                                    if (sprite.isAlive) {
                                        sprite.setAction(1);
                                        // Loot is a random entry of GameAssets.goodsData from
                                        // index 1 upward, with values 5 to 9 lowered by one.
                                        // Marking the chest dead keeps it from giving loot twice.
                                        int loot = GameAssets.goodsData[GameUtil.random(39) + 1];
                                        if (loot >= 5 && loot <= 9) {
                                            loot--;
                                        }
                                        if (!addItem(loot)) {
                                            Dialog.show("Хранилище заполнено");
                                            // the loot lies at the hero's feet until there is room
                                            World.spawnItemDrop(loot, this.x, this.y);
                                        } else {
                                            int itemValue = ItemUtil.getItemColor(loot);
                                            Dialog.showColored(new StringBuffer("Получено ").append(ItemUtil.getItemText(loot, (byte) 1)).toString(), itemValue);
                                        }
                                        sprite.isAlive = false;
                                    }
                                }
                            }
                        } else if (cooldowns[12] > 0) {
                            if (GameUtil.random(100) < derivedStats[6] + (skillTable[17][0] << 1)) {
                                if (actionIndex < 16 || actionIndex > 23) {
                                    castSpell((byte) 22);
                                }
                            } else if ((actionIndex < 16 || actionIndex > 23) && !changeAction(16 + direction)) {
                                nextFrame();
                            }
                        } else if (GameUtil.random(100) < derivedStats[6]) {
                            if (actionIndex < 16 || actionIndex > 23) {
                                castSpell((byte) 22);
                            }
                        } else if ((actionIndex < 16 || actionIndex > 23) && !changeAction(16 + direction)) {
                            nextFrame();
                        }
                    }
                    // returnToIdle and resetInput follow so that one press acts once.
                    returnToIdle();
                    GameCanvas.resetInput();
                    break;
                }
                case 7:
                    // Opens a 15-tick window in which inputs 10 to 12 use hotkeyed items.
                    itemKeyTimer = 15;
                    break;
                case 8:
                    ImageAssets.changeScreen(11);
                    returnToIdle();
                    GameCanvas.resetInput();
                    break;
                case 9:
                    // Effect 14 blocks all casting; a slot holding a row without a spell maps to
                    // -1 and casts nothing.
                    if (hotkeySlots[4] >= 0) {
                        if (activeEffects[14]) {
                            Dialog.show("Магия недоступна");
                        } else {
                            castSpell(spellMap[hotkeySlots[4]]);
                        }
                    }
                    returnToIdle();
                    GameCanvas.resetInput();
                    break;
                case 10:
                    if (itemKeyTimer > 0) {
                        useItemSlot(hotkeySlots[5]);
                    } else if (hotkeySlots[0] >= 0) {
                        if (activeEffects[14]) {
                            Dialog.show("Магия недоступна");
                        } else {
                            castSpell(spellMap[hotkeySlots[0]]);
                        }
                    }
                    returnToIdle();
                    GameCanvas.resetInput();
                    break;
                case 11:
                    // Input 11 doubles as a movement input (direction 0) when no item window is
                    // open.
                    if (itemKeyTimer > 0) {
                        useItemSlot(hotkeySlots[6]);
                        returnToIdle();
                        GameCanvas.resetInput();
                        break;
                    }
                    if (activeEffects[18]) {
                        direction = 1;
                        if (!changeAction(5)) {
                            nextFrame();
                        }
                    } else {
                        direction = 0;
                        if (!changeAction(4)) {
                            nextFrame();
                        }
                    }
                    moveWithCollision();
                    break;
                case 12:
                    if (itemKeyTimer > 0) {
                        useItemSlot(hotkeySlots[7]);
                    } else if (hotkeySlots[1] >= 0) {
                        if (activeEffects[14]) {
                            Dialog.show("Магия недоступна");
                        } else {
                            castSpell(spellMap[hotkeySlots[1]]);
                        }
                    }
                    returnToIdle();
                    GameCanvas.resetInput();
                    break;
                case 16:
                    if (hotkeySlots[2] >= 0) {
                        if (activeEffects[14]) {
                            Dialog.show("Магия недоступна");
                        } else {
                            castSpell(spellMap[hotkeySlots[2]]);
                        }
                    }
                    returnToIdle();
                    GameCanvas.resetInput();
                    break;
                case 18:
                    if (hotkeySlots[3] >= 0) {
                        if (activeEffects[14]) {
                            Dialog.show("Магия недоступна");
                        } else {
                            castSpell(spellMap[hotkeySlots[3]]);
                        }
                    }
                    returnToIdle();
                    GameCanvas.resetInput();
                    break;
                default:
                    returnToIdle();
                    break;
            }
        }
        // Timers and the melee hit check run on every living tick, whether or not input was
        // handled.
        tickCooldowns();
        applyStrike();
        // Regeneration: 1 health every 30 frames, and every 60 frames 1 mana plus row 2's power,
        // capped at the maximum; with 10 points in row 2 that is 11 mana.
        if (GameCanvas.frameCounter % 30 == 0 && stats[1] < stats[2]) {
            stats[1]++;
        }
        if (GameCanvas.frameCounter % 60 == 0 && stats[3] < stats[4]) {
            stats[3]++;
            stats[3] += skillTable[2][2];
            if (stats[3] > stats[4]) {
                stats[3] = stats[4];
            }
        }
        return true;
    }

    /**
     * Walking actions (4 to 7) snap back to the idle action of the current direction at once;
     * recoil, strike and cast actions (8 to 11, 16 to 27) return to idle only on the call where
     * nextFrame returns true.
     */
    private void returnToIdle() {
        if (actionIndex >= 4 && actionIndex <= 7) {
            changeAction(direction);
            return;
        }
        if (nextFrame()) {
            if ((actionIndex >= 8 && actionIndex <= 11) || (actionIndex >= 16 && actionIndex <= 27)) {
                changeAction(direction);
            }
        }
    }

    /**
     * Casts by spell id (the spellMap values, plus 13 to 18 and 22). Most spells check their
     * cooldown, then mana against a skill row's column 1, and only then start the effect, set
     * cooldowns from durations and subtract the cost; a failed check queues a message and returns
     * false.
     */
    private boolean castSpell(byte spell) {
        boolean cast = false;
        switch (spell) {
            case 0:
                if (cooldowns[0] == 0) {
                    if (stats[3] < skillTable[0][1]) {
                        Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                    } else {
                        // Fireball damage: (row 1 power + row 0 power + 100) × magic power, 1.3×
                        // while empowered; with zero points and magic power 11 that is 1100,
                        // handed to the projectile.
                        int damage = (skillTable[1][2] + skillTable[0][2] + 100) * derivedStats[4];
                        if (empowerTimer > 0) {
                            damage = (damage * 130) / 100;
                        }
                        if (changeAction(24 + direction)) {
                            // The projectile starts 25 px above the hero for directions 0 and 1,
                            // and 15 px to the side and 28 px up for directions 2 and 3.
                            if (this.direction < 2) {
                                World.launchProjectile(this.direction, this.x, this.y - 25, damage, (byte) 6, 0);
                            } else if (this.direction == 2) {
                                World.launchProjectile(this.direction, this.x - 15, this.y - 28, damage, (byte) 6, 0);
                            } else if (this.direction == 3) {
                                World.launchProjectile(this.direction, this.x + 15, this.y - 28, damage, (byte) 6, 0);
                            }
                        }
                        startEffect(spell, null);
                        cooldowns[0] = durations[0];
                        stats[3] = stats[3] - skillTable[0][1];
                        cast = true;
                    }
                } else {
                    Dialog.enqueue((byte) 3, null, "магия еще не восстановлена");
                }
                return cast;
            case 1:
                if (cooldowns[1] == 0) {
                    if (stats[3] < skillTable[3][1]) {
                        Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                    } else {
                        // Spells 1 and 2 drop particle rings through effectSlots; their cooldown
                        // only begins counting once all particles are gone.
                        startEffect(spell, effectSlots[1]);
                        cooldowns[1] = durations[1];
                        stats[3] = stats[3] - skillTable[3][1];
                        cast = true;
                    }
                } else {
                    Dialog.enqueue((byte) 3, null, "магия еще не восстановлена");
                }
                return cast;
            case 2:
                if (cooldowns[2] == 0) {
                    if (stats[3] < skillTable[4][1]) {
                        Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                    } else {
                        startEffect(spell, effectSlots[2]);
                        cooldowns[2] = durations[2];
                        stats[3] = stats[3] - skillTable[4][1];
                        cast = true;
                    }
                } else {
                    Dialog.enqueue((byte) 3, null, "магия еще не восстановлена");
                }
                return cast;
            case 3:
                if (cooldowns[3] == 0) {
                    if (stats[3] < skillTable[5][1]) {
                        Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                    } else {
                        if (changeAction(24 + direction)) {
                            if (this.direction < 2) {
                                World.launchProjectile(this.direction, this.x, this.y - 25, (skillTable[6][2] + skillTable[5][2] + 100) * derivedStats[4], (byte) 3, 0);
                            } else if (this.direction == 2) {
                                World.launchProjectile(this.direction, this.x - 15, this.y - 28, (skillTable[6][2] + skillTable[5][2] + 100) * derivedStats[4], (byte) 3, 0);
                            } else if (this.direction == 3) {
                                World.launchProjectile(this.direction, this.x + 15, this.y - 28, (skillTable[6][2] + skillTable[5][2] + 100) * derivedStats[4], (byte) 3, 0);
                            }
                        }
                        startEffect(spell, null);
                        cooldowns[3] = durations[3];
                        stats[3] = stats[3] - skillTable[5][1];
                        cast = true;
                    }
                } else {
                    Dialog.enqueue((byte) 3, null, "магия еще не восстановлена");
                }
                return cast;
            case 4:
                // Spell 4 has no cooldown check: recasting while it runs restarts its 300-tick
                // duration and charges mana again.
                if (stats[3] < skillTable[7][1]) {
                    Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                } else {
                    cooldowns[4] = durations[4];
                    startEffect(spell, null);
                    stats[3] = stats[3] - skillTable[7][1];
                    cast = true;
                }
                return cast;
            case 5:
                if (cooldowns[5] == 0) {
                    if (stats[3] < skillTable[8][1]) {
                        Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                    } else {
                        startEffect(spell, effectSlots[5]);
                        cooldowns[5] = durations[5];
                        stats[3] = stats[3] - skillTable[8][1];
                        cast = true;
                    }
                } else {
                    Dialog.enqueue((byte) 3, null, "магия еще не восстановлена");
                }
                return cast;
            case 6:
                if (cooldowns[6] == 0) {
                    if (stats[3] < skillTable[9][1]) {
                        Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                    } else {
                        startEffect(spell, effectSlots[6]);
                        cooldowns[6] = durations[6];
                        stats[3] = stats[3] - skillTable[9][1];
                        cast = true;
                    }
                } else {
                    Dialog.enqueue((byte) 3, null, "магия еще не восстановлена");
                }
                return cast;
            case 7:
                if (cooldowns[7] == 0) {
                    if (stats[3] < skillTable[10][1]) {
                        Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                    } else {
                        if (changeAction(24 + direction)) {
                            if (this.direction < 2) {
                                World.launchProjectile(this.direction, this.x, this.y - 25, (skillTable[11][2] + skillTable[10][2] + 100) * derivedStats[4], (byte) 1, 0);
                            } else if (this.direction == 2) {
                                World.launchProjectile(this.direction, this.x - 15, this.y - 28, (skillTable[11][2] + skillTable[10][2] + 100) * derivedStats[4], (byte) 1, 0);
                            } else if (this.direction == 3) {
                                World.launchProjectile(this.direction, this.x + 15, this.y - 28, (skillTable[11][2] + skillTable[10][2] + 100) * derivedStats[4], (byte) 1, 0);
                            }
                        }
                        startEffect(spell, null);
                        cooldowns[7] = durations[7];
                        stats[3] = stats[3] - skillTable[10][1];
                        cast = true;
                    }
                } else {
                    Dialog.enqueue((byte) 3, null, "магия еще не восстановлена");
                }
                return cast;
            case 8:
                if (stats[3] < skillTable[12][1]) {
                    Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                } else {
                    // Spell 8 likewise restarts its 300 ticks on recast; while it runs, a share of
                    // incoming damage is taken from mana.
                    cooldowns[8] = durations[8];
                    startEffect(spell, null);
                    stats[3] = stats[3] - skillTable[12][1];
                    cast = true;
                }
                return cast;
            case 9:
                if (cooldowns[9] == 0) {
                    if (stats[3] < skillTable[13][1]) {
                        Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                    } else {
                        // The position is taken from World.player at cast time, so the bolts stay
                        // put if the hero moves.
                        startEffect(spell, null);
                        effectPositions[0][0] = World.player.x;
                        effectPositions[0][1] = World.player.y;
                        cooldowns[9] = durations[9];
                        stats[3] = stats[3] - skillTable[13][1];
                        cast = true;
                    }
                } else {
                    Dialog.enqueue((byte) 3, null, "магия еще не восстановлена");
                }
                return cast;
            case 10:
                if (cooldowns[10] == 0) {
                    if (stats[3] < skillTable[14][1]) {
                        Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                    } else {
                        startEffect(spell, null);
                        effectPositions[1][0] = World.player.x;
                        effectPositions[1][1] = World.player.y;
                        cooldowns[10] = durations[10];
                        stats[3] = stats[3] - skillTable[14][1];
                        cast = true;
                    }
                } else {
                    Dialog.enqueue((byte) 3, null, "магия еще не восстановлена");
                }
                return cast;
            case 11:
                // Spells 11 and 12 also skip the cooldown check; their cooldown doubles as the
                // duration that applyStrike and update test.
                if (stats[3] < skillTable[16][1]) {
                    Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                } else {
                    startEffect(spell, null);
                    stats[3] = stats[3] - skillTable[16][1];
                    cooldowns[spell] = durations[spell];
                    cast = true;
                }
                return cast;
            case 12:
                if (stats[3] < skillTable[17][1]) {
                    Dialog.enqueue((byte) 3, null, "Недостаточно маны");
                } else {
                    startEffect(spell, null);
                    stats[3] = stats[3] - skillTable[17][1];
                    cooldowns[spell] = durations[spell];
                    cast = true;
                }
                return cast;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // negative status effects do not stack
                if (!activeEffects[13] && !activeEffects[14] && !activeEffects[15] && !activeEffects[16] && !activeEffects[17] && !activeEffects[18]) {
                    // The status lasts durations[spell] ticks, 300 for 13 to 17 and 80 for 18;
                    // cast stays false even when it applies.
                    startEffect(spell, null);
                    Dialog.showColored(statusMessages[spell - 13], 16724736);
                    cooldowns[spell] = durations[spell];
                }
                return cast;
            // Spell 22 is the strong strike: actions 20 to 23, whose hits applyStrike doubles.
            case 22:
                if (changeAction(20 + direction)) {
                    cast = true;
                }
                return cast;
            default:
                return cast;
        }
    }

    /**
     * Marks the effect active and, for the ring effects, lays out particles on concentric rings
     * around the hero, each starting above its landing point. cosFixed and sinFixed results are
     * shifted right by 16, so they are used as 16.16 fixed point of an angle in degrees.
     */
    private void startEffect(byte effect, int[][] particles) {
        activeEffects[effect] = true;
        switch (effect) {
            case 1:
            case 5: {
                int radius = 30;
                int angle = 0;
                int height = GameCanvas.screenWidth / 2;
                for (int i = 0; i < particles.length; i++) {
                    int particleX = this.x - ((radius * GameUtil.cosFixed(angle)) >> 16);
                    int particleY = this.y - ((radius * GameUtil.sinFixed(angle)) >> 16);
                    particles[i][0] = 0;
                    particles[i][1] = 0;
                    particles[i][2] = particleY;
                    particles[i][3] = particleX;
                    particles[i][4] = particleY - height;
                    angle += angleStep[effect];
                    // Effects 1 and 5 start a new ring every full turn with radius +30 and fall
                    // height +60, so the outer ring lands later: effect 1 has 4 particles at
                    // radius 30, then 4 at 60.
                    if (angle % 360 == 0) {
                        radius += 30;
                        height += fallSpeeds[1] << 1;
                    }
                }
                return;
            }
            case 2:
            case 6: {
                int radius = 30;
                int angle = 0;
                int height = GameCanvas.screenWidth / 2;
                for (int i = 0; i < particles.length; i++) {
                    int particleX = this.x - ((radius * GameUtil.cosFixed(angle)) >> 16);
                    int particleY = this.y - ((radius * GameUtil.sinFixed(angle)) >> 16);
                    particles[i][0] = 0;
                    particles[i][1] = 0;
                    particles[i][2] = particleY;
                    particles[i][3] = particleX;
                    particles[i][4] = particleY - height;
                    angle += angleStep[effect];
                    // Effects 2 and 6 raise each next particle's start by 40 px, so they land one
                    // after another: on a 240-px-wide screen the 18th particle of effect 6 starts
                    // 120 + 17 × 40 = 800 px above its ground and needs 32 ticks at 25 px per
                    // tick.
                    height += fallSpeeds[2];
                    if (angle % 360 == 0) {
                        radius += 30;
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Called once per living tick. Each effect group uses its cooldown differently: projectile
     * effects count it down while active, particle and lightning effects only while inactive as a
     * recast delay, and buffs and statuses use it as remaining duration.
     */
    private static void tickCooldowns() {
        // Spells 0, 3 and 7 stay active for their 5-tick cooldown and end when it reaches 0.
        if (activeEffects[0]) {
            cooldowns[0] = cooldowns[0] - 1;
            if (cooldowns[0] <= 0) {
                activeEffects[0] = false;
            }
        }
        if (activeEffects[3]) {
            cooldowns[3] = cooldowns[3] - 1;
            if (cooldowns[3] <= 0) {
                activeEffects[3] = false;
            }
        }
        if (activeEffects[7]) {
            cooldowns[7] = cooldowns[7] - 1;
            if (cooldowns[7] <= 0) {
                activeEffects[7] = false;
            }
        }
        // advanceEffect both moves the particles and reports whether any is alive, so the flag
        // ends with the last particle.
        if (activeEffects[1]) {
            activeEffects[1] = advanceEffect(1, effectSlots[1]);
        } else if (cooldowns[1] > 0) {
            cooldowns[1] = cooldowns[1] - 1;
        }
        if (activeEffects[5]) {
            activeEffects[5] = advanceEffect(5, effectSlots[5]);
        } else if (cooldowns[5] > 0) {
            cooldowns[5] = cooldowns[5] - 1;
        }
        if (activeEffects[6]) {
            activeEffects[6] = advanceEffect(6, effectSlots[6]);
        } else if (cooldowns[6] > 0) {
            cooldowns[6] = cooldowns[6] - 1;
        }
        if (activeEffects[2]) {
            activeEffects[2] = advanceEffect(2, effectSlots[2]);
        } else if (cooldowns[2] > 0) {
            cooldowns[2] = cooldowns[2] - 1;
        }
        // Effects 9 and 10 are ended by draw; their cooldown counts only afterwards.
        if (!activeEffects[9] && cooldowns[9] > 0) {
            cooldowns[9] = cooldowns[9] - 1;
        }
        if (!activeEffects[10] && cooldowns[10] > 0) {
            cooldowns[10] = cooldowns[10] - 1;
        }
        // Timed effects 4 and 8 clear on the tick after their counter reaches 0.
        if (activeEffects[4]) {
            if (cooldowns[4] > 0) {
                cooldowns[4] = cooldowns[4] - 1;
            } else {
                activeEffects[4] = false;
            }
        }
        if (activeEffects[8]) {
            if (cooldowns[8] > 0) {
                cooldowns[8] = cooldowns[8] - 1;
            } else {
                activeEffects[8] = false;
            }
        }
        // only the first active status effect counts down
        int effect = 13;
        while (effect < 19) {
            if (!activeEffects[effect]) {
                effect++;
                continue;
            }
            if (cooldowns[effect] > 0) {
                cooldowns[effect] = cooldowns[effect] - 1;
            } else {
                activeEffects[effect] = false;
            }
            break;
        }
        // Status 13 drains health every 10 frames: maximum/100 when that exceeds 1, else 1, and
        // never below 1 health. Example: maximum 250 loses 2 per 10 frames, maximum 150 loses 1.
        if (activeEffects[13] && GameCanvas.frameCounter % 10 == 0) {
            if (stats[1] > 1) {
                if (stats[2] / 100 > 1) {
                    stats[1] = stats[1] - (stats[2] / 100);
                } else {
                    stats[1] = stats[1] - 1;
                }
            }
            if (stats[1] <= 0) {
                stats[1] = 1;
            }
        }
        if (activeEffects[11]) {
            if (cooldowns[11] > 0) {
                cooldowns[11] = cooldowns[11] - 1;
            } else {
                activeEffects[11] = false;
            }
        }
        if (activeEffects[12]) {
            if (cooldowns[12] > 0) {
                cooldowns[12] = cooldowns[12] - 1;
            } else {
                activeEffects[12] = false;
            }
        }
        // The item timers and the item-input window drop by one per tick, stopping at 0.
        if (invulnerableTimer > 0) {
            invulnerableTimer = (short) (invulnerableTimer - 1);
        }
        if (shieldTimer > 0) {
            shieldTimer = (short) (shieldTimer - 1);
        }
        if (empowerTimer > 0) {
            empowerTimer = (short) (empowerTimer - 1);
        }
        if (itemKeyTimer > 0) {
            itemKeyTimer--;
        }
    }

    /**
     * Moves one ring effect's particles one tick and returns true while any particle is alive.
     * Each live particle advances its frame within its animation row, falls by the effect's speed
     * and damages enemies while within 50 px above its ground; on landing it snaps to the ground,
     * sets a 4-tick camera flash if none is running and switches to animation 1.
     */
    private static boolean advanceEffect(int effect, int[][] particles) {
        // Clip per effect matches the one draw uses: 7, 8, 4 and 5 for effects 1, 2, 5 and 6.
        int clip = 0;
        switch (effect) {
            case 1:
                clip = 7;
                break;
            case 2:
                clip = 8;
                break;
            case 5:
                clip = 4;
                break;
            case 6:
                clip = 5;
                break;
            default:
                break;
        }
        boolean running = false;
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i][0] >= 0) {
                    running = true;
                    particles[i][1]++;
                    particles[i][1] %= GameAssets.mapFrames[clip][particles[i][0]].length;
                    switch (effect) {
                        case 1:
                        case 5:
                            particles[i][4] += fallSpeeds[1];
                            break;
                        case 2:
                        case 6:
                            particles[i][4] += fallSpeeds[0];
                            break;
                        default:
                            break;
                    }
                    // A particle already in animation 1 is retired (animation -1) once its frame
                    // wraps back to 0, after playing the landing animation once.
                    if (particles[i][4] >= particles[i][2]) {
                        if (Camera.flashTimer == 0) {
                            Camera.flashTimer = 4;
                        }
                        particles[i][4] = particles[i][2];
                        if (particles[i][0] != 1) {
                            particles[i][0] = 1;
                            particles[i][1] = 0;
                        } else if (particles[i][1] == 0) {
                            particles[i][0] = -1;
                        }
                    } else if (particles[i][4] >= particles[i][2] - 50) {
                        for (int j = 0; World.onScreenSprites != null && j < World.onScreenSprites.size; j++) {
                            Sprite sprite = (Sprite) World.onScreenSprites.get(j);
                            int width = 0;
                            int height = 0;
                            if (sprite.isActive && isEnemy(sprite)) {
                                int damage = 0;
                                switch (effect) {
                                    case 1:
                                        // Ring damage uses the lightning formula with the group's
                                        // passive row and the spell's own row: effect 1 rows 1 and
                                        // 3, effect 2 rows 1 and 4, effect 5 rows 6 and 8, effect
                                        // 6 rows 6 and 9.
                                        damage = (skillTable[1][2] + skillTable[3][2] + 100) * derivedStats[4] * (450 - ((Monster) sprite).defense + GameUtil.random(4) - 2) / 10000;
                                        width = 16;
                                        height = 30;
                                        break;
                                    case 2:
                                        damage = (skillTable[1][2] + skillTable[4][2] + 100) * derivedStats[4] * (450 - ((Monster) sprite).defense + GameUtil.random(4) - 2) / 10000;
                                        width = 32;
                                        height = 30;
                                        break;
                                    case 5:
                                        damage = (skillTable[6][2] + skillTable[8][2] + 100) * derivedStats[4] * (450 - ((Monster) sprite).defense + GameUtil.random(4) - 2) / 10000;
                                        width = 16;
                                        height = 30;
                                        break;
                                    case 6:
                                        damage = (skillTable[6][2] + skillTable[9][2] + 100) * derivedStats[4] * (450 - ((Monster) sprite).defense + GameUtil.random(4) - 2) / 10000;
                                        width = 48;
                                        height = 60;
                                        break;
                                    default:
                                        break;
                                }
                                ((Monster) sprite).hitDelayed(particles[i][3] - 8, particles[i][4] - 30, width, height, damage, effect == 1 ? 30 : 0);
                            }
                        }
                    }
                }
            }
            return running;
        }
        return running;
    }

    /**
     * Deals melee damage while a strike action (16 to 23) shows a frame whose clip has
     * GameAssets.attackClipType. The hit box is that clip's size centred on the hero plus the
     * frame's offset, and each active enemy is passed to Monster.hit.
     */
    private void applyStrike() {
        if (actionIndex >= 16 && actionIndex <= 23) {
            if (actionIndex > this.actions.length) {
                return;
            }
            short[][] frames = this.actions[actionIndex];
            if (this.frameIndex >= frames.length) {
                return;
            }
            short[] frame = frames[this.frameIndex];
            short clipId = frame[0];
            if (GameAssets.getClipField(clipId, 0) != GameAssets.attackClipType) {
                return;
            }
            short clipWidth = GameAssets.getClipField(clipId, 3);
            short clipHeight = GameAssets.getClipField(clipId, 4);
            short offsetX = frame[1];
            short offsetY = frame[2];
            int left = this.x + offsetX - clipWidth / 2;
            int top = this.y + offsetY - clipHeight / 2;
            if (World.onScreenSprites == null) {
                return;
            }
            for (int i = 0; i < World.onScreenSprites.size; i++) {
                Sprite sprite = (Sprite) World.onScreenSprites.get(i);
                if (sprite.isActive && isEnemy(sprite)) {
                    Monster monster = (Monster) sprite;
                    // Damage: (row 15 points + 100) × attack × (450 - defence ± jitter) / 10000 +
                    // 2 per row-16 point. Example: attack 20, defence 50, no points gives 100 × 20
                    // × 400 / 10000 = 80; then 1.3× when empowered, 0.7× under status 15, and 2
                    // more per row-16 point while effect 11 runs.
                    int damage = (skillTable[15][0] + 100) * (derivedStats[0] * (450 - monster.defense + GameUtil.random(4) - 2)) / 10000 + (skillTable[16][0] << 1);
                    if (empowerTimer > 0) {
                        damage = (damage * 130) / 100;
                    }
                    if (activeEffects[15]) {
                        damage = (damage * 70) / 100;
                    }
                    if (cooldowns[11] > 0) {
                        damage += skillTable[16][0] << 1;
                    }
                    // Strong-strike actions 20 to 23 deal double damage.
                    if (World.player.actionIndex >= 20 && World.player.actionIndex <= 23) {
                        monster.hit(left, top, clipWidth, clipHeight, damage << 1);
                    } else {
                        monster.hit(left, top, clipWidth, clipHeight, damage);
                    }
                }
            }
        }
    }

    /**
     * Handles a shot of the given power hitting the box; returns true whenever the box overlaps
     * the hero and invulnerability is off, even if the hero is already hurt or dying and takes no
     * damage.
     */
    public final boolean takeShot(int hitX, int hitY, int hitWidth, int hitHeight, int power, Monster monster) {
        boolean hit = false;
        if (GameUtil.rectsOverlap(this.x - (this.screenMarginX / 2), this.y - this.screenMarginY, this.screenMarginX, this.screenMarginY, hitX, hitY, hitWidth, hitHeight) && invulnerableTimer <= 0) {
            hit = true;
            if (!isHurt() && !isDying()) {
                // the energy shield moves part of the damage to mana
                int shieldShare = 0;
                if (activeEffects[8]) {
                    shieldShare = skillTable[12][2];
                }
                // Incoming damage: power × (450 - magic defence - row 7 power ± jitter) / 10000,
                // split between mana and health by the shield share in percent. Example: power 20,
                // magic defence 2, no shield: 100 × 20 × 448 / 10000 = 89 health.
                int manaDamage = shieldShare * power * (450 - derivedStats[5] - skillTable[7][2] + GameUtil.random(4) - 2) / 10000;
                int damage = (100 - shieldShare) * power * (450 - derivedStats[5] - skillTable[7][2] + GameUtil.random(4) - 2) / 10000;
                // A monster's statusEffect 1 to 6 applies status 13 to 18, subject to castSpell's
                // rule that none is already active.
                if (monster.statusEffect > 0) {
                    castSpell((byte) (13 + monster.statusEffect - 1));
                }
                // The shield timer cuts health damage to 70% and status 16 raises it by 30%; a
                // result below 0 becomes 2, while 0 stays 0.
                if (shieldTimer > 0) {
                    damage = damage * 70 / 100;
                }
                if (activeEffects[16]) {
                    damage = (damage * 130) / 100;
                }
                if (damage < 0) {
                    damage = 2;
                }
                // Mana pays the shield's share; running out of mana ends effect 8 at once.
                if (activeEffects[8]) {
                    stats[3] = stats[3] - manaDamage;
                    if (stats[3] <= 0) {
                        stats[3] = 0;
                        cooldowns[8] = 0;
                        activeEffects[8] = false;
                    }
                }
                // At 0 health the hero is restored to full and the canvas goes to screen 8;
                // otherwise the hero turns through matchOppositeTo and starts the recoil action
                // for the new direction.
                stats[1] = stats[1] - damage;
                if (stats[1] <= 0) {
                    stats[1] = stats[2];
                    MainMidlet.canvas.goTo(8);
                } else {
                    matchOppositeTo(monster);
                    setAction(8 + direction);
                }
            }
        }
        return hit;
    }

    /**
     * Melee counterpart of takeShot: the power comes from the monster table instead of an
     * argument, and defence is derivedStats[1] instead of the magic defence.
     */
    public final boolean takeStrike(int hitX, int hitY, int hitWidth, int hitHeight, Monster monster) {
        boolean hit = false;
        if (GameUtil.rectsOverlap(this.x - (this.screenMarginX / 2), this.y - this.screenMarginY, this.screenMarginX, this.screenMarginY, hitX, hitY, hitWidth, hitHeight) && invulnerableTimer <= 0) {
            hit = true;
            if (!isHurt() && !isDying()) {
                if (monster.statusEffect > 0) {
                    castSpell((byte) (13 + monster.statusEffect - 1));
                }
                // States 19 to 22 select columns 0 to 3 of the current map's monster kinds, other
                // enemy states column 4; that entry minus 1 indexes GameData.unitStats, whose
                // column 1 serves as the hit's power.
                int kind = monster.state - 19;
                if (monster.state == 47 || monster.state == 46 || monster.state == 28 || monster.state == 24 || monster.state == 27) {
                    kind = 4;
                }
                int shieldShare = 0;
                if (activeEffects[8]) {
                    shieldShare = skillTable[12][2];
                }
                int manaDamage = shieldShare * GameData.unitStats[GameData.mapMonsterKinds[World.currentMap][kind] - 1][1] * (450 - derivedStats[1] - skillTable[7][2] + GameUtil.random(4) - 2) / 10000;
                int damage = (100 - shieldShare) * GameData.unitStats[GameData.mapMonsterKinds[World.currentMap][kind] - 1][1] * (450 - derivedStats[1] - skillTable[7][2] + GameUtil.random(4) - 2) / 10000;
                if (shieldTimer > 0) {
                    damage = damage * 70 / 100;
                }
                if (activeEffects[16]) {
                    damage = (damage * 130) / 100;
                }
                if (damage < 0) {
                    damage = 2;
                }
                if (activeEffects[8]) {
                    stats[3] = stats[3] - manaDamage;
                    if (stats[3] <= 0) {
                        stats[3] = 0;
                        cooldowns[8] = 0;
                        activeEffects[8] = false;
                    }
                }
                stats[1] = stats[1] - damage;
                if (stats[1] <= 0) {
                    stats[1] = stats[2];
                    MainMidlet.canvas.goTo(8);
                } else {
                    matchOppositeTo(monster);
                    setAction(8 + direction);
                }
            }
        }
        return hit;
    }
}
