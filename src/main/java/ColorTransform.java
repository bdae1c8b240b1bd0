/**
 * The colour transform that sprites are drawn through: offsets added to each channel of every
 * pixel, and a factor for its alpha. clearTint takes a colour whose channels are the new offsets
 * plus 128, so 0xFF808080 draws pixels as they are.
 */
public final class ColorTransform {
    private static ColorTransform instance;

    private int alpha = 255;
    private int red;
    private int green;
    private int blue;

    public static ColorTransform getInstance() {
        if (instance == null) {
            instance = new ColorTransform();
        }
        return instance;
    }

    public void setTint(int a, int r, int g, int b) {
        alpha = a;
        red = r;
        green = g;
        blue = b;
    }

    public void clearTint(int color) {
        // >>> keeps alpha unsigned. 0xC0A08060 gives alpha 192 and offsets 32, 0 and -32.
        setTint(color >>> 24, (color >> 16 & 255) - 128, (color >> 8 & 255) - 128, (color & 255) - 128);
    }

    boolean isTinted() {
        return alpha != 255 || red != 0 || green != 0 || blue != 0;
    }

    int apply(int argb) {
        // Alpha is scaled, not offset: 255 keeps it, and 128 about halves it.
        int a = (argb >>> 24) * alpha / 255;
        return a << 24 | channel(argb >> 16, red) << 16 | channel(argb >> 8, green) << 8 | channel(argb, blue);
    }

    private static int channel(int value, int offset) {
        int c = (value & 255) + offset;
        // The clamp keeps an offset from carrying a channel into its neighbour.
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }
}
