import javax.microedition.lcdui.Canvas;

/**
 * One unit on the battle grid. Positions are fixed point with 15 fraction bits, so 1 << 15 is one
 * whole unit. The static tables are indexed [box][type]: box 0 is used for movement collision, and
 * boxes 1 and 2 are used for targeting and attacks.
 */
public final class BattleCanvas extends Canvas implements Runnable {
    public static int[][] xOffsets;
    public static int[][] yOffsets;
    public static int[][] baseWidths;
    public static int[][] baseHeights;
    private static int[][] auxOffsets;
    private static int[][] auxSizes;
    private static int[] typeValues;
    public static int[] typeFlags;
    private static int[] typeCosts;
    private static int[] extraY;
    public static boolean enabled;
    private static int[] typeLimits;
    private static Sprite[] effectSprites;
    private static Sprite[] iconSprites;
    private static Sprite cursorSprite;
    private static Sprite markerSprite;
    public static Sprite[] sprites;
    private int animFrame;
    private int animTime;
    private int activeIndex;
    private static byte[][] animIds;
    private static int[] enemyTimes;
    private static int currentRateIndex;
    private static int activeBonus;
    public BattleCanvas leftNeighbor;
    public BattleCanvas linkTarget;
    public BattleCanvas linkParent;
    public int cursorX;
    public int mode;
    public int type;
    public int posX;
    public int posY;
    public int health;
    public int altitude;
    private int frameIndex;
    private int animTimer;
    public int coinCount;
    public int level;
    public int baseSpeed;
    private boolean accelerating;
    public boolean hasAttacked;
    public boolean isActive;
    public boolean[] active;
    private boolean collided;
    public int state;
    public BattleCanvas attached;
    public int[] stats;
    public int[] cooldowns;
    public boolean dirty;
    private boolean facingLeft;
    public int anchorPos;
    public byte[] commandCodes;
    private boolean isTurning;
    private int fadeLevel;
    public int reloadTimer;
    public boolean firstRun;
    public int highScore;
    private int cooldown;

