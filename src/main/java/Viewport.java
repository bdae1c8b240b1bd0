/**
 * The screen's height in pixels.
 */
public final class Viewport {
    /**
     * Shared and static; it is 0 until assigned.
     */
    public static int height;
}
