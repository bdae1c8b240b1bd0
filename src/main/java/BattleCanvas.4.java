import javax.microedition.lcdui.Canvas;

public final class BattleCanvas extends Canvas implements Runnable {
    public static BattleCanvas[] instances;       // 150 slots, indices 0..149
    private static BattleCanvas freeHead; // head of the free list of pooled slots
    public static int[][] xOffsets;
    public static int[][] yOffsets;
    public static int[][] baseWidths;
    public static int[][] baseHeights;
    private static int[][] animTable;
    private static int[][] colTable;
    private static int[] xTable;
    private static int[] yTable;
    private static int[] spawnTable;
    public static int[] activeColumns;
    private static int[] widthTable;
    private static int[] heightTable;
    private static int[] extraTable;
    public static boolean running;
    private static int[] stepTable;
    private static int poolCount = 0;
    private static AnimSprite[] frameSpritesA;
    private static AnimSprite[] frameSpritesB;
    private static AnimSprite backSprite;
    private static AnimSprite hudSprite;
    public static AnimSprite[] sprites;         // 39 handles
    private static AnimSprite shadowSprite;
    private int animTime;
    private int activeIndex;
    private static byte[][] animIds;
    private static boolean[] flags;
    public int phase;
    private int countdown;
    private static int[] counters;
    private static int[] enemyTimes;
    public static BattleCanvas activeCanvas;
    private BattleCanvas nextFree;    // next free slot in the pool's free list
    private boolean dirty2;   // true once reset2() has run and slot is parked
    public BattleCanvas leftNeighbor;
    public BattleCanvas linkTarget;
    public BattleCanvas linkParent;
    public int cursorX;
    public int mode;
    public int type;
    public int cellHeight;
    public int posX;
    public int posY;
    public int altitude;
    private int frameIndex;
    private int animTimer;
    public int coinCount;
    public int level;
    public int baseSpeed;
    private boolean accelerating;
    public boolean isActive;
    public boolean[] active;
    private int[] attackTargets;
    private boolean collided;
    public int state;
    public BattleCanvas attached;
    public int[] stats;     // 22-element stat table
    public int[] cooldowns;
    public int level2;
    public boolean dirty;
    public int anchorPos;
    public byte[] commandCodes;
    private boolean isTurning;
    public int[] colorTable;
    private int fadeLevel;
    public int reloadTimer;
    public boolean firstRun;
    private boolean stopped;
    public int highScore;
    private int cooldown;

    public static void unloadAssets() {
        animIds = null;
        for (int i = 0; i < poolCount; i++) {
            frameSpritesA[i].release();
            frameSpritesB[i].release();
        }
        frameSpritesA = null;
        frameSpritesB = null;
        backSprite.release();
        backSprite = null;
        hudSprite.release();
        hudSprite = null;
        xTable = null;
        yTable = null;
        shadowSprite.release();
        shadowSprite = null;
        // sprites entries can be null and are skipped; the other sprites released here are assumed
        // to be loaded.
        for (int i = 0; i < 39; i++) {
            if (sprites[i] != null) {
                sprites[i].release();
            }
        }
        sprites = null;
        xOffsets = null;
        yOffsets = null;
        baseWidths = null;
        baseHeights = null;
        spawnTable = null;
        activeColumns = null;
        widthTable = null;
        heightTable = null;
        animTable = null;
        colTable = null;
        extraTable = null;
        SpawnData.release();
        flags = null;
        counters = null;
        enemyTimes = null;
    }

    public static void createPool() {
        instances = new BattleCanvas[150];
        for (int i = 0; i < 150; i++) {
            instances[i] = new BattleCanvas(i);
        }
        // For each of the 8 groups, count how many level thresholds the current stage has reached
        for (int group = 0; group < 8; group++) {
            int length = SpawnData.levelThresholds[group].length;
            int index;
            for (index = 0; index < length && SpawnData.levelThresholds[group][index] < GameMap.stage; index++) {}
            if (index < length && SpawnData.levelThresholds[group][index] == GameMap.stage) {
                counters[group] = index + 1;
            } else {
                counters[group] = index;
            }
        }
        resetPool();
    }

