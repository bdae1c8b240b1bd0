import javax.microedition.lcdui.Canvas;

/**
 * Battle scene sprites and the per-slot layout tables that go with them. The tables hold 39 slots
 * and 18 animation states, and all sizes are in 15-bit fixed point, where 1 << 15 is one pixel.
 */
public final class BattleCanvas extends Canvas
implements Runnable
{
/**
 * xOffsets and yOffsets index as [row 0..6][slot 0..38], in 15-bit fixed point.
 */
public static int[][] xOffsets;
public static int[][] yOffsets;
/**
 * baseWidths and baseHeights also index as [row][slot], for example fp.width << 15.
 */
public static int[][] baseWidths;
public static int[][] baseHeights;
private static int[][] barBase;
private static int[][] barY;
private static int[] eGuiX;
private static int[] eGuiY;
private static int[] barOffsetX;
public static int[] activeColumns;
private static int[] barWidth;
private static int[] barHeight;
private static int[] slotTable;
public static boolean running;
private static int[] heights;
private static int[] flags2;
private static int size;
private static Sprite[] frameSets;
private static Sprite[] activeSprites;
private static Sprite bg1;
private static Sprite bg2;
public static Sprite[] sprites;
private static Sprite decor;
/**
 * Rows are the 18 states and columns the 39 slots, matching sprites.
 */
private static byte[][] animIds;		// animIds[state][slot], -1 = no animation
private static boolean[] ammo;
private static int[] chargeLevel;
/**
 * This is filled only for slot 18, with one step per frame.
 */
private static int[] frameSteps;

/**
 * Each level number fills one slot's sprite, animation map and, for some levels, its layout rows.
 * A level not listed here changes nothing.
 */
public static void loadScene(int level)
    {
        // Level 0 must run before any other level. It allocates every array the other branches
        // index into, so running it again discards everything they set.
        if(level == 0)
        {
            animIds = new byte[18][39];
            for(int i = 0; i < 18; i++)
            {
                for(int j = 0; j < 39; j++)
                    animIds[i][j] = -1;

            }

            barOffsetX = new int[20];
            activeColumns  = new int[20];
            barWidth = new int[20];
            barHeight   = new int[20];
            xOffsets       = new int[7][39];
            yOffsets     = new int[7][39];
            baseWidths   = new int[7][39];
            baseHeights = new int[7][39];
            barBase   = new int[20][3];
            barY   = new int[20][3];
            eGuiX    = new int[8];
            eGuiY    = new int[8];
            slotTable = new int[12];
            Level.initTables();
            // -9999 marks an entry as not yet placed. Only column 0 of eGuiX and the barBase rows
            // get it; barY and eGuiY keep Java's default 0.
            for(int i = 0; i < 20; i++)
            {
                for(int j = 0; j < 3; j++)
                    barBase[i][j] = -9999;

                if(i < 8)
                    eGuiX[i] = -9999;
            }

            sprites = new Sprite[39];
            // frameSets and activeSprites have size entries, so heights and flags2 need at least
            // size entries when this runs.
            frameSets = new Sprite[size];
            activeSprites = new Sprite[size];
            for(int j = 0; j < size; j++)
            {
                frameSets[j] = new Sprite(MapSurface.loadImage(heights[j], false), true);
                activeSprites[j] = new Sprite(MapSurface.loadImage(flags2[j], false), true);
            }

            bg1 = new Sprite(MapSurface.loadImages(new int[] {
                            262235, 262217
                        }, false), true);
            bg2 = new Sprite(MapSurface.loadImages(new int[] {
                            262256, 262257, 262258, 262259
                        }, false), false);
            decor = new Sprite(MapSurface.loadImage(327724, false), true);
            ammo = new boolean[39];
            chargeLevel = new int[8];
            return;
        }
        if(level == 1)
        {
            sprites[8] = new Sprite(MapSurface.loadImages(new int[] {
                            262213, 262214, 262215, 262211, 262212
                        }, false), true);
            // animIds holds animation indices into this sprite's image list. States 7 and 8 share
            // animation 3.
            animIds[0][8] = 0;
            animIds[3][8] = 1;
            animIds[4][8] = 2;
            animIds[7][8] = 3;
            animIds[8][8] = 3;
            animIds[6][8] = 4;
            sprites[8].setAnimation(0, -1, false);
            loadSprite(sprites[8], 8);
            return;
        }
        if(level == 2)
        {
            // The image set for slot 9 depends on whether the current stage is below the first
            // limit in Level.stageLimits[1].
            if(Camera.stage < Level.stageLimits[1][0])
            {
                sprites[9] = new Sprite(MapSurface.loadImages(new int[] {
                                262219, 262220, 262221, 262211, 262218
                            }, false), true);
            } else
            {
                sprites[9] = new Sprite(MapSurface.loadImages(new int[] {
                                262225, 262227, 262229, 262211, 262223
                            }, false), true);
            }
            animIds[0][9] = 0;
            animIds[3][9] = 1;
            animIds[4][9] = 2;
            animIds[7][9] = 3;
            animIds[8][9] = 3;
            animIds[6][9] = 4;
            sprites[9].setAnimation(0, -1, false);
            loadSprite(sprites[9], 9);
            return;
        }
        if(level == 3)
        {
            sprites[10] = new Sprite(MapSurface.loadImages(new int[] {
                            262175, 262177, 262178, 262176, 262211, 262174
                        }, false), true);
            animIds[0][10] = 0;
            animIds[3][10] = 1;
            animIds[4][10] = 2;
            animIds[5][10] = 3;
            animIds[7][10] = 4;
            animIds[8][10] = 4;
            animIds[6][10] = 5;
            sprites[10].setAnimation(0, 0, false);
            loadSprite(sprites[10], 10);
            return;
        }
        if(level == 4)
        {
            sprites[11] = new Sprite(MapSurface.loadImages(new int[] {
                            262236, 262239, 262237, 262240, 262238, 262234
                        }, false), true);
            animIds[0][11] = 0;
            animIds[3][11] = 4;
            animIds[4][11] = 1;
            animIds[7][11] = 5;
            animIds[8][11] = 5;
            animIds[6][11] = 1;
            sprites[11].setAnimation(2, 0, false);
            loadSprite(sprites[11], 11);
            return;
        }
        if(level == 5)
        {
            sprites[12] = new Sprite(MapSurface.loadImages(new int[] {
                            262181, 262184, 262185, 262211, 262180, 262182, 262183
                        }, false), true);
            animIds[0][12] = 0;
            animIds[3][12] = 1;
            animIds[4][12] = 2;
            animIds[7][12] = 3;
            animIds[8][12] = 3;
            animIds[6][12] = 4;
            animIds[1][12] = 5;
            animIds[2][12] = 6;
            sprites[12].setAnimation(0, -1, false);
            loadSprite(sprites[12], 12);
            return;
        }
        if(level == 6)
        {
            sprites[13] = new Sprite(MapSurface.loadImages(new int[] {
                            262206, 262207, 262208, 262209, 262211, 262201, 262202, 262205, 262204, 262203, 
                            -1
                        }, false), true);
            animIds[0][13] = 0;
            animIds[5][13] = 1;
            animIds[3][13] = 2;
            animIds[4][13] = 3;
            animIds[7][13] = 4;
            animIds[8][13] = 4;
            animIds[6][13] = 5;
            animIds[10][13] = 6;
            animIds[11][13] = 7;
            animIds[12][13] = 8;
            animIds[13][13] = 9;
            sprites[13].setAnimation(0, -1, false);
            loadSprite(sprites[13], 13);
            return;
        }
        if(level == 7)
        {
            sprites[14] = new Sprite(MapSurface.loadImages(new int[] {
                            262186, 262191, 262190
                        }, false), true);
            animIds[0][14] = 0;
            animIds[4][14] = 0;
            animIds[3][14] = 1;
            animIds[7][14] = 2;
            animIds[8][14] = 2;
            sprites[14].setAnimation(0, 0, false);
            loadSprite(sprites[14], 14);
            return;
        }
        if(level == 8)
        {
            sprites[15] = new Sprite(MapSurface.loadImages(new int[] {
                            262197, 262197, 262198, 262195
                        }, false), true);
            animIds[0][15] = 0;
            animIds[3][15] = 2;
            animIds[4][15] = 1;
            animIds[7][15] = 3;
            animIds[8][15] = 3;
            animIds[6][15] = 0;
            sprites[15].setAnimation(0, 0, false);
            loadSprite(sprites[15], 15);
            return;
        }
        if(level == 9)
        {
            // The slot comes from the current stage rather than from the level number, so level 9
            // fills one of slots 16 to 19.
            int i = Level.enemySlot(Camera.stage);
            // These defaults are written before the switch so each case can override them. Case 17
            // overrides states 4 and 6, and case 18 overrides state 6. Moving them below the
            // switch would undo those overrides.
            animIds[0][i] = 0;
            animIds[3][i] = 5;
            animIds[4][i] = 3;
            animIds[7][i] = 4;
            animIds[6][i] = 3;
            animIds[8][i] = 4;
            switch(i)
            {
            case 16:
                sprites[i] = new Sprite(MapSurface.loadImages(new int[] {
                                196666, -1, -1, 196671, 196667, 196670, 196669
                            }, false), true);
                animIds[17][i] = 6;
                sprites[i].setAnimation(5, 0, false);
                break;

            case 17:
                sprites[i] = new Sprite(MapSurface.loadImages(new int[] {
                                262150, -1, -1, -1, 262149, 262153, 262151, 262152
                            }, false), true);
                animIds[4][i] = 0;
                animIds[6][i] = 0;
                animIds[17][i] = -1;
                sprites[i].setAnimation(0, 0, false);
                break;

            case 18:
                sprites[i] = new Sprite(MapSurface.loadImages(new int[] {
                                196678, 262144, 196679, 262147, 196676, 262146, 262145, 262145, 196677
                            }, false), true);
                animIds[1][i] = 1;
                animIds[2][i] = 2;
                animIds[6][i] = 0;
                animIds[17][i] = 8;
                sprites[i].setAnimation(2, 0, false);
                int frameCount;
                // The frame count is read after animation 2 is selected at the line above, so the
                // steps follow the frames current at that point.
                frameSteps = new int[frameCount = sprites[i].getFrameCount()];
                // horizontal shift of part 1 between consecutive frames, in 15-bit fixed point
                for(int j = 1; j < frameCount; j++)
                {
                    sprites[i].setFrame(j);
                    FramePart fp1;
                    if((fp1 = sprites[i].getPart(1)) != null)
                        frameSteps[j] = fp1.x;
                    else
                        frameSteps[j] = frameSteps[j - 1];
                    sprites[i].setFrame(j - 1);
                    FramePart fp5;
                    if((fp5 = sprites[i].getPart(1)) != null)
                        frameSteps[j] -= fp5.x;
                    else
                        frameSteps[j] = frameSteps[j - 1];
                    frameSteps[j] <<= 15;
                }

                // Frame 0 has no predecessor, so its step is forced to 0 after the loop.
                frameSteps[0] = 0;
                // The loop leaves the sprite on its second-to-last frame, so it is reset to
                // animation 0 before use.
                sprites[i].setAnimation(0, 0, false);
                break;

            case 19:
                sprites[i] = new Sprite(MapSurface.loadImages(new int[] {
                                262157, -1, -1, 262159, 262156, 262158
                            }, false), true);
                animIds[17][i] = -1;
                sprites[i].setAnimation(0, 0, false);
                break;

            default:
                break;
            }
            // State 9 mirrors whatever state 17 ended up as: 6 for slot 16, 8 for slot 18, and -1
            // for slots 17 and 19.
            animIds[9][i] = animIds[17][i];
            loadSprite(sprites[i], i);
            return;
        }
        if(level == 12)
        {
            sprites[0] = new Sprite(MapSurface.loadImages(new int[] {
                            327696, 327691, 327692, 327693, 327694, 327695
                        }, false), false);
            sprites[0].setAnimation(3, 0, false);
            ammo[0] = true;
            animIds[0][0] = 1;
            animIds[7][0] = 0;
            animIds[8][0] = 0;
            FramePart fp2[] = sprites[0].getParts();
            int length = fp2.length;
            for(int j = 0; j < length; j++)
            {
                // The part kind is used directly as the row into the 7-row tables, so it must be 0
                // to 6. Kind 4 supplies the anchor stored in eGuiX/eGuiY[0] instead, and kind 5 is
                // ignored.
                int kind = fp2[j].kind;
                if(kind == 4)
                {
                    eGuiX[0] = fp2[j].x;
                    eGuiY[0] = fp2[j].y;
                } else
                if(kind != 5)
                {
                    baseWidths[kind][0] = fp2[j].width << 15;
                    baseHeights[kind][0] = fp2[j].height << 15;
                    // Shift binds looser than minus, so this is (0x180000 - width) >> 1, which
                    // centres the part in a 48-pixel cell (0x180000 is 48 << 15). A 20-pixel part
                    // gives 655360, so (1572864 - 655360) >> 1 = 458752, or 14 pixels.
                    xOffsets[kind][0] = 0x180000 - baseWidths[kind][0] >> 1;
                    yOffsets[kind][0] = fp2[j].y << 15;
                }
            }

            // Row 2 is overwritten after the loop, whatever kind 2 supplied. Since the width is
            // copied from row 0, the centring term on the next line but one is zero.
            baseWidths[2][0] = baseWidths[0][0];
            // 353894 is about 10.8 pixels in 15-bit fixed point (353894 / 32768).
            baseHeights[2][0] = 353894;
            xOffsets[2][0] = xOffsets[0][0] + (baseWidths[0][0] - baseWidths[2][0] >> 1);
            yOffsets[2][0] = yOffsets[0][0];
            return;
        }
        if(level == 13)
        {
            sprites[5] = new Sprite(MapSurface.loadImages(new int[] {
                            262323, 262325, 262324
                        }, false), false);
            animIds[0][5] = 0;
            animIds[3][5] = 1;
            animIds[7][5] = 2;
            animIds[8][5] = 2;
            sprites[5].setAnimation(1, 0, false);
            loadSprite(sprites[5], 5);
            return;
        }
        if(level == 14)
        {
            sprites[1] = new Sprite(MapSurface.loadImages(new int[] {
                            262332, 262339, 262338
                        }, false), false);
            animIds[0][1] = 0;
            animIds[3][1] = 1;
            animIds[7][1] = 2;
            animIds[8][1] = 2;
            sprites[1].setAnimation(1, 0, false);
            loadSprite(sprites[1], 1);
            return;
        }
        if(level == 15)
        {
            for(int j = 0; j < 18; j++)
                animIds[j][2] = 5;

            sprites[2] = new Sprite(MapSurface.loadImages(new int[] {
                            262341, 262343, 262345, 262347, 262349, 262340, 262342, 262344, 262346, 262348
                        }, false), false);
            sprites[2].setAnimation(5, 0, false);
            ammo[2] = true;
            animIds[7][2] = 0;
            sprites[2].setAnimation(5, 0, false);
            loadSprite(sprites[2], 2);
            return;
        }
        if(level == 16)
        {
            sprites[3] = new Sprite(MapSurface.loadImages(new int[] {
                            327682, 327690, 327689
                        }, false), false);
            animIds[0][3] = 0;
            animIds[3][3] = 1;
            animIds[7][3] = 2;
            animIds[8][3] = 2;
            sprites[3].setAnimation(1, 0, false);
            loadSprite(sprites[3], 3);
            return;
        }
        if(level == 19)
        {
            sprites[4] = new Sprite(MapSurface.loadImages(new int[] {
                            262350, 327681, 327680
                        }, false), false);
            animIds[0][4] = 0;
            animIds[3][4] = 1;
            animIds[7][4] = 2;
            animIds[8][4] = 2;
            sprites[4].setAnimation(0, 0, false);
            loadSprite(sprites[4], 4);
            return;
        }
        if(level == 20)
        {
            sprites[6] = new Sprite(MapSurface.loadImage(262298, false), false);
            animIds[0][6] = 0;
            sprites[6].setAnimation(0, 0, false);
            loadSprite(sprites[6], 6);
            return;
        }
        if(level == 21)
        {
            sprites[7] = new Sprite(MapSurface.loadImages(new int[] {
                            262320, 262322, 262321
                        }, false), false);
            animIds[0][7] = 0;
            animIds[3][7] = 1;
            animIds[7][7] = 2;
            animIds[8][7] = 2;
            sprites[7].setAnimation(0, 0, false);
            loadSprite(sprites[7], 7);
            return;
        }
        if(level == 22)
        {
            sprites[22] = new Sprite(MapSurface.loadImages(new int[] {
                            262326, 262327, 262328, 262329, 262330, 262331
                        }, false), false);
            ammo[22] = true;
            sprites[22].setAnimation(1, 0, false);
            FramePart fp9;
            if((fp9 = sprites[22].getPart(0)) != null)
            {
                // Every one of the 7 rows copies the same part-0 box, centred in the 48-pixel
                // cell. If part 0 is missing, the tables keep their earlier values.
                for(int j = 0; j < 7; j++)
                {
                    baseWidths[j][22] = fp9.width << 15;
                    baseHeights[j][22] = fp9.height << 15;
                    xOffsets[j][22] = 0x180000 - baseWidths[j][22] >> 1;
                    yOffsets[j][22] = fp9.y << 15;
                }

            }
            for(int j = 0; j < 18; j++)
                animIds[j][22] = j == 7 ? (byte)0 : (byte)1;

        } else
        if(level == 23)
        {
            sprites[21] = new Sprite(MapSurface.loadImages(new int[] {
                            327683, 327684, 327685, 327686, 327687, 327688
                        }, false), false);
            ammo[21] = true;
            // This sets animation 1 before getPart, so the part is read from the frame current at
            // that point.
            sprites[21].setAnimation(1, 0, false);
            for(int j = 0; j < 18; j++)
                animIds[j][21] = j == 7 ? (byte)0 : (byte)1;

            FramePart fp10;
            if((fp10 = sprites[21].getPart(0)) != null)
            {
                for(int j = 0; j < 7; j++)
                {
                    baseWidths[j][21] = fp10.width << 15;
                    baseHeights[j][21] = fp10.height << 15;
                    // Unlike level 22, the part is not centred: the x offset stays 0 for every
                    // row.
                    xOffsets[j][21] = 0;
                    yOffsets[j][21] = fp10.y << 15;
                }

            }
        } else
        if(level == 25)
        {
            sprites[25] = new Sprite(MapSurface.loadImages(new int[] {
                            262351, 262352, 262353, 262354, 262355, 262356
                        }, false), false);
            ammo[25] = true;
            sprites[25].setAnimation(1, 0, false);
            FramePart fp11 = sprites[25].getPart(0);
            for(int j = 0; j < 7; j++)
            {
                if(j == 0)
                {
                    baseWidths[j][25] = fp11.width << 15;
                    baseHeights[j][25] = 0;
                    // This reads row 2 of slot 4, so the result depends on what slot 4 holds when
                    // this level loads. If nothing has written it yet, the array's 0 gives an
                    // offset of 0.
                    xOffsets[j][25] = -(baseWidths[2][4] >> 1);
                } else
                {
                    baseWidths[j][25] = baseWidths[0][25];
                    baseHeights[j][25] = 0;
                    xOffsets[j][25] = 0;
                }
                yOffsets[j][25] = 0;
            }

            for(int j = 0; j < 18; j++)
                animIds[j][25] = 0;

        } else
        if(level == 26)
        {
            sprites[23] = new Sprite(MapSurface.loadImages(new int[] {
                            262172, 262173
                        }, false), false);
            sprites[23].setAnimation(1, 0, false);
            for(int j = 0; j < 18; j++)
                animIds[j][23] = j == 7 ? (byte)0 : (byte)1;

            FramePart fp12;
            if((fp12 = sprites[23].getPart(2)) != null)
            {
                // Here the box comes from part 2, including its own x offset, and it is scaled by
                // 1 << 15. If part 2 is absent, the tables are left untouched.
                for(int j = 0; j < 7; j++)
                {
                    baseWidths[j][23] = fp12.width << 15;
                    baseHeights[j][23] = fp12.height << 15;
                    xOffsets[j][23] = fp12.x << 15;
                    yOffsets[j][23] = fp12.y << 15;
                }

            }
        } else
        if(level == 28)
        {
            sprites[24] = new Sprite(MapSurface.loadImages(new int[] {
                            262232, 262233
                        }, false), false);
            // Animation 1 is selected before part 2 is read, so the box comes from that frame.
            sprites[24].setAnimation(1, 0, false);
            for(int j = 0; j < 18; j++)
                animIds[j][24] = j == 7 ? (byte)0 : (byte)1;

            FramePart fp13;
            if((fp13 = sprites[24].getPart(2)) != null)
            {
                for(int j = 0; j < 7; j++)
                {
                    baseWidths[j][24] = fp13.width << 15;
                    baseHeights[j][24] = fp13.height << 15;
                    xOffsets[j][24] = fp13.x << 15;
                    yOffsets[j][24] = fp13.y << 15;
                }

            }
        } else
        if(level == 30)
        {
            sprites[26] = new Sprite(MapSurface.loadImages(new int[] {
                            262199, 262200
                        }, false), false);
            sprites[26].setAnimation(1, 0, false);
            for(int j = 0; j < 18; j++)
                animIds[j][26] = j == 7 ? (byte)0 : (byte)1;

            FramePart fp14;
            if((fp14 = sprites[26].getPart(2)) != null)
            {
                for(int j = 0; j < 7; j++)
                {
                    baseWidths[j][26] = fp14.width << 15;
                    baseHeights[j][26] = fp14.height << 15;
                    xOffsets[j][26] = fp14.x << 15;
                    yOffsets[j][26] = fp14.y << 15;
                }

            }
        } else
        if(level == 31)
        {
            sprites[27] = new Sprite(MapSurface.loadImages(new int[] {
                            262188, 262189
                        }, false), false);
            sprites[27].setAnimation(1, 0, false);
            for(int j = 0; j < 18; j++)
                animIds[j][27] = j == 7 ? (byte)0 : (byte)1;

            FramePart fp15;
            if((fp15 = sprites[27].getPart(2)) != null)
            {
                for(int j = 0; j < 7; j++)
                {
                    baseWidths[j][27] = fp15.width << 15;
                    baseHeights[j][27] = fp15.height << 15;
                    xOffsets[j][27] = fp15.x << 15;
                    yOffsets[j][27] = fp15.y << 15;
                }

            }
        } else
        if(level == 33)
        {
            sprites[28] = new Sprite(MapSurface.loadImages(new int[] {
                            262193, 262194
                        }, false), false);
            sprites[28].setAnimation(1, 0, false);
            for(int j = 0; j < 18; j++)
                animIds[j][28] = j == 7 ? (byte)0 : (byte)1;

            FramePart fp16;
            if((fp16 = sprites[28].getPart(2)) != null)
            {
                for(int j = 0; j < 7; j++)
                {
                    baseWidths[j][28] = fp16.width << 15;
                    baseHeights[j][28] = fp16.height << 15;
                    xOffsets[j][28] = fp16.x << 15;
                    yOffsets[j][28] = fp16.y << 15;
                }

            }
        } else
        if(level == 34)
        {
            sprites[34] = new Sprite(MapSurface.loadImage(196664, false), false);
            for(int j = 0; j < 18; j++)
                animIds[j][34] = (byte)(j == 7 ? 0 : -1);

        } else
        if(level == 35)
        {
            sprites[35] = new Sprite(MapSurface.loadImages(new int[] {
                            196664, 262299, 262300, 262301, 262302, 262303
                        }, false), false);
            for(int j = 0; j < 18; j++)
                animIds[j][35] = (byte)(j == 7 ? 0 : -1);

        } else
        if(level == 36)
        {
            sprites[31] = new Sprite(MapSurface.loadImages(new int[] {
                            262333, 262334, 262335, 262336, 262337
                        }, false), false);
            sprites[31].setAnimation(0, 0, false);
            ammo[31] = true;
            FramePart fp17 = sprites[31].getPart(0);
            for(int j = 0; j < 7; j++)
            {
                // Only row 0 keeps the part's height; the other six rows get height 0 and a y
                // offset of 0, with the same centred x.
                baseWidths[j][31] = fp17.width << 15;
                xOffsets[j][31] = 0x180000 - baseWidths[j][31] >> 1;
                if(j == 0)
                    baseHeights[j][31] = fp17.height << 15;
                else
                    baseHeights[j][31] = 0;
                yOffsets[j][31] = 0;
            }

            sprites[37] = new Sprite(MapSurface.loadImage(196675, false), false);
            FramePart fp18 = sprites[37].getPart(0);
            for(int j = 0; j < 7; j++)
            {
                baseWidths[j][37] = fp18.width << 15;
                xOffsets[j][37] = 0x180000 - baseWidths[j][37] >> 1;
                if(j == 0)
                    baseHeights[j][37] = fp18.height << 15;
                else
                    baseHeights[j][37] = 0;
                yOffsets[j][37] = 0;
            }

            for(int j = 0; j < 18; j++)
                animIds[j][37] = 0;

            for(int j = 0; j < 7; j++)
            {
                // 0x4cccc is about 9.6 pixels (314572 / 32768). The square's y offset centres it
                // on 0x90000, which is 18 pixels.
                baseWidths[j][20] = 0x4cccc;
                baseHeights[j][20] = baseWidths[j][20];
                xOffsets[j][20] = 0;
                yOffsets[j][20] = 0x90000 - baseHeights[j][20] / 2;
            }

            // 0x120000 is 36 pixels and 0x360000 is 108, three times as tall. Because the width
            // equals fullWidth, the x offset works out to 0.
            int fullWidth = 0x120000;
            baseWidths[1][32] = 0x120000;
            baseHeights[1][32] = 0x120000;
            xOffsets[1][32] = fullWidth - baseWidths[1][32] >> 1;
            yOffsets[1][32] = 0;
            baseWidths[1][33] = 0x120000;
            baseHeights[1][33] = 0x360000;
            xOffsets[1][33] = 0;
            yOffsets[1][33] = 0;
            baseWidths[1][34] = 0x180000;
            baseWidths[1][35] = 0x180000;
            baseHeights[1][35] = 0x120000;
            // Slot 38 spans Camera.columns cells of 48 pixels each in 15-bit fixed point. Three
            // columns give 3 * 0x180000 = 0x480000.
            baseWidths[0][38] = Camera.columns * 0x180000;
            baseHeights[0][38] = 0x120000;
            return;
        } else
        if(level == 37)
        {
            sprites[29] = new Sprite(MapSurface.loadImages(new int[] {
                            196672, 196673
                        }, false), false);
            sprites[29].setAnimation(1, 0, false);
            FramePart fp19 = sprites[29].getPart(0);
            for(int j = 0; j < 7; j++)
            {
                if(j == 0)
                {
                    baseWidths[j][29] = fp19.width << 15;
                    baseHeights[j][29] = 0;
                    // This takes the same half-width of slot 4, row 2 as level 25 does, with the
                    // same ordering dependence.
                    xOffsets[j][29] = -(baseWidths[2][4] >> 1);
                } else
                {
                    baseWidths[j][29] = baseWidths[0][29];
                    baseHeights[j][29] = 0;
                    xOffsets[j][29] = 0;
                }
                yOffsets[j][29] = 0;
            }

            for(int j = 0; j < 18; j++)
                animIds[j][29] = 1;

        } else
        if(level == 38)
        {
            sprites[30] = new Sprite(MapSurface.loadImages(new int[] {
                            262154, 262155
                        }, false), false);
            sprites[30].setAnimation(1, 0, false);
            for(int j = 0; j < 18; j++)
                animIds[j][30] = j == 7 ? (byte)0 : (byte)1;

            FramePart fp20;
            if((fp20 = sprites[30].getPart(2)) != null)
            {
                for(int j = 0; j < 7; j++)
                {
                    baseWidths[j][30] = fp20.width << 15;
                    baseHeights[j][30] = fp20.height << 15;
                    xOffsets[j][30] = fp20.x << 15;
                    yOffsets[j][30] = fp20.y << 15;
                }

            }
        }
    }

}
