import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Helpers the battle draws and times its sprites with, the random numbers it rolls, and the
 * countdown digits.
 */
public final class AnimPlayer {
    // animation 1 holds the digits 0 to 9 as its frames
    public static Sprite digits;

    private static Random random = new Random();

    public static void loadDigits() {
        // The two numbers are image ids passed through to MapSurface as they stand.
        digits = new Sprite(MapSurface.loadImages(new int[] {393216, 393217}, false), false);
    }

    // a number from 0 to n - 1
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    // the frame step scaled by the speed now over the base speed
    public static int scaleStep(int now, int base, int step) {
        // Multiplying before dividing keeps small ratios from rounding away. Step 10 at speed 30
        // over base 40 gives 300 / 40 = 7.
        return step * now / base;
    }

    public static void drawFrame(Graphics g, Sprite sprite, int frame, int animation, int x, int y, boolean mirrored) {
        sprite.setAnimation(animation, frame, false);
        sprite.setMirrored(mirrored);
        sprite.draw(g, x, y);
        // The sprite is handed back unmirrored, so the next draw of it is not flipped unless it
        // asks.
        sprite.setMirrored(false);
    }

    /**
     * Fills a strip of the given width and length with copies of the sprite's frame, one every
     * tileHeight pixels: upward from y when fromBottom, else downward. fromEnd lays the copies from
     * the far end, so a cut copy sits at y.
     */
    public static void drawStretched(Graphics g, Sprite sprite, int x, int y, int width, int length, int tileHeight,
            boolean fromBottom, boolean fromEnd) {
        // There is nothing to draw, and a zero tile height would divide by zero below.
        if (length <= 0 || tileHeight <= 0) {
            return;
        }
        int top = fromBottom ? y - length : y;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, top, width, length);
        // Rounds up so a part tile is drawn and cut by the clip. A length of 50 with tiles of 36
        // draws 2.
        int count = (length + tileHeight - 1) / tileHeight;
        for (int i = 0; i < count; i++) {
            int tileY = fromEnd ? top + length - (i + 1) * tileHeight : top + i * tileHeight;
            sprite.draw(g, x, tileY);
        }
        // clipRect only narrows the clip, so the caller's clip is put back whole.
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
