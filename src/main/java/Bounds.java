import javax.microedition.lcdui.Graphics;

/**
 * The field's geometry and the lists the units are kept in. Kinds of list: 0 enemies, 1 bosses
 * (column 0 only), 2 the player's units. Each kind and column has a list linked top to bottom by
 * linkTarget and bottom to top by leftNeighbor, in depthKey order: byTop is its head,
 * byBottom its tail. Every live unit is also in one list of all units in key order, linked by
 * linkParent (up) and downNeighbor (down), which the battle updates and draws. Positions are 17.15
 * fixed point; a cell is 48 x 36 pixels.
 */
public final class Bounds {
    public static BattleCanvas[][] byTop;
    public static BattleCanvas[][] byBottom;
    // head of the list of all units
    public static BattleCanvas first;

    // screen x of the field's left edge, in pixels
    public static int offsetX;
    // the field's top edge
    public static int baseY;
    // the front line, the castle line and the field's bottom edge
    public static int frontY;
    public static int limitY;
    public static int exitY;
    // trigger 5 fires within a row below this many pixels above the front line
    public static int marginRows = 36;

    // tallies of the battle: enemies down, enemies that got through
    public static int down;
    public static int escaped;
    // set when the stage's boss is beaten or has fled
    public static boolean cleared;
    /**
     * It is null from clear until startStage spawns the castle, and hitCastle does nothing while
     * it is null.
     */
    public static BattleCanvas castle;

    // per pool slot: the kind of list it is in (-1 none), its column, and whether it is listed
    private static int[] listKind = new int[150];
    private static int[] listColumn = new int[150];
    private static boolean[] listed = new boolean[150];

    // empties the lists and sets the geometry for the grid Camera holds
    public static void clear() {
        byTop = new BattleCanvas[3][Camera.columns];
        byBottom = new BattleCanvas[3][Camera.columns];
        first = null;
        listed = new boolean[150];
        baseY = 0;
        // Fixed point, 5 rows above the field's bottom. With 14 rows this is row 9, 324 pixels,
        // shifted left 15.
        frontY = rowY(Camera.rowCount - 5) << 15;
        limitY = rowY(Camera.rowCount - 1) << 15;
        // With 14 rows this is 504 pixels.
        exitY = rowY(Camera.rowCount) << 15;
        down = 0;
        escaped = 0;
        cleared = false;
        castle = null;
    }

    public static int columnX(int column) {
        return column * 48;
    }

    public static int rowY(int row) {
        return row * 36;
    }

    public static int columnOf(int x) {
        // Fixed point to pixels, then to a column, clamped so positions off either side map to an
        // edge column.
        int column = (x >> 15) / 48;
        return column < 0 ? 0 : column >= Camera.columns ? Camera.columns - 1 : column;
    }

    // the column of a unit's move box centre
    public static int columnOf(BattleCanvas unit) {
        return columnOf(unit.getXOffset(0) + (BattleCanvas.baseWidths[0][unit.type] >> 1));
    }

    public static int cellAt(int x, int y) {
        // Only the column is clamped. x 100 and y 80 in pixels give row 2, column 2, cell 12.
        return (y >> 15) / 36 * Camera.columns + columnOf(x);
    }

    // some of the box from y, height h, lies within the field's rows
    public static boolean isInside(int y, int h) {
        // y and h are fixed point. The box counts when any part of it overlaps rows 0 to rowCount
        // - 1.
        return y + h > baseY && y < rowY(Camera.rowCount) << 15;
    }

    // a bottom edge below the field's top: a retreating boss has not left yet
    public static boolean isSafe(int y) {
        return y > baseY;
    }

