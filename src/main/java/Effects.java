import javax.microedition.lcdui.Display;

/**
 * Short feedback through the display's vibration: 0 an enemy gone, 1 the castle hit.
 */
public final class Effects {
    public static Display display;

    private static final int[] LENGTHS = {40, 200};

    /**
     * n indexes LENGTHS, so only 0 and 1 are valid.
     */
    public static void play(int n) {
        if (display != null) {
            // The length is in milliseconds.
            display.vibrate(LENGTHS[n]);
        }
    }
}