    public static void destroyPool() {
        instances = null;
        freeHead = null;
        resetWorld();
    }

    public static void resetPool() {
        // Chains slot i to slot i + 1, with the last slot ending the list. The first spawn then
        // takes slot 0.
        for (int i = 0; i < 150; i++) {
            if (i == 149) {
                instances[i].nextFree = null;
            } else {
                instances[i].nextFree = instances[i + 1];
            }
            instances[i].reset2();
        }
        freeHead = instances[0];
        running = false;
        resetWorld();
    }

    /**
     * Takes the head of the free list and returns null when all 150 slots are in use, so callers
     * must handle a null result. On success the unit is already added to EntityLists.
     */
    public static BattleCanvas spawn(int type, int mode, int x, int y) {
        BattleCanvas canvas = null;
        if (freeHead != null) {
            // take a slot from the free list
            canvas = freeHead;
            freeHead = canvas.nextFree;
            canvas.nextFree = null;
            canvas.dirty2 = false;
            canvas.isActive = true;
            canvas.cooldown = 750;
            // Stats are cleared only while level2 is 0. Slots 0..6 also clear their cooldowns, and
            // 10/11 start at this type's slot-1 base width and height, which getBounds later
            // compares against.
            if (canvas.level2 == 0) {
                for (int s = 0; s < 22; s++) {
                    canvas.stats[s] = 0;
                    if (s < 7) {
                        canvas.cooldowns[s] = 0;
                    } else if (s == 10) {
                        canvas.stats[s] = baseWidths[1][type];
                    } else if (s == 11) {
                        canvas.stats[s] = baseHeights[1][type];
                    }
                }
            }
            canvas.type = type;
            canvas.mode = mode;
            if (type <= 30) {
                // Mode 2 applies the level-0 table first, so the upgrade level applied next scales
                // those values by percent (see applyStats) instead of replacing them.
                if (mode == 2) {
                    canvas.applyStats(SpawnData.levelStats(type, 0));
                    canvas.level2 = Upgrades.levelOf(canvas.type);
                } else if (canvas.type >= 8 && canvas.type <= 15) {
                    canvas.level2 = counters[canvas.type - 8];
                    if (canvas.level2 > 0) {
                        canvas.applyStats(SpawnData.levelStats(type, 0));
                    }
                }
                canvas.applyStats(SpawnData.levelStats(type, canvas.level2));
            }
            if (mode == 4) {
                canvas.level2 = Upgrades.levelOf(canvas.type);
            }
            canvas.cooldowns[1] = -1;
            canvas.isTurning = false;
            canvas.coinCount = 0;
            canvas.animTimer = 0;
            canvas.frameIndex = 0;
            SpawnData.place(canvas, x, y);
            canvas.attached = null;
            // Only modes 0, 1 and 2 get parts. 32768 is 1 << 15, one unit in the same << 15
            // fixed-point scale used with Grid.rowY/columnX.
            if (canvas.mode != 0 && canvas.mode != 1 && canvas.mode != 2) {
                canvas.altitude = 32768;
            } else {
                // Parts are visited from the last to the first. Each mount part recycles any
                // attachment made earlier, so only the lowest-index mount part stays attached.
                // Per-part stats are 5 wide, starting at index 8.
                for (int part = SpawnData.partCount(canvas.type) - 1; part > -1; part--) {
                    if (SpawnData.isMountType(canvas.stats[8 + part * 5])) {
                        if (canvas.attached != null) {
                            EntityLists.remove(canvas.attached);
                            recycle(canvas.attached);
                            canvas.attached = null;
                        }
                        canvas.attached = canvas.spawnPart(SpawnData.partTypes[canvas.type][part]);
                        canvas.setState(0);
                        canvas.cooldowns[3] = 1000;
                    }
                }
            }
            canvas.collided = !SpawnData.isMountType(canvas.type);
            canvas.fadeLevel = 0;
            canvas.cursorX = -1;
            canvas.highScore = -1;
            EntityLists.add(canvas);
        }
        return canvas;
    }