    public static void add(BattleCanvas unit) {
        int slot = unit.poolIndex;
        // Mode 2 is the player's. Other modes above 1 get no column list. Modes 0 and 1 are bosses
        // or enemies by type.
        int kind = unit.mode == 2 ? 2 : unit.mode > 1 ? -1 : Level.isBoss(unit.type) ? 1 : 0;
        // All bosses share column 0, whatever their x.
        int column = kind == 1 ? 0 : columnOf(unit);
        // Kind and column are kept so that remove finds the right list even after the unit has
        // moved.
        listKind[slot] = kind;
        listColumn[slot] = column;
        listed[slot] = true;
        if (kind >= 0) {
            BattleCanvas above = null;
            BattleCanvas below = byTop[kind][column];
            // With <= a new unit goes after those with an equal key, so equal keys keep their
            // order of arrival.
            while (below != null && below.depthKey <= unit.depthKey) {
                above = below;
                below = below.linkTarget;
            }
            unit.leftNeighbor = above;
            unit.linkTarget = below;
            if (above == null) {
                byTop[kind][column] = unit;
            } else {
                above.linkTarget = unit;
            }
            if (below == null) {
                byBottom[kind][column] = unit;
            } else {
                below.leftNeighbor = unit;
            }
        }
        // Every unit goes in the list of all units, including those with no column list.
        BattleCanvas above = null;
        BattleCanvas below = first;
        while (below != null && below.depthKey <= unit.depthKey) {
            above = below;
            below = below.downNeighbor;
        }
        unit.linkParent = above;
        unit.downNeighbor = below;
        if (above == null) {
            first = unit;
        } else {
            above.downNeighbor = unit;
        }
        if (below != null) {
            below.linkParent = unit;
        }
    }

    public static void remove(BattleCanvas unit) {
        int slot = unit.poolIndex;
        // Removing a unit twice, or one never added, does nothing.
        if (!listed[slot]) {
            return;
        }
        listed[slot] = false;
        int kind = listKind[slot];
        if (kind >= 0) {
            int column = listColumn[slot];
            if (unit.leftNeighbor == null) {
                byTop[kind][column] = unit.linkTarget;
            } else {
                unit.leftNeighbor.linkTarget = unit.linkTarget;
            }
            if (unit.linkTarget == null) {
                byBottom[kind][column] = unit.leftNeighbor;
            } else {
                unit.linkTarget.leftNeighbor = unit.leftNeighbor;
            }
        }
        if (unit.linkParent == null) {
            first = unit.downNeighbor;
        } else {
            unit.linkParent.downNeighbor = unit.downNeighbor;
        }
        if (unit.downNeighbor != null) {
            unit.downNeighbor.linkParent = unit.linkParent;
        }
        // The links are cleared so a removed unit reaches nothing in the lists.
        unit.leftNeighbor = null;
        unit.linkTarget = null;
        unit.linkParent = null;
        unit.downNeighbor = null;
    }

    // sorts a unit again after its key or its column changed
    public static void reinsert(BattleCanvas unit) {
        // reinsert never adds a unit that is not already listed.
        if (listed[unit.poolIndex]) {
            remove(unit);
            add(unit);
        }
    }

    /**
     * Field events: 0 an enemy reached the castle line, 1 and 2 a crusher left at the side, 3 an
     * enemy passed the field's bottom, 4 a retreating boss left, 5 an enemy near the front line.
     */
    public static void trigger(int event, BattleCanvas unit) {
        if (event == 0) {
            // it spends itself on the castle
            hitCastle(unit.cooldowns[0]);
            unit.setState(7);
        } else if (event == 1) {
            // A crusher that leaves at the side is only counted.
            escaped++;
        } else if (event == 2) {
            // stats[7] is the damage of the unit's first group.
            hitCastle(unit.stats[7]);
        } else if (event == 3) {
            unit.setState(7);
        } else if (event == 4) {
            cleared = true;
        } else if (event == 5 && unit.popupTime == -1) {
            // its popup, once
            unit.popupTime = 1500;
        }
    }

    // 1 an enemy starts dying, 2 it is gone
    public static void notifyEntity(int event, BattleCanvas unit) {
        if (event == 1) {
            down++;
        } else if (Level.isBoss(unit.type)) {
            cleared = true;
        }
    }

    private static void hitCastle(int damage) {
        // The castle's health is kept in cooldowns[0]. At 0 or below it goes to state 8.
        if (castle != null && castle.isVisible()) {
            castle.cooldowns[0] -= damage;
            if (castle.cooldowns[0] <= 0) {
                castle.setState(8);
            }
        }
    }

    // outlines a whole row of the field, or fills it, counted from the top row in view
    public static void drawOverlay(Graphics g, int row, boolean filled) {
        // baseY is fixed point, so it is shifted to pixels before it is added.
        int y = rowY(row) + (baseY >> 15);
        int width = Camera.columns * 48;
        g.setColor(0xFFFF00);
        if (filled) {
            g.fillRect(offsetX, y, width, 36);
        } else {
            // drawRect covers width + 1 by height + 1 pixels, so 1 less keeps the outline within
            // the row.
            g.drawRect(offsetX, y, width - 1, 35);
        }
    }
}
