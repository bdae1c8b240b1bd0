/**
 * One box of an animation frame, in pixels from the frame's top-left corner. The type says what
 * the box is for (loadSprite reads 0 move box, 1 target box, 2/6/7 weapon parts, 3 indicator spot,
 * 4 upgrade-icon anchor, 5 health bar, 10 reach below the box).
 */
public final class FramePart {
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * These are pixels, not the 17.15 fixed point that unit positions use.
     */
    FramePart(int type, int x, int y, int width, int height) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
