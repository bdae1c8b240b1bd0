import javax.microedition.lcdui.Canvas;

public final class BattleCanvas extends Canvas implements Runnable {
   public static int[][] xOffsets;
   public static int[][] yOffsets;
   public static int[][] baseWidths;
   public static int[][] baseHeights;
   private static int[][] animTable;
   private static int[][] animTableY;
   private static int[] anchorX;
   private static int[] anchorY;
   private static int[] barOffsetX;
   public static int[] activeColumns;
   private static int[] barWidth;
   private static int[] barHeight;
   private static int[] extraY;
   public static boolean running;
   private static Sprite[] frameSets;
   private static Sprite backBuffer;
   private static Sprite ammoSprite;
   private static int frameDuration;
   private static int lineSpacing;
   private static int spawnIndex;
   private static int frameTimer;
   public static BattleCanvas activeCanvas;
   public int posY;
   public int health;
   public int level;
   public int[] stats;
   public int[] cooldowns;
   public int level2;


   /**
    * Starting at -1 makes the first spawn after a timer expiry use slot 0.
    */
   private static void reset() {
      spawnIndex = -1;
      frameTimer = 0;
      activeCanvas = null;
   }

   public static void advance(int elapsed) {
      if(activeCanvas != null) {
         // Addition binds before the shift, so the sum of two values in 15-bit fixed point is
         // turned into whole units.
         int headX = activeCanvas.posY + baseHeights[0][6] >> 15;
         int lastRow = Camera.rowCount - 4;
         if(headX <= Bounds.rowToY(lastRow)) {
            if((frameTimer -= elapsed) <= 0) {
               // Elapsed is cut to the time left before expiry. For example, timer 30 and elapsed
               // 50 give timer -20 and elapsed 30, and the move below uses that.
               elapsed = frameTimer + elapsed;
               // At most one unit spawns per call, however large elapsed is.
               ++spawnIndex;
               frameTimer = frameDuration;
               int lastCol = Camera.rowCount - 4 - 1;
               // Once spawnIndex reaches this count, the timer keeps running but nothing more
               // spawns.
               int slots = ((lastCol - lineSpacing + 3) * Camera.columnCount);
               if(spawnIndex < slots) {
                  int baseX = Camera.firstColumn;
                  int row = spawnIndex / Camera.columnCount;
                  int col = lastCol - row;
                  int slot = spawnIndex % Camera.columnCount;
                  int x;
                  // alternate rows are filled in opposite directions
                  if(row % 2 == 0) {
                     x = baseX + slot;
                  } else {
                     x = baseX + (Camera.columnCount - slot - 1);
                  }

                  BattleCanvas unit;
                  (unit = obtain(35, 5, Bounds.columnToX(x), Bounds.rowToY(col))).stats[10] = 1572864;
                  unit.stats[11] = 1179648;
                  unit.stats[7] = Level.spawnValues[activeCanvas.level2];
               }
            }

            // Health keeps the position from before this step's move.
            activeCanvas.health = activeCanvas.posY;
            // Division by 1000 happens before the multiply by elapsed, so the fraction is dropped
            // first.
            activeCanvas.posY += activeCanvas.cooldowns[2] * SpeedTable.speedFor(activeCanvas.level) / 1000 * elapsed;
         }
      }

   }

   private static void loadSprite(Sprite sprite, int index) {
      FramePart[] parts = sprite.getParts();
      int animIndex = 0;
      int partCount = parts.length;
      int partIndex = 0;

      int i;
      for(i = 0; i < partCount; ++i) {
         FramePart p = parts[i];
         int targetIndex = 0;
         int group;
         if((targetIndex = p.type) == 3) {
            animTable[index][animIndex] = parts[i].x + parts[i].width / 2;
            animTableY[index][animIndex] = parts[i].y + parts[i].height / 2;
            ++animIndex;
         } else if(targetIndex == 4) {
            anchorX[index] = parts[i].x;
            anchorY[index] = parts[i].y;
         } else if(targetIndex == 5) {
            barOffsetX[index] = parts[i].x;
            activeColumns[index] = parts[i].y;
            barWidth[index] = parts[i].width;
            barHeight[index] = parts[i].height;
         } else if(targetIndex == 10) {
            // This is only reached without error when index is 8 or more.
            extraY[index - 8] = parts[i].y;
         } else {
            int isGrouped = 0;
            if(targetIndex == 2 || targetIndex >= 6 && targetIndex <= 7) {
               if(targetIndex == 2) {
                  group = 0;
               } else {
                  // Type 6 maps to group 1 and type 7 to group 2. All three types fill consecutive
                  // rows from 2 onward.
                  group = targetIndex - 6 + 1;
                  targetIndex = 2;
               }

               int slotIndex = partIndex;
               isGrouped = 1;
               targetIndex += partIndex;
               ++partIndex;
               Level.partGroups[index][slotIndex] = (byte)group;
               ++Level.groupCounts[index][group];
               // A value of -1 marks a group with no part yet.
               if(Level.groupFirstPart[index][group] == -1) {
                  Level.groupFirstPart[index][group] = (byte)slotIndex;
                  Level.groupParams[index][group] = (byte)Level.readParam(index, 8 + group * 5);
                  ++Level.groupTotals[index];
               }
            }

            baseWidths[targetIndex][index] = parts[i].width << 15;
            baseHeights[targetIndex][index] = parts[i].height << 15;
            yOffsets[targetIndex][index] = parts[i].y << 15;
            boolean isConsume;
            if((isConsume = index >= 8 && index <= 15 || Level.isFixedPosition(index)) || index == 3 || index == 6) {
               xOffsets[targetIndex][index] = parts[i].x << 15;
            } else {
               // centre horizontally
               xOffsets[targetIndex][index] = 1572864 - baseWidths[targetIndex][index] >> 1;
            }

            if(isGrouped != 0 && isConsume) {
               baseHeights[targetIndex][index] = 0;
            }
         }
      }

      Level.partCounts[index] = (byte)partIndex;
      // Index 2 copies its row 0 box into rows 1 to 6.
      if(index == 2) {
         for(i = 1; i < 7; ++i) {
            baseWidths[i][index] = baseWidths[0][index];
            baseHeights[i][index] = baseHeights[0][index];
            xOffsets[i][index] = xOffsets[0][index];
            yOffsets[i][index] = yOffsets[0][index];
         }
      }

   }
}
