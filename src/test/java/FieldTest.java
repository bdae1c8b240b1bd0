/*
 * Tests the field's units one rule at a time. Each test freezes the battle and places units by
 * type, mode, column and row. It then runs them itself through update, CombatScreen.runUnits,
 * advance or Game.update, and checks positions, health, states and the linked lists. In every
 * update call here the second argument is the column the unit was placed in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class FieldTest {
    @Test
    public void anEnemyWalksDownItsColumnAndStopsBehindAPlayerUnit() throws Exception {
        Midlet.freeze();
        BattleCanvas unit = Midlet.at(1, 2, 2, 11);
        BattleCanvas enemy = Midlet.at(8, 0, 2, 6);
        int start = enemy.posY;
        // 300 steps of 40 ms give twelve seconds of walking.
        for (int i = 0; i < 300; i++) {
            enemy.update(40, 2);
        }
        assertTrue(enemy.posY > start);
        // It stops with its centre one enemy height above the unit's centre, touching it.
        assertEquals(unit.getCenterY(0), enemy.getCenterY(0) + BattleCanvas.baseHeights[0][8]);
    }

    @Test
    public void anEnemyInReachMakesAUnitFireWhoseShotsHitItWithTheirBonusUntilItsSlotIsFree() throws Exception {
        Midlet.freeze();
        BattleCanvas gun = Midlet.at(3, 2, 1, 12);
        BattleCanvas enemy = Midlet.at(9, 0, 1, 8);
        // 1500 ms is the gun's full reload, so this call lets it fire.
        gun.update(1500, 1);
        int firstHit = -1;
        for (int i = 0; i < 400 && enemy.isActive; i++) {
            CombatScreen.runUnits(40);
            // The enemy starts with 50 health, so the first value under 50 is what one shot left.
            if (firstHit < 0 && enemy.cooldowns[0] < 50) {
                firstHit = enemy.cooldowns[0];
            }
        }
        // the gun's shot (23) does a quarter more to this enemy (9): 12 + 3
        assertEquals(50 - 15, firstHit);
        assertFalse(enemy.isActive);
        assertEquals(1, Bounds.down);
        for (BattleCanvas u = Bounds.first; u != null; u = u.downNeighbor) {
            assertTrue(u != enemy);
        }
        boolean reused = false;
        // Spawning fills the pool until at returns null, and the fallen enemy's object must be
        // handed out again on the way.
        for (BattleCanvas u = Midlet.at(1, 2, 0, 13); u != null; u = Midlet.at(1, 2, 0, 13)) {
            reused |= u == enemy;
        }
        assertTrue(reused);
    }

    @Test
    public void theListsStayInDepthOrderAsUnitsMove() throws Exception {
        Midlet.freeze();
        Midlet.at(1, 2, 1, 12);
        Midlet.at(1, 2, 3, 11);
        int[][] enemies = {{8, 1, 6}, {14, 1, 4}, {9, 1, 8}, {10, 3, 5}, {8, 3, 7}, {12, 2, 6}};
        for (int[] e : enemies) {
            Midlet.at(e[0], 0, e[1], e[2]);
        }
        for (int step = 0; step < 150; step++) {
            CombatScreen.runUnits(40);
            for (int kind = 0; kind < 3; kind++) {
                for (int column = 0; column < Camera.columns; column++) {
                    BattleCanvas above = null;
                    // Each kind and column has a list from byTop through linkTarget, with
                    // leftNeighbor linking back. That list must be sorted by depthKey and must end
                    // at byBottom.
                    for (BattleCanvas u = Bounds.byTop[kind][column]; u != null; u = u.linkTarget) {
                        assertTrue(u.leftNeighbor == above);
                        assertTrue(above == null || above.depthKey <= u.depthKey);
                        above = u;
                    }
                    assertTrue(Bounds.byBottom[kind][column] == above);
                }
            }
            // The single list from Bounds.first runs through downNeighbor, links back through
            // linkParent, and is also sorted by depthKey.
            for (BattleCanvas u = Bounds.first; u != null; u = u.downNeighbor) {
                assertTrue(u.downNeighbor == null || u.downNeighbor.linkParent == u && u.depthKey <= u.downNeighbor.depthKey);
            }
        }
    }

    @Test
    public void anEnemyBlockedAheadSidestepsTowardTheWeakerOfTheUnitsBesideIt() throws Exception {
        Midlet.freeze();
        // damage: the beam ahead 15, the gun on the left 12, the laser on the right 3
        Midlet.at(4, 2, 2, 10);
        Midlet.at(3, 2, 1, 10);
        Midlet.at(1, 2, 3, 10);
        BattleCanvas enemy = Midlet.at(8, 0, 2, 6);
        for (int i = 0; i < 160; i++) {
            enemy.update(40, 2);
        }
        // Blocked in column 2, it stepped into column 3 rather than column 1.
        assertEquals(3, Bounds.columnOf(enemy));
    }

    @Test
    public void aBeamWhoseTargetFallsBurnsOnUntilItsAnimationEnds() throws Exception {
        Midlet.freeze();
        BattleCanvas gun = Midlet.at(4, 2, 1, 12);
        BattleCanvas enemy = Midlet.at(9, 0, 1, 9);
        // With health 15, one beam hit fells the enemy.
        enemy.cooldowns[0] = 15;
        gun.update(2500, 1);
        // Zero-length updates let the enemy and then the gun act without time passing, which
        // leaves the beam in gun.attached.
        enemy.update(0, 1);
        gun.update(0, 1);
        BattleCanvas beam = gun.attached;
        int time = 0;
        for (; beam.state < 7 && time < 5000; time += 40) {
            CombatScreen.runUnits(40);
        }
        assertFalse(enemy.isVisible());
        // The beam burned on after its target fell, for at least one pass of sprite 25's
        // animation.
        assertTrue(time >= BattleCanvas.sprites[25].getDuration() && time < 5000);
        assertEquals(0, gun.state);
    }

    @Test
    public void anEnemyReachingTheCastleLineDamagesTheCastleAndFalls() throws Exception {
        Midlet.freeze();
        Bounds.castle = Midlet.at(0, 2, 2, 13);
        BattleCanvas enemy = Midlet.at(9, 0, 0, 11);
        for (int i = 0; i < 200 && enemy.state == 0; i++) {
            enemy.update(40, 0);
        }
        assertEquals(7, enemy.state);
        // The castle's health drops from 1000 by 50.
        assertEquals(1000 - 50, Bounds.castle.cooldowns[0]);
        assertEquals(1, Bounds.down);
    }

    @Test
    public void theSweeperLaysOneFireAFrameInZigzagRowsFromTheBottom() throws Exception {
        Midlet.freeze();
        BattleCanvas.sweeper = Midlet.at(6, 2, 2, 9);
        // Seven steps of 100 ms and one of 50 ms make 750 ms. By then seven fires lie along row 9
        // from left to right and back along row 8 from right to left, and 50 ms more adds the next
        // cell.
        for (int i = 0; i < 7; i++) {
            BattleCanvas.advance(100);
        }
        BattleCanvas.advance(50);
        assertEquals(set(0, 9, 1, 9, 2, 9, 3, 9, 4, 9, 4, 8, 3, 8), cellsOf(35));
        BattleCanvas.advance(50);
        assertEquals(set(0, 9, 1, 9, 2, 9, 3, 9, 4, 9, 4, 8, 3, 8, 2, 8), cellsOf(35));
    }

    @Test
    public void aStrikeLandsOnTheCellsAboveItsCaller() throws Exception {
        Midlet.freeze();
        BattleCanvas caller = Midlet.at(7, 2, 2, 12);
        BattleCanvas enemy = Midlet.at(8, 0, 2, 8);
        caller.update(8000, 2);
        enemy.update(0, 2);
        assertEquals(9999, Game.strikeState);
        // After 600 ms the strike covers rows 6 to 11 of the caller's column 2, the rows above its
        // row 12, and strikeState returns to 0.
        Game.update(600);
        assertEquals(set(2, 6, 2, 7, 2, 8, 2, 9, 2, 10, 2, 11), cellsOf(34));
        assertEquals(0, Game.strikeState);
        CombatScreen.runUnits(40);
        assertEquals(0, enemy.cooldowns[0]);
        assertEquals(8, enemy.state);
    }

    // the cells (column, row) the units of a type stand on
    private static Set<String> cellsOf(int type) {
        Set<String> cells = new HashSet<String>();
        for (BattleCanvas u = Bounds.first; u != null; u = u.downNeighbor) {
            if (u.type == type) {
                // posY holds pixels shifted left by 15, and rows are 36 pixels high.
                cells.add(Bounds.columnOf(u) + "," + (u.posY >> 15) / 36);
            }
        }
        return cells;
    }

    private static Set<String> set(int... cells) {
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < cells.length; i += 2) {
            set.add(cells[i] + "," + cells[i + 1]);
        }
        return set;
    }
}
