import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Every static field below is one value shared by all instances, so a value set through one canvas
 * is seen by every other.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static GameCanvas[] instances;
    /**
     * freeHead is a single static GameCanvas, and each instance holds its own nextFree reference,
     * so instances can be chained starting from this one head. Both start as null.
     */
    private static GameCanvas freeHead;

    public static int[][] xOffsets;
    public static int[][] yOffsets;
    public static int[][] baseWidths;
    public static int[][] baseHeights;
    private static int[][] animTable;
    private static int[][] barY;
    private static int[] anchorX;
    private static int[] anchorY;
    private static int[] barOffsetX;
    public static int[] activeColumns;
    private static int[] barWidth;
    private static int[] barHeight;
    private static int[] extraY;
    /**
     * Being static, this flag is one value for every canvas.
     */
    public static boolean running;
    private static int[] heights;

    private static int[] flags2;

    private static int difficulty;

    private static Sprite[] frameSets;
    private static Sprite[] activeSprites;
    private static Sprite backBuffer;
    private static Sprite ammoSprite;
    public static Sprite[] sprites;
    private static Sprite cLayer;

    private int animFrame;
    private int animTime;
    private int activeIndex;

    private static byte[][] animIds;
    private static boolean[] enabledFlags;
    public int phase;
    private int countdown;

    private static int[] counters;
    private static int[] enemyTimes;
    private static int currentRateIndex;

    private static int frameDuration;
    private static int lineSpacing;
    private static int activeBonus;
    private static int bonusTotal;
    public static GameCanvas activeCanvas;

    private GameCanvas nextFree;
    private boolean dirty2;

    public GameCanvas leftNeighbor;
    public GameCanvas linkTarget;
    public GameCanvas linkParent;
    public GameCanvas downNeighbor;
    public int cursorX;
    public int mode;
    public int type;
    public int cellHeight;
    public int posX;
    public int posY;
    public int health;
    public int altitude;
    private int delayTimer;
    private int waitTicks;
    public int coinCount;
    public int level;
    public int baseSpeed;
    private boolean accelerating;
    public boolean hasAttacked;
    public boolean isActive;
    public boolean[] active;
    private int[] attackTargets;
    private boolean collided;
    public int state;
    public GameCanvas attached;    
    public int[] stats;
    public int[] cooldowns;

    public int level2;
    public boolean dirty;
    private boolean facingLeft;
    public int anchorPos;
    public byte[] commandCodes;
    private boolean isTurning;

    public int[] colorTable;
    private int spawnDelay;
    public int reloadTimer;
    public boolean firstRun;
    private boolean stopped;
    public int highScore;
    private int extraCounter;
    private static String[] decodedStrings;
    private static byte[] data;
    /**
     * The explicit zero matches the default an int field gets anyway.
     */
    private int pendingCount = 0;

    private int frameInterval; 
    private long durationMs;
    /**
     * Each instance keeps its own durationMs, but this total is static and shared.
     */
    private static long elapsedMs;
    private static MIDlet midlet;
    private Image logo;
    /**
     * Every new instance starts with speedMode at 2. As a byte it can only hold -128 to 127.
     */
    private byte speedMode = 2;
    /**
     * Being final, this 256-byte array stays the same array for the life of the instance, though
     * its contents may still change.
     */
    private final byte[] keyBuffer = new byte[256];

    private int bufferPos;
    private int bufferLen;
    private int h0, h1, h2;
    private int chunkSize;
    private int chunkIndex;
    private long byteCount;
    private int bufferLen2;
    private byte[] blockBuffer;
    private int[] intBuffer;
    private static int debugLevel;

    /**
     * These static fields are not final, so any code in the class can reassign them at run time.
     */
    private static int hashSeed0=-1155542927;
    private static long hashSeed1=-1042405006L;
    private static int hashSeed2=-157039901;
    private static long hashSeed3=466154310L;
    private static int hashSeed4=-1538990270;
    private static long hashSeed5=-1995975674L;
    private static int checkSum6=-1891894823;
    private static long checkSum7=-126615272L;
    private static int hashSeed8=1952935516;
    private static long hashSeed9=-1484669029L;
    private static int hashSeed10=1788025160;
    private static long hashSeed11=456141970L;
    private static int hashSeed12=-275469577;
    private static long hashSeed13=19526L;
    private static int hashSeed14=-237983024;
    private static long hashSeed15=-126577053L;
    private static int hashSeed16=466154667;
    private static long hashSeed17=-1179640837L;
    private static int checkSum18=-624049017;
    private static long hashSeed19=19526L;
}
