/**
 * The unit table. Types: 0 the castle, 1-7 the player's units, 8-15 enemies, 16-19 bosses, 20-37
 * shots, beams and hits, 38 a row overlay. Stats: 0 health, 1 hit timer, 2 speed (fixed-point
 * units a millisecond), 3-6 group cooldowns, then five a group from 7: damage, shot type, length,
 * width, height. The weapon-group tables are filled from each unit's sprite by loadSprite.
 */
public final class Level {
    // headings, as SpeedTable reads them
    public static final int headingRight = 0;
    public static final int headingDown = 1;
    public static final int headingLeft = 2;
    public static final int headingUp = 3;

    // box 1 of the shot types is not aligned to the bottom of their base box
    public static final int firstExemptType = 20;
    public static final int lastExemptType = 38;

    private static final int ROW = 36 << 15;

    // level-0 stats of types 0 to 30: pairs of stat index and value
    private static final int[][] BASE = {
        {0, 1000, 3, 1200, 7, 30, 8, 22, 9, 4 * ROW},          // 0 castle
        {0, 120, 3, 1400, 7, 3, 8, 31, 9, 4 * ROW},            // 1 laser
        {0, 60, 7, 120, 8, 32},                                // 2 trap
        {0, 150, 3, 1500, 7, 12, 8, 23, 9, 5 * ROW},           // 3 burst gun
        {0, 150, 3, 2500, 7, 15, 8, 25, 9, 4 * ROW},           // 4 beam
        {0, 200, 3, 1000, 7, 2, 8, 21, 9, ROW},                // 5 guard with a mounted field
        {0, 80, 2, 2359},                                      // 6 sweeper
        {0, 100, 3, 8000, 7, 9999, 8, 34, 9, 6 * ROW},         // 7 strike caller
        {0, 60, 2, 786, 3, 800, 7, 8, 8, 20, 9, 12 << 15},     // 8
        {0, 50, 2, 655, 3, 2000, 7, 12, 8, 26, 9, 3 * ROW},    // 9
        {0, 90, 2, 655, 3, 2500, 7, 25, 8, 27, 9, 2 * ROW},    // 10
        {0, 140, 2, 524, 3, 900, 7, 10, 8, 20, 9, 12 << 15},   // 11
        {0, 80, 2, 786, 3, 1500, 7, 12, 8, 28, 9, 2 * ROW},    // 12
        {0, 70, 2, 655, 3, 1800, 7, 15, 8, 30, 9, 3 * ROW},    // 13
        {0, 40, 2, 1311, 3, 700, 7, 6, 8, 20, 9, 12 << 15},     // 14
        {0, 200, 2, 1048},                                      // 15 crusher
        {0, 1500, 2, 393, 3, 3000, 7, 20, 8, 29, 9, 4 * ROW},  // 16
        {0, 1800, 2, 393, 3, 2000, 7, 25, 8, 24, 9, 5 * ROW},  // 17
        {0, 2000, 2, 393, 3, 3000, 4, 2500, 5, 2000, 7, 5, 8, 37, 9, 4 * ROW,
            12, 15, 13, 30, 14, 4 * ROW, 17, 15, 18, 26, 19, 4 * ROW},  // 18
        {0, 1600, 2, 393, 3, 1200, 7, 12, 8, 30, 9, 4 * ROW},  // 19
        {2, 13107},                                            // 20 melee probe
        {},                                                    // 21 mounted field
        {2, 6554},                                             // 22
        {2, 9830},                                             // 23
        {2, 3277},                                             // 24
        {2, 13107},                                            // 25 beam up
        {2, 4915},                                             // 26
        {2, 3277},                                             // 27
        {2, 4915},                                             // 28
        {2, 13107},                                            // 29 beam down
        {2, 4915},                                             // 30
    };

    // command code 0 of each unit type: 2 melee, 3 charge before firing, 4 fire whenever reloaded
    private static final byte[] COMMANDS = {0, 0, 0, 0, 0, 4, 0, 0, 2, 0, 3, 2, 2, 0, 2, 0, 2, 0, 0, 0};

    // burst weapons: type, shots a burst, and the wait between them
    private static final int[][] BURSTS = {{3, 3, 150}, {19, 2, 300}};

    // attacker type, target type, and the percent more damage it deals
    private static final int[][] BONUSES = {{23, 9, 25}, {31, 11, 50}, {25, 13, 50}, {35, 8, 100}};

    // per enemy type from 8: the stages from which it comes one level higher
    public static int[][] stageLimits = {{3, 6, 9}, {4, 8}, {5, 10}, {5, 10}, {6}, {6}, {7}, {8}};
    // percent of health at or below which a unit shows each damage indicator
    public static int[] thresholds = {50, 25};
    // percent of health at or below which the castle shows its damaged frame
    public static int[] damagedThresholds = {75, 50};
    // damage of the sweeper's fire by its level
    public static int[] spawnValues = {30, 40, 50, 60, 80};