    public static void recycle(BattleCanvas canvas) {
        if (canvas == null) {
            return;
        }
        // Recycling a type-6 unit also drops the static activeCanvas reference.
        if (canvas.type == 6) {
            activeCanvas = null;
        }
        // dirty2 is set by reset2, so a slot already parked is not pushed twice. Pushing it twice
        // would hand the same slot to two spawns or create a cycle in the list.
        if (!canvas.dirty2) {
            canvas.reset2();
            canvas.nextFree = freeHead;
            freeHead = canvas;
        }
    }

    // axis 0 gives {x, width}, any other axis gives {y, height}
    private static int[] getBounds(int axis, BattleCanvas canvas, int slot) {
        int[] result = new int[2];
        if (axis == 0) {
            int x = canvas.getXOffset(slot);
            int width = baseWidths[slot][canvas.type];
            if (slot == 1) {
                width = canvas.stats[10];
                // Shift binds looser than minus, so this is (base - width) >> 1, centring the
                // shrunk box. For example, base 40 and width 30 move x by 5.
                x += baseWidths[1][canvas.type] - width >> 1;
            }
            result[0] = x;
            result[1] = width;
        } else {
            int y = canvas.getCenterY(slot);
            int height = baseHeights[slot][canvas.type];
            if (slot >= 2 && slot <= 5) {
                int part = SpawnData.partIndex(canvas.type, slot - 2) * 5;
                height = canvas.stats[part + 9];
                // When stats[2] <= 0, a part box is bottom-aligned, so its lower edge stays where
                // the full-height box ended.
                if (canvas.stats[2] <= 0) {
                    y += baseHeights[slot][canvas.type] - height;
                }
            } else if (slot == 1) {
                height = canvas.stats[11];
                // Mount types keep the top edge on slot 1; other types are centred vertically.
                if (!SpawnData.isMountType(canvas.type) && canvas.stats[2] <= 0) {
                    y += baseHeights[1][canvas.type] - height >> 1;
                }
            }
            result[0] = y;
            result[1] = height;
        }
        return result;
    }

