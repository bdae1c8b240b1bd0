/**
 * The view's scroll over the field, in pixels.
 */
public final class Map {
    /**
     * Static, so a single scroll is shared by every view of the field.
     */
    public static int scrollX;
    public static int scrollY;
}