    /**
     * These are indexed by type, 0 to 38, and are null after release.
     */
    public static byte[][] partGroups;
    public static int[][] groupCounts;
    public static byte[][] groupFirstPart;
    public static byte[][] groupParams;
    public static int[] groupTotals;
    public static byte[] partCounts;

    public static void initTables() {
        partGroups = new byte[39][5];
        groupCounts = new int[39][3];
        groupFirstPart = new byte[39][3];
        groupParams = new byte[39][3];
        groupTotals = new int[39];
        partCounts = new byte[39];
        for (int i = 0; i < 39; i++) {
            for (int j = 0; j < 3; j++) {
                // -1 marks a group that has no parts.
                groupFirstPart[i][j] = -1;
            }
        }
        // loadScene gives the castle its weapon box in row 2 without loadSprite: one part, group 0
        partCounts[0] = 1;
        groupCounts[0][0] = 1;
        groupFirstPart[0][0] = 0;
        // The castle's group takes its shot type from stat 8, which is 22.
        groupParams[0][0] = (byte) readParam(0, 8);
        groupTotals[0] = 1;
    }

    public static void release() {
        partGroups = null;
        groupCounts = null;
        groupFirstPart = null;
        groupParams = null;
        groupTotals = null;
        partCounts = null;
    }

    // the level-0 value of a stat, 0 where the table has none
    public static int readParam(int type, int stat) {
        // BASE has rows only for types 0 to 30. Later types throw here and in levelStats.
        int[] base = BASE[type];
        // The pairs are searched in order, so the first entry for a stat wins.
        for (int i = 0; i < base.length; i += 2) {
            if (base[i] == stat) {
                return base[i + 1];
            }
        }
        return 0;
    }

    /**
     * Level 0 gives the stats themselves; a higher level gives the percent each rises by: a fifth a
     * level for health and every group's damage (but a strike's 9999, which bosses take a share
     * of), and a quarter a level for a trap's blast.
     */
    public static int[] levelStats(int type, int level) {
        int[] base = BASE[type];
        if (level == 0) {
            // The table's own row comes back here, not a copy.
            return base;
        }
        // This leaves room for every pair plus the trap's two extra pairs.
        int[] rise = new int[base.length + 4];
        int n = 0;
        for (int i = 0; i < base.length; i += 2) {
            // Health (0) and the damage stats 7, 12 and 17 rise, but 9999 stays. Level 2 gives 40
            // percent more.
            if (base[i] == 0 || base[i] >= 7 && base[i] % 5 == 2 && base[i + 1] < 9999) {
                rise[n++] = base[i];
                rise[n++] = 20 * level;
            }
        }
        // The trap also grows its width and height, stats 10 and 11.
        if (type == 2) {
            rise[n++] = 10;
            rise[n++] = 25 * level;
            rise[n++] = 11;
            rise[n++] = 25 * level;
        }
        // The result is trimmed to the pairs actually written.
        int[] result = new int[n];
        System.arraycopy(rise, 0, result, 0, n);
        return result;
    }

    /**
     * Puts a unit made by spawn at x, y (pixels) and gives it its start: heading, command codes,
     * full burst counters, its parts switched on, and its first state.
     */
    public static void place(BattleCanvas unit, int x, int y) {
        int type = unit.type;
        unit.posX = x << 15;
        unit.posY = y << 15;
        unit.health = unit.posY;
        unit.anchorPos = unit.posY;
        unit.altitude = 0;
        // Crushers cross from the right. Mode 2 and mode 4 face up, and every other unit faces
        // down, type 29 included.
        if (type == 15) {
            unit.baseHeading = headingLeft;
        } else if (type == 29) {
            unit.baseHeading = headingDown;
        } else if (unit.mode == 2 || unit.mode == 4) {
            unit.baseHeading = headingUp;
        } else {
            unit.baseHeading = headingDown;
        }
        unit.heading = unit.baseHeading;
        // Types past the end of COMMANDS (20 and up) get code 0.
        unit.commandCodes[0] = type < COMMANDS.length ? COMMANDS[type] : 0;
        unit.commandCodes[1] = (byte) (isBoss(type) ? 1 : 0);
        for (int group = 0; group < 3; group++) {
            unit.burstLeft[group] = getBurstSize(type, group);
        }
        for (int i = 0; i < 7; i++) {
            unit.active[i] = true;
        }
        // Part 1 starts off for a type whose attribute 0 is 3, which is only type 24.
        unit.active[1] = attribute(type, 0) != 3;
        unit.hasAttacked = false;
        unit.dirty = false;
        unit.phase = 0;
        unit.firstRun = isAutonomous(type);
        unit.reloadTimer = 0;
        // state 14 starts the slot's animation clock again; type 13 drops in from above
        unit.setState(14);
        unit.setState(type == 13 ? 10 : 0);
    }