    private static boolean collidesAt(int id, BattleCanvas bc1, BattleCanvas bc2, int slot) {
        int[] first = getBounds(0, bc1, slot);
        int[] second = getBounds(0, bc2, slot);
        int x1 = first[0];
        int w1 = first[1];
        int x2 = second[0];
        int w2 = second[1];
        return x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    public static boolean overlaps2(int x1, int y1, int w1, int h1,
                                     int x2, int y2, int w2, int h2) {
        // Edges are inclusive, so boxes that only touch count as overlapping. For example, x1=0,
        // w1=10 and x2=10 collide.
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    public static boolean collidesWith(BattleCanvas a, BattleCanvas b, int slot) {
        return collidesWithAt(a, 0, b, 0);
    }

    private static boolean collidesWithAt(BattleCanvas bc1, int id, BattleCanvas bc2, int id2) {
        int[] x1 = getBounds(0, bc1, id);
        int[] y1 = getBounds(1, bc1, id);
        int[] x2 = getBounds(0, bc2, id2);
        int[] y2 = getBounds(1, bc2, id2);
        return overlaps2(x1[0], y1[0], x1[1], y1[1], x2[0], y2[0], x2[1], y2[1]);
    }

    public static void updateAll(int delta) {
        hudSprite.update(delta);
        for (int i = 0; i < poolCount; i++) {
            frameSpritesA[i].update(delta);
            frameSpritesB[i].update(delta);
        }
        shadowSprite.update(delta);
    }

    /**
     * cellHeight keeps the pool index. State 9 compares it with GameMap.cells to clear only a cell
     * this slot still owns.
     */
    private BattleCanvas(int slot) {
        cellHeight = slot;
        active = new boolean[7];
        stats = new int[22];
        cooldowns = new int[7];
        commandCodes = new byte[2];
        colorTable = new int[4];
        attackTargets = new int[4];
        reset2();
    }

    /**
     * Only parks the slot; other fields keep their old values until spawn sets them again.
     */
    private void reset2() {
        level2 = 0;
        isActive = false;
        dirty2 = true;
        stopped = false;
    }

    public final void setState(int newState) {
        // A hidden unit cannot enter state 7. This also stops the boss-death cascade from
        // re-killing units that are no longer visible.
        if (newState == 7 && !isVisible()) {
            return;
        }
        int gunCount = SpawnData.gunCount(type);
        // leave the current state
        switch (state) {
            case 3:
                if (newState != 3 && type < 20) {
                    for (int part = SpawnData.partCount(type) - 1; part > -1; part--) {
                        byte partType;
                        if ((partType = SpawnData.partTypes[type][part]) > -1 && SpawnData.partMode(type, partType) == 1) {
                            colorTable[part] = SpawnData.partColor(type, part);
                        }
                    }
                }
                break;
            case 5:
                for (int i = 0; i < gunCount; i++) {
                    active[i + 2] = true;
                }
                break;
            case 13:
                frameIndex = 0;
                animTimer = 0;
                cooldowns[2] = stats[2];
                dirty = true;
                for (int i = 0; i < 7; i++) {
                    active[i] = true;
                }
                break;
            default:
                break;
        }
        int previousState = state;
        state = newState;
        if (SpawnData.turnsInFireState(type)) {
            // After a state change, a unit that is not turning drops back to baseSpeed, and its
            // move direction (coinCount) is cleared.
            isTurning = state == 0 || state == 3;
        } else if (SpawnData.turnsOnlyWhenIdle(type)) {
            isTurning = state == 0;
        }
        if (!isTurning && level != baseSpeed) {
            level = baseSpeed;
            coinCount = 0;
        }
        // With command code 2, gun slots 2.. are active only while in state 3.
        if (commandCodes[0] == 2) {
            for (int i = 0; i < gunCount; i++) {
                active[i + 2] = state == 3;
            }
        }
        // enter the new state
        switch (state) {
            case 0:
                {
                    int animState = state;
                    // Non-boss units moving sideways (coinCount 1 or 2) reuse animation rows 1 and
                    // 2 for their direction.
                    if (!SpawnData.isBoss(type) && level != baseSpeed) {
                        if (coinCount == 1) {
                            animState = 1;
                        } else if (coinCount == 2) {
                            animState = 2;
                        }
                    }
                    activeIndex = animIds[animState][type];
                    if (flags[type]) {
                        activeIndex += level2;
                    }
                    accelerating = stats[2] != 0;
                    if (SpawnData.isBoss(type) && previousState != 0 && firstRun) {
                        reloadTimer = 4000 + Rng.nextInt(4000);
                        if (coinCount == 0) {
                            // Once the boss's lower edge reaches five rows above the bottom,
                            // firstRun ends and it stops choosing moves.
                            int bottom = Grid.rowY(GameMap.rows - 3 - 2) << 15;
                            int y;
                            if ((y = getCenterY(0)) + baseHeights[0][type] >= bottom) {
                                firstRun = false;
                                return;
                            }
                            int column;
                            boolean canMoveLeft = (column = EntityLists.columnOf(getXOffset(0) + (baseWidths[0][type] >> 1))) > GameMap.minColumn;
                            boolean canMoveRight = column < GameMap.maxColumn;
                            int rangeTop = Grid.rowY(6) << 15;
                            int[] bandLimits = new int[2];
                            int[] hpThresholds = new int[2];
                            for (int band = 0; band < 2; band++) {
                                bandLimits[band] = Grid.rowY(6 + (band << 1)) << 15;
                                // Band 0 allows moves while cooldowns[0] is at least 60% of
                                // stats[0], and band 1 while it is at least 20%. For example,
                                // stats[0] = 500 gives 300 and 100.
                                hpThresholds[band] = stats[0] * (100 - (band + 1) * 40) / 100;
                            }
                            int bottomY;
                            if ((bottomY = y + baseHeights[0][type]) >= rangeTop) {
                                int band;
                                // band is 0 or 1; it becomes 1 once the lower edge passes the
                                // row-8 limit.
                                for (band = 0; band < 1 && bottomY > bandLimits[band + 1]; band++) {}
                                // phase only grows. Entering a deeper band grants 1..3 further
                                // moves, and each later pass spends one until countdown goes
                                // negative.
                                if (band > phase) {
                                    phase = band;
                                    countdown = 1 + Rng.nextInt(3);
                                } else {
                                    countdown--;
                                }
                                if (band != 2 && cooldowns[0] >= hpThresholds[band] && countdown >= 0) {
                                    int roll = Rng.nextInt(100);
                                    int direction;
                                    // A 50/50 pick of left or right, flipped to the other side
                                    // when the picked side is at the column limit.
                                    if ((direction = roll < 50 ? 1 : 2) == 1 && !canMoveLeft) {
                                        direction = 2;
                                    } else if (direction == 2 && !canMoveRight) {
                                        direction = 1;
                                    }
                                    boolean belowTop = y > rangeTop;
                                    int stepCount = type == 18 ? 2 : 1;
                                    if (direction == 3 && belowTop) {
                                        coinCount = 3;
                                        anchorPos = posY - 1179648;
                                        level = SpawnData.headingUp;
                                    } else if (direction == 1 && canMoveLeft) {
                                        // 1572864 is 48 << 15, one step in the fixed-point scale;
                                        // type 18 moves two steps.
                                        anchorPos = posX - stepCount * 1572864;
                                        level = SpawnData.headingLeft;
                                        coinCount = 1;
                                    } else if (direction == 2 && canMoveRight) {
                                        anchorPos = posX + stepCount * 1572864;
                                        int limit = Grid.columnX(GameMap.maxColumn + 1) << 15;
                                        // Clamps the target so the boss does not pass the right
                                        // edge of the last allowed column.
                                        if (anchorPos >= limit) {
                                            anchorPos = limit - baseWidths[0][type];
                                        }
                                        level = SpawnData.headingRight;
                                        coinCount = 2;
                                    }
                                    if (type == 18) {
                                        int moveAnim = -1;
                                        if (coinCount == 1) {
                                            moveAnim = 1;
                                        } else if (coinCount == 2) {
                                            moveAnim = 2;
                                        }
                                        // While a type-18 boss is moving, firstRun is false; state
                                        // 4 then snaps posX to anchorPos and restores firstRun.
                                        if (moveAnim != -1) {
                                            activeIndex = animIds[moveAnim][type];
                                            animTime = 0;
                                            accelerating = false;
                                            firstRun = false;
                                            isTurning = false;
                                            return;
                                        }
                                        accelerating = true;
                                        firstRun = true;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            case 3:
                {
                    if (previousState != state) {
                        animTime = 0;
                    }
                    int animState = state;
                    if (animIds[animState][type] != -1) {
                        activeIndex = animIds[animState][type];
                    }
                    if (SpawnData.isBoss(type)) {
                        accelerating = false;
                        return;
                    }
                    break;
                }
            case 4:
                animTime = 0;
                activeIndex = animIds[state][type];
                if (SpawnData.isBoss(type)) {
                    accelerating = false;
                    if (type == 18 && !firstRun) {
                        firstRun = true;
                        posX = anchorPos;
                        return;
                    }
                }
                break;
            case 5:
                accelerating = false;
                activeIndex = animIds[state][type];
                for (int i = 0; i < gunCount; i++) {
                    active[i + 2] = false;
                }
                animTime = 0;
                return;
            case 6:
                if (animIds[state][type] > -1) {
                    accelerating = false;
                    activeIndex = animIds[state][type];
                    animTime = 0;
                    return;
                }
                break;
            case 7:
            case 8:
                if (type != 35) {
                    activeIndex = animIds[state][type];
                }
                accelerating = false;
                for (int i = 0; i < 7; i++) {
                    active[i] = false;
                }
                animTime = 0;
                if (type == 2) {
                    // Type 2 shows the animation indexed by its level when dying.
                    activeIndex = level2;
                } else if (type != 7 && SpawnData.ownsAttachment(type) && attached != null) {
                    EntityLists.remove(attached);
                    recycle(attached);
                }
                fadeLevel = 0;
                if (mode == 0 || mode == 1) {
                    Grid.notifyEntity(1, this);
                }
                if (SpawnData.isBoss(type)) {
                    // a dying boss takes the other live units down with it
                    for (int lane = 0; lane < EntityLists.laneCount; lane++) {
                        BattleCanvas next;
                        // next is read before setState because dying units may remove attachments
                        // from these lists.
                        for (BattleCanvas other = EntityLists.lists[0][lane]; other != null; other = next) {
                            next = other.leftNeighbor;
                            if (other.isVisible()) {
                                other.setState(7);
                            }
                        }
                    }
                    BattleCanvas next;
                    // In list 1, only non-boss units are killed by a boss death.
                    for (BattleCanvas other = EntityLists.lists[1][0]; other != null; other = next) {
                        next = other.leftNeighbor;
                        if (other.isVisible() && !SpawnData.isBoss(other.type)) {
                            other.setState(7);
                        }
                    }
                }
                break;
            case 9:
                {
                    animTime = 0;
                    activeIndex = animIds[state][type];
                    if (mode == 0 || mode == 1) {
                        Grid.notifyEntity(2, this);
                        Feedback.trigger(0);
                    }
                    if (mode != 3 && mode != 4) {
                        // In mode 2, a unit other than type 6 frees its map cell and returns to
                        // the pool. Bosses in modes 0/1 and type 6 in mode 2 stay in the lists;
                        // every other unit is removed.
                        if (mode == 2) {
                            if (type != 6) {
                                int cell = Grid.cellAt(posX, posY);
                                if (GameMap.cells[cell] == cellHeight) {
                                    GameMap.setCell(-1, cell);
                                }
                                EntityLists.remove(this);
                                recycle(this);
                                return;
                            }
                            break;
                        }
                        if (!SpawnData.isBoss(type)) {
                            EntityLists.remove(this);
                            recycle(this);
                            return;
                        }
                        break;
                    }
                    EntityLists.remove(this);
                    recycle(this);
                    return;
                }
            case 10:
                animTime = 0;
                activeIndex = animIds[state][type];
                cooldowns[2] = 0;
                // height / 36 * 1179648 rounds the height down to a multiple of 36, in << 15 fixed
                // point (1179648 = 36 << 15).
                altitude = Viewport.height / 36 * 1179648;
                frameIndex = -4718592;
                animTimer = -9437184;
                accelerating = true;
                for (int i = 0; i < 7; i++) {
                    active[i] = false;
                }
                break;
            case 11:
                activeIndex = animIds[state][type];
                animTime = 0;
                animTimer = 0;
                return;
            case 12:
                activeIndex = animIds[state][type];
                animTime = 0;
                frameIndex = -235929;
                animTimer = 0;
                break;
            case 13:
                activeIndex = animIds[state][type];
                animTime = 0;
                return;
            case 14:
                accelerating = false;
                animTime = 0;
                activeIndex = animIds[4][type];
                return;
            case 15:
                if (SpawnData.isBoss(type)) {
                    level = SpawnData.headingUp;
                    activeIndex = animIds[0][type];
                    commandCodes[0] = 0;
                    accelerating = true;
                    stats[7] = 0;
                    // Shifting left by 3 multiplies both values by 8. For example, 4 becomes 32.
                    cooldowns[2] <<= 3;
                    stats[2] <<= 3;
                    isTurning = false;
                    return;
                }
                break;
            case 16:
                accelerating = false;
                animTime = 0;
                activeIndex = animIds[4][type];
                return;
            case 17:
                activeIndex = animIds[state][type];
                animTime = 0;
                return;
            default:
                break;
        }
    }

    public final boolean isShielded() {
        return active[0];
    }

    // memory holds (stat index, value) pairs; with a level set, existing stats grow by value percent
    private void applyStats(int[] memory) {
        int len = memory.length;
        for (int i = 0; i < len; i += 2) {
            int idx = memory[i];
            if (stats[idx] != 0 && level2 != 0) {
                stats[idx] = stats[idx] + stats[idx] * memory[i + 1] / 100;
            } else {
                stats[idx] = memory[i + 1];
            }
            if (idx < 7) {
                cooldowns[idx] = stats[idx];
            }
        }
    }
}
