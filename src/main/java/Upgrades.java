/**
 * The player's upgrade level of each unit type, from the application property "Upgrades": a list
 * of levels by type, separated by commas. A type the list does not reach is at level 0.
 */
public final class Upgrades {
    private static int[] levels = new int[0];

    public static void read(String line) {
        if (line == null) {
            line = "";
        }
        // An empty list gives no levels; "1,,2" gives 1, 0, 2.
        int count = line.length() == 0 ? 0 : 1;
        for (int i = line.indexOf(','); i >= 0; i = line.indexOf(',', i + 1)) {
            count++;
        }
        levels = new int[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = line.indexOf(',', start);
            String value = line.substring(start, end < 0 ? line.length() : end).trim();
            // A blank entry counts as 0; a non-number throws NumberFormatException.
            levels[i] = value.length() == 0 ? 0 : Integer.parseInt(value);
            start = end + 1;
        }
    }

    public static int levelOf(int type) {
        // A negative type throws ArrayIndexOutOfBoundsException.
        return type < levels.length ? levels[type] : 0;
    }
}
