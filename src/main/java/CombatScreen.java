import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The battle. It loads the scene for the stage, makes the pool and places the castle, then runs
 * the units in a loop timed by BattleCanvas.currentTime(): enemies arrive, then the stage's boss.
 * Arrow keys move a cursor over the cells, and 1 to 7 place that unit type on the cursor's cell.
 * A cleared stage goes on to the next one; a lost castle plays the stage again.
 */
public final class CombatScreen extends Canvas implements Runnable {
    // 1 when the display shows colours, so tints are drawn
    public static int tintMode;

    // rows of the field in view, and the time a step of the loop aims at
    private static final int VIEW_ROWS = 8;
    private static final int STEP_TIME = 40;
    // time between two enemies, in milliseconds
    private static final int ARRIVAL_TIME = 2500;
    // the units a step runs
    private static BattleCanvas[] units = new BattleCanvas[150];

    private int cursorColumn;
    private int cursorRow;
    private int enemiesLeft;
    private int nextArrival;
    private boolean bossSent;
    private long lastTime;

    public CombatScreen() {
        setFullScreenMode(true);
        startStage();
        new Thread(this).start();
    }

    /**
     * startStage, step, keyPressed and paint share this screen's lock, so keys and paints never
     * see a stage half made.
     */
    private synchronized void startStage() {
        BattleCanvas.loadScene(0);
        // There is one scene per unit type, 0 to 38, as Level counts them.
        for (int level = 1; level <= 38; level++) {
            BattleCanvas.loadScene(level);
        }
        // Only the bottom VIEW_ROWS rows show. With 14 rows the view starts at row 6, which is 216
        // pixels.
        Camera.scrollRows = Camera.rowCount - VIEW_ROWS;
        Map.scrollY = Bounds.rowY(Camera.scrollRows);
        Camera.cells = new int[Camera.columns * Camera.rowCount];
        // -1 marks a cell as free.
        for (int i = 0; i < Camera.cells.length; i++) {
            Camera.cells[i] = -1;
        }
        Bounds.clear();
        BattleCanvas.createPool();
        Game.reset();
        // The middle column: columns 0 to 4 give 2.
        int castleColumn = (Camera.firstColumn + Camera.lastColumn) / 2;
        Bounds.castle = BattleCanvas.spawn(0, 2, Bounds.columnX(castleColumn), Bounds.rowY(Camera.rowCount - 1));
        // The castle holds its cell on the bottom row, so place turns that cell away.
        Camera.setCell(Bounds.castle.poolIndex, (Camera.rowCount - 1) * Camera.columns + castleColumn);
        // Stage 1 brings 8 enemies, and each later stage brings 2 more.
        enemiesLeft = 6 + 2 * Camera.stage;
        nextArrival = ARRIVAL_TIME;
        bossSent = false;
        cursorColumn = castleColumn;
        cursorRow = Camera.rowCount - 3;
        // The clock is set here, so the first step's delta does not span the loading.
        lastTime = BattleCanvas.currentTime();
        BattleCanvas.running = true;
    }

