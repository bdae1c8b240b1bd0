/*
 * Tests the numbers the rules set on spawned units: stage levels, upgrades, burst reloads, a
 * boss's retreat and death, and a mounted weapon. Most tests freeze the battle, spawn units, and
 * call update or setState. They then read stats, cooldowns, state and pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {
    @Test
    public void enemiesComeALevelHigherFromEachOfTheirStageLimits() throws Exception {
        // enemy 8 rises at stages 3, 6 and 9
        int[][] stageLevelHealth = {{2, 0, 60}, {3, 1, 72}, {7, 2, 84}};
        for (int[] c : stageLevelHealth) {
            // The stage takes effect through createPool, which must run before the spawn; health
            // rises by 12 per level.
            Camera.stage = c[0];
            BattleCanvas.createPool();
            Midlet.freeze();
            BattleCanvas enemy = Midlet.at(8, 0, 1, 6);
            assertEquals(c[1], enemy.level);
            assertEquals(c[2], enemy.stats[0]);
        }
        // Stage 1 and its pool come back so the following tests start as before.
        Camera.stage = 1;
        BattleCanvas.createPool();
    }

    @Test
    public void anUpgradedUnitsHealthAndDamageRiseByTheLevelsPercent() throws Exception {
        Midlet.freeze();
        Upgrades.read("0,0,0,2");
        BattleCanvas gun = Midlet.at(3, 2, 1, 12);
        // Clearing the list at once leaves the level on this gun only.
        Upgrades.read(null);
        assertEquals(2, gun.level);
        assertEquals(150 + 60, gun.stats[0]);
        // Health 150 gains 60 and damage 12 gains 4, while the reload stats[3] stays 1500.
        assertEquals(12 + 4, gun.stats[7]);
        assertEquals(1500, gun.stats[3]);
    }

    @Test
    public void aBurstWeaponWaitsTheBurstDelayTwiceThenTheFullCooldown() throws Exception {
        Midlet.freeze();
        BattleCanvas gun = Midlet.at(3, 2, 1, 12);
        BattleCanvas enemy = Midlet.at(8, 0, 1, 8);
        int wait = 1500;
        for (int shot = 0; shot < 3; shot++) {
            gun.update(wait, 1);
            enemy.update(0, 1);
            // Each shot leaves the next wait in cooldowns[3]: 150, 150, then 1500.
            wait = gun.cooldowns[3];
            assertEquals(shot < 2 ? 150 : 1500, wait);
        }
    }

    @Test
    public void aBossUnderFortyPercentOfItsHealthRetreatsAndTakesNoMoreDamage() throws Exception {
        Midlet.freeze();
        BattleCanvas boss = Midlet.at(Level.enemySlot(Camera.stage), 1, 1, 7);
        // Health sits ten above the 40% line, so the first bolt of 15 takes it under.
        boss.cooldowns[0] = boss.stats[0] * 40 / 100 + 10;
        int speed = boss.cooldowns[2];
        for (int shot = 0; shot < 2; shot++) {
            BattleCanvas bolt = BattleCanvas.spawn(22, 4, 72, 300);
            bolt.stats[7] = 15;
            bolt.update(0, 1);
        }
        assertEquals(15, boss.state);
        assertEquals(Level.headingUp, boss.heading);
        // The second bolt did nothing: health sits 5 under the line, and the retreat multiplied
        // the speed by 8.
        assertEquals(speed << 3, boss.cooldowns[2]);
        assertEquals(boss.stats[0] * 40 / 100 - 5, boss.cooldowns[0]);
    }

    @Test
    public void aDyingBossTakesTheVisibleEnemiesButNotThePlayersUnitsWithIt() throws Exception {
        Midlet.freeze();
        BattleCanvas boss = Midlet.at(Level.enemySlot(Camera.stage), 1, 1, 2);
        BattleCanvas near = Midlet.at(8, 0, 0, 8);
        BattleCanvas far = Midlet.at(9, 0, 3, 10);
        BattleCanvas unit = Midlet.at(1, 2, 3, 12);
        // Both enemies fall, even the one far from the boss, while the player's unit keeps state
        // 0.
        boss.setState(8);
        assertEquals(7, near.state);
        assertEquals(7, far.state);
        assertEquals(0, unit.state);
    }

    @Test
    public void aMountedWeaponComesWithItsUnitAndShowsOnlyOnceFired() throws Exception {
        Midlet.freeze();
        BattleCanvas guard = Midlet.at(5, 2, 3, 12);
        BattleCanvas field = guard.attached;
        assertNotNull(field);
        assertEquals(21, field.type);
        Image before = Midlet.blackScreen();
        field.drawUnit(before.getGraphics());
        // Before firing, the field leaves this pixel black; after firing, it is drawn white.
        assertEquals(0, Midlet.pixel(before, 170, 190));
        // the guard fires whenever it has reloaded, and its field is the shot
        guard.update(1000, 3);
        assertSame(field, guard.attached);
        Image after = Midlet.blackScreen();
        field.drawUnit(after.getGraphics());
        assertEquals(0xFFFFFF, Midlet.pixel(after, 170, 190));
    }
}