    public final void update(int delta, int startColumn) {
        if (cooldown > 0) {
            cooldown -= delta;
        }

        if (isVisible() && highScore >= 0) {
            highScore -= delta;
        }

        int endColumn = startColumn;

        if (fadeLevel > 0) {
            fadeLevel -= delta;
        }

        if (Level.isAutonomous(type) && firstRun) {
            reloadTimer -= delta;
            if (state == 4 && reloadTimer <= 0) {
                setState(0);
            }
        }

        // Type 37 depends on attached being non-null. It is removed as soon as the unit it is
        // attached to stops being visible.
        if (type == 37 && !attached.isVisible()) {
            Grid.remove(this);
            recycle(this);
        }

        // Mode 1 ignores startColumn and scans every grid column.
        if (mode == 1) {
            startColumn = 0;
            endColumn = Grid.columns - 1;
        }

        // Weapon cooldowns
        if (active[2]) {
            // Weapon cooldowns occupy cooldowns[3] upward, one slot per weapon. Slot 3 is also the
            // channel counter incremented below.
            for (int weapon = Level.weaponCount(type) - 1; weapon > -1; weapon--) {
                int slot = weapon + 3;
                if (cooldowns[slot] > 0) {
                    cooldowns[slot] -= delta;

                    if (cooldowns[slot] <= 0) {
                        if (commandCodes[0] == 4) {
                            if (isSpecialType())
                                spawnPair();
                            else
                                launchAttack(Level.weaponAttacks[type][weapon]);
                        }

                        // Trigger types enable active[1] whenever any weapon cooldown expires,
                        // whether or not an attack was launched.
                        if (Level.isTriggerType(type)) {
                            active[1] = true;
                        }
                    }
                }
            }
        }

        // Resets to the global frame step each update. It is rescaled below only while
        // accelerating in states 0 to 2.
        animFrame = Sprite.frameStep;

        boolean ticking = isVisible();
        if (ticking) {
            ticking = cooldowns[1] >= 0;
            // A channeled unit with cooldowns[1] already negative keeps ticking unless its
            // attached unit is in state 3 and the animation is still running.
            if (Level.isChanneled(type) && !ticking) {
                ticking = attached.state != 3 || sprites[type].duration() <= animTime;
            }
        }

        if (ticking) {
            cooldowns[1] -= delta;

            if (Level.isChanneled(type)) {
                boolean finished = true;
                if (sprites[type].duration() > animTime) {
                    cooldowns[3]++;
                    // Completion is checked only when the counter exactly equals stats[3].
                    // Otherwise the channel ends once the animation has run its full duration.
                    if (cooldowns[3] == stats[3]) {
                        finished = cooldowns[1] <= 0;
                    }
                }

                if (finished) {
                    setState(7);

                    if (attached.isVisible()) {
                        if (Level.isAutonomous(attached.type) && firstRun) {
                            attached.setState(4);
                        } else {
                            attached.setState(0);
                        }
                    }
                }
            }
        }

        // Animation
        if ((activeIndex > -1 && type != 0) || (type == 0 && (state == 7 || state == 8))) {
            animTime += delta;

            if (type == 0x12 && state == 0 && coinCount != 0) {
                // The animation is selected, read at the current time to capture the rate index,
                // and then selected again with the last flag true. currentRateIndex is static and
                // is shared by every instance.
                sprites[type].select(activeIndex, -1, false);
                sprites[type].setTime(animTime);
                currentRateIndex = sprites[type].rateIndex();
                sprites[type].select(activeIndex, -1, true);
            } else {
                sprites[type].select(activeIndex, -1, false);
                sprites[type].advance(animFrame);

                if (Level.isAutonomous(type)) {
                    sprites[type].setMirrored(state == 15 || coinCount == 3);
                }
            }
            sprites[type].setTime(animTime);
        }

        if (isActive) {
            // dirty is cleared at the end of every update for command 3, so it must be set again
            // between updates to hold state 4.
            if (state == 4 && commandCodes[0] == 3 && !dirty) {
                setState(0);
            }

            // States 11 and 13 with a finished animation leave through the else branch: 13 returns
            // to 0, and 11 moves on to 12.
            if (!((state == 11 || state == 13) && sprites[type].duration() <= animTime)) {
                if (state != 7 && state != 8 && state != 17) {
                    if (state == 3 && sprites[type].duration() <= animTime && type != 4
                            && type != 16) {
                        if (type == 0x12) {
                            setState(4);
                            // attached is recycled and set to null here, so later uses of attached
                            // in this state must not assume it is set.
                            if (attached != null) {
                                Grid.remove(attached);
                                recycle(attached);
                                attached = null;
                            }
                        } else if (!Level.isTriggerType(stats[8])) {
                            setState(commandCodes[0] == 3 || (Level.isAutonomous(type) && firstRun) ? 4
                                    : 0);
                        }
                    } else if (state == 6 && cooldowns[1] <= 0) {
                        if (activeIndex == -1 || sprites[type].duration() <= animTime) {
                            setState(0);
                        }
                    } else if (state == 5) {
                        if (activeIndex == -1 || sprites[type].duration() <= animTime)
                            launchAttack(0);
                    } else if (Level.isAutonomous(type) && state == 0) {
                        int lastAnimId;
                        if (type == 0x12 && ((lastAnimId = sprites[type].currentFrame()) == animIds[1][type]
                                || lastAnimId == animIds[2][type])) {
                            if (lastAnimId == animIds[1][type]) {
                                // The unit steps toward anchorPos by enemyTimes[currentRateIndex]
                                // and is clamped so it never overshoots.
                                this.posX -= enemyTimes[currentRateIndex];

                                if (this.posX < anchorPos) {
                                    this.posX = anchorPos;
                                }
                            } else {
                                this.posX += enemyTimes[currentRateIndex];

                                if (this.posX > anchorPos) {
                                    this.posX = anchorPos;
                                }
                            }
                        }

                        if ((firstRun && reloadTimer <= 0 && coinCount == 0)
                                || (type == 0x12 && sprites[type].duration() < animTime
                                        && (coinCount == 1 || coinCount == 2))) {
                            setState(4);
                            // Each reload wait is 2000 plus a random offset from AnimPlayer.
                            reloadTimer = 2000 + AnimPlayer.nextInt(2000);
                        }
                    }
                } else if (activeIndex == -1 || sprites[type].duration() <= animTime) {
                    if (Level.isAutonomous(type) && animIds[17][type] > -1) {
                        if (state != 17) {
                            setState(17);
                        } else if (animTime >= (sprites[type].duration() << 2)) {
                            setState(9);
                        }
                    } else {
                        setState(9);
                    }
                }
            } else {
                if (state == 13) {
                    setState(0);
                } else {
                    setState(12);
                }
            }

            // Move
            boolean skipCombat = false;
            facingLeft = false;

            if (isVisible() || accelerating) {
                // The previous position is kept so collisions can undo the X and Y steps
                // separately.
                int old_posY = this.posY;
                int old_posX = this.posX;

                if (accelerating) {
                    int dt = delta;
                    BattleCanvas u = this;
                    int temp_baseAcceleratedSpeed = cooldowns[2];

                    if (u.stats[2] > 0 && u.state >= 0 && u.state <= 2) {
                        u.animFrame = AnimPlayer.scaleStep(temp_baseAcceleratedSpeed, u.stats[2],
                                Sprite.frameStep);
                    }

                    // Autonomous units changing lane horizontally (coinCount 1 or 2) move at
                    // double speed.
                    if (Level.isAutonomous(u.type) && (u.coinCount == 1 || u.coinCount == 2)) {
                        temp_baseAcceleratedSpeed <<= 1;
                    }

                    // The quotient by 1000 is taken before multiplying by dt, so any remainder is
                    // dropped before scaling by time.
                    u.posX += temp_baseAcceleratedSpeed * SpeedTable.cos(u.level) / 1000 * dt;

                    // Type 6 keeps its Y, and health keeps its previous value, while activeBonus
                    // is above -1.
                    if (u.type != 6 || activeBonus <= -1) {
                        // health holds posY from before this update's vertical step.
                        u.health = u.posY;
                        u.posY += temp_baseAcceleratedSpeed * SpeedTable.sin(u.level) / 1000 * dt;
                    }

                    if (u.frameIndex != 0 || u.animTimer != 0) {
                        // Integer math drops small values: a frameIndex below 20 adds nothing, and
                        // a frameIndex of 40 adds 2.
                        u.animTimer += ((u.frameIndex * 50) / 1000);
                        int alt_add = ((u.animTimer * 50) / 1000);
                        u.altitude += alt_add;

                        // 36 << 15 = 1179648, the height of one row in fixed point. In state 10
                        // the altitude is raised to it and the unit moves to state 11.
                        int max_altitude = (1 << 15) * 36;
                        if (u.state == 10 && u.altitude < max_altitude) {
                            u.setState(11);
                            u.altitude = max_altitude;
                        } else if (u.altitude < 0) {
                            u.altitude = 0;

                            if (u.state == 12) {
                                u.setState(13);
                            }
                        }
                    }
                }

                // Collisions
                if (!isVisible() && state != 15) {
                    skipCombat = true;
                } else {
                    if (!active[1] && Level.attribute(type, 0) == 3) {
                        // Once the vertical distance from anchorPos exceeds the box-1 height,
                        // active[1] turns on. It is never turned back off here.
                        active[1] = (Math.abs(anchorPos - this.posY) > baseHeights[1][type]);
                    }

                    if (active[0]) {
                        switch (mode) {
                        case 0:
                        case 1: {
                            int colliderMinY = getCenterY(0) + baseHeights[0][type];
                            BattleCanvas target = null;

                            for (int i = startColumn; i <= endColumn; i++) {
                                // Scanning of a column stops at the first entry whose top,
                                // getCenterY(0), lies below this unit's bottom edge.
                                for (BattleCanvas target_item = Grid.byTop[2][i]; target_item != null
                                        && colliderMinY >= target_item.getCenterY(0); target_item = target_item.linkTarget) {
                                    if (target_item.active[0] && intersects(this, 0, target_item, 0)) {
                                        if (target == null)
                                            target = target_item;

                                        if (target_item.isSpecialType()) {
                                            target_item.spawnPair();
                                        } else if (type != 15 && !Level.isAutonomous(type)) {
                                            // In mode 1, first try undoing only the horizontal
                                            // step. If that alone clears the overlap, no vertical
                                            // push is needed and this target no longer counts as
                                            // the melee target.
                                            if (mode == 1) {
                                                int targetX_saved = this.posX;
                                                if (touches(0, this, target_item, 0)) {
                                                    this.posX = old_posX;
                                                }
                                                if (!intersects(this, 0, target_item, 0)) {
                                                    if (target == target_item)
                                                        target = null;
                                                    continue;
                                                }
                                                this.posX = targetX_saved;
                                            }

                                            // Places this unit's bottom edge against the other
                                            // unit's top edge. colliderMinY is then recomputed so
                                            // later overlap tests in the scan use the moved
                                            // position.
                                            this.posY = target_item.posY
                                                    + yOffsets[0][target_item.type]
                                                    - baseHeights[0][type]
                                                    - yOffsets[0][type];

                                            colliderMinY = getCenterY(0) + baseHeights[0][type];
                                        } else {
                                            // The struck unit must be visible with a negative
                                            // cooldown. It goes to state 7, and a type 34, mode 5
                                            // unit of 48 × 36 units is spawned at its cell.
                                            if (target_item.isVisible() && target_item.cooldown < 0) {
                                                target_item.setState(7);

                                                // 1572864 is 48 << 15 and 1179648 is 36 << 15, so
                                                // these turn fixed-point positions into column and
                                                // row indices. For example, posX = 100 << 15 gives
                                                // column 2.
                                                int xInd = target_item.posX / 1572864;
                                                int yInd = target_item.posY / 1179648;
                                                BattleCanvas target_grid;
                                                (target_grid = obtain(34, 5, Bounds.columnX(xInd),
                                                        Bounds.rowY(yInd) + 18)).stats[10] = (1 << 15) * 48;
                                                target_grid.stats[11] = (1 << 15) * 36;
                                                target_grid.stats[7] = 0;
                                            }

                                            if (type == 15) {
                                                this.posX = old_posX;
                                                setState(4);
                                            }
                                        }
                                    }
                                }
                            }

                            // Melee attack state switching
                            if (commandCodes[0] == 2) {
                                if (target == null && state == 3) {
                                    setState(0);
                                } else if (state == 0 && target != null) {
                                    setState(3);

                                    if (Level.usesLanes(type) && coinCount == 0) {
                                        // anchorPos takes the target column's x in fixed point.
                                        // coinCount 1 means moving left to it and 2 means moving
                                        // right; 3 and 4 are the vertical counterparts used in the
                                        // turning code.
                                        anchorPos = Bounds.columnX(target.posX / 1572864) << 15;

                                        if (this.posX > anchorPos) {
                                            level = Level.headingLeft;
                                            coinCount = 1;
                                        } else {
                                            level = Level.headingRight;
                                            coinCount = 2;
                                        }
                                    }
                                } else if (state == 3 && target != null && !target.isVisible()) {
                                    if (type == 16 && !firstRun) {
                                        setState(0);
                                    } else {
                                        setState(4);
                                    }
                                } else if (type == 12 && (state == 4 || state == 3) && target != null) {
                                    int leftIndex = (this.posX + baseWidths[0][type]) / 1572864;
                                    if (state == 3) {
                                        if (isTurning) {
                                            int realXPos;

                                            // 32768 is one unit. Within that distance of the
                                            // column, the unit snaps to anchorPos and stops
                                            // turning.
                                            if (Math.abs((realXPos = Bounds.columnX(leftIndex) << 15)
                                                    - this.posX) < 32768) {
                                                level = baseSpeed;
                                                isTurning = false;
                                                coinCount = 0;
                                                this.posX = anchorPos;
                                            } else {
                                                assignLane(realXPos < this.posX, realXPos > this.posX,
                                                        null, null, realXPos, realXPos);
                                                isTurning = true;
                                            }
                                        }
                                    } else {
                                        assignLane(leftIndex > Camera.firstColumn,
                                                leftIndex < Camera.lastColumn, null, null,
                                                Bounds.columnX(leftIndex - 1) << 15,
                                                Bounds.columnX(leftIndex + 1) << 15);
                                        setState(3);
                                        isTurning = true;
                                    }
                                }
                            }

                            BattleCanvas nextPtr;
                            for (BattleCanvas entity = this.linkTarget; entity != null; entity = nextPtr) {
                                nextPtr = entity.linkTarget;

                                if (entity.active[0] && intersects(this, 0, entity, 0)) {
                                    if (type == 15) {
                                        this.posX = old_posX;
                                    } else if (entity.type == 15) {
                                        // Checks the overlap at the old Y. If the boxes were apart
                                        // before, the vertical step caused the overlap, so it is
                                        // undone and the unit waits in state 4.
                                        if (!overlaps(getXOffset(0), old_posY + yOffsets[0][type],
                                                baseWidths[0][type], baseHeights[0][type],
                                                entity.getXOffset(0), entity.getCenterY(0),
                                                baseWidths[0][entity.type],
                                                baseHeights[0][entity.type])) {
                                            this.posY = old_posY;
                                            setState(4);
                                        }
                                    } else {
                                        if (touches(0, this, entity, 0)) {
                                            this.posX = old_posX;
                                        }

                                        if (intersects(this, 0, entity, 0)) {
                                            this.posY = entity.posY + yOffsets[0][entity.type]
                                                    - baseHeights[0][type] - yOffsets[0][type];
                                        }

                                        // A blocked unit that made no vertical progress waits in
                                        // state 4.
                                        if (state != 4 && state != 3 && this.posY == old_posY) {
                                            setState(4);
                                        }
                                    }
                                }
                            }

                            if (mode == 0) {
                                for (BattleCanvas entity = Grid.byTop[1][0]; entity != null; entity = entity.linkTarget) {
                                    if (entity.active[0] && intersects(this, 0, entity, 0)) {
                                        this.posY = old_posY;
                                    }
                                }
                            } else {
                                for (int i = startColumn; i <= endColumn; i++) {
                                    for (BattleCanvas entity = Grid.byTop[0][i]; entity != null; entity = entity.linkTarget) {
                                        if (entity.active[0] && intersects(this, 0, entity, 0)) {
                                            if (type == 15) {
                                                if (!overlaps(old_posX + xOffsets[0][type],
                                                        getCenterY(0), baseWidths[0][type],
                                                        baseHeights[0][type], entity.getXOffset(0),
                                                        entity.getCenterY(0),
                                                        baseWidths[0][entity.type],
                                                        baseHeights[0][entity.type])) {
                                                    this.posX = old_posX;
                                                    setState(4);
                                                }
                                            } else {
                                                int oPX = this.posX;

                                                if (touches(0, this, entity, 0)) {
                                                    this.posX = old_posX;
                                                }

                                                if (intersects(this, 0, entity, 0)) {
                                                    this.posX = oPX;

                                                    this.posY = entity.posY + yOffsets[0][entity.type]
                                                            - baseHeights[0][type]
                                                            - yOffsets[0][type];

                                                    if (Level.usesLanes(type) && coinCount == 0
                                                            && this.posY > Bounds.frontY) {
                                                        int axialX;
                                                        assignLane((axialX = this.posX / 1572864) > Camera.firstColumn,
                                                                axialX < Camera.lastColumn, null, null,
                                                                Bounds.columnX(axialX - 1) << 15,
                                                                Bounds.columnX(axialX + 1) << 15);

                                                        isTurning = true;
                                                    }
                                                }

                                                boolean state_check = false;

                                                if (state != 4) {
                                                    if (this.posY == old_posY && this.posX == old_posX) {
                                                        state_check = true;
                                                    }

                                                    if (state_check && type == 12) {
                                                        state_check = state != 3;
                                                    }
                                                }

                                                if (state_check) {
                                                    setState(4);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // For non-autonomous units, no vertical progress in state 0 means
                            // waiting (state 4). Resuming movement while in state 4 sets
                            // facingLeft and returns the unit to state 0.
                            if (!Level.isAutonomous(type)) {
                                if (this.posY == old_posY) {
                                    if (state == 0) {
                                        setState(4);
                                    }
                                } else if (state == 4) {
                                    facingLeft = true;
                                    setState(0);
                                }
                            }

                            break;
                        }

                        default:
                            break;
                        }
                    }

                    // Field bounds checks
                    int newPos = this.posY;
                    boolean condition = true;

                    // extraY is indexed by type - 8, so any unit taking this branch in mode 0 or 1
                    // must have type 8 or above. The mode test runs first, which stops other modes
                    // from indexing extraY.
                    if ((mode == 0 || mode == 1)
                            && newPos + (extraY[type - 8] << 15) >= Bounds.limitY) {
                        Bounds.trigger(0, this);
                        Effects.play(1);
                        skipCombat = false;
                        condition = false;
                    }

                    if (condition) {
                        if (Bounds.isInside(newPos, baseHeights[0][type])) {
                            if (!hasAttacked && Level.entersField(type)) {
                                hasAttacked = true;
                            }

                            if (type == 15) {
                                int leftX = getXOffset(0) + baseWidths[0][type];

                                if (leftX <= Bounds.columnX(Camera.firstColumn)) {
                                    Bounds.trigger(1, this);
                                    Bounds.trigger(2, this);

                                    Grid.remove(this);
                                    recycle(this);
                                }
                            } else if (mode == 0 || mode == 1) {
                                int bottomY = getCenterY(0) + baseHeights[0][type];
                                int marginY = Bounds.frontY - (Bounds.marginRows << 15);

                                // Trigger 5 fires while the bottom edge is within one row (36
                                // units) below marginY. Type 13 never fires it.
                                if (type != 13 && bottomY <= marginY + 1179648 && bottomY >= marginY) {
                                    Bounds.trigger(5, this);
                                }

                                if (bottomY >= Bounds.exitY) {
                                    Bounds.trigger(3, this);
                                }
                            }
                        } else if (hasAttacked) {
                            // A unit that has entered the field and is now outside it is removed,
                            // unless it is in mode 0 or 1. Autonomous units in state 15 are still
                            // removed when the position is not safe.
                            skipCombat = true;
                            if (mode == 0 || mode == 1) {
                                if (Level.isAutonomous(type) && state == 15) {
                                    int topY = getCenterY(0) + baseHeights[0][type];

                                    if (!Bounds.isSafe(topY)) {
                                        Bounds.trigger(4, this);
                                    } else {
                                        skipCombat = false;
                                    }
                                } else {
                                    skipCombat = false;
                                }
                            }

                            if (skipCombat) {
                                Grid.remove(this);
                                recycle(this);
                            }
                        }
                    }
                }
            }

            if (commandCodes[0] == 3 && isVisible()) {
                int targetY = getCenterY(2) + stats[9];
                boolean condition = false;
                // condition stops both loops at the first on-screen unit in range. If none is
                // found, command 3 returns the unit to state 0.
                for (int index = startColumn; !condition && index <= endColumn; index++) {
                    for (BattleCanvas item = Grid.byTop[2][index]; item != null && !condition
                            && targetY >= item.getCenterY(1); item = item.linkTarget) {
                        if (item.isOnScreen() && intersects(this, 2, item, 1)) {
                            condition = true;
                        }
                    }
                }

                if (!condition) {
                    setState(0);
                }
            }

            // Weapon / collision combat evaluation
            if (!skipCombat) {
                int targetY = getCenterY(1);

                switch (mode) {
                case 0:
                case 1:
                    if (isOnScreen()) {
                        for (int index = startColumn; index <= endColumn; index++) {
                            for (BattleCanvas target = Grid.byBottom[2][index]; target != null
                                    && target.getCenterY(2) + baseHeights[2][target.type] >= targetY; target = target.leftNeighbor) {
                                scanAndAttack(target);
                            }
                        }
                    }
                    break;

                case 2:
                    if (isOnScreen()) {
                        for (BattleCanvas target = Grid.byBottom[0][startColumn]; target != null; target = target.leftNeighbor) {
                            scanAndAttack(target);
                        }
                        for (BattleCanvas target = Grid.byBottom[1][0]; target != null; target = target.leftNeighbor) {
                            scanAndAttack(target);
                        }
                    }
                    break;

                case 3: {
                    // Tag-based area attacks
                    boolean valid_earth = refreshEngaged();

                    if (active[1]) {
                        int targetMaxY = targetY + stats[11];
                        BattleCanvas target = Grid.byTop[2][startColumn];
                        BattleCanvas targetOld;

                        // The next link is read before tryEngage runs on the current target.
                        // Scanning ends at the first false result, or once a target's top lies
                        // past targetMaxY.
                        for (boolean target_result = true; target_result && target != null
                                && targetMaxY >= target.getCenterY(1); target_result = tryEngage(valid_earth, target), target = targetOld) {
                            targetOld = target.linkTarget;
                        }
                    }
                    break;
                }

                case 4: {
                    boolean valid_earth = refreshEngaged();

                    if (active[1]) {
                        boolean target_result = true;
                        BattleCanvas target = Grid.byBottom[0][startColumn];
                        BattleCanvas targetOld;

                        for (; target_result && target != null; target_result = tryEngage(valid_earth, target), target = targetOld) {
                            targetOld = target.leftNeighbor;
                        }

                        // target_result carries over from the ground list, so the boss list is
                        // skipped entirely when the ground scan stopped early.
                        BattleCanvas bossTarget = Grid.byBottom[1][0];
                        BattleCanvas bossOld;

                        for (; target_result && bossTarget != null; target_result = tryEngage(valid_earth, bossTarget), bossTarget = bossOld) {
                            bossOld = bossTarget.leftNeighbor;
                        }
                    }
                    break;
                }

                case 5: {
                    // Collision with ground units or boss entity
                    boolean keepGoing = true;

                    if (isVisible()) {
                        boolean isHit = false;

                        for (int i = 0; i < Grid.columns; i++) {
                            BattleCanvas targetOld;
                            for (BattleCanvas target = Grid.byTop[0][i]; keepGoing && target != null; target = targetOld) {
                                targetOld = target.linkTarget;

                                if (target.isVisible() && Level.canTarget(this, target)
                                        && intersects(this, 1, target, 0)) {
                                    target.applyDamage(this);

                                    // Damage is applied both ways. keepGoing is shared by every
                                    // column and by the boss list, so the first hit where
                                    // applyDamage on this returns true ends all further scanning.
                                    keepGoing = !applyDamage(target);
                                    isHit = true;
                                }
                            }
                        }

                        BattleCanvas targetOld;
                        for (BattleCanvas target = Grid.byTop[1][0]; keepGoing && target != null; target = targetOld) {
                            targetOld = target.linkTarget;

                            if (target.isVisible() && intersects(this, 1, target, 1)) {
                                target.applyDamage(this);
                                keepGoing = !applyDamage(target);
                                isHit = true;
                            }
                        }

                        if (type == 35) {
                            if (isHit) {
                                // Type 35 uses frame 0 on a hit, otherwise 1 plus a roll of six.
                                activeIndex = 0;
                            } else {
                                activeIndex = 1;
                                activeIndex += Dice.roll(6);
                            }
                        }

                        if (Level.diesOnImpact(type)) {
                            setState(7);
                        }
                    }
                    break;
                }

                case 6: {
                    // Tag-based area attack over all columns
                    boolean condition = true;

                    if (isVisible()) {
                        boolean valid_earth = refreshEngaged();

                        for (int i = 0; i < Grid.columns; i++) {
                            BattleCanvas target = Grid.byTop[2][i];
                            BattleCanvas targetOld;

                            // condition is shared across columns: once tryEngage returns false,
                            // later columns are still visited but none of their units are engaged.
                            for (; condition && target != null; condition = tryEngage(valid_earth, target), target = targetOld) {
                                targetOld = target.linkTarget;
                            }
                        }
                    }
                    break;
                }

                default:
                    break;
                }
            }

            if (commandCodes[0] == 3) {
                dirty = false;
            }

            if (isActive) {
                // Turning to a lane
                if (isTurning) {
                    boolean shouldTurn = true;

                    if (type == 12 && state == 3) {
                        // A type 12 unit attacking keeps turning only while it is more than one
                        // unit away from anchorPos.
                        shouldTurn = Math.abs(this.posX - anchorPos) > 32768;
                    }

                    if (level != baseSpeed && shouldTurn) {
                        // Arrival is tested per direction code: 1 and 2 compare posX, and 3 and 4
                        // compare posY, against the same anchorPos.
                        if ((this.posX <= anchorPos && coinCount == 1)
                                || (this.posX >= anchorPos && coinCount == 2)
                                || (this.posY <= anchorPos && coinCount == 3)
                                || (this.posY >= anchorPos && coinCount == 4)) {
                            if (coinCount == 1 || coinCount == 2) {
                                this.posX = anchorPos;
                            } else if (coinCount == 3 || coinCount == 4) {
                                this.posY = anchorPos;
                            }

                            level = baseSpeed;
                            coinCount = 0;

                            if (firstRun && Level.isAutonomous(type)) {
                                // Autonomous units on their first run wait 1000 plus a random
                                // offset before acting again.
                                reloadTimer = 1000 + AnimPlayer.nextInt(2000);
                                setState(4);
                            } else {
                                // Setting the current state again refreshes it with the restored
                                // heading.
                                setState(state);
                            }
                        }
                    } else if (state != 3 && !Level.isAutonomous(type)) {
                        // Dodge a blocker ahead by moving to a side lane
                        int axialX = this.posX / 1572864;
                        // The look-ahead reaches one row (36 units) past this unit's bottom edge.
                        // The overlap test extends the unit's height by 2359296, which is two
                        // rows.
                        int areaMaxY = getCenterY(0) + baseHeights[0][type] + 1179648;
                        BattleCanvas blocker = null;
                        int areaY = getCenterY(0);

                        for (BattleCanvas target = Grid.byTop[2][axialX]; blocker == null && target != null
                                && areaMaxY >= target.getCenterY(0); target = target.linkTarget) {
                            if (target.isVisible() && Level.isBlocker(target.type)
                                    && overlaps(getXOffset(0), areaY, baseWidths[0][type],
                                            baseHeights[0][type] + 2359296, target.getXOffset(0),
                                            target.getCenterY(0), baseWidths[0][target.type],
                                            baseHeights[0][target.type])) {
                                blocker = target;
                            }
                        }

                        if (blocker != null) {
                            boolean leftDodge = axialX > Camera.firstColumn;
                            boolean rightDodge = axialX < Camera.lastColumn;

                            BattleCanvas avoidLeft = null;
                            BattleCanvas avoidRight = null;

                            int blockerY = blocker.getCenterY(0);

                            int leftX = 0;
                            int rightX = 0;

                            if (leftDodge) {
                                leftX = Bounds.columnX(axialX - 1) << 15;

                                for (BattleCanvas target = Grid.byTop[2][axialX - 1]; avoidLeft == null
                                        && target != null && areaMaxY >= target.getCenterY(0); target = target.linkTarget) {
                                    if (target.isVisible() && Level.isBlocker(target.type)
                                            && overlaps(leftX, areaY, baseWidths[0][type],
                                                    blockerY - areaY + baseHeights[0][type],
                                                    target.getXOffset(0), target.getCenterY(0),
                                                    baseWidths[0][target.type],
                                                    baseHeights[0][target.type])) {
                                        avoidLeft = target;
                                    }
                                }

                                // A side lane is dropped when its own blocker's stats[7] is at
                                // least that of the blocker ahead.
                                if (avoidLeft != null && blocker.stats[7] <= avoidLeft.stats[7]) {
                                    leftDodge = false;
                                }
                            }

                            if (rightDodge) {
                                rightX = Bounds.columnX(axialX + 1) << 15;

                                for (BattleCanvas target = Grid.byTop[2][axialX + 1]; avoidRight == null
                                        && target != null && areaMaxY >= target.getCenterY(0); target = target.linkTarget) {
                                    if (target.isVisible() && Level.isBlocker(target.type)
                                            && overlaps(rightX, areaY, baseWidths[0][type],
                                                    blockerY - areaY + baseHeights[0][type],
                                                    target.getXOffset(0), target.getCenterY(0),
                                                    baseWidths[0][target.type],
                                                    baseHeights[0][target.type])) {
                                        avoidRight = target;
                                    }
                                }

                                if (avoidRight != null && blocker.stats[7] <= avoidRight.stats[7]) {
                                    rightDodge = false;
                                }
                            }

                            assignLane(leftDodge, rightDodge, avoidLeft, avoidRight, leftX, rightX);
                            setState(state);
                        }
                    }
                }

                // Depth-sort key for drawing
                if (type != 6) {
                    int tempY = baseHeights[0][type];
                    int bottomY;
                    int row = (bottomY = getCenterY(0) + tempY) / 1179648;
                    int subRow = (bottomY >> 15) % 36;

                    // The shift binds looser than +, so the whole sum (row + altitude units ×
                    // stride) is shifted. The result is a fixed-point row plus the in-row offset
                    // as a fraction of 36. Example: bottomY = 100 << 15 at altitude 0 gives row 2,
                    // subRow 28, key 65536 + 28·32768/36 = 65536 + 25486 = 91022.
                    long temp = (row + (altitude >> 15) * Camera.stride << 15) + (subRow << 15) / 36;

                    cursorX = (int) (temp * (Camera.scale * 48) >> 15);

                    // Type 0x12 is drawn with an extra 96 added to its sort key.
                    if (type == 0x12) {
                        cursorX += (this.posX >> 15) + 96;
                    } else {
                        cursorX += this.posX >> 15;
                    }

                    // The unit is reinserted after cursorX changes so the grid lists stay in key
                    // order.
                    Grid.reinsert(this);
                }
            }
        }
    }
}