    private void endStage() {
        BattleCanvas.destroyPool();
        BattleCanvas.unloadAssets();
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            // Pacing uses the system clock, while the units' delta uses BattleCanvas.currentTime.
            long wait = STEP_TIME - (System.currentTimeMillis() - start);
            try {
                // It sleeps at least 1 ms even after an overrun, so the loop always yields.
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    private synchronized void step() {
        long now = BattleCanvas.currentTime();
        // lastTime moves on even while not running, so a pause never comes back as one long delta.
        int delta = (int) (now - lastTime);
        lastTime = now;
        if (!BattleCanvas.running) {
            return;
        }
        Viewport.height = getHeight();
        runUnits(delta);
        arrive(delta);
        // A lost castle is checked first, so a step that both loses and clears plays the stage
        // again.
        if (!Bounds.castle.isActive) {
            endStage();
            startStage();
        } else if (Bounds.cleared) {
            // This comes before startStage, which reads the stage for the enemy count.
            Camera.stage++;
            endStage();
            startStage();
        }
    }

    // moves the sweeper, every unit in its column, the sprites that run on their own and the strike
    static void runUnits(int delta) {
        BattleCanvas.advance(delta);
        // the list changes as units move, spawn and go, so the step runs over a copy of it
        int count = 0;
        for (BattleCanvas unit = Bounds.first; unit != null; unit = unit.downNeighbor) {
            units[count++] = unit;
        }
        for (int i = 0; i < count; i++) {
            BattleCanvas unit = units[i];
            // Units that went inactive earlier in this same step are skipped.
            if (unit.isActive) {
                unit.update(delta, Bounds.columnOf(unit));
            }
        }
        BattleCanvas.updateAll(delta);
        Game.update(delta);
    }

    // the stage's enemies come one at a time, and its boss after them
    private void arrive(int delta) {
        // Time left over is not carried, so the next arrival waits a full ARRIVAL_TIME.
        if ((nextArrival -= delta) > 0) {
            return;
        }
        nextArrival = ARRIVAL_TIME;
        if (enemiesLeft > 0) {
            enemiesLeft--;
            // each stage brings one more kind of enemy
            int type = 8 + AnimPlayer.nextInt(Math.min(8, 2 + Camera.stage));
            int column = Camera.firstColumn + AnimPlayer.nextInt(Camera.columnCount);
            if (type == 15) {
                // the crusher crosses a row in view from the right
                int row = Camera.scrollRows + 1 + AnimPlayer.nextInt(VIEW_ROWS - 4);
                BattleCanvas.spawn(15, 1, Bounds.columnX(Camera.lastColumn), Bounds.rowY(row));
            } else if (type == 13) {
                // it drops in on a row near the top of the view
                BattleCanvas.spawn(13, 0, Bounds.columnX(column), Bounds.rowY(Camera.scrollRows + AnimPlayer.nextInt(3)));
            } else {
                // it walks in from the row above the view
                BattleCanvas.spawn(type, 0, Bounds.columnX(column), Bounds.rowY(Camera.scrollRows - 1));
            }
        } else if (!bossSent) {
            // the boss starts high enough to choose its moves as it comes into view
            bossSent = true;
            // Bosses repeat every four stages, so stage 5 brings slot 16 again.
            BattleCanvas.spawn(Level.enemySlot(Camera.stage), 1, Bounds.columnX(Camera.firstColumn + 1), Bounds.rowY(2));
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        // The MIDP key codes for 1 to 9 follow KEY_NUM0 in order, so the offset is the unit type.
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM7) {
            place(keyCode - KEY_NUM0);
            return;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                // The cursor stays within the rows in view.
                cursorRow = Math.max(Camera.scrollRows, cursorRow - 1);
                break;
            case DOWN:
                cursorRow = Math.min(Camera.rowCount - 1, cursorRow + 1);
                break;
            case LEFT:
                cursorColumn = Math.max(Camera.firstColumn, cursorColumn - 1);
                break;
            case RIGHT:
                cursorColumn = Math.min(Camera.lastColumn, cursorColumn + 1);
                break;
            default:
                break;
        }
        repaint();
    }

    // puts a unit of the player's on the cursor's cell when it is free; the sweeper (6) takes no
    // cell, and one at a time
    private void place(int type) {
        int cell = cursorRow * Camera.columns + cursorColumn;
        // A taken cell turns every type away, the sweeper included.
        if (!BattleCanvas.running || Camera.cells[cell] != -1 || type == 6 && BattleCanvas.sweeper != null) {
            return;
        }
        BattleCanvas unit = BattleCanvas.spawn(type, 2, Bounds.columnX(cursorColumn), Bounds.rowY(cursorRow));
        // Nothing is recorded when spawn gives no unit.
        if (unit == null) {
            return;
        }
        if (type == 6) {
            BattleCanvas.sweeper = unit;
        } else {
            Camera.setCell(unit.poolIndex, cell);
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setColor(0x203820);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (!BattleCanvas.running) {
            return;
        }
        // the cells in view, and the front line
        g.setColor(0x305830);
        for (int row = Camera.scrollRows; row < Camera.rowCount; row++) {
            for (int column = 0; column < Camera.columns; column++) {
                g.drawRect(Bounds.offsetX + Bounds.columnX(column) - Map.scrollX, Bounds.rowY(row) - Map.scrollY, 47, 35);
            }
        }
        g.setColor(0x808080);
        // frontY is fixed point, so it is shifted to pixels, then moved by the scroll.
        int front = (Bounds.frontY >> 15) - Map.scrollY;
        g.drawLine(Bounds.offsetX, front, Bounds.offsetX + Bounds.columnX(Camera.columns) - 1, front);
        for (BattleCanvas unit = Bounds.first; unit != null; unit = unit.downNeighbor) {
            unit.drawUnit(g);
            unit.drawHealthBar(g);
            // the player's units show their reload
            if (unit.mode == 2) {
                unit.drawCountdown(g);
            }
        }
        g.setColor(0xFFFF00);
        g.drawRect(Bounds.offsetX + Bounds.columnX(cursorColumn) - Map.scrollX, Bounds.rowY(cursorRow) - Map.scrollY, 47, 35);
        g.setColor(0xFFFFFF);
        // A castle that is no longer visible shows 0 rather than its last health, which can be
        // below 0.
        int castleHealth = Bounds.castle.isVisible() ? Bounds.castle.cooldowns[0] : 0;
        g.drawString("Stage " + Camera.stage + "  Castle " + castleHealth + "  Down " + Bounds.down + "  Out " + Bounds.escaped,
                2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
}
