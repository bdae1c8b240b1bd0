import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends Canvas implements Runnable {
    public static BattleCanvas[] instances;
    public static int[][] xOffsets;
    public static int[][] yOffsets;
    public static int[][] baseWidths;
    public static int[][] baseHeights;
    private static int[][] animTable;
    private static int[][] barY;
    private static int[] anchorX;
    private static int[] anchorY;
    private static int[] barOffsetX;
    public static int[] activeColumns;
    private static int[] barWidth;
    public static boolean running;
    private static int[] flags2;
    private static int difficulty;
    private static Sprite[] frameSets;
    private static Sprite[] activeSprites;
    private static Sprite backBuffer;
    private static Sprite ammoSprite;
    public static Sprite[] sprites;
    private static Sprite cLayer;
    private int animFrame;
    private int animTime;
    private int activeIndex;
    private static byte[][] animIds;
    private static boolean[] flags;
    private static int activeBonus;
    public BattleCanvas linkParent;
    public int mode;
    public int type;
    public int posX;
    public int posY;
    public int health;
    public int altitude;
    public int coinCount;
    public int level;
    private boolean accelerating;
    public boolean[] active;
    private int[] attackTargets;
    private boolean collided;
    public int state;
    public BattleCanvas attached;
    public int[] stats;
    public int[] cooldowns;
    public int level2;
    public boolean dirty;
    private boolean facingLeft;
    public int anchorPos;
    public byte[] commandCodes;
    public int[] colorTable;
    private int fadeLevel;
    private boolean stopped;
    public int highScore;

    /**
     * Chooses a lane when both are allowed, then stores the lane position, level and lane number
     * (1 or 2).
     */
    private void assignLane(boolean useFirst, boolean useSecond, BattleCanvas first, BattleCanvas second, int x, int y) {
        if (useFirst && useSecond) {
            if (first == null && second == null) {
                useFirst = AnimPlayer.random(100) < 50;
            } else if (first == null) {
                useFirst = true;
            } else if (second == null) {
                // The lane whose unit is null is taken. The complement below leaves exactly one
                // lane set.
                useFirst = false;
            } else if (first.stats[7] < second.stats[7]) {
                useFirst = true;
            }
            // Exactly one lane is applied below. If neither flag came in true, nothing is
            // assigned.
            useSecond = !useFirst;
        }
        if (useFirst) {
            this.anchorPos = x;
            this.level = Level.firstLaneLevel;
            this.coinCount = 1;
        } else if (useSecond) {
            this.anchorPos = y;
            this.level = Level.secondLaneLevel;
            this.coinCount = 2;
        }
    }

    /**
     * Returns false only when this unit's own damage call reports it removed.
     */
    private boolean tryEngage(boolean resetOnHit, BattleCanvas target) {
        boolean keepGoing = true;
        boolean hit = false;
        if (target.isOnScreen() && Level.canHit(this, target)) {
            boolean inRange = true;
            // Types 29 and 25 engage only targets on one side of their attached unit, compared by
            // the first getBounds value.
            if (this.type == 29 || this.type == 25) {
                int[] targetBounds = getBounds(1, target, 1);
                int[] attachedBounds = getBounds(1, this.attached, 1);
                if ((this.type == 29 && attachedBounds[0] > targetBounds[0]) || (this.type == 25 && attachedBounds[0] < targetBounds[0])) {
                    inRange = false;
                }
            }
            if (inRange) {
                if (collides(this, 1, target, 1)) {
                    hit = true;
                    // The flag is set once, so animTime restarts on first contact and not on every
                    // frame of overlap.
                    if (resetOnHit && !this.collided) {
                        this.collided = true;
                        this.animTime = 0;
                    }
                } else if (this.accelerating && collidesAt(0, this, target, 1)) {
                    // the sweep between the start height and the current height must cross the target
                    if (this.level == Level.reversedLevel) {
                        int startBottom = computePos(this.health, 1) + baseHeights[1][this.type];
                        int targetBottom = target.getCenterY(1) + baseHeights[1][target.type];
                        hit = getCenterY(1) >= targetBottom && startBottom <= targetBottom;
                    } else {
                        int bottom = getCenterY(1) + baseHeights[1][this.type];
                        int targetTop = target.getCenterY(1);
                        int startBottom = computePos(this.health, 1) + baseHeights[1][this.type];
                        hit = bottom <= targetTop && startBottom >= targetTop;
                    }
                    if (hit) {
                        // Precedence makes this (posY - health) >> 1, pulling the unit halfway
                        // back toward its start height: posY 200 and health 100 give 150.
                        this.posY -= this.posY - this.health >> 1;
                    }
                }
            }
            if (hit) {
                // Both units take damage, the target first. This unit stops when its own hit
                // removes it.
                target.applyDamage(this);
                keepGoing = !applyDamage(target);
            }
        }
        return keepGoing;
    }

    /**
     * Always returns whether the type is persistent. Contact is cleared immediately when the
     * animation index is -1.
     */
    private boolean refreshEngaged() {
        boolean persistent = Level.isPersistent(this.type);
        if (persistent && this.collided && this.active[1]) {
            if (this.activeIndex > -1) {
                // Contact ends once animTime passes the sprite's duration. A non-boss unit held by
                // it then goes back to state 0.
                this.collided = sprites[this.type].getDuration() >= this.animTime;
                if (!this.collided && this.attached != null && this.attached.isVisible() && !Level.isBoss(this.attached.type)) {
                    this.attached.setState(0);
                }
            } else {
                this.collided = false;
            }
        }
        return persistent;
    }

    /**
     * This unit is the target and the argument is the attacker that may fire at it.
     */
    private void scanAndAttack(BattleCanvas attacker) {
        int targetType = this.type;
        // The attacker is marked dirty even if it goes on to not fire.
        if (attacker.commandCodes[0] == 3) {
            attacker.dirty = true;
        }
        boolean canFire = true;
        if (attacker.state == 6) {
            canFire = false;
        }
        if (Level.isBoss(attacker.type)) {
            // Bosses fire only while coinCount is 0.
            canFire = canFire && attacker.coinCount == 0;
        }
        // Units in modes 0 and 1 fire only once their bottom is at or below the scrolled top edge.
        if (canFire && (attacker.mode == 0 || attacker.mode == 1)) {
            int bottom = getBounds(1, attacker, 2)[0];
            // 1179648 is 36 pixels in 17.15 fixed point
            canFire = bottom >= Bounds.baseY + (Camera.scrollRows * 1179648);
        }
        if (attacker.stats[7] > 0 && Level.canAttack(attacker.type, targetType) && canFire) {
            int targetCount = 0;
            // Collects every group with at least one slot whose part (slot + 2 + group start)
            // overlaps this unit. attackTargets needs room for the attacker's group count.
            for (int group = Level.getGroupCount(attacker.type) - 1; group > -1; group--) {
                boolean inReach = false;
                for (int slot = Level.getGroupSize(attacker.type, group) - 1; slot >= 0 && !inReach; slot--) {
                    inReach = collides(this, 1, attacker, (slot + 2) + Level.groupStarts[attacker.type][group]);
                    if (inReach && attacker.type == 16) {
                        int[] attackerBounds = getBounds(1, attacker, 0);
                        int[] ownBounds = getBounds(1, this, 1);
                        if (attackerBounds[0] > ownBounds[0]) {
                            inReach = false;
                        }
                    }
                }
                if (inReach) {
                    this.attackTargets[targetCount] = group;
                    targetCount++;
                }
            }
            if (targetCount > 0) {
                int pick = AnimPlayer.random(targetCount);
                int chosenGroup = this.attackTargets[pick];
                // In state 3 these types skip the random pick. The group chosen this way need not
                // be one found in reach.
                if (attacker.state == 3 && ((attacker.type == 17 && attacker.activeIndex == 5) || attacker.type == 18)) {
                    chosenGroup = attacker.type == 18 ? attacker.activeIndex - 5 : 0;
                }
                for (int slot = Level.getGroupSize(attacker.type, chosenGroup) - 1; slot >= 0; slot--) {
                    int weapon = slot + Level.groupStarts[attacker.type][chosenGroup];
                    int weaponGroup = Level.getGroupOf(attacker.type, weapon);
                    boolean ready = true;
                    if (Level.getFireMode(attacker.type, weapon) == 1 && Level.getBurstDelay(attacker.type, weaponGroup) > 0) {
                        // A burst weapon with a delay fires one slot at a time: the burst counter
                        // modulo the group size must equal this slot's offset in its group. With
                        // size 3 and counter 5, only slot 2 fires.
                        ready = attacker.colorTable[weaponGroup] % Level.getGroupSize(attacker.type, weaponGroup) == weapon - Level.groupStarts[attacker.type][weaponGroup];
                    }
                    // Cooldowns are offset by 3 per group. The active flags are offset by 2 per
                    // weapon.
                    if (ready && attacker.cooldowns[weaponGroup + 3] <= 0 && attacker.active[weapon + 2]) {
                        attacker.launchAttack(slot + Level.groupStarts[attacker.type][chosenGroup]);
                    }
                }
            }
        }
    }

    public final boolean isVisible() {
        // States below 7 are visible, and state 14 is too.
        return this.state < 7 || this.state == 14;
    }

    public final int getXOffset(int i) {
        return this.posX + xOffsets[i][this.type];
    }

    public final int getCenterY(int i) {
        return computePos(this.posY, i);
    }

    private int computePos(int pos, int part) {
        int result = pos + yOffsets[part][this.type];
        // A shortened part-1 box is aligned to the bottom of the base box. Base height 20 with
        // stats[11] 12 moves it down by 8.
        if (part == 1 && this.stats[2] <= 0 && (this.type < Level.firstExemptType || this.type > Level.lastExemptType)) {
            result += baseHeights[part][this.type] - this.stats[11];
        }
        return result;
    }

    private boolean isOnScreen() {
        // Needs part 1 active and the part-0 bottom at or below the top edge, which moves down 36
        // pixels per scrolled row.
        return Level.isTargetable(this.type) && this.active[1] && getCenterY(0) + baseHeights[0][this.type] >= Bounds.baseY + (Camera.scrollRows * 1179648);
    }

    private boolean isSpecialType() {
        return this.type == 2;
    }

    private void spawnPair() {
        int heightDiff = baseHeights[1][this.type] - this.stats[11];
        // positions are 17.15 fixed point
        int spawnY = (this.posY + (heightDiff >> 1) + yOffsets[1][this.type]) >> 15;
        if (this.stats[11] != baseHeights[1][this.stats[8]]) {
            // Adds half the difference from the spawned type's base height, since >> 16 is half of
            // a 17.15 value in pixels.
            spawnY += this.stats[11] - baseHeights[1][this.stats[8]] >> 16;
        }
        int widthDiff = baseWidths[1][this.type] - this.stats[10];
        int halfWidthDiff = widthDiff >> 1;
        int offsetX = halfWidthDiff + xOffsets[1][this.type];
        int spawnX = (this.posX + offsetX) >> 15;
        if (this.stats[10] != baseWidths[1][this.stats[8]]) {
            spawnX += this.stats[10] - baseWidths[1][this.stats[8]] >> 16;
        }
        BattleCanvas spawned = obtain(this.stats[8], 5, spawnX, spawnY);
        spawned.stats[10] = this.stats[10];
        spawned.stats[11] = this.stats[11];
        spawned.stats[7] = this.stats[7];
        if (this.type == 2 && this.level2 >= 2 && this.level2 < 4) {
            // Spawns a second unit 36 pixels higher with width and height swapped.
            BattleCanvas second = obtain(33, 5, spawnX, spawnY - 36);
            second.stats[10] = this.stats[11];
            second.stats[11] = this.stats[10];
            second.stats[7] = this.stats[7];
        }
        setState(7);
    }

    /**
     * Returns the new projectile, a reused attached unit, or null when blocked or when the shot is
     * a strike.
     */
    private BattleCanvas launchAttack(int weapon) {
        if (this.type == 7 && Game.strikeState == 9999) {
            return null;
        }
        int group = Level.getGroupOf(this.type, weapon);
        // A unit with command 3 that is not yet in state 5 moves to state 5 instead of firing.
        boolean blocked = this.commandCodes[0] == 3 && this.state != 5;
        if (blocked && Level.getFireMode(this.type, weapon) == 1) {
            // A burst weapon is held back only while its counter is full, so a burst already under
            // way finishes.
            blocked = this.colorTable[group] == Level.getBurstSize(this.type, group);
        }
        if (blocked) {
            setState(5);
            return null;
        }
        setState(3);
        this.activeIndex += group;
        // Per-group stats come in blocks of five from index 7: 7+5g is damage, 8+5g the projectile
        // type and 9+5g its length.
        int projectileType = this.stats[8 + (group * 5)];
        boolean persistent = Level.isPersistent(projectileType);
        // An attached persistent projectile is reused. It is only re-marked as colliding, and no
        // cooldown is set.
        if (persistent && this.attached != null) {
            this.attached.collided = true;
            return this.attached;
        }
        int cooldownIndex = group + 3;
        // The burst counter counts down. Shots left in the burst use the short burst delay, and
        // the last one refills the counter and applies the full cooldown. With burst size 3, two
        // shots wait the burst delay and the third waits the full cooldown.
        if (Level.getFireMode(this.type, weapon) == 1) {
            this.colorTable[group]--;
            if (this.colorTable[group] > 0) {
                this.cooldowns[cooldownIndex] = Level.getBurstDelay(this.type, group);
            } else {
                this.colorTable[group] = Level.getBurstSize(this.type, group);
                this.cooldowns[cooldownIndex] = this.stats[cooldownIndex];
            }
        } else {
            this.cooldowns[cooldownIndex] = this.stats[cooldownIndex];
        }
        // Type 7 hands the shot to a screen-space strike centred on the unit, and spawns nothing.
        if (this.type == 7) {
            int scrollX = Map.scrollX << 15;
            int scrollY = Map.scrollY << 15;
            Game.startStrike(Bounds.offsetX + ((this.posX + (baseWidths[0][this.type] >> 1) - scrollX) >> 15), 0 + ((this.posY - scrollY) >> 15), Level.getStrikeType());
            Game.setStrikeDamage(this.stats[7]);
            Game.strikeActive = true;
            return null;
        }
        int slot = weapon + 2;
        int spawnX = this.posX + xOffsets[slot][this.type] - xOffsets[0][projectileType];
        int spawnY = this.posY + yOffsets[slot][this.type] - yOffsets[0][projectileType];
        // Projectiles other than persistent ones, 24 and 28 are lifted by the part-0 height of the
        // type held in stats[8].
        if (!persistent && projectileType != 24 && projectileType != 28) {
            spawnY -= baseHeights[0][this.stats[8]];
        }
        if (this.mode == 2) {
            spawnY += baseHeights[slot][this.type];
        }
        if (this.type == 0 || this.type == 31) {
            spawnY = this.posY;
        } else if (projectileType == 37) {
            spawnY = this.posY + yOffsets[slot][this.type];
        }
        // Types 15 and 12 spawn in mode 6, units in mode 2 spawn in mode 4, and all others in mode
        // 3.
        int spawnMode = (this.type == 15 || this.type == 12) ? 6 : this.mode == 2 ? 4 : 3;
        int statBase = group * 5;
        BattleCanvas projectile = obtain(this.stats[statBase + 8], spawnMode, spawnX >> 15, spawnY >> 15);
        projectile.stats[7] = this.stats[statBase + 7];
        if (projectile.type == 20) {
            projectile.activeIndex = -1;
            projectile.stats[11] = this.stats[statBase + 9];
        } else if (this.type == 1 || this.type == 4 || this.type == 16 || projectileType == 37) {
            projectile.activeIndex = 0;
            if (flags[projectileType]) {
                projectile.activeIndex += projectile.level2;
            }
            projectile.stats[11] = this.stats[statBase + 9];
            projectile.stats[10] = baseWidths[slot][this.type];
            if (projectileType == 37) {
                // Writes the shared static table, so every type-37 unit takes this length as its
                // part-1 height, not just this projectile.
                baseHeights[1][projectile.type] = projectile.stats[11];
            }
        }
        projectile.attached = this;
        // These attackers keep a forward link, so the next shot reuses the projectile.
        if (this.type == 4 || this.type == 16 || (this.type == 18 && projectileType == 37)) {
            this.attached = projectile;
        }
        return projectile;
    }

    /**
     * Returns true when this unit is destroyed or, for projectiles, consumed by the hit.
     */
    private boolean applyDamage(BattleCanvas attacker) {
        boolean removed = false;
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                int damage = 0;
                if (Level.isBeam(attacker.type)) {
                    if (attacker.cooldowns[1] <= 0) {
                        this.cooldowns[1] = 500;
                        if (attacker.animTime >= 300) {
                            // The bonus is a percentage, and integer division truncates it: damage
                            // 40 with bonus 25 gives 50.
                            damage = attacker.stats[7] + ((attacker.stats[7] * Level.getDamageBonus(attacker.type, this.type)) / 100);
                        }
                        setState(6);
                    }
                } else {
                    damage = attacker.stats[7] + ((attacker.stats[7] * Level.getDamageBonus(attacker.type, this.type)) / 100);
                }
                if (Level.isBoss(this.type)) {
                    if (this.state == 15) {
                        damage = 0;
                    } else if (attacker.type == 34 && attacker.stats[7] == 9999) {
                        // A 9999-damage hit from type 34 deals 5% of the boss's maximum in
                        // stats[0] rather than its full value.
                        damage = (this.stats[0] * 5) / 100;
                    }
                }
                if (attacker.type == 35) {
                    // Type 35 damages a given unit only once.
                    if (this.stopped) {
                        damage = 0;
                    } else {
                        this.stopped = true;
                    }
                }
                // Clamping keeps the remaining health in cooldowns[0] from going below zero.
                if (damage > this.cooldowns[0]) {
                    damage = this.cooldowns[0];
                }
                this.cooldowns[0] -= damage;
                if (this.cooldowns[0] <= 0) {
                    setState(8);
                    removed = true;
                } else {
                    this.fadeLevel = 300;
                    if (attacker.attached != null && attacker.attached.type == 0) {
                        setState(6);
                    }
                    // Falls to state 15 below 40% of maximum: with stats[0] 500, that means under
                    // 200.
                    if (this.commandCodes[1] == 1 && this.state != 15 && this.cooldowns[0] < (this.stats[0] * 40) / 100) {
                        setState(15);
                    }
                }
                break;
            case 3:
            case 4:
            case 6:
                if (!Level.ignoresHits(this.type)) {
                    if (Level.isBeam(this.type)) {
                        removed = true;
                        // The beam is cut at the hit unit's centre plus half its length. health
                        // records this as the new start height.
                        this.posY = attacker.getCenterY(1) + (attacker.stats[11] >> 1);
                        this.health = this.posY;
                        this.accelerating = false;
                        this.collided = true;
                        if (this.animTime >= 300) {
                            if (this.cooldowns[1] <= 0) {
                                this.cooldowns[1] = 500;
                                this.cooldowns[3] = 0;
                                this.stats[3] = 0;
                                this.active[2] = false;
                            }
                            this.stats[3]++;
                        }
                    } else if (!Level.isPersistent(this.type) && this.type != 37) {
                        setState(7);
                        removed = true;
                    }
                }
                break;
            default:
                break;
        }
        return removed;
    }

    public final void drawUnit(Graphics graphics) {
        if (this.type == 38) {
            Bounds.drawOverlay(graphics, 0, false);
        }
        int screenY = this.posY - this.altitude;
        // Only units in contact with an animation index of 0 or more are drawn.
        if (this.collided && this.activeIndex > -1) {
            int scrollY = Map.scrollY << 15;
            // While fadeLevel is positive, a hit tint is applied. Modes 0 and 1 use one tint and
            // other modes another, and the colour is reset after drawing.
            if (this.fadeLevel > 0) {
                if (this.mode == 0 || this.mode == 1) {
                    Display2.getInstance().setTint(255, 125, 0, 0);
                } else {
                    Display2.getInstance().setTint(255, 0, 0, 125);
                }
            }
            int drawX = Bounds.offsetX;
            int drawY = 0;
            if (Level.isBeam(this.type)) {
                if (isVisible()) {
                    int beamX = drawX + ((this.posX + xOffsets[0][this.type]) >> 15);
                    int beamY = 0 + ((this.anchorPos + yOffsets[0][this.type]) - scrollY >> 15);
                    // The beam runs up from anchorPos to posY. Its tip is drawn only once it has
                    // stopped moving.
                    int beamLength = (this.anchorPos - this.posY) >> 15;
                    int variant = flags[this.type] ? this.level2 : 0;
                    sprites[this.type].setAnimation(variant + 1, -1, false);
                    sprites[this.type].setTime(this.animTime);
                    int beamLeft = beamX + ((this.stats[10] >> 16) + 1);
                    AnimPlayer.drawStretched(graphics, sprites[this.type], beamLeft, beamY, sprites[this.type].getFrameWidth(), beamLength, sprites[this.type].getFrameHeight(), true, false);
                    if (!this.accelerating) {
                        int tipY = beamY - beamLength;
                        sprites[this.type].setAnimation(0, -1, false);
                        sprites[this.type].setTime(this.animTime);
                        sprites[this.type].draw(graphics, beamLeft, tipY);
                    }
                }
            } else if (this.type == 0) {
                drawX += this.posX >> 15;
                drawY = 0 + (screenY - scrollY >> 15);
                if (this.state == 7 || this.state == 8) {
                    sprites[this.type].setAnimation(this.activeIndex, -1, false);
                    sprites[this.type].setTime(this.animTime);
                    sprites[this.type].draw(graphics, drawX, drawY);
                } else {
                    sprites[this.type].setAnimation(this.activeIndex, 0, false);
                    sprites[this.type].setFrame(0);
                    // The damaged frame shows at or below the difficulty's percentage threshold.
                    // difficulty is used from 1 upward here.
                    if (this.cooldowns[0] <= (this.stats[0] * Level.damagedThresholds[difficulty - 1]) / 100) {
                        sprites[this.type].setFrame(1);
                    }
                    sprites[this.type].draw(graphics, drawX, drawY);
                }
            } else {
                int unitX = this.posX;
                if (this.type == 18 && this.coinCount != 0) {
                    int animation = sprites[this.type].getAnimation();
                    if (animation == animIds[1][this.type] || animation == animIds[2][this.type]) {
                        if (animation == animIds[1][this.type]) {
                            // During these two animations the sprite is drawn 96 pixels to one
                            // side of anchorPos.
                            unitX = this.anchorPos + 3145728;
                        } else {
                            unitX = this.anchorPos - 3145728;
                        }
                    }
                }
                drawX += unitX >> 15;
                drawY = 0 + (screenY - scrollY >> 15);
                if (this.type == 21 || this.type == 22) {
                    drawX += xOffsets[1][this.type] >> 15;
                }
                if (this.type == 22 || this.type == 27) {
                    drawX += baseWidths[1][this.type] >> 16;
                }
                if (this.type != 31 && this.type != 37) {
                    if ((this.type == 11 || this.type == 15) && this.state == 3) {
                        int facing = this.facingLeft ? 0 : 1;
                        sprites[this.type].setAnimation(facing, -1, false);
                        sprites[this.type].setTransform(this.animFrame);
                        sprites[this.type].setTime(this.animTime);
                        sprites[this.type].draw(graphics, drawX, drawY);
                    } else if (this.state >= 10 && this.state <= 13) {
                        sprites[this.type].setAnimation(10, -1, false);
                        sprites[this.type].setTransform(this.animFrame);
                        sprites[this.type].setTime(this.animTime);
                        sprites[this.type].draw(graphics, drawX, drawY + (this.altitude >> 15));
                    }
                    if (this.type != 0) {
                        sprites[this.type].setAnimation(this.activeIndex, -1, false);
                        sprites[this.type].setTransform(this.animFrame);
                        sprites[this.type].setTime(this.animTime);
                    }
                    if (this.type == 21) {
                        drawX += baseWidths[0][this.type] >> 16;
                    }
                    sprites[this.type].draw(graphics, drawX, drawY);
                    if (this.type == 11) {
                        if (this.activeIndex < 2) {
                            sprites[this.type].setAnimation(this.activeIndex + 2, -1, false);
                            sprites[this.type].setTransform(this.animFrame);
                            sprites[this.type].setTime(this.animTime);
                            sprites[this.type].draw(graphics, drawX, drawY);
                        }
                        if (this.state == 6) {
                            backBuffer.setAnimation(0, -1, false);
                            backBuffer.setTime(this.animTime);
                            backBuffer.draw(graphics, drawX, drawY);
                        }
                    }
                    if (this.type == 9 && this.state == 3) {
                        backBuffer.setAnimation(1, -1, false);
                        backBuffer.setTime(this.animTime);
                        backBuffer.draw(graphics, drawX, drawY);
                    }
                } else {
                    drawX += xOffsets[0][this.type] >> 15;
                    int length = this.stats[11] >> 15;
                    sprites[this.type].setAnimation(this.activeIndex, -1, false);
                    sprites[this.type].setTime(this.animTime);
                    if (this.type == 37) {
                        drawX += baseWidths[0][this.type] >> 16;
                    }
                    AnimPlayer.drawStretched(graphics, sprites[this.type], drawX, drawY, sprites[this.type].getFrameWidth(), length, baseHeights[0][this.type] >> 15, false, this.type == 37);
                }
                int levelIndex;
                // -9999 in these tables marks a type with no indicator. The indicator is drawn
                // only for types below 20 and for a level index of 0 or more.
                if (this.type < 20 && animTable[this.type][0] > -9999 && isVisible() && (levelIndex = getLevelIndex()) >= 0) {
                    if (animTable[this.type][1] > -9999) {
                        activeSprites[levelIndex].draw(graphics, drawX + animTable[this.type][0], drawY + barY[this.type][0]);
                        activeSprites[levelIndex].draw(graphics, drawX + animTable[this.type][1], drawY + barY[this.type][1]);
                    } else {
                        frameSets[levelIndex].draw(graphics, drawX + animTable[this.type][0], drawY + barY[this.type][0]);
                    }
                }
                if (this.type < 8 && anchorX[this.type] > -9999 && this.level2 > 0 && isVisible()) {
                    ammoSprite.setAnimation(this.level2 - 1, 0, false);
                    ammoSprite.draw(graphics, drawX + anchorX[this.type], drawY + anchorY[this.type]);
                }
            }
            if (this.fadeLevel > 0) {
                Display2.getInstance().setTintColor(-8355712);
            }
            if (isVisible() && this.highScore >= 0) {
                cLayer.setAnimation(0, -1, false);
                // highScore counts down, so the animation time runs 1500 minus it. The layer sits
                // centred over the bar and above its column.
                cLayer.setTime(1500 - this.highScore);
                cLayer.draw(graphics, drawX + barOffsetX[this.type] + (barWidth[this.type] >> 1), drawY + activeColumns[this.type] - cLayer.getHeight());
            }
        }
    }
}
