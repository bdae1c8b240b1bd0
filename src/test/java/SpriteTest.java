import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {
    /**
     * Offsets are fixed point, with one pixel equal to 1 << 15.
     */
    private static final int PIXEL = 1 << 15;

    @Test
    public void theSceneTakesItsBoxesBarsAndWeaponGroupsFromTheSpritesParts() throws Exception {
        Midlet.battle();
        // an enemy keeps its parts' x; its weapon part has no height of its own
        assertEquals(10 * PIXEL, BattleCanvas.xOffsets[0][8]);
        assertEquals(28 * PIXEL, BattleCanvas.baseWidths[0][8]);
        assertEquals(18 * PIXEL, BattleCanvas.xOffsets[2][8]);
        assertEquals(34 * PIXEL, BattleCanvas.yOffsets[2][8]);
        assertEquals(0, BattleCanvas.baseHeights[2][8]);
        // The bar sits 5 pixels above the frame.
        assertEquals(-5, BattleCanvas.barOffsetY[8]);
        assertEquals(1, Level.getGroupCount(8));
        assertEquals(20, Level.groupParams[8][0]);
        // a unit of the player's is centred in its cell and keeps its weapon part's height
        assertEquals(8 * PIXEL, BattleCanvas.xOffsets[0][1]);
        assertEquals(4 * PIXEL, BattleCanvas.baseHeights[2][1]);
        assertEquals(31, Level.groupParams[1][0]);
        // the castle's weapon row, and the beam set beside the beam unit's weapon part
        assertEquals(353894, BattleCanvas.baseHeights[2][0]);
        assertEquals(-8 * PIXEL, BattleCanvas.xOffsets[0][25]);
    }

    @Test
    public void unloadAssetsReleasesTheSceneAndEveryLevelLoadsAgain() throws Exception {
        Midlet.freeze();
        // Unloading nulls the shared tables, and loadScene rebuilds them.
        BattleCanvas.unloadAssets();
        assertNull(BattleCanvas.sprites);
        assertNull(BattleCanvas.xOffsets);
        assertNull(Level.groupTotals);
        // Loading every level in turn must leave no shown type without a sprite.
        for (int level = 0; level <= 38; level++) {
            BattleCanvas.loadScene(level);
        }
        // every type but the hidden hits 20, 32, 33, 36, 38, and the other stages' bosses
        for (int type = 0; type < 38; type++) {
            boolean hidden = type == 20 || type == 32 || type == 33 || type == 36;
            if (!hidden && (!Level.isBoss(type) || type == Level.enemySlot(Camera.stage))) {
                assertNotNull("sprite of type " + type, BattleCanvas.sprites[type]);
            }
        }
        // Reloading leaves type 8 with one group, as before.
        assertEquals(1, Level.getGroupCount(8));
    }

    @Test
    public void aUnitDrawsItsFrameItsBarAndItsCountdownInTheTint() throws Exception {
        Midlet.freeze();
        BattleCanvas enemy = Midlet.at(8, 0, 1, 8);
        Image screen = Midlet.blackScreen();
        Graphics g = screen.getGraphics();
        enemy.drawUnit(g);
        enemy.drawHealthBar(g);
        enemy.drawCountdown(g);
        // row 8 is the third row in view: the frame at 48, 72, its bar 5 pixels above it
        assertEquals(0xFFFFFF, Midlet.pixel(screen, 60, 90));
        // Row 67 is 5 above the frame's top row, 72.
        assertEquals(0xFFFFFF, Midlet.pixel(screen, 56, 67));
        assertEquals(0xFF0000, Midlet.pixel(screen, 60, 68));
        // the reload's countdown digit under the target box, in the red tint
        assertEquals(0xFF0000, Midlet.pixel(screen, 60, 108));
        // the tint does not outlast the digit
        Midlet.at(8, 0, 3, 8).drawUnit(g);
        // The frame in column 3 draws white, not red, and the area left of column 1 stays black.
        assertEquals(0xFFFFFF, Midlet.pixel(screen, 156, 90));
        assertEquals(0, Midlet.pixel(screen, 20, 90));
    }

    @Test
    public void aSpritesTimePicksItsFramesAtItsRate() throws Exception {
        Midlet.battle();
        // three frames of 500 ms, then two of 1000 ms
        MapSurface[] animations = MapSurface.loadImages(new int[] {327724, 327691}, false);
        Sprite looping = new Sprite(animations, true);
        looping.setAnimation(0, 0, false);
        // Only the selected animation counts: 3 x 500.
        assertEquals(1500, looping.getDuration());
        looping.setTime(499);
        assertEquals(0, looping.rateIndex());
        looping.setTime(500);
        assertEquals(1, looping.rateIndex());
        // 1600 loops to 100, back in the first frame.
        looping.setTime(1600);
        assertEquals(0, looping.rateIndex());
        looping.setTransform(2 * Sprite.frameStep);
        assertEquals(750, looping.getDuration());
        // At double rate, 260 ms plays as 520, which is in the second frame.
        looping.setTime(260);
        assertEquals(1, looping.rateIndex());
        // -1 keeps the clock, and keep false restores the normal rate, so 2 x 1000 lasts 2000.
        looping.setAnimation(1, -1, false);
        assertEquals(2000, looping.getDuration());
        Sprite once = new Sprite(animations, false);
        once.setAnimation(1, 0, false);
        // Without looping, 5000 ms is past the 2000 total and holds the last frame.
        once.setTime(5000);
        assertEquals(1, once.rateIndex());
    }
}