    public static int getGroupCount(int type) {
        return groupTotals[type];
    }

    public static int getGroupSize(int type, int group) {
        return groupCounts[type][group];
    }

    public static int getGroupOf(int type, int weapon) {
        return partGroups[type][weapon];
    }

    // 1 for a weapon that fires in bursts
    public static int getFireMode(int type, int weapon) {
        // weapon is not read, so every weapon of a type gets the same answer.
        return burst(type) == null ? 0 : 1;
    }

    public static int getBurstSize(int type, int group) {
        int[] burst = burst(type);
        // group is not read: a burst type has the same burst size in every group, and other types
        // get 0.
        return burst == null ? 0 : burst[1];
    }

    public static int getBurstDelay(int type, int group) {
        int[] burst = burst(type);
        return burst == null ? 0 : burst[2];
    }

    private static int[] burst(int type) {
        for (int i = 0; i < BURSTS.length; i++) {
            if (BURSTS[i][0] == type) {
                return BURSTS[i];
            }
        }
        return null;
    }

    public static int getDamageBonus(int attackerType, int targetType) {
        for (int i = 0; i < BONUSES.length; i++) {
            if (BONUSES[i][0] == attackerType && BONUSES[i][1] == targetType) {
                // Only the listed direction counts. Type 31 deals 50 percent more to type 11, not
                // the other way.
                return BONUSES[i][2];
            }
        }
        return 0;
    }

    // a strike lands as hits of this type
    public static int getStrikeType() {
        return 34;
    }

    // attribute 0 is 3 for a shot that can be hit only once it has left its start
    public static int attribute(int type, int index) {
        return index == 0 && type == 24 ? 3 : 0;
    }

    // the boss slot of a stage
    public static int enemySlot(int stage) {
        // stage must be 1 or more. Java's remainder keeps the sign, so stage 0 would give 15.
        return 16 + (stage - 1) % 4;
    }

    public static boolean isBoss(int type) {
        return type >= 16 && type <= 19;
    }

    // bosses choose their own moves
    public static boolean isAutonomous(int type) {
        return isBoss(type);
    }

    // bosses keep their parts where the sprite puts them rather than centred in a cell
    public static boolean isFixedPosition(int type) {
        return isBoss(type);
    }

    public static boolean isBeam(int type) {
        return type == 25 || type == 29;
    }

    // shots that last only while their shooter fires
    public static boolean isChanneled(int type) {
        return isBeam(type) || type == 31;
    }

    // a unit that fires one of these stays in its firing state until the shot lets it go
    public static boolean isTriggerType(int type) {
        return isChanneled(type);
    }

    // weapons mounted on their unit: made with it, and never used up by a hit
    public static boolean isPersistent(int type) {
        return type == 21;
    }

    // the laser goes on through what it hits
    public static boolean ignoresHits(int type) {
        return type == 31;
    }

    public static boolean diesOnImpact(int type) {
        return type >= 32 && type <= 35;
    }

    // units whose attached shot goes when they die
    public static boolean ownsAttachment(int type) {
        return type == 5 || type == 18;
    }

    // shots and traps cannot be aimed at
    public static boolean isTargetable(int type) {
        // This excludes type 2 and every type from 20 on.
        return type < 20 && type != 2;
    }

    // the player's units that enemies step around
    public static boolean isBlocker(int type) {
        return type == 1 || type == 3 || type == 4 || type == 5 || type == 7;
    }

    // units that go once they have been in the field and left it
    public static boolean entersField(int type) {
        // This is true for type 6 and every type from 8 on, shots included.
        return type == 6 || type >= 8;
    }

    public static boolean usesLanes(int type) {
        return type == 12 || type == 14;
    }

    public static boolean turnsInFireState(int type) {
        return type == 12 || isBoss(type);
    }

    public static boolean turnsOnlyWhenIdle(int type) {
        return type >= 8 && type <= 14 && type != 12;
    }

    // nobody shoots at the castle: enemies harm it by reaching its line
    public static boolean canAttack(int attackerType, int targetType) {
        return targetType != 0;
    }

    // a shot hits what is not above it (units dropping in are out of reach)
    public static boolean canHit(BattleCanvas shot, BattleCanvas target) {
        // Equal altitude hits, so a shot at altitude 0 reaches units on the ground.
        return target.altitude <= shot.altitude;
    }

    // an area with no damage (a crushed cell) hits nothing
    public static boolean canTarget(BattleCanvas area, BattleCanvas target) {
        return area.stats[7] > 0;
    }
}
