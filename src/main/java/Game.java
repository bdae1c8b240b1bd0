/**
 * The strike that type 7 calls: it falls on the caller's column, on every row in view above the
 * caller, and lands there as hits of the type it was called with.
 */
public final class Game {
    // 9999 while a strike is on its way
    public static int strikeState;
    public static boolean strikeActive;

    // how long a strike takes to land, in milliseconds
    private static final int FALL_TIME = 600;

    private static int strikeX;
    private static int strikeY;
    private static int strikeKind;
    private static int strikeDamage;
    private static int strikeTime;

    // x and y are the caller's screen position, in pixels
    public static void startStrike(int x, int y, int kind) {
        // strikeActive is left as it is here. update lands nothing until it is true.
        strikeState = 9999;
        strikeX = x;
        strikeY = y;
        strikeKind = kind;
        strikeTime = FALL_TIME;
    }

    public static void setStrikeDamage(int damage) {
        strikeDamage = damage;
    }

    // run by the battle every step
    public static void update(int delta) {
        // The fall time is counted down only while strikeActive is true.
        if (!strikeActive || (strikeTime -= delta) > 0) {
            return;
        }
        // Shift binds looser than + and -, so the whole screen-to-field x, with offset removed and
        // scroll added, goes to fixed point.
        int column = Bounds.columnOf(strikeX - Bounds.offsetX + Map.scrollX << 15);
        // In field rows: y 100 with scrollY 216 is row 8.
        int callerRow = (strikeY + Map.scrollY) / 36;
        // A caller on the top row in view calls down no hits.
        for (int row = Camera.scrollRows; row < callerRow; row++) {
            BattleCanvas hit = BattleCanvas.spawn(strikeKind, 5, Bounds.columnX(column), Bounds.rowY(row));
            if (hit != null) {
                // Each hit covers a whole cell, 48 by 36 pixels, in fixed point.
                hit.stats[10] = 48 << 15;
                hit.stats[11] = 36 << 15;
                hit.stats[7] = strikeDamage;
            }
        }
        strikeActive = false;
        strikeState = 0;
    }

    public static void reset() {
        strikeActive = false;
        strikeState = 0;
    }
}
