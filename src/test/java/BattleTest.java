/*
 * Drives the live battle through its key handler. It places a type-3 unit on every column of one
 * row, then polls the running loop for up to a minute until an enemy has lost health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// runs first (surefire's alphabetical order), while the battle's own loop is live
public class BattleTest {
    @Test
    public void keysPutUnitsOnTheCursorsCellsAndTheLoopBringsEnemiesThatAreShot() throws Exception {
        CombatScreen screen = Midlet.battle();
        // the cursor starts on the castle's column, two rows above it
        int row = Camera.rowCount - 3;
        // From the castle's column, two steps left reach column 0, where the first placement is
        // checked.
        screen.keyPressed(screen.getKeyCode(Canvas.LEFT));
        screen.keyPressed(screen.getKeyCode(Canvas.LEFT));
        for (int column = 0; column < Camera.columns; column++) {
            screen.keyPressed(Canvas.KEY_NUM3);
            // This is the same lock freeze takes, so the cells are read in one state.
            synchronized (screen) {
                BattleCanvas unit = BattleCanvas.instances[Camera.cells[row * Camera.columns + column]];
                assertEquals(3, unit.type);
                assertEquals(column, Bounds.columnOf(unit));
            }
            screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
        }
        boolean hit = false;
        long end = System.currentTimeMillis() + 60000;
        while (!hit && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            synchronized (screen) {
                for (BattleCanvas unit = Bounds.first; unit != null; unit = unit.downNeighbor) {
                    // Types 8 to 19 count as enemies here, and health under stats[0] means the
                    // unit was hit.
                    hit |= unit.type >= 8 && unit.type < 20 && unit.cooldowns[0] < unit.stats[0];
                }
            }
        }
        assertTrue("an enemy was shot", hit);
    }
}
