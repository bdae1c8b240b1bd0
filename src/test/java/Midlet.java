import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once for all the tests, headless as a user starts it, and waits for the battle
 * that follows its splash. freeze() stops the battle's loop and empties the field, so that a test
 * puts and runs the units itself.
 */
final class Midlet {
    // what loadResource gave while the splash played
    static Object resourceDuringSplash = "unread";

    private static CombatScreen battle;

    static synchronized CombatScreen battle() throws Exception {
        if (battle == null) {
            // The MIDlet runs on its own thread, so the test can poll while it runs.
            new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "DCWars", "--propertiesjad", "game.jad"})).start();
            Thread.sleep(500);
            // Read half a second in, while the splash plays; SplashTest expects null here.
            resourceDuringSplash = BattleCanvas.loadResource(MapSurface.class, "/anims.txt");
            long end = System.currentTimeMillis() + 60000;
            // This waits for a running clock and a CombatScreen on the display, up to a minute.
            while (BattleCanvas.currentTime() == 0 || !(BattleCanvas.getCurrentDisplayable() instanceof CombatScreen)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the battle did not follow the splash");
                }
                Thread.sleep(50);
            }
            battle = (CombatScreen) BattleCanvas.getCurrentDisplayable();
        }
        return battle;
    }

    static void freeze() throws Exception {
        // The screen's lock keeps the live loop out while the field is emptied.
        synchronized (battle()) {
            BattleCanvas.resetPool();
            Bounds.clear();
            for (int i = 0; i < Camera.cells.length; i++) {
                // -1 marks an empty cell.
                Camera.cells[i] = -1;
            }
            Game.reset();
        }
    }

    static BattleCanvas at(int type, int mode, int column, int row) {
        return BattleCanvas.spawn(type, mode, Bounds.columnX(column), Bounds.rowY(row));
    }

    static Image blackScreen() {
        Image image = Image.createImage(240, 320);
        // A new mutable image starts white; fillRect uses the default colour, black.
        image.getGraphics().fillRect(0, 0, 240, 320);
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so results compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }
}
