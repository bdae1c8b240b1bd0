import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows the splash (BattleCanvas), which calls initAfterSplash and showStartScreen
 * once it has played. The splash's loop starts only once the display shows the splash.
 */
public class DCWars extends MIDlet {
    private boolean started;

    protected void startApp() {
        // startApp runs again after every pause, but the splash is made only the first time.
        if (!started) {
            started = true;
            final BattleCanvas splash = new BattleCanvas(this);
            // The splash counts its frames only while isShown(), and its loop never synchronizes:
            // started before the display shows it, it may never see the change. callSerially runs
            // after the setCurrent that the constructor queued.
            Display.getDisplay(this).callSerially(new Runnable() {
                public void run() {
                    splash.startSplash();
                }
            });
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Leaves when a check of the splash reports a mismatch; otherwise reads the settings (the
     * "Stage" to start at, 1 where unset, and the "Upgrades") and loads what the battle shares.
     */
    public void initAfterSplash() throws Exception {
        if (BattleCanvas.checkIntegrity6() || BattleCanvas.checkIntegrity7() || BattleCanvas.checkIntegrity18()) {
            notifyDestroyed();
            // startGame goes no further
            throw new IllegalStateException();
        }
        String stage = getAppProperty("Stage");
        // A Stage that is not a number throws NumberFormatException out of this method.
        Camera.stage = stage == null ? 1 : Integer.parseInt(stage.trim());
        Upgrades.read(getAppProperty("Upgrades"));
        Effects.display = Display.getDisplay(this);
        // Tints are drawn only on a colour display.
        CombatScreen.tintMode = Effects.display.isColor() ? 1 : 0;
        AnimPlayer.loadDigits();
    }

    public void showStartScreen() {
        // Every call makes a new battle, with its own loop thread.
        Display.getDisplay(this).setCurrent(new CombatScreen());
    }
}
