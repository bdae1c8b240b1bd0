import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BattleCanvas extends Canvas implements Runnable {
    public static int[][] xOffsets;
    public static int[][] yOffsets;
    public static int[][] baseHeights;
    private static int[] barOffsetX;
    public static int[] activeColumns;
    private static int[] barWidth;
    private static int[] barHeight;
    private static int[] flags2;
    private static int difficulty;
    private static Sprite[] frameSets;
    private int activeIndex;
    private static byte[][] animIds;
    public int mode;
    public int type;
    public int posX;
    public int posY;
    public int altitude;
    private boolean collided;
    public int[] stats;
    public int[] cooldowns;
    private static String[] decodedStrings;
    private static byte[] data;
    private int pendingCount = 0;
    private int frameInterval;
    private long durationMs;
    private static long elapsedMs;
    private static MIDlet midlet;
    private Image logo;
    private byte speedMode = 2;
    private final byte[] keyBuffer = new byte[256];
    private int bufferPos;
    private int bufferLen;
    private int h0;
    private int h1;
    private int h2;
    private int chunkSize;
    private int chunkIndex;
    private long byteCount;
    private int bufferLen2;
    private byte[] blockBuffer;
    private int[] intBuffer;
    private static int debugLevel = 0;

    public final void drawHealthBar(Graphics graphics) {
        if (mode == 0 || mode == 1) {
            if (this.isVisible()) {
                int rawY = posY - altitude;
                // Positions are fixed point with 15 fraction bits, so shifting right by 15 gives
                // pixels.
                int mapX = Map.cameraX << 15;
                int mapY = Map.cameraY << 15;
                int screenX = Bounds.originX + (posX - mapX >> 15);
                int screenY = 0 + (rawY - mapY >> 15);
                graphics.setColor(16777215);
                graphics.fillRect(screenX + barOffsetX[type], screenY + activeColumns[type], barWidth[type], barHeight[type]);
                graphics.setColor(16711680);
                // Fill is proportional to cooldowns[0] / stats[0]: 50 of 100 with a 22-pixel bar
                // fills 10 inner pixels. stats[0] must not be zero.
                int fillWidth = cooldowns[0] * (barWidth[type] - 2) / stats[0];
                int innerHeight = barHeight[type] - 2;
                int innerX = screenX + 1 + barOffsetX[type];
                int innerY = screenY + 1 + activeColumns[type];
                // Bars 2 pixels high or less have no room for a border, so the fill covers the
                // whole bar.
                if (innerHeight <= 0) {
                    innerHeight = barHeight[type];
                    fillWidth = cooldowns[0] * barWidth[type] / stats[0];
                    innerX = screenX + barOffsetX[type];
                    innerY = screenY + activeColumns[type];
                }
                graphics.fillRect(innerX, innerY, fillWidth, innerHeight);
            }
        }
    }

    public final void drawCountdown(Graphics graphics) {
        int secondsLeft;
        if (this.isVisible()) {
            if (collided) {
                if (activeIndex > -1) {
                    // Integer division truncates toward zero, so -999..2999 ms maps to 1..3 and
                    // only those digits are drawn.
                    secondsLeft = (cooldowns[3] / 1000) + 1;
                    if (secondsLeft > 0 && secondsLeft < 4) {
                        int rawY = posY - altitude;
                        int mapX = Map.cameraX << 15;
                        int mapY = Map.cameraY << 15;
                        int screenX = Bounds.originX + (posX - mapX >> 15);
                        int screenY = 0 + (rawY - mapY >> 15);
                        int drawX = screenX + (xOffsets[1][type] >> 15);
                        int drawY = screenY + (yOffsets[1][type] + baseHeights[1][type] >> 15);
                        // The tint is cleared after the digit so it does not leak into later
                        // drawing.
                        if (CombatScreen.tintMode == 1) {
                            Display2.getInstance().setTint(255, 0, -255, -255);
                        }
                        AnimPlayer.drawFrame(graphics, AnimPlayer.digits, secondsLeft, 1, drawX, drawY, false);
                        if (CombatScreen.tintMode == 1) {
                            Display2.getInstance().clearTint(-8355712);
                        }
                    }
                }
            }
        }
    }
    public final int getLevelIndex() {
        int level = 0;
        if (this.isVisible()) {
            // Counts leading thresholds that health is at or below, then subtracts one. Thresholds
            // 75, 50, 25 with 40 of 100 health give 1; health above the first threshold gives -1;
            // an invisible unit gives 0.
            for (level = 0; level < difficulty && ((cooldowns[0] <= (stats[0] * Level.thresholds[level]) / 100)); ++level);
            --level;;
        }
        return level;
    }

    /**
     * RC4 key schedule; key must be non-empty. Signed bytes still give the right index because the
     * sum is masked to 0..255.
     */
    private void initRc4Key(byte[] key) {
        for (int i = 0; i < 256; i++) {
            this.keyBuffer[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = j + this.keyBuffer[i] + key[i % key.length] & 0xff;
            byte swap = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = swap;
        }
        this.bufferPos = 0;
        this.bufferLen = 0;
    }

    /**
     * Bytes are folded from last to first with seed 147; an empty string returns 147.
     */
    private static final int hashString(String input) {
        byte[] bytes = input.getBytes();
        int hash = 147;
        try {
            for (int i = bytes.length; i > 0; ) {
                hash = (hash * 147) ^ bytes[--i];
            }
        }
        catch (Exception e) {
        }
        return hash;
    }

    public static long currentTime() {
        if (BattleCanvas.debugLevel >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    public static InputStream loadResource(Class class1, String name) {
        if (BattleCanvas.debugLevel >= 1) {
            if (class1 != null) {
                return class1.getResourceAsStream(name);
            }
            // Class.getResourceAsStream resolves names without a leading slash against the class's
            // package, so the slash makes the path absolute.
            if (!name.startsWith("/")) {
                name = (new StringBuffer()).append("/").append(name).toString();
            }
            return "".getClass().getResourceAsStream(name);
        }
        return null;
    }

    /**
     * Character i becomes (c - 1) XOR i, for example 'b' at index 0 becomes 'a'.
     */
    private String decodeString(String encodedStr) {
        char[] charData = new char[encodedStr.length()];
        encodedStr.getChars(0, encodedStr.length(), charData, 0);
        int counter = 0;
        for (int i = 0; i < charData.length; i++) {
            charData[i] = (char) ((charData[i] - 1) ^ (char) (counter++));
        }
        return new String(charData);
    }

    /**
     * Stream state carries over between calls in bufferPos and bufferLen, so calls must follow the
     * order of the data. Input and output may be the same array.
     */
    private void rc4Crypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
        int pos = this.bufferPos;
        int sum = this.bufferLen;
        for (int n = 0; n < length; n++) {
            pos = pos + 1 & 0xff;
            sum = sum + this.keyBuffer[pos] & 0xff;
            byte swap = this.keyBuffer[pos];
            this.keyBuffer[pos] = this.keyBuffer[sum];
            this.keyBuffer[sum] = swap;
            output[outOffset + n] = (byte) (input[inOffset + n] ^ this.keyBuffer[this.keyBuffer[pos] + this.keyBuffer[sum] & 0xff]);
        }
        this.bufferPos = pos;
        this.bufferLen = sum;
    }

    // Resets the SHA-1 state to its initial values
    private final void resetSha() {
        // chunkSize and chunkIndex hold the fourth and fifth SHA-1 words; the last assignment to
        // chunkIndex is the one that counts.
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.chunkSize = 271733878;
        this.chunkIndex = 0;
        this.byteCount = 0L;
        this.bufferLen2 = 0;
        this.chunkIndex = -1009589776;
        this.blockBuffer = new byte[64];
        this.intBuffer = new int[80];
    }

    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    private void processBlock(byte[] block, int offset) {
        int[] w = this.intBuffer;
        int t;
        for (t = 0; t < 16; t++) {
            w[t] = block[offset] << 24 | (block[offset + 1] & 0xff) << 16 | (block[offset + 2] & 0xff) << 8 | block[offset + 3] & 0xff;
            offset += 4;
        }
        for (t = 16; t < 80; t++) {
            int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = x << 1 | x >>> 31;
        }
        int wa = this.h0;
        int wb = this.h1;
        int wc = this.h2;
        int wd = this.chunkSize;
        int we = this.chunkIndex;

        for (t = 0; t < 20; t++) {
            int sum = (wa << 5 | wa >>> 27) + (wb & wc | ~wb & wd) + we + w[t] + 1518500249;
            we = wd;
            wd = wc;
            wc = wb << 30 | wb >>> 2;
            wb = wa;
            wa = sum;
        }
        for (; t < 40; t++) {
            int sum = (wa << 5 | wa >>> 27) + (wb ^ wc ^ wd) + we + w[t] + 1859775393;
            we = wd;
            wd = wc;
            wc = wb << 30 | wb >>> 2;
            wb = wa;
            wa = sum;
        }
        for (; t < 60; t++) {
            int sum = (wa << 5 | wa >>> 27) + (wb & wc | wb & wd | wc & wd) + we + w[t] - 1894007588;
            we = wd;
            wd = wc;
            wc = wb << 30 | wb >>> 2;
            wb = wa;
            wa = sum;
        }
        for (; t < 80; t++) {
            int sum = (wa << 5 | wa >>> 27) + (wb ^ wc ^ wd) + we + w[t] - 899497514;
            we = wd;
            wd = wc;
            wc = wb << 30 | wb >>> 2;
            wb = wa;
            wa = sum;
        }
        this.h0 += wa;
        this.h1 += wb;
        this.h2 += wc;
        this.chunkSize += wd;
        this.chunkIndex += we;
        // byteCount counts bits, 512 per 64-byte block, which finishHash relies on when adding n
        // << 3.
        this.byteCount += 512L;
    }

    private final void finishHash(byte[] output, int offset) {
        byte[] block = this.blockBuffer;
        if (block != null) {
            int n = this.bufferLen2;
            long bitCount = this.byteCount + (n << 3);
            block[n++] = (byte) -128;
            // After the 0x80 marker, more than 56 used bytes leave no room for the 8-byte length,
            // so an extra block is hashed first.
            if (n > 56) {
                while (n < 64) {
                    block[n++] = 0;
                }
                this.processBlock(block, 0);
                n = 0;
            }
            while (n < 56) {
                block[n++] = 0;
            }
            writeInt(block, 56, (int) (bitCount >> 32));
            writeInt(block, 60, (int) bitCount);
            this.processBlock(block, 0);
            // Buffers are dropped after finishing; call resetSha before hashing again, or
            // updateHash fails on the null buffer.
            this.blockBuffer = null;
            this.intBuffer = null;
        }
        writeInt(output, offset,      this.h0);
        writeInt(output, offset + 4,  this.h1);
        writeInt(output, offset + 8,  this.h2);
        writeInt(output, offset + 12, this.chunkSize);
        writeInt(output, offset + 16, this.chunkIndex);
    }

    private final byte[] digest() {
        byte[] output = new byte[20];
        this.finishHash(output, 0);
        return output;
    }

    private final void updateHash(byte[] bytes, int n, int n2) {
        // Tops up a partly filled block first; if the input cannot fill it, everything is just
        // appended below.
        if (this.bufferLen2 > 0) {
            int n4 = 64 - this.bufferLen2;
            if (n2 >= n4) {
                System.arraycopy(bytes, n, this.blockBuffer, this.bufferLen2, n4);
                this.processBlock(this.blockBuffer, 0);
                this.bufferLen2 = 0;
                n += n4;
                n2 -= n4;
            }
        }
        while (n2 >= 64) {
            this.processBlock(bytes, n);
            n += 64;
            n2 -= 64;
        }
        System.arraycopy(bytes, n, this.blockBuffer, this.bufferLen2, n2);
        this.bufferLen2 += n2;
    }

    public static Displayable getCurrentDisplayable() {
        return Display.getDisplay(BattleCanvas.midlet).getCurrent() == null ? null : (BattleCanvas.debugLevel < 1 ? null : Display.getDisplay(BattleCanvas.midlet).getCurrent());
    }

    private void incrementInit() {
        ++BattleCanvas.debugLevel;
    }

    private static int readInt(byte[] buffer, int offset) { return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | (buffer[offset + 3] & 255);
    }

    // Decrypts the payload with RC4 and checks its SHA-1 tag
    private byte[] decryptPayload(byte[] key, byte[] payload) {
        int n = payload.length;
        if (n < 36) {
            throw new IllegalArgumentException();
        }
        if (payload[0] == this.speedMode) {
            this.resetSha();
            this.updateHash(payload, 1, 7);
            this.updateHash(key, 0, key.length);
            this.initRc4Key(this.digest());
            byte[] plain = new byte[n - 8];
            this.rc4Crypt(payload, 8, plain, 0, n - 8);
            this.resetSha();
            this.updateHash(payload, 0, 8);
            this.updateHash(plain, 0, n - 28);
            byte[] tag = this.digest();
            for (int i = 0; i < 20; ++i) {
                if (tag[i] != plain[n - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            // plain[0..4) gives the result length and plain[4..8) must read -1. For n = 100, plain
            // is 92 bytes, the tag sits at plain[72..92) and 64 body bytes are copied from
            // plain[8]. A declared length under n - 36 makes arraycopy throw.
            int n2 = readInt(plain, 0);
            int n3 = readInt(plain, 4);
            byte[] result = new byte[n2];
            if (n3 != -1) {
                throw new IllegalArgumentException();
            }
            System.arraycopy(plain, 8, result, 0, n - 36);
            return result;
        }
        throw new IllegalArgumentException();
    }

    private byte[] loadPayload() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(this.decodeString("d3bhbg6f").getBytes(), 0, key, 0, 8);
            System.arraycopy(this.decodeString("7fe4=>5c").getBytes(), 0, key, 8, 8);
            return this.decryptPayload(key, data);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Any failure here, including a null payload, destroys the MIDlet, so the constructor may
     * never reach setCurrent usefully.
     */
    private void initResources() {
        try {
            BattleCanvas.data = this.loadPayload();
            int offset = 0;
            for (int i = 0; i < BattleCanvas.decodedStrings.length; i++) {
                BattleCanvas.decodedStrings[i] = new StringBuffer().append("").append((BattleCanvas.data[offset] & 255) << 24 | (BattleCanvas.data[offset + 1] & 255) << 16 | (BattleCanvas.data[offset + 2] & 255) << 8 | BattleCanvas.data[offset + 3] & 255).toString();
                offset += 4;
            }
            // The image starts at byte 80, right after 20 four-byte values, matching the 20
            // entries paint walks.
            this.logo = Image.createImage(BattleCanvas.data, 80, BattleCanvas.data.length - 80);
            BattleCanvas.data = null;
            if (logo == null) {
                midlet.notifyDestroyed();
            }
        }
        catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        };
    }

    /**
     * Draws the text offset one pixel in four directions in black, then white on top, for an
     * outline. Anchor 20 is TOP | LEFT.
     */
    private static final void DrawEffect(Graphics graphics, String text, int textX, int textY) {
        graphics.setColor(0);
        graphics.drawString(text, textX, textY - 1, 20);
        graphics.drawString(text, textX - 1, textY, 20);
        graphics.drawString(text, textX + 1, textY, 20);
        graphics.drawString(text, textX, textY + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, textX, textY, 20);
    }

    public void startGame() throws Exception {
        ((DCWars)midlet).initAfterSplash();
        ((DCWars)midlet).showStartScreen();
    }

    private void update() {}

    public BattleCanvas(MIDlet app) {
        frameInterval = 64;
        durationMs = 2048L;
        elapsedMs = 0L;
        midlet = app;
        initResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run() {
        // elapsedMs grows by frameInterval per shown frame, not by wall time, so the splash lasts
        // 2048 / 64 = 32 painted frames. While the canvas is hidden the loop spins without
        // advancing.
        while (elapsedMs < durationMs) {
            if (isShown()) {
                long startTime = System.currentTimeMillis();
                update();
                repaint();
                serviceRepaints();
                int elapsed = (int) (System.currentTimeMillis() - startTime);
                if (elapsed < frameInterval) {
                    try {
                        Thread.sleep((long)(frameInterval - elapsed));
                    } catch (Exception e) {
                    }
                    elapsedMs += (long)frameInterval;
                    continue;
                }
                elapsedMs += (long)frameInterval;
            }
        }
        // Raising debugLevel stops paint from drawing and lets currentTime, loadResource and
        // getCurrentDisplayable return real values.
        incrementInit();
        try {
            startGame();
        } catch (Exception e) {
        }
    }

    public void start2() {
        new Thread(this).start();
    }

    /**
     * Until run finishes the splash, each repaint decodes one more entry of decodedStrings in
     * place, so all 20 need at least 20 frames.
     */
    public void paint(Graphics graphics) {
        if (debugLevel < 1) {
            if (pendingCount < 20) {
                decodedStrings[pendingCount] = decodeString(decodedStrings[pendingCount]);
                pendingCount++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (logo != null) {
                graphics.drawImage(logo, getWidth() / 2, getHeight() / 2, 3);
            }
        }
    }

    private static int checkSum18 = -624049017; //hash 18
    private static int checkSum6 = -1891894823; //hash 6
    private static long checkSum7 = -126615272; //hash 7
    /**
     * Each check is true on mismatch. elapsedMs is part of the sum, so the stored values only
     * match once the splash has counted to durationMs.
     */
    public static boolean checkIntegrity18() { return checkSum18 != (hashString(decodedStrings[18]) - elapsedMs);
    }
    public static boolean checkIntegrity6() { return checkSum6 != (hashString(decodedStrings[6]) - elapsedMs);
    }
    public static boolean checkIntegrity7() {
        return checkSum7 != (hashString(decodedStrings[7]) - elapsedMs);
    }
}
