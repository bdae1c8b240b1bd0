/*
 * Checks what holds after the splash: the resource loader gave nothing during it, the three
 * integrity checks report false, currentTime tracks the system clock within 5 s, and the resource
 * now opens.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

public class SplashTest {
    @Test
    public void theSplashPlaysToItsEndAndThenItsChecksPassAndTimeAndResourcesAreLive() throws Exception {
        Midlet.battle();
        // Midlet.battle recorded this half a second after start.
        assertNull(Midlet.resourceDuringSplash);
        assertFalse(BattleCanvas.checkIntegrity6());
        assertFalse(BattleCanvas.checkIntegrity7());
        assertFalse(BattleCanvas.checkIntegrity18());
        assertTrue(Math.abs(BattleCanvas.currentTime() - System.currentTimeMillis()) < 5000);
        InputStream in = BattleCanvas.loadResource(MapSurface.class, "/anims.txt");
        assertNotNull(in);
        in.close();
    }
}
