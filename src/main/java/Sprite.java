import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: a list of animations (MapSurface), one of them selected, and a clock that
 * picks its frame. A looping sprite starts its animation again after the last frame; the others
 * stay on the last frame.
 */
public final class Sprite {
    // the normal playback rate; setTransform(2 * frameStep) plays twice as fast
    public static int frameStep = 1000;

    private MapSurface[] animations;
    private boolean loop;
    private boolean mirrored;
    private int animation;
    private int frame;
    private int time;
    /**
     * Relative to frameStep; a rate of 0 holds the first frame.
     */
    private int rate = frameStep;

    public Sprite(MapSurface[] animations, boolean loop) {
        this.animations = animations;
        this.loop = loop;
    }

    /**
     * Selects an animation; a frame of 0 or more starts it at that frame, -1 keeps the clock. keep
     * holds the rate set with setTransform, otherwise the normal rate comes back.
     */
    public void setAnimation(int anim, int startFrame, boolean keep) {
        animation = anim;
        if (!keep) {
            rate = frameStep;
        }
        if (startFrame >= 0) {
            setFrame(startFrame);
        } else {
            // Reapplying the stored time picks the frame in the new animation, whose durations may
            // differ.
            setTime(time);
        }
    }

    public void setTransform(int rate) {
        this.rate = rate;
    }

    // picks the frame shown ms after the animation started, at the current rate
    public void setTime(int ms) {
        time = ms;
        int[] durations = animations[animation].durations;
        int total = total();
        frame = 0;
        // An animation with no frames, or with only zero durations, stays on frame 0.
        if (total == 0) {
            return;
        }
        // The long keeps ms * rate from overflowing; at double rate, 260 ms plays as 520.
        long t = (long) ms * rate / frameStep;
        if (loop) {
            // A sprite that does not loop keeps the full time, so the loop below stops on the last
            // frame.
            t %= total;
        }
        // The last frame takes any time left over, so frame never passes durations.length - 1.
        while (frame < durations.length - 1 && t >= durations[frame]) {
            t -= durations[frame];
            frame++;
        }
    }

    // the time one pass of the animation takes at the current rate
    public int getDuration() {
        // a stopped animation never ends
        return rate == 0 ? Integer.MAX_VALUE : (int) ((long) total() * frameStep / rate);
    }

    public int getFrameCount() {
        return animations[animation].durations.length;
    }

    public void setFrame(int index) {
        frame = index;
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += animations[animation].durations[i];
        }
        // This is the inverse of setTime: a frame starting at 1000 at double rate starts at 500
        // ms. An index past the animation throws.
        time = rate == 0 ? 0 : (int) ((long) start * frameStep / rate);
    }

    public int rateIndex() {
        return frame;
    }

    public int getAnimation() {
        return animation;
    }

    // runs the sprite's own clock, for sprites that are drawn without setTime
    public void update(int delta) {
        setTime(time + delta);
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public int getFrameWidth() {
        Image image = image();
        return image == null ? 0 : image.getWidth();
    }

    public int getFrameHeight() {
        Image image = image();
        return image == null ? 0 : image.getHeight();
    }

    public FramePart[] getParts() {
        MapSurface surface = animations[animation];
        // parts is empty only for an animation without frames; an empty array stands in then.
        return surface.parts.length == 0 ? new FramePart[0] : surface.parts[frame];
    }

    public FramePart getPart(int index) {
        FramePart[] parts = getParts();
        return index < parts.length ? parts[index] : null;
    }

    // draws the frame with its top-left corner at x, y, in the tint ColorTransform holds
    public void draw(Graphics g, int x, int y) {
        Image image = image();
        if (image == null) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        ColorTransform tint = ColorTransform.getInstance();
        if (tint.isTinted()) {
            // Tinting copies the frame's pixels into a new image on every draw; the source image
            // is left as it was.
            int[] pixels = new int[w * h];
            image.getRGB(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = tint.apply(pixels[i]);
            }
            image = Image.createRGBImage(pixels, w, h, true);
        }
        // 2 is Sprite.TRANS_MIRROR of javax.microedition.lcdui.game
        g.drawRegion(image, 0, 0, w, h, mirrored ? 2 : 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        // After this, any call that reads the animations throws NullPointerException.
        animations = null;
    }

    // one pass of the animation at the normal rate
    private int total() {
        int[] durations = animations[animation].durations;
        int total = 0;
        for (int i = 0; i < durations.length; i++) {
            total += durations[i];
        }
        return total;
    }

    private Image image() {
        MapSurface surface = animations[animation];
        return surface.images.length == 0 ? null : surface.images[frame];
    }
}
