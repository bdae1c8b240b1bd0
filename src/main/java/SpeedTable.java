/**
 * Thousandths of a heading's x and y steps. Headings: 0 right, 1 down, 2 left, 3 up (y grows
 * downwards, as on the screen).
 */
public final class SpeedTable {
    /**
     * Headings outside 0 to 3 throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] COS = {1000, 0, -1000, 0};
    private static final int[] SIN = {0, 1000, 0, -1000};

    public static int cos(int heading) {
        return COS[heading];
    }

    public static int sin(int heading) {
        return SIN[heading];
    }
}
