import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * One animation: its frames, each with a duration, an image and its parts. The animations are read
 * by id from the text resource /anims.txt; the art itself is missing, so every frame image is a
 * blank placeholder of the frame's size.
 */
public final class MapSurface {
    // an id the resource does not list is one blank frame of a cell's size
    private static final String DEFAULT_FRAME = "400 48 36";
    // the resource's lines by id, read once
    private static Hashtable lines;

    Image[] images;
    int[] durations;
    FramePart[][] parts;

    public static MapSurface[] loadImages(int[] ids, boolean mirrored) {
        MapSurface[] animations = new MapSurface[ids.length];
        for (int i = 0; i < ids.length; i++) {
            animations[i] = load(ids[i], mirrored);
        }
        return animations;
    }

    public static MapSurface[] loadImage(int id, boolean mirrored) {
        return loadImages(new int[] {id}, mirrored);
    }

    // an id of -1 gives an animation with no frames
    private static MapSurface load(int id, boolean mirrored) {
        // Keys are Integer objects, matching what table() stores; -1 skips the table and gives an
        // empty line.
        String line = id == -1 ? "" : (String) table().get(new Integer(id));
        if (line == null) {
            line = DEFAULT_FRAME;
        }
        // frames are separated by '|'
        int count = line.length() == 0 ? 0 : 1;
        // Each separator adds one frame, e.g. "a|b|c" counts 3 frames.
        for (int i = line.indexOf('|'); i >= 0; i = line.indexOf('|', i + 1)) {
            count++;
        }
        MapSurface surface = new MapSurface();
        surface.images = new Image[count];
        surface.durations = new int[count];
        surface.parts = new FramePart[count][];
        int start = 0;
        for (int f = 0; f < count; f++) {
            int end = line.indexOf('|', start);
            // The last frame has no '|' after it, so it runs to the line's end.
            int[] values = numbers(line.substring(start, end < 0 ? line.length() : end));
            surface.durations[f] = values[0];
            surface.images[f] = Image.createImage(values[1], values[2]);
            // parts follow the frame's size, five numbers each: type, x, y, width, height
            FramePart[] frameParts = new FramePart[(values.length - 3) / 5];
            for (int p = 0; p < frameParts.length; p++) {
                int v = 3 + p * 5;
                // Mirroring reflects the part inside the frame: frame width 48, part x 10 and
                // width 20 give x 18.
                int x = mirrored ? values[1] - values[v + 1] - values[v + 3] : values[v + 1];
                frameParts[p] = new FramePart(values[v], x, values[v + 2], values[v + 3], values[v + 4]);
            }
            surface.parts[f] = frameParts;
            start = end + 1;
        }
        return surface;
    }

    private static Hashtable table() {
        if (lines == null) {
            lines = new Hashtable();
            // A missing resource reads as empty text, so the table stays empty and every id falls
            // back to DEFAULT_FRAME.
            String text = read(BattleCanvas.loadResource(MapSurface.class, "/anims.txt"));
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end).trim();
                start = end + 1;
                int space = line.indexOf(' ');
                // Blank lines, lines starting with '#' and lines with no space after the key are
                // skipped; a non-numeric key throws NumberFormatException.
                if (line.length() > 0 && line.charAt(0) != '#' && space > 0) {
                    // A repeated id keeps the last line read.
                    lines.put(Integer.valueOf(line.substring(0, space)), line.substring(space + 1).trim());
                }
            }
        }
        return lines;
    }

    private static String read(InputStream in) {
        StringBuffer text = new StringBuffer();
        if (in != null) {
            // A read failure keeps the characters read before it.
            try {
                // Each byte becomes one char, so only single-byte text reads as written.
                for (int c = in.read(); c >= 0; c = in.read()) {
                    text.append((char) c);
                }
                in.close();
            } catch (Exception e) {
            }
        }
        return text.toString();
    }

    private static int[] numbers(String text) {
        // n characters hold at most n / 2 + 1 space-separated numbers, e.g. "1 2 3" has 5
        // characters and room for 3.
        int[] values = new int[text.length() / 2 + 1];
        int count = 0;
        int start = -1;
        // Running to i == length closes a number that ends the text.
        for (int i = 0; i <= text.length(); i++) {
            // Anything but a space belongs to a number, so "-5" parses as negative; other
            // characters make parseInt throw.
            boolean digit = i < text.length() && text.charAt(i) != ' ';
            if (digit && start < 0) {
                start = i;
            } else if (!digit && start >= 0) {
                values[count++] = Integer.parseInt(text.substring(start, i));
                start = -1;
            }
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }
}
