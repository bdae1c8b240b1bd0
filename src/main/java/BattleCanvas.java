/*
 * Runs two separate jobs in one Canvas class: a pool of battle units kept in static tables, and a
 * splash screen that decrypts an embedded byte table before the game starts. loadScene(0) must run
 * first to allocate the shared sprite and geometry tables. Later loadScene levels fill those
 * tables per unit type, and createPool then builds 150 reusable units whose spawn, update,
 * setState, collision and draw methods all read them. spawn takes slots from a free list and
 * recycle returns them. The splash path runs the constructor, initResources, run and paint: the
 * table is RC4-decrypted with a SHA-1-derived key, its SHA-1 tag is checked, and the result
 * supplies twenty integers and a logo image.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BattleCanvas extends Canvas implements Runnable {
    /**
     * Twenty strings. initResources fills each with the decimal text of one big-endian int from
     * the first 80 decrypted bytes. paint then passes one entry per call through decodeString
     * while debugLevel is below 1, and checkIntegrity6, 7 and 18 hash entries 6, 7 and 18.
     */
    private static String[] decodedStrings = new String[20];

    /**
     * Two entries, assigned in the static block. damageLevels is computed from this array's length
     * at that point.
     */
    private static int[] damageMarkIds;
    /**
     * Two entries, like damageMarkIds, but damageLevels is taken from damageMarkIds alone.
     * Changing this array's length has no effect on damageLevels.
     */
    private static int[] damageMarkPairIds;
    /**
     * Holds the length damageMarkIds had during class initialization, which is 2. It is a copied
     * number, not a link, so assigning a different array to damageMarkIds afterwards leaves it
     * at 2.
     */
    private static int damageLevels;
    /**
     * Milliseconds between spawns in advance. Each time frameTimer runs out it is reloaded with
     * this value, so at 100 one type-35 unit appears per 100 ms of elapsed time while the sweeper
     * is still above its stop row.
     */
    private static int frameDuration;
    /**
     * Subtracted in advance when sizing the spawn grid. With firstRow = rowCount - 5 the slot
     * count is (firstRow - lineSpacing + 3) * columnCount, so rowCount 12 gives (7 - 5 + 3) = 5
     * rows of columnCount slots each.
     */
    private static int lineSpacing;

    // Packed byte table, filled in the static block below
    private static byte[] data = new byte[2165];
    private static int cursor;

    static {
        cursor = 0;
        frameDuration = 100;
        lineSpacing = 5;
        // Two literal entries. This must run before damageMarkIds.length is read below. A failed read
        // inside a static initializer surfaces as ExceptionInInitializerError, and later uses of
        // the class then fail with NoClassDefFoundError.
        damageMarkIds = new int[]{262277, 262276};
        damageMarkPairIds = new int[]{262275, 262274};
        // Derived, not a literal: two entries in damageMarkIds give damageLevels = 2. A third value
        // in that array literal would make it 3 with no other edit. It must stay after the
        // damageMarkIds assignment, because before that damageMarkIds is null.
        damageLevels = damageMarkIds.length;

        // decryptPayload reads data[0] as a format byte that must equal speedMode, and data[1..7]
        // as salt hashed together with the key to seed RC4. Everything from data[8] on is
        // ciphertext, and its last 20 decrypted bytes are a SHA-1 tag. With 2165 bytes, 2157 are
        // decrypted and 2129 end up in the result.
        data[0] = (byte) 2;
        data[1] = (byte) 86;
        data[2] = (byte) -64;
        data[3] = (byte) -105;
        data[4] = (byte) 114;
        data[5] = (byte) 82;
        data[6] = (byte) -126;
        data[7] = (byte) 79;
        data[8] = (byte) -12;
        data[9] = (byte) 17;
        data[10] = (byte) -126;
        data[11] = (byte) 69;
        data[12] = (byte) 71;
        data[13] = (byte) 3;
        data[14] = (byte) 50;
        data[15] = (byte) -11;
        data[16] = (byte) 10;
        data[17] = (byte) -86;
        data[18] = (byte) -84;
        data[19] = (byte) 62;
        data[20] = (byte) 80;
        data[21] = (byte) -81;
        data[22] = (byte) -47;
        data[23] = (byte) -8;
        data[24] = (byte) -92;
        data[25] = (byte) 106;
        data[26] = (byte) -89;
        data[27] = (byte) -56;
        data[28] = (byte) 61;
        data[29] = (byte) -118;
        data[30] = (byte) -54;
        data[31] = (byte) 120;
        data[32] = (byte) 11;
        data[33] = (byte) 51;
        data[34] = (byte) 34;
        data[35] = (byte) -54;
        data[36] = (byte) -22;
        data[37] = (byte) 83;
        data[38] = (byte) -82;
        data[39] = (byte) 101;
        data[40] = (byte) 125;
        data[41] = (byte) -55;
        data[42] = (byte) 22;
        data[43] = (byte) 125;
        data[44] = (byte) 0;
        data[45] = (byte) -60;
        data[46] = (byte) 110;
        data[47] = (byte) 11;
        data[48] = (byte) 112;
        data[49] = (byte) 84;
        data[50] = (byte) -76;
        data[51] = (byte) 59;
        data[52] = (byte) 40;
        data[53] = (byte) 109;
        data[54] = (byte) -104;
        data[55] = (byte) -33;
        data[56] = (byte) -17;
        data[57] = (byte) -92;
        data[58] = (byte) 106;
        data[59] = (byte) 19;
        data[60] = (byte) -43;
        data[61] = (byte) -56;
        data[62] = (byte) 93;
        data[63] = (byte) -48;
        data[64] = (byte) 50;
        data[65] = (byte) 29;
        data[66] = (byte) -12;
        data[67] = (byte) -100;
        data[68] = (byte) -96;
        data[69] = (byte) -120;
        data[70] = (byte) 125;
        data[71] = (byte) 10;
        data[72] = (byte) 26;
        data[73] = (byte) 98;
        data[74] = (byte) 32;
        data[75] = (byte) 125;
        data[76] = (byte) 14;
        data[77] = (byte) -1;
        data[78] = (byte) -86;
        data[79] = (byte) -102;
        data[80] = (byte) 111;
        data[81] = (byte) -30;
        data[82] = (byte) -58;
        data[83] = (byte) -83;
        data[84] = (byte) -126;
        data[85] = (byte) -121;
        data[86] = (byte) -64;
        data[87] = (byte) -3;
        data[88] = (byte) -100;
        data[89] = (byte) 7;
        data[90] = (byte) -20;
        data[91] = (byte) 89;
        data[92] = (byte) 108;
        data[93] = (byte) -49;
        data[94] = (byte) 75;
        data[95] = (byte) 35;
        data[96] = (byte) 119;
        data[97] = (byte) -119;
        data[98] = (byte) 120;
        data[99] = (byte) 65;
        data[100] = (byte) -39;
        data[101] = (byte) 53;
        data[102] = (byte) -121;
        data[103] = (byte) -127;
        data[104] = (byte) -22;
        data[105] = (byte) -11;
        data[106] = (byte) -28;
        data[107] = (byte) -101;
        data[108] = (byte) 79;
        data[109] = (byte) 83;
        data[110] = (byte) 79;
        data[111] = (byte) 75;
        data[112] = (byte) 56;
        data[113] = (byte) -124;
        data[114] = (byte) 7;
        data[115] = (byte) -86;
        data[116] = (byte) -93;
        data[117] = (byte) -29;
        data[118] = (byte) -9;
        data[119] = (byte) -30;
        data[120] = (byte) -8;
        data[121] = (byte) -128;
        data[122] = (byte) 42;
        data[123] = (byte) -46;
        data[124] = (byte) -45;
        data[125] = (byte) -93;
        data[126] = (byte) -39;
        data[127] = (byte) 98;
        data[128] = (byte) 52;
        data[129] = (byte) -42;
        data[130] = (byte) -122;
        data[131] = (byte) 73;
        data[132] = (byte) -13;
        data[133] = (byte) 113;
        data[134] = (byte) -45;
        data[135] = (byte) 101;
        data[136] = (byte) -105;
        data[137] = (byte) -95;
        data[138] = (byte) -124;
        data[139] = (byte) 123;
        data[140] = (byte) 98;
        data[141] = (byte) -99;
        data[142] = (byte) 47;
        data[143] = (byte) 85;
        data[144] = (byte) -60;
        data[145] = (byte) -38;
        data[146] = (byte) -49;
        data[147] = (byte) -118;
        data[148] = (byte) -69;
        data[149] = (byte) 48;
        data[150] = (byte) 118;
        data[151] = (byte) 53;
        data[152] = (byte) -48;
        data[153] = (byte) 30;
        data[154] = (byte) -27;
        data[155] = (byte) 103;
        data[156] = (byte) -84;
        data[157] = (byte) -128;
        data[158] = (byte) -41;
        data[159] = (byte) -93;
        data[160] = (byte) 96;
        data[161] = (byte) 116;
        data[162] = (byte) 0;
        data[163] = (byte) -62;
        data[164] = (byte) -110;
        data[165] = (byte) -86;
        data[166] = (byte) -90;
        data[167] = (byte) 18;
        data[168] = (byte) -125;
        data[169] = (byte) -20;
        data[170] = (byte) -72;
        data[171] = (byte) 46;
        data[172] = (byte) 32;
        data[173] = (byte) -9;
        data[174] = (byte) 114;
        data[175] = (byte) -58;
        data[176] = (byte) 88;
        data[177] = (byte) -36;
        data[178] = (byte) -61;
        data[179] = (byte) -7;
        data[180] = (byte) 63;
        data[181] = (byte) -33;
        data[182] = (byte) 33;
        data[183] = (byte) 15;
        data[184] = (byte) -63;
        data[185] = (byte) -2;
        data[186] = (byte) -15;
        data[187] = (byte) -7;
        data[188] = (byte) 66;
        data[189] = (byte) -90;
        data[190] = (byte) -74;
        data[191] = (byte) 60;
        data[192] = (byte) 71;
        data[193] = (byte) 27;
        data[194] = (byte) -37;
        data[195] = (byte) -126;
        data[196] = (byte) -2;
        data[197] = (byte) 79;
        data[198] = (byte) 76;
        data[199] = (byte) 29;
        data[200] = (byte) 62;
        data[201] = (byte) 21;
        data[202] = (byte) 68;
        data[203] = (byte) 58;
        data[204] = (byte) -8;
        data[205] = (byte) 65;
        data[206] = (byte) 24;
        data[207] = (byte) -90;
        data[208] = (byte) -74;
        data[209] = (byte) -12;
        data[210] = (byte) 14;
        data[211] = (byte) 0;
        data[212] = (byte) -67;
        data[213] = (byte) -5;
        data[214] = (byte) 52;
        data[215] = (byte) -123;
        data[216] = (byte) -122;
        data[217] = (byte) 14;
        data[218] = (byte) 68;
        data[219] = (byte) -4;
        data[220] = (byte) 74;
        data[221] = (byte) 79;
        data[222] = (byte) -112;
        data[223] = (byte) 88;
        data[224] = (byte) -93;
        data[225] = (byte) 6;
        data[226] = (byte) 53;
        data[227] = (byte) -31;
        data[228] = (byte) 87;
        data[229] = (byte) -111;
        data[230] = (byte) -4;
        data[231] = (byte) -126;
        data[232] = (byte) -11;
        data[233] = (byte) 12;
        data[234] = (byte) 40;
        data[235] = (byte) -76;
        data[236] = (byte) 77;
        data[237] = (byte) -57;
        data[238] = (byte) 20;
        data[239] = (byte) -47;
        data[240] = (byte) -9;
        data[241] = (byte) 113;
        data[242] = (byte) -7;
        data[243] = (byte) 10;
        data[244] = (byte) 50;
        data[245] = (byte) 89;
        data[246] = (byte) -119;
        data[247] = (byte) -56;
        data[248] = (byte) 15;
        data[249] = (byte) -16;
        data[250] = (byte) 14;
        data[251] = (byte) -76;
        data[252] = (byte) 22;
        data[253] = (byte) -82;
        data[254] = (byte) -59;
        data[255] = (byte) 81;
        data[256] = (byte) 98;
        data[257] = (byte) -65;
        data[258] = (byte) -123;
        data[259] = (byte) 59;
        data[260] = (byte) -115;
        data[261] = (byte) -124;
        data[262] = (byte) -92;
        data[263] = (byte) 36;
        data[264] = (byte) 79;
        data[265] = (byte) 127;
        data[266] = (byte) 101;
        data[267] = (byte) 6;
        data[268] = (byte) -57;
        data[269] = (byte) 39;
        data[270] = (byte) -1;
        data[271] = (byte) 95;
        data[272] = (byte) -103;
        data[273] = (byte) 44;
        data[274] = (byte) 73;
        data[275] = (byte) -30;
        data[276] = (byte) 1;
        data[277] = (byte) -81;
        data[278] = (byte) -127;
        data[279] = (byte) 10;
        data[280] = (byte) 107;
        data[281] = (byte) 71;
        data[282] = (byte) 23;
        data[283] = (byte) 12;
        data[284] = (byte) 25;
        data[285] = (byte) -77;
        data[286] = (byte) -25;
        data[287] = (byte) -6;
        data[288] = (byte) 2;
        data[289] = (byte) -41;
        data[290] = (byte) -91;
        data[291] = (byte) 80;
        data[292] = (byte) 17;
        data[293] = (byte) 19;
        data[294] = (byte) -117;
        data[295] = (byte) -80;
        data[296] = (byte) -97;
        data[297] = (byte) -66;
        data[298] = (byte) 36;
        data[299] = (byte) 42;
        data[300] = (byte) -22;
        data[301] = (byte) 31;
        data[302] = (byte) -77;
        data[303] = (byte) -112;
        data[304] = (byte) 2;
        data[305] = (byte) -19;
        data[306] = (byte) 60;
        data[307] = (byte) -25;
        data[308] = (byte) 59;
        data[309] = (byte) -5;
        data[310] = (byte) -62;
        data[311] = (byte) -53;
        data[312] = (byte) -1;
        data[313] = (byte) -123;
        data[314] = (byte) 64;
        data[315] = (byte) -93;
        data[316] = (byte) -102;
        data[317] = (byte) -48;
        data[318] = (byte) -39;
        data[319] = (byte) -14;
        data[320] = (byte) 5;
        data[321] = (byte) 64;
        data[322] = (byte) -19;
        data[323] = (byte) -110;
        data[324] = (byte) 47;
        data[325] = (byte) -29;
        data[326] = (byte) -11;
        data[327] = (byte) 70;
        data[328] = (byte) -52;
        data[329] = (byte) 7;
        data[330] = (byte) -102;
        data[331] = (byte) -66;
        data[332] = (byte) -53;
        data[333] = (byte) 107;
        data[334] = (byte) 118;
        data[335] = (byte) 127;
        data[336] = (byte) 64;
        data[337] = (byte) 26;
        data[338] = (byte) -86;
        data[339] = (byte) 94;
        data[340] = (byte) 4;
        data[341] = (byte) -22;
        data[342] = (byte) 11;
        data[343] = (byte) 0;
        data[344] = (byte) 39;
        data[345] = (byte) 68;
        data[346] = (byte) 37;
        data[347] = (byte) 56;
        data[348] = (byte) -38;
        data[349] = (byte) -43;
        data[350] = (byte) 54;
        data[351] = (byte) -30;
        data[352] = (byte) -60;
        data[353] = (byte) 76;
        data[354] = (byte) 101;
        data[355] = (byte) 73;
        data[356] = (byte) 14;
        data[357] = (byte) -74;
        data[358] = (byte) 123;
        data[359] = (byte) -127;
        data[360] = (byte) -45;
        data[361] = (byte) -11;
        data[362] = (byte) -65;
        data[363] = (byte) -128;
        data[364] = (byte) -12;
        data[365] = (byte) -44;
        data[366] = (byte) -53;
        data[367] = (byte) 18;
        data[368] = (byte) 72;
        data[369] = (byte) -70;
        data[370] = (byte) -88;
        data[371] = (byte) -36;
        data[372] = (byte) -97;
        data[373] = (byte) -127;
        data[374] = (byte) -101;
        data[375] = (byte) 5;
        data[376] = (byte) -6;
        data[377] = (byte) 64;
        data[378] = (byte) 117;
        data[379] = (byte) 56;
        data[380] = (byte) -10;
        data[381] = (byte) -9;
        data[382] = (byte) 80;
        data[383] = (byte) -28;
        data[384] = (byte) 86;
        data[385] = (byte) -86;
        data[386] = (byte) 63;
        data[387] = (byte) -25;
        data[388] = (byte) -14;
        data[389] = (byte) 87;
        data[390] = (byte) -112;
        data[391] = (byte) 107;
        data[392] = (byte) 108;
        data[393] = (byte) -85;
        data[394] = (byte) 115;
        data[395] = (byte) -3;
        data[396] = (byte) 53;
        data[397] = (byte) -111;
        data[398] = (byte) 108;
        data[399] = (byte) -8;
        data[400] = (byte) 2;
        data[401] = (byte) -99;
        data[402] = (byte) 85;
        data[403] = (byte) 62;
        data[404] = (byte) 26;
        data[405] = (byte) 31;
        data[406] = (byte) -116;
        data[407] = (byte) -1;
        data[408] = (byte) -67;
        data[409] = (byte) 85;
        data[410] = (byte) 117;
        data[411] = (byte) 67;
        data[412] = (byte) 32;
        data[413] = (byte) 57;
        data[414] = (byte) 108;
        data[415] = (byte) -68;
        data[416] = (byte) 28;
        data[417] = (byte) 30;
        data[418] = (byte) 120;
        data[419] = (byte) 8;
        data[420] = (byte) 95;
        data[421] = (byte) 11;
        data[422] = (byte) 37;
        data[423] = (byte) -42;
        data[424] = (byte) -81;
        data[425] = (byte) 121;
        data[426] = (byte) -70;
        data[427] = (byte) -52;
        data[428] = (byte) -121;
        data[429] = (byte) 34;
        data[430] = (byte) -84;
        data[431] = (byte) -72;
        data[432] = (byte) 98;
        data[433] = (byte) -9;
        data[434] = (byte) -55;
        data[435] = (byte) 118;
        data[436] = (byte) 122;
        data[437] = (byte) 32;
        data[438] = (byte) -66;
        data[439] = (byte) 25;
        data[440] = (byte) 66;
        data[441] = (byte) -21;
        data[442] = (byte) 73;
        data[443] = (byte) -32;
        data[444] = (byte) 65;
        data[445] = (byte) -52;
        data[446] = (byte) 90;
        data[447] = (byte) 43;
        data[448] = (byte) 118;
        data[449] = (byte) -44;
        data[450] = (byte) -36;
        data[451] = (byte) -25;
        data[452] = (byte) 122;
        data[453] = (byte) -127;
        data[454] = (byte) -39;
        data[455] = (byte) -69;
        data[456] = (byte) -22;
        data[457] = (byte) 62;
        data[458] = (byte) -30;
        data[459] = (byte) -4;
        data[460] = (byte) 51;
        data[461] = (byte) 127;
        data[462] = (byte) -122;
        data[463] = (byte) 29;
        data[464] = (byte) 3;
        data[465] = (byte) 118;
        data[466] = (byte) 99;
        data[467] = (byte) 34;
        data[468] = (byte) -87;
        data[469] = (byte) -103;
        data[470] = (byte) -87;
        data[471] = (byte) 78;
        data[472] = (byte) 21;
        data[473] = (byte) 96;
        data[474] = (byte) -13;
        data[475] = (byte) 103;
        data[476] = (byte) 101;
        data[477] = (byte) -13;
        data[478] = (byte) 82;
        data[479] = (byte) -61;
        data[480] = (byte) -109;
        data[481] = (byte) -8;
        data[482] = (byte) -76;
        data[483] = (byte) -99;
        data[484] = (byte) 89;
        data[485] = (byte) -65;
        data[486] = (byte) -115;
        data[487] = (byte) 45;
        data[488] = (byte) 32;
        data[489] = (byte) -91;
        data[490] = (byte) -105;
        data[491] = (byte) 9;
        data[492] = (byte) 76;
        data[493] = (byte) 105;
        data[494] = (byte) -107;
        data[495] = (byte) 116;
        data[496] = (byte) 75;
        data[497] = (byte) 13;
        data[498] = (byte) -128;
        data[499] = (byte) -28;
        data[500] = (byte) -22;
        data[501] = (byte) 18;
        data[502] = (byte) -114;
        data[503] = (byte) -103;
        data[504] = (byte) -40;
        data[505] = (byte) 17;
        data[506] = (byte) 100;
        data[507] = (byte) 70;
        data[508] = (byte) -82;
        data[509] = (byte) -115;
        data[510] = (byte) -18;
        data[511] = (byte) 20;
        data[512] = (byte) -124;
        data[513] = (byte) -123;
        data[514] = (byte) -4;
        data[515] = (byte) 37;
        data[516] = (byte) 100;
        data[517] = (byte) -47;
        data[518] = (byte) -75;
        data[519] = (byte) -125;
        data[520] = (byte) -31;
        data[521] = (byte) -17;
        data[522] = (byte) 27;
        data[523] = (byte) -112;
        data[524] = (byte) -67;
        data[525] = (byte) -2;
        data[526] = (byte) 67;
        data[527] = (byte) 77;
        data[528] = (byte) 27;
        data[529] = (byte) 60;
        data[530] = (byte) 20;
        data[531] = (byte) 74;
        data[532] = (byte) 34;
        data[533] = (byte) -42;
        data[534] = (byte) 81;
        data[535] = (byte) 6;
        data[536] = (byte) -47;
        data[537] = (byte) -10;
        data[538] = (byte) 93;
        data[539] = (byte) 54;
        data[540] = (byte) -35;
        data[541] = (byte) -121;
        data[542] = (byte) -105;
        data[543] = (byte) 73;
        data[544] = (byte) 12;
        data[545] = (byte) -62;
        data[546] = (byte) -16;
        data[547] = (byte) -35;
        data[548] = (byte) 66;
        data[549] = (byte) 65;
        data[550] = (byte) 29;
        data[551] = (byte) 12;
        data[552] = (byte) -92;
        data[553] = (byte) -120;
        data[554] = (byte) 82;
        data[555] = (byte) -13;
        data[556] = (byte) 37;
        data[557] = (byte) 86;
        data[558] = (byte) -114;
        data[559] = (byte) -96;
        data[560] = (byte) -127;
        data[561] = (byte) 21;
        data[562] = (byte) -1;
        data[563] = (byte) 67;
        data[564] = (byte) -85;
        data[565] = (byte) -59;
        data[566] = (byte) -8;
        data[567] = (byte) 28;
        data[568] = (byte) 71;
        data[569] = (byte) -88;
        data[570] = (byte) -68;
        data[571] = (byte) -93;
        data[572] = (byte) -107;
        data[573] = (byte) -97;
        data[574] = (byte) -43;
        data[575] = (byte) -55;
        data[576] = (byte) -25;
        data[577] = (byte) 40;
        data[578] = (byte) 23;
        data[579] = (byte) 127;
        data[580] = (byte) -6;
        data[581] = (byte) 72;
        data[582] = (byte) 24;
        data[583] = (byte) -17;
        data[584] = (byte) 42;
        data[585] = (byte) 63;
        data[586] = (byte) 108;
        data[587] = (byte) -17;
        data[588] = (byte) 67;
        data[589] = (byte) 81;
        data[590] = (byte) 34;
        data[591] = (byte) 109;
        data[592] = (byte) 22;
        data[593] = (byte) 35;
        data[594] = (byte) -84;
        data[595] = (byte) 34;
        data[596] = (byte) -116;
        data[597] = (byte) -22;
        data[598] = (byte) 41;
        data[599] = (byte) -10;
        data[600] = (byte) -62;
        data[601] = (byte) 52;
        data[602] = (byte) -40;
        data[603] = (byte) -116;
        data[604] = (byte) 73;
        data[605] = (byte) 79;
        data[606] = (byte) 101;
        data[607] = (byte) -68;
        data[608] = (byte) 114;
        data[609] = (byte) -71;
        data[610] = (byte) -42;
        data[611] = (byte) 93;
        data[612] = (byte) 10;
        data[613] = (byte) 41;
        data[614] = (byte) -83;
        data[615] = (byte) -74;
        data[616] = (byte) -79;
        data[617] = (byte) 53;
        data[618] = (byte) 123;
        data[619] = (byte) -87;
        data[620] = (byte) 82;
        data[621] = (byte) 94;
        data[622] = (byte) -70;
        data[623] = (byte) -69;
        data[624] = (byte) -26;
        data[625] = (byte) 107;
        data[626] = (byte) 46;
        data[627] = (byte) 78;
        data[628] = (byte) -18;
        data[629] = (byte) -41;
        data[630] = (byte) 72;
        data[631] = (byte) 59;
        data[632] = (byte) 65;
        data[633] = (byte) 79;
        data[634] = (byte) -17;
        data[635] = (byte) -110;
        data[636] = (byte) 47;
        data[637] = (byte) -97;
        data[638] = (byte) -127;
        data[639] = (byte) 121;
        data[640] = (byte) -33;
        data[641] = (byte) 14;
        data[642] = (byte) 28;
        data[643] = (byte) 74;
        data[644] = (byte) -66;
        data[645] = (byte) -49;
        data[646] = (byte) 10;
        data[647] = (byte) 58;
        data[648] = (byte) -10;
        data[649] = (byte) 68;
        data[650] = (byte) -5;
        data[651] = (byte) -53;
        data[652] = (byte) 42;
        data[653] = (byte) 69;
        data[654] = (byte) 116;
        data[655] = (byte) -109;
        data[656] = (byte) -16;
        data[657] = (byte) 14;
        data[658] = (byte) -77;
        data[659] = (byte) 33;
        data[660] = (byte) 15;
        data[661] = (byte) 84;
        data[662] = (byte) -18;
        data[663] = (byte) 34;
        data[664] = (byte) -119;
        data[665] = (byte) -53;
        data[666] = (byte) -88;
        data[667] = (byte) 117;
        data[668] = (byte) 114;
        data[669] = (byte) -7;
        data[670] = (byte) 54;
        data[671] = (byte) -76;
        data[672] = (byte) -97;
        data[673] = (byte) 0;
        data[674] = (byte) -77;
        data[675] = (byte) 77;
        data[676] = (byte) -60;
        data[677] = (byte) 87;
        data[678] = (byte) 13;
        data[679] = (byte) -49;
        data[680] = (byte) -110;
        data[681] = (byte) -30;
        data[682] = (byte) -71;
        data[683] = (byte) 57;
        data[684] = (byte) -110;
        data[685] = (byte) -34;
        data[686] = (byte) 92;
        data[687] = (byte) -21;
        data[688] = (byte) 34;
        data[689] = (byte) 125;
        data[690] = (byte) -116;
        data[691] = (byte) 43;
        data[692] = (byte) 101;
        data[693] = (byte) -85;
        data[694] = (byte) 6;
        data[695] = (byte) 8;
        data[696] = (byte) -111;
        data[697] = (byte) -61;
        data[698] = (byte) -122;
        data[699] = (byte) -63;
        data[700] = (byte) -16;
        data[701] = (byte) 65;
        data[702] = (byte) -128;
        data[703] = (byte) 24;
        data[704] = (byte) -115;
        data[705] = (byte) 28;
        data[706] = (byte) 107;
        data[707] = (byte) 35;
        data[708] = (byte) 33;
        data[709] = (byte) -29;
        data[710] = (byte) -18;
        data[711] = (byte) -92;
        data[712] = (byte) 13;
        data[713] = (byte) 63;
        data[714] = (byte) 84;
        data[715] = (byte) -15;
        data[716] = (byte) 5;
        data[717] = (byte) 1;
        data[718] = (byte) 17;
        data[719] = (byte) 12;
        data[720] = (byte) 104;
        data[721] = (byte) 52;
        data[722] = (byte) -65;
        data[723] = (byte) 78;
        data[724] = (byte) 22;
        data[725] = (byte) 3;
        data[726] = (byte) -71;
        data[727] = (byte) 102;
        data[728] = (byte) -23;
        data[729] = (byte) -83;
        data[730] = (byte) 120;
        data[731] = (byte) -61;
        data[732] = (byte) -106;
        data[733] = (byte) -83;
        data[734] = (byte) 82;
        data[735] = (byte) -63;
        data[736] = (byte) 20;
        data[737] = (byte) 102;
        data[738] = (byte) -65;
        data[739] = (byte) 44;
        data[740] = (byte) -14;
        data[741] = (byte) 105;
        data[742] = (byte) 17;
        data[743] = (byte) -32;
        data[744] = (byte) -40;
        data[745] = (byte) -86;
        data[746] = (byte) 31;
        data[747] = (byte) 7;
        data[748] = (byte) 103;
        data[749] = (byte) -99;
        data[750] = (byte) 99;
        data[751] = (byte) -22;
        data[752] = (byte) 46;
        data[753] = (byte) 66;
        data[754] = (byte) -65;
        data[755] = (byte) 12;
        data[756] = (byte) 71;
        data[757] = (byte) 46;
        data[758] = (byte) -17;
        data[759] = (byte) 26;
        data[760] = (byte) -38;
        data[761] = (byte) -84;
        data[762] = (byte) 36;
        data[763] = (byte) -89;
        data[764] = (byte) -28;
        data[765] = (byte) 118;
        data[766] = (byte) 4;
        data[767] = (byte) -42;
        data[768] = (byte) 71;
        data[769] = (byte) -40;
        data[770] = (byte) -60;
        data[771] = (byte) -64;
        data[772] = (byte) 61;
        data[773] = (byte) 96;
        data[774] = (byte) -95;
        data[775] = (byte) -81;
        data[776] = (byte) -97;
        data[777] = (byte) -48;
        data[778] = (byte) -92;
        data[779] = (byte) 116;
        data[780] = (byte) 59;
        data[781] = (byte) -101;
        data[782] = (byte) -79;
        data[783] = (byte) -83;
        data[784] = (byte) 110;
        data[785] = (byte) -42;
        data[786] = (byte) 81;
        data[787] = (byte) 99;
        data[788] = (byte) -117;
        data[789] = (byte) -56;
        data[790] = (byte) -46;
        data[791] = (byte) -117;
        data[792] = (byte) -95;
        data[793] = (byte) 59;
        data[794] = (byte) 3;
        data[795] = (byte) 108;
        data[796] = (byte) 45;
        data[797] = (byte) 98;
        data[798] = (byte) 105;
        data[799] = (byte) -111;
        data[800] = (byte) 5;
        data[801] = (byte) -47;
        data[802] = (byte) 2;
        data[803] = (byte) 13;
        data[804] = (byte) -34;
        data[805] = (byte) 67;
        data[806] = (byte) 119;
        data[807] = (byte) -32;
        data[808] = (byte) -122;
        data[809] = (byte) 103;
        data[810] = (byte) -101;
        data[811] = (byte) 116;
        data[812] = (byte) -88;
        data[813] = (byte) 11;
        data[814] = (byte) -4;
        data[815] = (byte) -69;
        data[816] = (byte) 103;
        data[817] = (byte) 91;
        data[818] = (byte) 21;
        data[819] = (byte) -54;
        data[820] = (byte) 116;
        data[821] = (byte) 28;
        data[822] = (byte) 34;
        data[823] = (byte) -79;
        data[824] = (byte) -74;
        data[825] = (byte) -70;
        data[826] = (byte) 101;
        data[827] = (byte) -68;
        data[828] = (byte) -40;
        data[829] = (byte) 120;
        data[830] = (byte) -38;
        data[831] = (byte) 38;
        data[832] = (byte) 82;
        data[833] = (byte) 110;
        data[834] = (byte) 51;
        data[835] = (byte) 21;
        data[836] = (byte) -99;
        data[837] = (byte) 112;
        data[838] = (byte) -49;
        data[839] = (byte) 40;
        data[840] = (byte) -34;
        data[841] = (byte) 26;
        data[842] = (byte) -119;
        data[843] = (byte) 47;
        data[844] = (byte) 98;
        data[845] = (byte) -15;
        data[846] = (byte) 40;
        data[847] = (byte) 34;
        data[848] = (byte) -62;
        data[849] = (byte) -57;
        data[850] = (byte) 105;
        data[851] = (byte) -12;
        data[852] = (byte) -74;
        data[853] = (byte) 17;
        data[854] = (byte) 97;
        data[855] = (byte) 101;
        data[856] = (byte) -53;
        data[857] = (byte) 50;
        data[858] = (byte) 2;
        data[859] = (byte) -86;
        data[860] = (byte) 125;
        data[861] = (byte) -97;
        data[862] = (byte) -66;
        data[863] = (byte) 6;
        data[864] = (byte) -90;
        data[865] = (byte) 4;
        data[866] = (byte) 113;
        data[867] = (byte) 20;
        data[868] = (byte) -86;
        data[869] = (byte) -104;
        data[870] = (byte) -43;
        data[871] = (byte) -90;
        data[872] = (byte) -18;
        data[873] = (byte) 18;
        data[874] = (byte) -112;
        data[875] = (byte) -72;
        data[876] = (byte) -22;
        data[877] = (byte) 31;
        data[878] = (byte) 17;
        data[879] = (byte) -9;
        data[880] = (byte) -116;
        data[881] = (byte) 55;
        data[882] = (byte) 31;
        data[883] = (byte) 53;
        data[884] = (byte) -4;
        data[885] = (byte) 40;
        data[886] = (byte) -63;
        data[887] = (byte) -77;
        data[888] = (byte) 12;
        data[889] = (byte) -50;
        data[890] = (byte) 34;
        data[891] = (byte) -95;
        data[892] = (byte) 29;
        data[893] = (byte) 46;
        data[894] = (byte) -20;
        data[895] = (byte) -92;
        data[896] = (byte) -111;
        data[897] = (byte) -77;
        data[898] = (byte) -4;
        data[899] = (byte) -65;
        data[900] = (byte) -124;
        data[901] = (byte) -34;
        data[902] = (byte) -44;
        data[903] = (byte) -61;
        data[904] = (byte) -70;
        data[905] = (byte) -29;
        data[906] = (byte) -43;
        data[907] = (byte) 81;
        data[908] = (byte) 84;
        data[909] = (byte) 113;
        data[910] = (byte) 74;
        data[911] = (byte) 41;
        data[912] = (byte) -58;
        data[913] = (byte) -82;
        data[914] = (byte) 6;
        data[915] = (byte) 45;
        data[916] = (byte) 44;
        data[917] = (byte) 71;
        data[918] = (byte) -62;
        data[919] = (byte) 113;
        data[920] = (byte) 23;
        data[921] = (byte) -66;
        data[922] = (byte) 87;
        data[923] = (byte) -69;
        data[924] = (byte) 3;
        data[925] = (byte) 45;
        data[926] = (byte) -112;
        data[927] = (byte) -39;
        data[928] = (byte) 18;
        data[929] = (byte) -56;
        data[930] = (byte) 57;
        data[931] = (byte) -64;
        data[932] = (byte) -123;
        data[933] = (byte) -78;
        data[934] = (byte) 100;
        data[935] = (byte) 68;
        data[936] = (byte) -121;
        data[937] = (byte) -87;
        data[938] = (byte) -4;
        data[939] = (byte) -121;
        data[940] = (byte) 6;
        data[941] = (byte) 49;
        data[942] = (byte) 39;
        data[943] = (byte) -31;
        data[944] = (byte) -80;
        data[945] = (byte) 33;
        data[946] = (byte) -67;
        data[947] = (byte) -95;
        data[948] = (byte) 66;
        data[949] = (byte) 104;
        data[950] = (byte) 82;
        data[951] = (byte) 76;
        data[952] = (byte) 40;
        data[953] = (byte) 6;
        data[954] = (byte) -6;
        data[955] = (byte) 69;
        data[956] = (byte) 117;
        data[957] = (byte) -60;
        data[958] = (byte) 13;
        data[959] = (byte) -75;
        data[960] = (byte) 57;
        data[961] = (byte) 6;
        data[962] = (byte) 70;
        data[963] = (byte) -83;
        data[964] = (byte) 28;
        data[965] = (byte) -48;
        data[966] = (byte) 98;
        data[967] = (byte) 16;
        data[968] = (byte) 121;
        data[969] = (byte) 79;
        data[970] = (byte) -64;
        data[971] = (byte) 72;
        data[972] = (byte) -111;
        data[973] = (byte) 74;
        data[974] = (byte) 53;
        data[975] = (byte) -94;
        data[976] = (byte) -113;
        data[977] = (byte) -6;
        data[978] = (byte) -86;
        data[979] = (byte) 25;
        data[980] = (byte) -26;
        data[981] = (byte) 41;
        data[982] = (byte) -9;
        data[983] = (byte) -99;
        data[984] = (byte) -16;
        data[985] = (byte) -31;
        data[986] = (byte) 8;
        data[987] = (byte) -44;
        data[988] = (byte) -61;
        data[989] = (byte) 18;
        data[990] = (byte) 53;
        data[991] = (byte) 18;
        data[992] = (byte) -78;
        data[993] = (byte) -97;
        data[994] = (byte) -9;
        data[995] = (byte) -116;
        data[996] = (byte) -100;
        data[997] = (byte) 95;
        data[998] = (byte) 26;
        data[999] = (byte) 106;
        data[1000] = (byte) 3;
        data[1001] = (byte) 1;
        data[1002] = (byte) 115;
        data[1003] = (byte) -6;
        data[1004] = (byte) -97;
        data[1005] = (byte) -93;
        data[1006] = (byte) 10;
        data[1007] = (byte) -44;
        data[1008] = (byte) -30;
        data[1009] = (byte) -116;
        data[1010] = (byte) 31;
        data[1011] = (byte) 13;
        data[1012] = (byte) -94;
        data[1013] = (byte) -11;
        data[1014] = (byte) 53;
        data[1015] = (byte) -108;
        data[1016] = (byte) 29;
        data[1017] = (byte) 124;
        data[1018] = (byte) -52;
        data[1019] = (byte) -61;
        data[1020] = (byte) -30;
        data[1021] = (byte) -18;
        data[1022] = (byte) 119;
        data[1023] = (byte) -52;
        data[1024] = (byte) -115;
        data[1025] = (byte) -22;
        data[1026] = (byte) 3;
        data[1027] = (byte) -100;
        data[1028] = (byte) 18;
        data[1029] = (byte) 119;
        data[1030] = (byte) -104;
        data[1031] = (byte) 105;
        data[1032] = (byte) 20;
        data[1033] = (byte) -105;
        data[1034] = (byte) 53;
        data[1035] = (byte) -18;
        data[1036] = (byte) 41;
        data[1037] = (byte) 107;
        data[1038] = (byte) 28;
        data[1039] = (byte) -84;
        data[1040] = (byte) 18;
        data[1041] = (byte) -37;
        data[1042] = (byte) -114;
        data[1043] = (byte) 106;
        data[1044] = (byte) 99;
        data[1045] = (byte) -30;
        data[1046] = (byte) 123;
        data[1047] = (byte) -109;
        data[1048] = (byte) -18;
        data[1049] = (byte) 39;
        data[1050] = (byte) -38;
        data[1051] = (byte) 7;
        data[1052] = (byte) 126;
        data[1053] = (byte) -118;
        data[1054] = (byte) 125;
        data[1055] = (byte) -4;
        data[1056] = (byte) 54;
        data[1057] = (byte) -98;
        data[1058] = (byte) -42;
        data[1059] = (byte) 13;
        data[1060] = (byte) 6;
        data[1061] = (byte) -63;
        data[1062] = (byte) -40;
        data[1063] = (byte) 32;
        data[1064] = (byte) 2;
        data[1065] = (byte) -73;
        data[1066] = (byte) -65;
        data[1067] = (byte) 13;
        data[1068] = (byte) -100;
        data[1069] = (byte) 73;
        data[1070] = (byte) 36;
        data[1071] = (byte) 93;
        data[1072] = (byte) -112;
        data[1073] = (byte) -80;
        data[1074] = (byte) -118;
        data[1075] = (byte) 13;
        data[1076] = (byte) -47;
        data[1077] = (byte) -108;
        data[1078] = (byte) -50;
        data[1079] = (byte) -116;
        data[1080] = (byte) 85;
        data[1081] = (byte) -70;
        data[1082] = (byte) -62;
        data[1083] = (byte) 38;
        data[1084] = (byte) 59;
        data[1085] = (byte) -106;
        data[1086] = (byte) 35;
        data[1087] = (byte) 92;
        data[1088] = (byte) 18;
        data[1089] = (byte) -106;
        data[1090] = (byte) -104;
        data[1091] = (byte) -53;
        data[1092] = (byte) 110;
        data[1093] = (byte) 59;
        data[1094] = (byte) 115;
        data[1095] = (byte) 81;
        data[1096] = (byte) 71;
        data[1097] = (byte) 79;
        data[1098] = (byte) -58;
        data[1099] = (byte) 89;
        data[1100] = (byte) -115;
        data[1101] = (byte) -23;
        data[1102] = (byte) -41;
        data[1103] = (byte) -41;
        data[1104] = (byte) 8;
        data[1105] = (byte) -56;
        data[1106] = (byte) -81;
        data[1107] = (byte) 99;
        data[1108] = (byte) 80;
        data[1109] = (byte) 125;
        data[1110] = (byte) -62;
        data[1111] = (byte) 119;
        data[1112] = (byte) -77;
        data[1113] = (byte) -25;
        data[1114] = (byte) -79;
        data[1115] = (byte) -7;
        data[1116] = (byte) -57;
        data[1117] = (byte) 70;
        data[1118] = (byte) 125;
        data[1119] = (byte) 17;
        data[1120] = (byte) -28;
        data[1121] = (byte) -12;
        data[1122] = (byte) -33;
        data[1123] = (byte) -36;
        data[1124] = (byte) -54;
        data[1125] = (byte) -107;
        data[1126] = (byte) -13;
        data[1127] = (byte) 45;
        data[1128] = (byte) -85;
        data[1129] = (byte) -75;
        data[1130] = (byte) -102;
        data[1131] = (byte) 38;
        data[1132] = (byte) 16;
        data[1133] = (byte) -8;
        data[1134] = (byte) 21;
        data[1135] = (byte) -116;
        data[1136] = (byte) -48;
        data[1137] = (byte) 104;
        data[1138] = (byte) 72;
        data[1139] = (byte) -118;
        data[1140] = (byte) -78;
        data[1141] = (byte) -55;
        data[1142] = (byte) 2;
        data[1143] = (byte) 119;
        data[1144] = (byte) 75;
        data[1145] = (byte) -98;
        data[1146] = (byte) -107;
        data[1147] = (byte) 60;
        data[1148] = (byte) -29;
        data[1149] = (byte) 40;
        data[1150] = (byte) -82;
        data[1151] = (byte) 6;
        data[1152] = (byte) 12;
        data[1153] = (byte) 57;
        data[1154] = (byte) -53;
        data[1155] = (byte) -24;
        data[1156] = (byte) -113;
        data[1157] = (byte) 54;
        data[1158] = (byte) -73;
        data[1159] = (byte) -59;
        data[1160] = (byte) -34;
        data[1161] = (byte) 123;
        data[1162] = (byte) 93;
        data[1163] = (byte) -26;
        data[1164] = (byte) -1;
        data[1165] = (byte) -12;
        data[1166] = (byte) 67;
        data[1167] = (byte) 81;
        data[1168] = (byte) -76;
        data[1169] = (byte) -4;
        data[1170] = (byte) -49;
        data[1171] = (byte) -59;
        data[1172] = (byte) -21;
        data[1173] = (byte) 76;
        data[1174] = (byte) -59;
        data[1175] = (byte) 67;
        data[1176] = (byte) -36;
        data[1177] = (byte) 119;
        data[1178] = (byte) -122;
        data[1179] = (byte) -43;
        data[1180] = (byte) 114;
        data[1181] = (byte) 33;
        data[1182] = (byte) -67;
        data[1183] = (byte) 23;
        data[1184] = (byte) 65;
        data[1185] = (byte) -76;
        data[1186] = (byte) 64;
        data[1187] = (byte) 107;
        data[1188] = (byte) -83;
        data[1189] = (byte) -60;
        data[1190] = (byte) 122;
        data[1191] = (byte) -23;
        data[1192] = (byte) 15;
        data[1193] = (byte) 100;
        data[1194] = (byte) -18;
        data[1195] = (byte) 17;
        data[1196] = (byte) -14;
        data[1197] = (byte) 12;
        data[1198] = (byte) -98;
        data[1199] = (byte) 95;
        data[1200] = (byte) -39;
        data[1201] = (byte) 44;
        data[1202] = (byte) 76;
        data[1203] = (byte) 115;
        data[1204] = (byte) -126;
        data[1205] = (byte) -98;
        data[1206] = (byte) -92;
        data[1207] = (byte) 85;
        data[1208] = (byte) -71;
        data[1209] = (byte) 63;
        data[1210] = (byte) 5;
        data[1211] = (byte) -38;
        data[1212] = (byte) -31;
        data[1213] = (byte) 101;
        data[1214] = (byte) -15;
        data[1215] = (byte) -72;
        data[1216] = (byte) 55;
        data[1217] = (byte) 123;
        data[1218] = (byte) -112;
        data[1219] = (byte) -73;
        data[1220] = (byte) 63;
        data[1221] = (byte) -117;
        data[1222] = (byte) 3;
        data[1223] = (byte) 109;
        data[1224] = (byte) 39;
        data[1225] = (byte) -21;
        data[1226] = (byte) 25;
        data[1227] = (byte) -74;
        data[1228] = (byte) 41;
        data[1229] = (byte) 53;
        data[1230] = (byte) 56;
        data[1231] = (byte) -92;
        data[1232] = (byte) -101;
        data[1233] = (byte) -37;
        data[1234] = (byte) 27;
        data[1235] = (byte) 66;
        data[1236] = (byte) 6;
        data[1237] = (byte) -97;
        data[1238] = (byte) 125;
        data[1239] = (byte) -48;
        data[1240] = (byte) 63;
        data[1241] = (byte) -22;
        data[1242] = (byte) -28;
        data[1243] = (byte) 107;
        data[1244] = (byte) -25;
        data[1245] = (byte) 65;
        data[1246] = (byte) 76;
        data[1247] = (byte) -50;
        data[1248] = (byte) -119;
        data[1249] = (byte) -77;
        data[1250] = (byte) 3;
        data[1251] = (byte) 89;
        data[1252] = (byte) 84;
        data[1253] = (byte) -73;
        data[1254] = (byte) -17;
        data[1255] = (byte) 18;
        data[1256] = (byte) 1;
        data[1257] = (byte) -64;
        data[1258] = (byte) 115;
        data[1259] = (byte) 59;
        data[1260] = (byte) -74;
        data[1261] = (byte) 5;
        data[1262] = (byte) -59;
        data[1263] = (byte) 93;
        data[1264] = (byte) 13;
        data[1265] = (byte) -25;
        data[1266] = (byte) -1;
        data[1267] = (byte) 22;
        data[1268] = (byte) -1;
        data[1269] = (byte) -97;
        data[1270] = (byte) -98;
        data[1271] = (byte) -55;
        data[1272] = (byte) 36;
        data[1273] = (byte) -39;
        data[1274] = (byte) 115;
        data[1275] = (byte) -35;
        data[1276] = (byte) 21;
        data[1277] = (byte) 92;
        data[1278] = (byte) 56;
        data[1279] = (byte) 12;
        data[1280] = (byte) 1;
        data[1281] = (byte) -54;
        data[1282] = (byte) 43;
        data[1283] = (byte) 61;
        data[1284] = (byte) 83;
        data[1285] = (byte) 44;
        data[1286] = (byte) -32;
        data[1287] = (byte) -114;
        data[1288] = (byte) 56;
        data[1289] = (byte) 75;
        data[1290] = (byte) -112;
        data[1291] = (byte) 78;
        data[1292] = (byte) 80;
        data[1293] = (byte) 8;
        data[1294] = (byte) -72;
        data[1295] = (byte) 5;
        data[1296] = (byte) 18;
        data[1297] = (byte) -94;
        data[1298] = (byte) -78;
        data[1299] = (byte) 68;
        data[1300] = (byte) 119;
        data[1301] = (byte) -101;
        data[1302] = (byte) -47;
        data[1303] = (byte) 2;
        data[1304] = (byte) -28;
        data[1305] = (byte) 43;
        data[1306] = (byte) -76;
        data[1307] = (byte) 21;
        data[1308] = (byte) -102;
        data[1309] = (byte) 108;
        data[1310] = (byte) 122;
        data[1311] = (byte) -72;
        data[1312] = (byte) -33;
        data[1313] = (byte) -117;
        data[1314] = (byte) -114;
        data[1315] = (byte) 44;
        data[1316] = (byte) -57;
        data[1317] = (byte) 118;
        data[1318] = (byte) 44;
        data[1319] = (byte) -23;
        data[1320] = (byte) 70;
        data[1321] = (byte) -56;
        data[1322] = (byte) 37;
        data[1323] = (byte) 98;
        data[1324] = (byte) -12;
        data[1325] = (byte) -46;
        data[1326] = (byte) -15;
        data[1327] = (byte) 11;
        data[1328] = (byte) 36;
        data[1329] = (byte) 21;
        data[1330] = (byte) 13;
        data[1331] = (byte) 82;
        data[1332] = (byte) 74;
        data[1333] = (byte) -4;
        data[1334] = (byte) 74;
        data[1335] = (byte) -89;
        data[1336] = (byte) 51;
        data[1337] = (byte) -122;
        data[1338] = (byte) -28;
        data[1339] = (byte) 80;
        data[1340] = (byte) 63;
        data[1341] = (byte) -68;
        data[1342] = (byte) -96;
        data[1343] = (byte) -22;
        data[1344] = (byte) -45;
        data[1345] = (byte) 51;
        data[1346] = (byte) 112;
        data[1347] = (byte) 83;
        data[1348] = (byte) -113;
        data[1349] = (byte) -21;
        data[1350] = (byte) -16;
        data[1351] = (byte) 124;
        data[1352] = (byte) 66;
        data[1353] = (byte) -90;
        data[1354] = (byte) -86;
        data[1355] = (byte) 29;
        data[1356] = (byte) -34;
        data[1357] = (byte) -36;
        data[1358] = (byte) 76;
        data[1359] = (byte) 63;
        data[1360] = (byte) -60;
        data[1361] = (byte) -10;
        data[1362] = (byte) -95;
        data[1363] = (byte) -105;
        data[1364] = (byte) -74;
        data[1365] = (byte) -7;
        data[1366] = (byte) -87;
        data[1367] = (byte) -78;
        data[1368] = (byte) 86;
        data[1369] = (byte) 103;
        data[1370] = (byte) -127;
        data[1371] = (byte) -62;
        data[1372] = (byte) -44;
        data[1373] = (byte) 90;
        data[1374] = (byte) -8;
        data[1375] = (byte) 104;
        data[1376] = (byte) -56;
        data[1377] = (byte) 106;
        data[1378] = (byte) -105;
        data[1379] = (byte) 67;
        data[1380] = (byte) 29;
        data[1381] = (byte) -25;
        data[1382] = (byte) 69;
        data[1383] = (byte) 67;
        data[1384] = (byte) 64;
        data[1385] = (byte) 38;
        data[1386] = (byte) 9;
        data[1387] = (byte) -84;
        data[1388] = (byte) 107;
        data[1389] = (byte) -27;
        data[1390] = (byte) 74;
        data[1391] = (byte) 21;
        data[1392] = (byte) 84;
        data[1393] = (byte) -20;
        data[1394] = (byte) 64;
        data[1395] = (byte) 52;
        data[1396] = (byte) -46;
        data[1397] = (byte) -22;
        data[1398] = (byte) -122;
        data[1399] = (byte) -4;
        data[1400] = (byte) 7;
        data[1401] = (byte) 90;
        data[1402] = (byte) 91;
        data[1403] = (byte) -104;
        data[1404] = (byte) -46;
        data[1405] = (byte) -89;
        data[1406] = (byte) 107;
        data[1407] = (byte) 105;
        data[1408] = (byte) 37;
        data[1409] = (byte) 36;
        data[1410] = (byte) -113;
        data[1411] = (byte) 103;
        data[1412] = (byte) 107;
        data[1413] = (byte) 72;
        data[1414] = (byte) -57;
        data[1415] = (byte) 34;
        data[1416] = (byte) 62;
        data[1417] = (byte) -91;
        data[1418] = (byte) -64;
        data[1419] = (byte) -70;
        data[1420] = (byte) 87;
        data[1421] = (byte) 82;
        data[1422] = (byte) 32;
        data[1423] = (byte) -29;
        data[1424] = (byte) -69;
        data[1425] = (byte) -69;
        data[1426] = (byte) 54;
        data[1427] = (byte) 64;
        data[1428] = (byte) -91;
        data[1429] = (byte) 14;
        data[1430] = (byte) 4;
        data[1431] = (byte) 51;
        data[1432] = (byte) 59;
        data[1433] = (byte) 70;
        data[1434] = (byte) -18;
        data[1435] = (byte) -66;
        data[1436] = (byte) -52;
        data[1437] = (byte) -57;
        data[1438] = (byte) -48;
        data[1439] = (byte) -27;
        data[1440] = (byte) 14;
        data[1441] = (byte) -6;
        data[1442] = (byte) -73;
        data[1443] = (byte) 112;
        data[1444] = (byte) 55;
        data[1445] = (byte) -40;
        data[1446] = (byte) 15;
        data[1447] = (byte) -111;
        data[1448] = (byte) -111;
        data[1449] = (byte) 51;
        data[1450] = (byte) -67;
        data[1451] = (byte) 17;
        data[1452] = (byte) -126;
        data[1453] = (byte) -14;
        data[1454] = (byte) -16;
        data[1455] = (byte) 104;
        data[1456] = (byte) -103;
        data[1457] = (byte) -96;
        data[1458] = (byte) 62;
        data[1459] = (byte) -46;
        data[1460] = (byte) 78;
        data[1461] = (byte) -112;
        data[1462] = (byte) 123;
        data[1463] = (byte) -37;
        data[1464] = (byte) 0;
        data[1465] = (byte) 5;
        data[1466] = (byte) -22;
        data[1467] = (byte) 105;
        data[1468] = (byte) -79;
        data[1469] = (byte) 116;
        data[1470] = (byte) -93;
        data[1471] = (byte) 83;
        data[1472] = (byte) 111;
        data[1473] = (byte) -111;
        data[1474] = (byte) 22;
        data[1475] = (byte) -110;
        data[1476] = (byte) -45;
        data[1477] = (byte) 121;
        data[1478] = (byte) 103;
        data[1479] = (byte) 119;
        data[1480] = (byte) -63;
        data[1481] = (byte) -73;
        data[1482] = (byte) 16;
        data[1483] = (byte) -123;
        data[1484] = (byte) 26;
        data[1485] = (byte) 123;
        data[1486] = (byte) 87;
        data[1487] = (byte) 112;
        data[1488] = (byte) 60;
        data[1489] = (byte) -26;
        data[1490] = (byte) -36;
        data[1491] = (byte) -64;
        data[1492] = (byte) -125;
        data[1493] = (byte) -80;
        data[1494] = (byte) 46;
        data[1495] = (byte) 52;
        data[1496] = (byte) 108;
        data[1497] = (byte) -34;
        data[1498] = (byte) -57;
        data[1499] = (byte) 39;
        data[1500] = (byte) -73;
        data[1501] = (byte) 38;
        data[1502] = (byte) 15;
        data[1503] = (byte) -52;
        data[1504] = (byte) -58;
        data[1505] = (byte) -78;
        data[1506] = (byte) 57;
        data[1507] = (byte) 58;
        data[1508] = (byte) 72;
        data[1509] = (byte) -24;
        data[1510] = (byte) -99;
        data[1511] = (byte) -92;
        data[1512] = (byte) 15;
        data[1513] = (byte) -34;
        data[1514] = (byte) -2;
        data[1515] = (byte) -30;
        data[1516] = (byte) -114;
        data[1517] = (byte) -70;
        data[1518] = (byte) 121;
        data[1519] = (byte) -32;
        data[1520] = (byte) -64;
        data[1521] = (byte) 21;
        data[1522] = (byte) -84;
        data[1523] = (byte) 83;
        data[1524] = (byte) 6;
        data[1525] = (byte) 3;
        data[1526] = (byte) 123;
        data[1527] = (byte) -9;
        data[1528] = (byte) -14;
        data[1529] = (byte) 107;
        data[1530] = (byte) 98;
        data[1531] = (byte) -123;
        data[1532] = (byte) -80;
        data[1533] = (byte) 4;
        data[1534] = (byte) 94;
        data[1535] = (byte) -41;
        data[1536] = (byte) 39;
        data[1537] = (byte) 119;
        data[1538] = (byte) -6;
        data[1539] = (byte) 13;
        data[1540] = (byte) -36;
        data[1541] = (byte) 46;
        data[1542] = (byte) 101;
        data[1543] = (byte) 99;
        data[1544] = (byte) 97;
        data[1545] = (byte) 5;
        data[1546] = (byte) -95;
        data[1547] = (byte) 119;
        data[1548] = (byte) -23;
        data[1549] = (byte) 0;
        data[1550] = (byte) 109;
        data[1551] = (byte) -14;
        data[1552] = (byte) 99;
        data[1553] = (byte) 29;
        data[1554] = (byte) -51;
        data[1555] = (byte) -67;
        data[1556] = (byte) 82;
        data[1557] = (byte) -28;
        data[1558] = (byte) -107;
        data[1559] = (byte) -89;
        data[1560] = (byte) -56;
        data[1561] = (byte) -2;
        data[1562] = (byte) 68;
        data[1563] = (byte) 52;
        data[1564] = (byte) -5;
        data[1565] = (byte) 103;
        data[1566] = (byte) 64;
        data[1567] = (byte) 43;
        data[1568] = (byte) -60;
        data[1569] = (byte) -51;
        data[1570] = (byte) 43;
        data[1571] = (byte) -24;
        data[1572] = (byte) 100;
        data[1573] = (byte) -124;
        data[1574] = (byte) 21;
        data[1575] = (byte) -98;
        data[1576] = (byte) 4;
        data[1577] = (byte) -92;
        data[1578] = (byte) -96;
        data[1579] = (byte) 75;
        data[1580] = (byte) 49;
        data[1581] = (byte) 58;
        data[1582] = (byte) 12;
        data[1583] = (byte) -124;
        data[1584] = (byte) 87;
        data[1585] = (byte) -65;
        data[1586] = (byte) -123;
        data[1587] = (byte) 112;
        data[1588] = (byte) -107;
        data[1589] = (byte) -119;
        data[1590] = (byte) 29;
        data[1591] = (byte) 69;
        data[1592] = (byte) -70;
        data[1593] = (byte) 81;
        data[1594] = (byte) 66;
        data[1595] = (byte) -16;
        data[1596] = (byte) 21;
        data[1597] = (byte) -62;
        data[1598] = (byte) 93;
        data[1599] = (byte) 64;
        data[1600] = (byte) -23;
        data[1601] = (byte) 27;
        data[1602] = (byte) 115;
        data[1603] = (byte) 119;
        data[1604] = (byte) 38;
        data[1605] = (byte) 41;
        data[1606] = (byte) 104;
        data[1607] = (byte) -80;
        data[1608] = (byte) -8;
        data[1609] = (byte) 123;
        data[1610] = (byte) 31;
        data[1611] = (byte) 63;
        data[1612] = (byte) 124;
        data[1613] = (byte) -107;
        data[1614] = (byte) 33;
        data[1615] = (byte) -48;
        data[1616] = (byte) -55;
        data[1617] = (byte) 95;
        data[1618] = (byte) -95;
        data[1619] = (byte) -9;
        data[1620] = (byte) -117;
        data[1621] = (byte) 61;
        data[1622] = (byte) -127;
        data[1623] = (byte) 57;
        data[1624] = (byte) -114;
        data[1625] = (byte) -93;
        data[1626] = (byte) -54;
        data[1627] = (byte) -126;
        data[1628] = (byte) -55;
        data[1629] = (byte) -23;
        data[1630] = (byte) -110;
        data[1631] = (byte) -65;
        data[1632] = (byte) 77;
        data[1633] = (byte) -65;
        data[1634] = (byte) -108;
        data[1635] = (byte) 113;
        data[1636] = (byte) -116;
        data[1637] = (byte) -17;
        data[1638] = (byte) 96;
        data[1639] = (byte) 21;
        data[1640] = (byte) -7;
        data[1641] = (byte) 25;
        data[1642] = (byte) -6;
        data[1643] = (byte) -10;
        data[1644] = (byte) 100;
        data[1645] = (byte) 69;
        data[1646] = (byte) 16;
        data[1647] = (byte) -47;
        data[1648] = (byte) 25;
        data[1649] = (byte) 36;
        data[1650] = (byte) 30;
        data[1651] = (byte) -92;
        data[1652] = (byte) 101;
        data[1653] = (byte) -68;
        data[1654] = (byte) 28;
        data[1655] = (byte) -54;
        data[1656] = (byte) 23;
        data[1657] = (byte) 1;
        data[1658] = (byte) -103;
        data[1659] = (byte) 42;
        data[1660] = (byte) 24;
        data[1661] = (byte) -87;
        data[1662] = (byte) -43;
        data[1663] = (byte) -18;
        data[1664] = (byte) -114;
        data[1665] = (byte) -14;
        data[1666] = (byte) 64;
        data[1667] = (byte) -105;
        data[1668] = (byte) -51;
        data[1669] = (byte) 92;
        data[1670] = (byte) -97;
        data[1671] = (byte) -38;
        data[1672] = (byte) -6;
        data[1673] = (byte) -34;
        data[1674] = (byte) 42;
        data[1675] = (byte) 30;
        data[1676] = (byte) 6;
        data[1677] = (byte) -60;
        data[1678] = (byte) 23;
        data[1679] = (byte) 53;
        data[1680] = (byte) 45;
        data[1681] = (byte) 68;
        data[1682] = (byte) -48;
        data[1683] = (byte) 9;
        data[1684] = (byte) -47;
        data[1685] = (byte) 99;
        data[1686] = (byte) 76;
        data[1687] = (byte) -120;
        data[1688] = (byte) 50;
        data[1689] = (byte) -26;
        data[1690] = (byte) 73;
        data[1691] = (byte) -75;
        data[1692] = (byte) -103;
        data[1693] = (byte) -11;
        data[1694] = (byte) 59;
        data[1695] = (byte) -76;
        data[1696] = (byte) -72;
        data[1697] = (byte) -71;
        data[1698] = (byte) -104;
        data[1699] = (byte) -41;
        data[1700] = (byte) -41;
        data[1701] = (byte) 123;
        data[1702] = (byte) -39;
        data[1703] = (byte) -127;
        data[1704] = (byte) 11;
        data[1705] = (byte) 124;
        data[1706] = (byte) 38;
        data[1707] = (byte) 41;
        data[1708] = (byte) -96;
        data[1709] = (byte) 48;
        data[1710] = (byte) 74;
        data[1711] = (byte) -43;
        data[1712] = (byte) -71;
        data[1713] = (byte) -21;
        data[1714] = (byte) -45;
        data[1715] = (byte) 47;
        data[1716] = (byte) -16;
        data[1717] = (byte) -66;
        data[1718] = (byte) 19;
        data[1719] = (byte) -93;
        data[1720] = (byte) 113;
        data[1721] = (byte) -66;
        data[1722] = (byte) -62;
        data[1723] = (byte) 75;
        data[1724] = (byte) -62;
        data[1725] = (byte) 74;
        data[1726] = (byte) -120;
        data[1727] = (byte) -119;
        data[1728] = (byte) -117;
        data[1729] = (byte) -37;
        data[1730] = (byte) -53;
        data[1731] = (byte) 36;
        data[1732] = (byte) 43;
        data[1733] = (byte) 121;
        data[1734] = (byte) 96;
        data[1735] = (byte) -44;
        data[1736] = (byte) -95;
        data[1737] = (byte) -33;
        data[1738] = (byte) 5;
        data[1739] = (byte) 25;
        data[1740] = (byte) 37;
        data[1741] = (byte) 73;
        data[1742] = (byte) -103;
        data[1743] = (byte) 83;
        data[1744] = (byte) -116;
        data[1745] = (byte) 109;
        data[1746] = (byte) 96;
        data[1747] = (byte) -38;
        data[1748] = (byte) -126;
        data[1749] = (byte) 78;
        data[1750] = (byte) 68;
        data[1751] = (byte) 117;
        data[1752] = (byte) 25;
        data[1753] = (byte) -68;
        data[1754] = (byte) 44;
        data[1755] = (byte) 77;
        data[1756] = (byte) -22;
        data[1757] = (byte) 54;
        data[1758] = (byte) 113;
        data[1759] = (byte) 63;
        data[1760] = (byte) 113;
        data[1761] = (byte) -93;
        data[1762] = (byte) 80;
        data[1763] = (byte) -107;
        data[1764] = (byte) -16;
        data[1765] = (byte) -80;
        data[1766] = (byte) -42;
        data[1767] = (byte) 52;
        data[1768] = (byte) -114;
        data[1769] = (byte) 90;
        data[1770] = (byte) -125;
        data[1771] = (byte) -69;
        data[1772] = (byte) 118;
        data[1773] = (byte) 41;
        data[1774] = (byte) 67;
        data[1775] = (byte) 37;
        data[1776] = (byte) -64;
        data[1777] = (byte) -16;
        data[1778] = (byte) 7;
        data[1779] = (byte) 78;
        data[1780] = (byte) -66;
        data[1781] = (byte) -96;
        data[1782] = (byte) 68;
        data[1783] = (byte) -66;
        data[1784] = (byte) 87;
        data[1785] = (byte) -1;
        data[1786] = (byte) 114;
        data[1787] = (byte) -22;
        data[1788] = (byte) 69;
        data[1789] = (byte) 45;
        data[1790] = (byte) 24;
        data[1791] = (byte) 74;
        data[1792] = (byte) -77;
        data[1793] = (byte) -77;
        data[1794] = (byte) -40;
        data[1795] = (byte) -35;
        data[1796] = (byte) 117;
        data[1797] = (byte) -79;
        data[1798] = (byte) -26;
        data[1799] = (byte) -51;
        data[1800] = (byte) -68;
        data[1801] = (byte) 56;
        data[1802] = (byte) 124;
        data[1803] = (byte) 57;
        data[1804] = (byte) 108;
        data[1805] = (byte) 51;
        data[1806] = (byte) 7;
        data[1807] = (byte) -63;
        data[1808] = (byte) 117;
        data[1809] = (byte) 91;
        data[1810] = (byte) -74;
        data[1811] = (byte) 34;
        data[1812] = (byte) 66;
        data[1813] = (byte) 87;
        data[1814] = (byte) 126;
        data[1815] = (byte) 0;
        data[1816] = (byte) 32;
        data[1817] = (byte) 69;
        data[1818] = (byte) 9;
        data[1819] = (byte) -86;
        data[1820] = (byte) -127;
        data[1821] = (byte) -111;
        data[1822] = (byte) -74;
        data[1823] = (byte) -74;
        data[1824] = (byte) 92;
        data[1825] = (byte) 102;
        data[1826] = (byte) -115;
        data[1827] = (byte) -126;
        data[1828] = (byte) -45;
        data[1829] = (byte) -58;
        data[1830] = (byte) -18;
        data[1831] = (byte) 63;
        data[1832] = (byte) -48;
        data[1833] = (byte) -6;
        data[1834] = (byte) -52;
        data[1835] = (byte) -121;
        data[1836] = (byte) 117;
        data[1837] = (byte) 5;
        data[1838] = (byte) 84;
        data[1839] = (byte) 122;
        data[1840] = (byte) -114;
        data[1841] = (byte) -118;
        data[1842] = (byte) 65;
        data[1843] = (byte) -9;
        data[1844] = (byte) 10;
        data[1845] = (byte) 15;
        data[1846] = (byte) 5;
        data[1847] = (byte) 46;
        data[1848] = (byte) -81;
        data[1849] = (byte) 92;
        data[1850] = (byte) 52;
        data[1851] = (byte) 21;
        data[1852] = (byte) -4;
        data[1853] = (byte) 113;
        data[1854] = (byte) 120;
        data[1855] = (byte) -6;
        data[1856] = (byte) -2;
        data[1857] = (byte) 71;
        data[1858] = (byte) 95;
        data[1859] = (byte) -93;
        data[1860] = (byte) 5;
        data[1861] = (byte) 109;
        data[1862] = (byte) -112;
        data[1863] = (byte) 10;
        data[1864] = (byte) -40;
        data[1865] = (byte) 18;
        data[1866] = (byte) -82;
        data[1867] = (byte) -104;
        data[1868] = (byte) -107;
        data[1869] = (byte) -49;
        data[1870] = (byte) 106;
        data[1871] = (byte) 27;
        data[1872] = (byte) 119;
        data[1873] = (byte) 42;
        data[1874] = (byte) 66;
        data[1875] = (byte) 6;
        data[1876] = (byte) 90;
        data[1877] = (byte) -127;
        data[1878] = (byte) -26;
        data[1879] = (byte) -39;
        data[1880] = (byte) -126;
        data[1881] = (byte) -112;
        data[1882] = (byte) -113;
        data[1883] = (byte) 89;
        data[1884] = (byte) 89;
        data[1885] = (byte) 112;
        data[1886] = (byte) -7;
        data[1887] = (byte) 65;
        data[1888] = (byte) 116;
        data[1889] = (byte) 14;
        data[1890] = (byte) 87;
        data[1891] = (byte) -77;
        data[1892] = (byte) 12;
        data[1893] = (byte) -24;
        data[1894] = (byte) 102;
        data[1895] = (byte) 115;
        data[1896] = (byte) -76;
        data[1897] = (byte) -111;
        data[1898] = (byte) -16;
        data[1899] = (byte) -15;
        data[1900] = (byte) -67;
        data[1901] = (byte) -74;
        data[1902] = (byte) -73;
        data[1903] = (byte) -123;
        data[1904] = (byte) 20;
        data[1905] = (byte) -26;
        data[1906] = (byte) 5;
        data[1907] = (byte) 0;
        data[1908] = (byte) 0;
        data[1909] = (byte) -13;
        data[1910] = (byte) -33;
        data[1911] = (byte) -118;
        data[1912] = (byte) -38;
        data[1913] = (byte) 125;
        data[1914] = (byte) 86;
        data[1915] = (byte) 21;
        data[1916] = (byte) 7;
        data[1917] = (byte) 80;
        data[1918] = (byte) -62;
        data[1919] = (byte) -80;
        data[1920] = (byte) 127;
        data[1921] = (byte) -111;
        data[1922] = (byte) 115;
        data[1923] = (byte) -96;
        data[1924] = (byte) 5;
        data[1925] = (byte) 14;
        data[1926] = (byte) -112;
        data[1927] = (byte) 124;
        data[1928] = (byte) 106;
        data[1929] = (byte) -104;
        data[1930] = (byte) 61;
        data[1931] = (byte) -10;
        data[1932] = (byte) -104;
        data[1933] = (byte) 14;
        data[1934] = (byte) -38;
        data[1935] = (byte) 94;
        data[1936] = (byte) -6;
        data[1937] = (byte) -12;
        data[1938] = (byte) -29;
        data[1939] = (byte) 22;
        data[1940] = (byte) 52;
        data[1941] = (byte) 28;
        data[1942] = (byte) 66;
        data[1943] = (byte) 101;
        data[1944] = (byte) -32;
        data[1945] = (byte) -100;
        data[1946] = (byte) -42;
        data[1947] = (byte) -110;
        data[1948] = (byte) 105;
        data[1949] = (byte) 61;
        data[1950] = (byte) 109;
        data[1951] = (byte) -44;
        data[1952] = (byte) -35;
        data[1953] = (byte) -121;
        data[1954] = (byte) 47;
        data[1955] = (byte) -6;
        data[1956] = (byte) -105;
        data[1957] = (byte) -19;
        data[1958] = (byte) -86;
        data[1959] = (byte) 50;
        data[1960] = (byte) -114;
        data[1961] = (byte) 117;
        data[1962] = (byte) 113;
        data[1963] = (byte) -101;
        data[1964] = (byte) -98;
        data[1965] = (byte) 60;
        data[1966] = (byte) -77;
        data[1967] = (byte) -39;
        data[1968] = (byte) 43;
        data[1969] = (byte) 60;
        data[1970] = (byte) -23;
        data[1971] = (byte) 54;
        data[1972] = (byte) 48;
        data[1973] = (byte) 81;
        data[1974] = (byte) 35;
        data[1975] = (byte) -79;
        data[1976] = (byte) -71;
        data[1977] = (byte) 59;
        data[1978] = (byte) -50;
        data[1979] = (byte) 0;
        data[1980] = (byte) -47;
        data[1981] = (byte) 75;
        data[1982] = (byte) -43;
        data[1983] = (byte) 20;
        data[1984] = (byte) 21;
        data[1985] = (byte) -14;
        data[1986] = (byte) 87;
        data[1987] = (byte) -4;
        data[1988] = (byte) 21;
        data[1989] = (byte) -83;
        data[1990] = (byte) 79;
        data[1991] = (byte) 107;
        data[1992] = (byte) -26;
        data[1993] = (byte) 23;
        data[1994] = (byte) -89;
        data[1995] = (byte) -67;
        data[1996] = (byte) -20;
        data[1997] = (byte) -33;
        data[1998] = (byte) -97;
        data[1999] = (byte) 20;
        data[2000] = (byte) 58;
        data[2001] = (byte) 44;
        data[2002] = (byte) 116;
        data[2003] = (byte) 15;
        data[2004] = (byte) 43;
        data[2005] = (byte) -65;
        data[2006] = (byte) 45;
        data[2007] = (byte) -52;
        data[2008] = (byte) -97;
        data[2009] = (byte) 85;
        data[2010] = (byte) 57;
        data[2011] = (byte) -80;
        data[2012] = (byte) -107;
        data[2013] = (byte) 14;
        data[2014] = (byte) -31;
        data[2015] = (byte) -36;
        data[2016] = (byte) -29;
        data[2017] = (byte) 31;
        data[2018] = (byte) -113;
        data[2019] = (byte) -95;
        data[2020] = (byte) 75;
        data[2021] = (byte) -51;
        data[2022] = (byte) 25;
        data[2023] = (byte) 8;
        data[2024] = (byte) 27;
        data[2025] = (byte) 103;
        data[2026] = (byte) -31;
        data[2027] = (byte) -122;
        data[2028] = (byte) 5;
        data[2029] = (byte) 46;
        data[2030] = (byte) -78;
        data[2031] = (byte) 56;
        data[2032] = (byte) 91;
        data[2033] = (byte) -75;
        data[2034] = (byte) 123;
        data[2035] = (byte) -127;
        data[2036] = (byte) 0;
        data[2037] = (byte) -90;
        data[2038] = (byte) -99;
        data[2039] = (byte) 125;
        data[2040] = (byte) 31;
        data[2041] = (byte) 48;
        data[2042] = (byte) -44;
        data[2043] = (byte) 63;
        data[2044] = (byte) -66;
        data[2045] = (byte) -122;
        data[2046] = (byte) 47;
        data[2047] = (byte) -23;
        data[2048] = (byte) 119;
        data[2049] = (byte) 89;
        data[2050] = (byte) 78;
        data[2051] = (byte) -93;
        data[2052] = (byte) 50;
        data[2053] = (byte) 78;
        data[2054] = (byte) -2;
        data[2055] = (byte) 84;
        data[2056] = (byte) -69;
        data[2057] = (byte) -51;
        data[2058] = (byte) 83;
        data[2059] = (byte) -61;
        data[2060] = (byte) -4;
        data[2061] = (byte) 12;
        data[2062] = (byte) 0;
        data[2063] = (byte) -28;
        data[2064] = (byte) 68;
        data[2065] = (byte) 87;
        data[2066] = (byte) 34;
        data[2067] = (byte) -9;
        data[2068] = (byte) 75;
        data[2069] = (byte) -100;
        data[2070] = (byte) -92;
        data[2071] = (byte) 23;
        data[2072] = (byte) 73;
        data[2073] = (byte) -62;
        data[2074] = (byte) -60;
        data[2075] = (byte) 52;
        data[2076] = (byte) -69;
        data[2077] = (byte) 44;
        data[2078] = (byte) 9;
        data[2079] = (byte) 83;
        data[2080] = (byte) 11;
        data[2081] = (byte) 103;
        data[2082] = (byte) -117;
        data[2083] = (byte) 110;
        data[2084] = (byte) 105;
        data[2085] = (byte) -120;
        data[2086] = (byte) -93;
        data[2087] = (byte) 8;
        data[2088] = (byte) -80;
        data[2089] = (byte) 75;
        data[2090] = (byte) 2;
        data[2091] = (byte) 85;
        data[2092] = (byte) -74;
        data[2093] = (byte) -46;
        data[2094] = (byte) -19;
        data[2095] = (byte) 42;
        data[2096] = (byte) 120;
        data[2097] = (byte) 62;
        data[2098] = (byte) -112;
        data[2099] = (byte) -14;
        data[2100] = (byte) 87;
        data[2101] = (byte) 9;
        data[2102] = (byte) 114;
        data[2103] = (byte) 14;
        data[2104] = (byte) -36;
        data[2105] = (byte) 44;
        data[2106] = (byte) 87;
        data[2107] = (byte) 47;
        data[2108] = (byte) -9;
        data[2109] = (byte) 64;
        data[2110] = (byte) -18;
        data[2111] = (byte) -91;
        data[2112] = (byte) -11;
        data[2113] = (byte) 10;
        data[2114] = (byte) 100;
        data[2115] = (byte) 86;
        data[2116] = (byte) -73;
        data[2117] = (byte) 100;
        data[2118] = (byte) 100;
        data[2119] = (byte) -91;
        data[2120] = (byte) -62;
        data[2121] = (byte) 93;
        data[2122] = (byte) 65;
        data[2123] = (byte) -91;
        data[2124] = (byte) 90;
        data[2125] = (byte) 5;
        data[2126] = (byte) -108;
        data[2127] = (byte) -66;
        data[2128] = (byte) 102;
        data[2129] = (byte) 25;
        data[2130] = (byte) 116;
        data[2131] = (byte) -98;
        data[2132] = (byte) -99;
        data[2133] = (byte) 43;
        data[2134] = (byte) -119;
        data[2135] = (byte) -52;
        data[2136] = (byte) -17;
        data[2137] = (byte) 114;
        data[2138] = (byte) -86;
        data[2139] = (byte) 52;
        data[2140] = (byte) 52;
        data[2141] = (byte) 37;
        data[2142] = (byte) 33;
        data[2143] = (byte) 67;
        data[2144] = (byte) -70;
        data[2145] = (byte) -29;
        data[2146] = (byte) 59;
        data[2147] = (byte) -122;
        data[2148] = (byte) -92;
        data[2149] = (byte) -34;
        data[2150] = (byte) 42;
        data[2151] = (byte) 120;
        data[2152] = (byte) -114;
        data[2153] = (byte) -4;
        data[2154] = (byte) -6;
        data[2155] = (byte) 22;
        data[2156] = (byte) 81;
        data[2157] = (byte) 2;
        data[2158] = (byte) -115;
        data[2159] = (byte) -65;
        data[2160] = (byte) -27;
        data[2161] = (byte) -15;
        data[2162] = (byte) 10;
        data[2163] = (byte) -91;
        data[2164] = (byte) -122;
    }

    /*
     * Every static field below is one value shared by all instances, so a value set through one canvas
     * is seen by every other.
     */
    // 150 slots, indices 0..149
    public static BattleCanvas[] instances;
    /**
     * freeHead is a single static BattleCanvas, and each instance holds its own nextFree reference,
     * so instances can be chained starting from this one head. Both start as null.
     */
    private static BattleCanvas freeHead; // head of the free list of pooled slots

    /**
     * Geometry tables indexed [slot][type]: slot 0 is the body, slot 1 the hit box, and slots 2 to
     * 6 the weapon parts in the order loadSprite meets them. Values are 17.15 fixed point, so
     * 1572864 (48 << 15) is one 48-pixel column and 1179648 (36 << 15) one 36-pixel row. xOffsets
     * and yOffsets are relative to posX and posY, so getXOffset and getCenterY simply add them.
     */
    public static int[][] xOffsets;
    public static int[][] yOffsets;
    /**
     * Width and height of each slot, also 17.15. getBounds swaps in stats[10] and stats[11] for
     * slot 1, and the group's stats[9 + 5g] height for weapon slots, so these hold the sizes read
     * from the sprite.
     */
    public static int[][] baseWidths;
    public static int[][] baseHeights;
    /**
     * Centres of up to three kind-3 frame parts per type, in pixels relative to the draw position;
     * -9999 means none. drawUnit draws one damage mark at entry 0, or a pair at entries 0 and 1
     * when entry 1 is set.
     */
    private static int[][] spotX;
    private static int[][] spotY;
    /**
     * Pixel position of the kind-4 part for types 0 to 7. drawUnit draws upgradeIcon there once
     * level is above 0, and a value of -9999 skips it.
     */
    private static int[] anchorX;
    private static int[] anchorY;
    /**
     * Rectangle of the kind-5 part per type, in pixels. drawHealthBar frames the bar with it, and
     * drawUnit centres popupSprite on its width and places it above its top.
     */
    private static int[] barOffsetX;
    public static int[] barOffsetY;
    private static int[] barWidth;
    private static int[] barHeight;
    /**
     * Y of the kind-10 part for types 8 to 19, stored at type - 8. update shifts it into 17.15 and
     * adds it to posY to test whether a mode 0 or 1 unit has reached Bounds.limitY.
     */
    private static int[] extraY;
    public static boolean running;

    /**
     * One sprite per damage level, built in loadScene(0). drawUnit picks the entry through
     * getLevelIndex, and uses damageMarkPairs for types with a second spot.
     */
    private static Sprite[] damageMarks;
    private static Sprite[] damageMarkPairs;
    /**
     * Built from two images. drawUnit plays animation 0 over type 11 in state 6 and animation 1
     * over type 9 in state 3, both timed by the unit's animTime.
     */
    private static Sprite overlaySprite;
    /**
     * Built from four images; drawUnit shows animation level - 1, so levels 1 to 4 select them.
     */
    private static Sprite upgradeIcon;
    // 39 handles
    public static Sprite[] sprites;
    /**
     * Drawn above the health bar while a unit's popupTime is not negative; updateAll advances it
     * together with the other shared sprites.
     */
    private static Sprite popupSprite;

    /**
     * Transform step passed to Sprite.setTransform. It is copied from Sprite.frameStep near the
     * start of each update, then rescaled by AnimPlayer.scaleStep for moving units in states 0 to
     * 2.
     */
    private int animFrame;
    /**
     * Milliseconds into the current animation. update adds delta, setState resets it on most
     * entries, and many transitions fire once getDuration() is no longer above it.
     */
    private int animTime;
    /**
     * Animation index in sprites[type], taken from animIds by setState and offset by group in
     * launchAttack or by level when variesByLevel is set. At -1, update does not animate the unit
     * and drawUnit skips its sprite.
     */
    private int activeIndex;

    /**
     * Rows are the 18 states and columns the 39 slots, matching sprites.
     * animIds[state][slot], -1 = no animation
     */
    private static byte[][] animIds;
    /**
     * When true for a type, setState, launchAttack and drawUnit add the unit's level to its
     * animation index, so each upgrade level plays its own animation.
     */
    private static boolean[] variesByLevel;
    /**
     * Highest boss band (0 or 1) reached so far. Entering a higher band restarts countdown at 1 to
     * 3, each later check in the same band decrements it, and side moves stop once countdown goes
     * negative.
     */
    public int phase;
    private int countdown;

    /**
     * For enemy types 8 to 15 (index type - 8), the number of stage thresholds the current stage
     * has reached; spawn uses it as those units' level.
     */
    private static int[] enemyLevels;
    /**
     * Per-frame horizontal step of type 18's part 1 in 17.15, built in loadScene(9). update moves
     * a sideways-walking type 18 by the entry for currentRateIndex each frame.
     */
    private static int[] frameShifts;
    /**
     * Static, so it holds the rate index of whichever type-18 unit last updated its sideways walk;
     * update reads it later in the same call.
     */
    private static int currentRateIndex;

    /**
     * -1 until advance first runs out its frameTimer, then the count of spawn steps taken; spawns
     * stop once it reaches the slot count.
     */
    private static int spawnIndex;
    /**
     * Milliseconds left before advance spawns its next unit.
     */
    private static int frameTimer;
    /**
     * The unit that advance moves and spawns behind. advance does nothing while it is null, and
     * recycle clears it when any type-6 unit is recycled.
     */
    public static BattleCanvas sweeper;

    private BattleCanvas nextFree;    // next free slot in the pool's free list
    private boolean parked;   // true once park() has run

    /**
     * Next unit when this code walks a Bounds.byBottom list, as the combat scans and the boss
     * death cascade do.
     */
    public BattleCanvas leftNeighbor;
    /**
     * Next unit when walking a Bounds.byTop list. The collision code in update also follows it
     * from this unit to reach the units linked after it.
     */
    public BattleCanvas linkTarget;
    public BattleCanvas linkParent;
    public BattleCanvas downNeighbor;
    /**
     * Draw-order key, computed at the end of update from the bottom row, the fraction of that row,
     * altitude and x. spawn sets it to -1 until the first update.
     */
    public int depthKey;
    /**
     * Selects behaviour. Modes 0 and 1 get health bars, Bounds notifications and the ground
     * collision code (mode 1 scans every column). Mode 2 takes its level from Upgrades and may own
     * a Camera cell. Modes 3, 4 and 6 are the projectile modes launchAttack picks, and mode 5 is
     * used for spawned markers and pairs.
     */
    public int mode;
    /**
     * Column into every [..][type] table and index into sprites; values run 0 to 38.
     */
    public int type;
    public int poolIndex;
    /**
     * Map position in 17.15 fixed point. Screen pixels are (posX - (Map.scrollX << 15)) >> 15 plus
     * Bounds.offsetX, and the same without an offset for y.
     */
    public int posX;
    public int posY;
    /**
     * Holds posY as it was before the last vertical step, because update and advance copy it just
     * before moving. tryEngage measures a projectile's sweep from it, and applyDamage resets it
     * when a beam stops.
     */
    public int health;
    /**
     * Height above the ground in 17.15, subtracted from posY when drawing. spawn sets it for modes
     * other than 0, 1 and 2, and states 10 to 13 move it.
     */
    public int altitude;
    /**
     * Per-frame acceleration and speed of altitude, applied in steps of 50 ms by update during the
     * rise and fall of states 10 to 13.
     */
    private int altitudeAccel;
    private int altitudeSpeed;
    /**
     * 0 when not changing lane, 1 moving left and 2 moving right toward anchorPos on x, 3 and 4
     * moving on y. It is set back to 0 when the unit arrives or turning ends.
     */
    public int moveDirection;
    /**
     * Direction passed to SpeedTable.sin and cos. baseHeading is the unit's normal direction, and
     * setState restores it whenever the unit stops turning.
     */
    public int heading;
    public int baseHeading;
    /**
     * When true, update moves posX and posY by speed each frame, even if the unit is not visible.
     */
    private boolean accelerating;
    /**
     * Set the first time the unit is inside the field and Level.entersField is true for its type.
     * After that, being outside the field can remove it.
     */
    public boolean hasAttacked;
    /**
     * True from spawn until park. The state, movement, collision and combat part of update runs
     * only while it is true.
     */
    public boolean isActive;
    /**
     * Seven flags: [0] collision body on (returned by isShielded), [1] targeting on, and [i + 2]
     * fire enabled for weapon part i. Flag [2] also gates the weapon cooldown loop in update.
     */
    public boolean[] active;
    /**
     * Scratch list of group indices in reach, filled by scanAndAttack on the target. With four
     * entries it holds at most four groups.
     */
    private int[] attackTargets;
    /**
     * spawn sets it for non-persistent types; persistent ones get it on their first hit. drawUnit
     * skips the unit's sprite while it is false, and refreshEngaged clears it when the hit
     * animation ends.
     */
    private boolean collided;
    public int state;
    /**
     * Pairs a projectile with its launcher. launchAttack sets the projectile's attached to the
     * launcher, and for types 4 and 16, and type 18 firing type 37, also sets the launcher's
     * attached to the projectile.
     */
    public BattleCanvas attached;
    // 22-element stat table
    public int[] stats;
    /**
     * Running values: [0] current hit points, [1] hit timer (-1 at spawn), [2] current speed, and
     * [3 + g] time left before group g can fire again.
     */
    public int[] cooldowns;

    /**
     * Upgrade or difficulty level. It is 0 for parked slots, comes from Upgrades for modes 2 and
     * 4, and comes from enemyLevels for types 8 to 15.
     */
    public int level;
    /**
     * Set by scanAndAttack when a hold-fire attacker (commandCodes[0] == 3) is checked against a
     * target, and cleared at the end of that attacker's update. A hold-fire unit in state 4 with
     * it clear goes back to state 0.
     */
    public boolean dirty;
    /**
     * Set when a blocked unit starts moving again. drawUnit then plays animation 0 instead of 1
     * for types 11 and 15 in state 3.
     */
    private boolean facingLeft;
    /**
     * Target coordinate of a lane change: x for moveDirection 1 and 2, y for 3 and 4. Beam drawing
     * uses it as the fixed base the beam stretches from.
     */
    public int anchorPos;
    /**
     * [0] selects firing behaviour: 2 enables guns only in state 3 and toggles state 3 on contact,
     * 3 holds fire until a target is in reach, and 4 fires whenever a group's cooldown runs out.
     * [1] == 1 sends the unit to state 15 once it falls below 40% hit points.
     */
    public byte[] commandCodes;
    /**
     * True while the unit may stay off baseHeading. setState recomputes it and restores
     * baseHeading when it is false.
     */
    private boolean isTurning;

    /**
     * Shots left in each group's burst. launchAttack counts it down and refills it, and setState
     * refills it on leaving state 3.
     */
    public int[] burstLeft;
    /**
     * Milliseconds of hit tint: applyDamage sets 300, update counts it down, and drawUnit tints
     * the unit while it is above 0.
     */
    private int fadeLevel;
    /**
     * Timer in ms for autonomous units in timed wandering. It is counted down while firstRun is
     * set, brings the unit from state 4 back to 0 at zero, and sends it from state 0 to state 4.
     */
    public int reloadTimer;
    /**
     * For autonomous units, whether timed wandering is on. setState clears it when a boss's bottom
     * reaches the lower rows, and the type-18 walk code toggles it.
     */
    public boolean firstRun;
    /**
     * Marks that a type-35 unit has already damaged this unit, so later type-35 hits on it deal 0;
     * park clears it.
     */
    private boolean stopped;
    /**
     * Countdown in ms for the popup. -1, the spawn value, hides it, and drawUnit plays the popup
     * at time 1500 - popupTime.
     */
    public int popupTime;
    /**
     * Grace time after spawn, 750 ms, counted down while positive. The collision kill in update
     * only hits a unit whose value is below 0.
     */
    private int cooldown;
    /**
     * Index of the next decodedStrings entry paint will decode; paint stops once it reaches 20.
     */
    private int pendingCount = 0;

    /**
     * Splash frame length in ms, 64. run sleeps out the rest of each frame and adds exactly this
     * much to elapsedMs.
     */
    private int frameInterval; 
    /**
     * Splash length in ms, 2048. With 64 ms frames, run exits after 32 shown frames.
     */
    private long durationMs;
    /**
     * Static splash clock, reset by the constructor. Its final value also takes part in the
     * checkIntegrity comparisons.
     */
    private static long elapsedMs;
    private static MIDlet midlet;
    private Image logo;
    /**
     * Format byte that decryptPayload requires in payload[0].
     */
    private byte speedMode = 2;
    /**
     * RC4 permutation of 0 to 255, seeded by initRc4Key and changed in place by rc4Crypt.
     */
    private final byte[] keyBuffer = new byte[256];

    /**
     * RC4 indices i and j, kept between rc4Crypt calls so the keystream continues.
     */
    private int bufferPos;
    private int bufferLen;
    /**
     * SHA-1 state words h0 to h2; chunkSize and chunkIndex hold the fourth and fifth words.
     */
    private int h0;
    private int h1;
    private int h2;
    private int chunkSize;
    private int chunkIndex;
    /**
     * Bits already hashed in full blocks. processBlock adds 512 per 64-byte block, and finishHash
     * adds the pending bytes times 8.
     */
    private long byteCount;
    /**
     * Bytes waiting in blockBuffer for a full 64-byte block.
     */
    private int bufferLen2;
    /**
     * 64-byte block and 80-word schedule. resetSha allocates them and finishHash drops them.
     */
    private byte[] blockBuffer;
    private int[] intBuffer;
    /**
     * 0 during the splash, raised by incrementInit when run finishes. currentTime, loadResource,
     * getCurrentDisplayable and paint all branch on it being at least 1.
     */
    private static int debugLevel;

    private static int hashSeed0=-1155542927;
    private static long hashSeed1=-1042405006L;
    private static int hashSeed2=-157039901;
    private static long hashSeed3=466154310L;
    private static int hashSeed4=-1538990270;
    private static long hashSeed5=-1995975674L;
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
    private static long hashSeed19=19526L;

   /**
    * Returns advance to idle. spawnIndex -1 means no spawn has happened, which also lets type-6
    * units move vertically in update, and a null sweeper makes advance do nothing.
    */
   private static void reset() {
      spawnIndex = -1;
      frameTimer = 0;
      sweeper = null;
   }

   /**
    * Moves the sweeper along its heading and, while its bottom edge is no lower than row rowCount
    * - 4, spawns one type-35 unit per frameDuration ms. The units fill a serpentine grid starting
    * at row rowCount - 5 and working upward. Once the sweeper's bottom passes that row, it neither
    * moves nor spawns.
    */
   public static void advance(int elapsed) {
      if(sweeper != null) {
         // Pixel y of the sweeper's bottom edge: posY plus body height, shifted right by 15 after
         // the addition.
         int bottomY = sweeper.posY + baseHeights[0][6] >> 15;
         int lastRow = Camera.rowCount - 4;
         if(bottomY <= Bounds.rowY(lastRow)) {
            if((frameTimer -= elapsed) <= 0) {
               // frameTimer now holds the overshoot, zero or negative, so this gives the part of
               // elapsed that came before expiry. Example: frameTimer 30 and elapsed 50 give
               // frameTimer -20 and elapsed 30, so the sweeper below moves for 30 ms in this call.
               elapsed = frameTimer + elapsed;
               ++spawnIndex;
               frameTimer = frameDuration;
               int firstRow = Camera.rowCount - 4 - 1;
               // Number of grid slots. Once spawnIndex reaches it, spawning ends, but the sweeper
               // keeps moving.
               int slots = ((firstRow - lineSpacing + 3) * Camera.columnCount);
               if(spawnIndex < slots) {
                  int baseX = Camera.firstColumn;
                  // row counts upward from firstRow, and slot is the position inside the row.
                  // Example: columnCount 5 and spawnIndex 7 give row 1 and slot 2; row 1 is odd,
                  // so x = baseX + 5 - 2 - 1 = baseX + 2.
                  int row = spawnIndex / Camera.columnCount;
                  int fireRow = firstRow - row;
                  int slot = spawnIndex % Camera.columnCount;
                  int x;
                  // alternate rows are filled in opposite directions
                  if(row % 2 == 0) {
                     x = baseX + slot;
                  } else {
                     x = baseX + (Camera.columnCount - slot - 1);
                  }

                  // Each spawned unit gets a 48 x 36 pixel hit box (1572864 and 1179648 in 17.15)
                  // and a damage value from Level.spawnValues at the sweeper's level.
                  BattleCanvas unit;
                  (unit = spawn(35, 5, Bounds.columnX(x), Bounds.rowY(fireRow))).stats[10] = 1572864;
                  unit.stats[11] = 1179648;
                  unit.stats[7] = Level.spawnValues[sweeper.level];
               }
            }

            // Keeps the pre-move posY in health, as update does, then advances posY by speed * sin
            // / 1000 per ms of elapsed.
            sweeper.health = sweeper.posY;
            sweeper.posY += sweeper.cooldowns[2] * SpeedTable.sin(sweeper.heading) / 1000 * elapsed;
         }
      }

   }

   /**
    * Reads the parts of the sprite's current frame into the tables for one type. Kind 3 adds a
    * spot centre, 4 the upgrade anchor, 5 the health bar and 10 the extraY entry. Kinds 0 and 1
    * fill slots 0 and 1. Kinds 2, 6 and 7 are weapon parts placed in slots 2, 3, 4 and so on in
    * the order met, with group 0 for kind 2 and groups 1 and 2 for kinds 6 and 7.
    */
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
         // The part kind selects the table; for kinds 0 and 1 it is also the slot row used below.
         if((targetIndex = p.type) == 3) {
            spotX[index][animIndex] = parts[i].x + parts[i].width / 2;
            spotY[index][animIndex] = parts[i].y + parts[i].height / 2;
            ++animIndex;
         } else if(targetIndex == 4) {
            anchorX[index] = parts[i].x;
            anchorY[index] = parts[i].y;
         } else if(targetIndex == 5) {
            barOffsetX[index] = parts[i].x;
            barOffsetY[index] = parts[i].y;
            barWidth[index] = parts[i].width;
            barHeight[index] = parts[i].height;
         } else if(targetIndex == 10) {
            extraY[index - 8] = parts[i].y;
         } else {
            int isGrouped = 0;
            // Example: parts of kinds 0, 1, 2, 6, 2 give the body in slot 0, the hit box in slot
            // 1, then slots 2 (group 0), 3 (group 1) and 4 (group 0). Level.groupFirstPart records
            // part 0 for group 0 and part 1 for group 1.
            if(targetIndex == 2 || targetIndex >= 6 && targetIndex <= 7) {
               if(targetIndex == 2) {
                  group = 0;
               } else {
                  group = targetIndex - 6 + 1;
                  targetIndex = 2;
               }

               int slotIndex = partIndex;
               isGrouped = 1;
               targetIndex += partIndex;
               ++partIndex;
               Level.partGroups[index][slotIndex] = (byte)group;
               ++Level.groupCounts[index][group];
               // The first part of a group fixes its first-part index, reads the group's parameter
               // at 8 + group * 5 (the spacing stats uses for a group's projectile type), and adds
               // one to the type's group total. Later parts of the group only add to groupCounts.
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
            // Types 8 to 15, fixed-position types, 3 and 6 keep the part's own x; other types are
            // centred in a 48-pixel column. Example: width 20 px gives (1572864 - 655360) >> 1 =
            // 458752, an offset of 14 px.
            if((isConsume = index >= 8 && index <= 15 || Level.isFixedPosition(index)) || index == 3 || index == 6) {
               xOffsets[targetIndex][index] = parts[i].x << 15;
            } else {
               // centre horizontally
               xOffsets[targetIndex][index] = 1572864 - baseWidths[targetIndex][index] >> 1;
            }

            // Weapon parts of those fixed-x types get height 0, so getBounds sees a line rather
            // than a box for them.
            if(isGrouped != 0 && isConsume) {
               baseHeights[targetIndex][index] = 0;
            }
         }
      }

      // Number of weapon parts, which setState reads as the gun count when toggling active[i + 2].
      Level.partCounts[index] = (byte)partIndex;
      // Type 2 copies its body geometry into slots 1 to 6, so its hit box and weapon slots all
      // match the body.
      if(index == 2) {
         for(i = 1; i < 7; ++i) {
            baseWidths[i][index] = baseWidths[0][index];
            baseHeights[i][index] = baseHeights[0][index];
            xOffsets[i][index] = xOffsets[0][index];
            yOffsets[i][index] = yOffsets[0][index];
         }
      }

   }

/**
 * Loads one asset step, chosen by level. Step 0 allocates every shared table plus the marks and
 * overlays, so it must run before any other step. Steps 1 to 8 load types 8 to 15, step 9 loads
 * the stage's boss, and steps 12 onward load the other types. Each step builds the type's sprite,
 * maps the 18 unit states to its animations in animIds and fills its geometry, mostly through
 * loadSprite. Numbers without a branch do nothing.
 */
public static void loadScene(int level)
    {
        if(level == 0)
        {
            // Every state starts mapped to -1, so a state that a type never sets plays no
            // animation.
            animIds = new byte[18][39];
            for(int i = 0; i < 18; i++)
            {
                for(int j = 0; j < 39; j++)
                    animIds[i][j] = -1;

            }

            barOffsetX = new int[20];
            barOffsetY  = new int[20];
            barWidth = new int[20];
            barHeight   = new int[20];
            xOffsets       = new int[7][39];
            yOffsets     = new int[7][39];
            baseWidths   = new int[7][39];
            baseHeights = new int[7][39];
            spotX   = new int[20][3];
            spotY   = new int[20][3];
            anchorX    = new int[8];
            anchorY    = new int[8];
            extraY = new int[12];
            Level.initTables();
            // -9999 marks an entry as not yet placed. Only column 0 of anchorX and the spotX rows
            // get it; spotY and anchorY keep Java's default 0.
            for(int i = 0; i < 20; i++)
            {
                for(int j = 0; j < 3; j++)
                    spotX[i][j] = -9999;

                if(i < 8)
                    anchorX[i] = -9999;
            }

            // 39 slots, one per type. Types never loaded stay null, and unloadAssets skips them.
            sprites = new Sprite[39];
            // damageMarks and damageMarkPairs have damageLevels entries, so damageMarkIds and
            // damageMarkPairIds need at least damageLevels entries when this runs.
            damageMarks = new Sprite[damageLevels];
            damageMarkPairs = new Sprite[damageLevels];
            for(int j = 0; j < damageLevels; j++)
            {
                damageMarks[j] = new Sprite(MapSurface.loadImage(damageMarkIds[j], false), true);
                damageMarkPairs[j] = new Sprite(MapSurface.loadImage(damageMarkPairIds[j], false), true);
            }

            overlaySprite = new Sprite(MapSurface.loadImages(new int[] {
                            262235, 262217
                        }, false), true);
            upgradeIcon = new Sprite(MapSurface.loadImages(new int[] {
                            262256, 262257, 262258, 262259
                        }, false), false);
            popupSprite = new Sprite(MapSurface.loadImage(327724, false), true);
            variesByLevel = new boolean[39];
            // enemyLevels is allocated only here, so createPool needs step 0 first.
            enemyLevels = new int[8];
            return;
        }
        if(level == 1)
        {
            // Steps 1, 2 and 5 map states 0, 3, 4, 7 and 8, and 6 to animations 0, 1, 2, 3 and 4;
            // other steps vary this layout.
            sprites[8] = new Sprite(MapSurface.loadImages(new int[] {
                            262213, 262214, 262215, 262211, 262212
                        }, false), true);
            animIds[0][8] = 0;
            animIds[3][8] = 1;
            animIds[4][8] = 2;
            animIds[7][8] = 3;
            animIds[8][8] = 3;
            animIds[6][8] = 4;
            // The animation is set before loadSprite because loadSprite reads the parts of
            // whatever frame is current.
            sprites[8].setAnimation(0, -1, false);
            loadSprite(sprites[8], 8);
            return;
        }
        if(level == 2)
        {
            // Type 9 has two image sets: the first before the stage reaches
            // Level.stageLimits[1][0], the second from then on.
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
            // State 5 gets its own animation for type 10, so the death animation moves to 4 and
            // the hit animation to 5.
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
            // Type 11 maps differently: state 3 plays 4, states 4 and 6 share animation 1, and
            // death plays 5. setAnimation(2, 0) picks the frame loadSprite measures.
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
            // Rows 1 and 2 are the sideways animations setState picks for a turning non-boss unit.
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
            // States 10 to 13, the rise-and-fall sequence, get animations 6 to 9 for type 13.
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
            // Type 14 plays the same animation in states 0 and 4.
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
            // Type 15 shares animation 0 between states 0 and 6.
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
            // The boss type for this stage, 16 to 19 in the cases below. The shared rows are set
            // first and each case adjusts them. Row 17 is the final dying animation update plays
            // before state 9.
            int i = Level.enemySlot(Camera.stage);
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
                // Type 16 plays animation 6 in state 17, and its geometry is measured at animation
                // 5.
                animIds[17][i] = 6;
                sprites[i].setAnimation(5, 0, false);
                break;

            case 17:
                sprites[i] = new Sprite(MapSurface.loadImages(new int[] {
                                262150, -1, -1, -1, 262149, 262153, 262151, 262152
                            }, false), true);
                animIds[4][i] = 0;
                animIds[6][i] = 0;
                // -1 in row 17 makes update skip state 17 and go straight to state 9 when the
                // death animation ends.
                animIds[17][i] = -1;
                sprites[i].setAnimation(0, 0, false);
                break;

            case 18:
                sprites[i] = new Sprite(MapSurface.loadImages(new int[] {
                                196678, 262144, 196679, 262147, 196676, 262146, 262145, 262145, 196677
                            }, false), true);
                // Type 18 walks sideways with animations 1 and 2, which setState picks by
                // moveDirection.
                animIds[1][i] = 1;
                animIds[2][i] = 2;
                animIds[6][i] = 0;
                animIds[17][i] = 8;
                sprites[i].setAnimation(2, 0, false);
                int frameCount;
                // One entry per frame of the animation currently set, animation 2.
                frameShifts = new int[frameCount = sprites[i].getFrameCount()];
                // horizontal shift of part 1 between consecutive frames, in 15-bit fixed point
                for(int j = 1; j < frameCount; j++)
                {
                    // Example: part 1 at x = 10 in frame j and x = 7 in frame j - 1 gives (10 - 7)
                    // << 15 = 98304, a step of 3 pixels.
                    sprites[i].setFrame(j);
                    FramePart fp1;
                    // a frame pair without part 1 repeats the previous step, which is already
                    // shifted
                    if((fp1 = sprites[i].getPart(1)) != null)
                        frameShifts[j] = fp1.x;
                    else {
                        frameShifts[j] = frameShifts[j - 1];
                        continue;
                    }
                    sprites[i].setFrame(j - 1);
                    FramePart fp5;
                    if((fp5 = sprites[i].getPart(1)) != null)
                        frameShifts[j] -= fp5.x;
                    else {
                        frameShifts[j] = frameShifts[j - 1];
                        continue;
                    }
                    frameShifts[j] <<= 15;
                }

                // Frame 0 has no previous frame, so it contributes no step.
                frameShifts[0] = 0;
                // The loop leaves the sprite on one of its last two frames, so it is reset to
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
            // State 9 reuses the state-17 animation, so a boss with -1 in row 17 also has -1 in
            // row 9.
            animIds[9][i] = animIds[17][i];
            loadSprite(sprites[i], i);
            return;
        }
        if(level == 12)
        {
            // Type 0 reads its parts directly instead of through loadSprite, from the first frame
            // of animation 3.
            sprites[0] = new Sprite(MapSurface.loadImages(new int[] {
                            327696, 327691, 327692, 327693, 327694, 327695
                        }, false), false);
            sprites[0].setAnimation(3, 0, false);
            variesByLevel[0] = true;
            animIds[0][0] = 1;
            animIds[7][0] = 0;
            animIds[8][0] = 0;
            FramePart fp2[] = sprites[0].getParts();
            int length = fp2.length;
            for(int j = 0; j < length; j++)
            {
                // The part kind is used directly as the row into the 7-row tables, so it must be 0
                // to 6. Kind 4 supplies the anchor stored in anchorX/anchorY[0] instead, and kind 5 is
                // ignored.
                int kind = fp2[j].type;
                if(kind == 4)
                {
                    anchorX[0] = fp2[j].x;
                    anchorY[0] = fp2[j].y;
                } else
                if(kind != 5)
                {
                    baseWidths[kind][0] = fp2[j].width << 15;
                    baseHeights[kind][0] = fp2[j].height << 15;
                    xOffsets[kind][0] = 0x180000 - baseWidths[kind][0] >> 1;
                    yOffsets[kind][0] = fp2[j].y << 15;
                }
            }

            // Slot 2 is rebuilt from the body. The width is the same, so the centring term is (w -
            // w) >> 1 = 0, and the height is a fixed 353894, about 10.8 pixels in 17.15.
            baseWidths[2][0] = baseWidths[0][0];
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
            // Type 2 plays animation 5 in every state except 7, which plays 0. setState replaces
            // this with the unit's level in states 7 and 8.
            for(int j = 0; j < 18; j++)
                animIds[j][2] = 5;

            sprites[2] = new Sprite(MapSurface.loadImages(new int[] {
                            262341, 262343, 262345, 262347, 262349, 262340, 262342, 262344, 262346, 262348
                        }, false), false);
            sprites[2].setAnimation(5, 0, false);
            variesByLevel[2] = true;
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
            // Type 6 has a single image and only state 0 mapped.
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
            variesByLevel[22] = true;
            sprites[22].setAnimation(1, 0, false);
            FramePart fp9;
            if((fp9 = sprites[22].getPart(0)) != null)
            {
                // Type 22's part 0 sets all seven slots, each centred in a 48-pixel column.
                // Without part 0, the slots keep their earlier values.
                for(int j = 0; j < 7; j++)
                {
                    baseWidths[j][22] = fp9.width << 15;
                    baseHeights[j][22] = fp9.height << 15;
                    xOffsets[j][22] = 0x180000 - baseWidths[j][22] >> 1;
                    yOffsets[j][22] = fp9.y << 15;
                }

            }
            // State 7 plays animation 0 and every other state plays 1.
            for(int j = 0; j < 18; j++)
                animIds[j][22] = j == 7 ? (byte)0 : (byte)1;

        } else
        if(level == 23)
        {
            sprites[21] = new Sprite(MapSurface.loadImages(new int[] {
                            327683, 327684, 327685, 327686, 327687, 327688
                        }, false), false);
            variesByLevel[21] = true;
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
                    // Type 21 uses x offset 0 instead of centring.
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
            variesByLevel[25] = true;
            sprites[25].setAnimation(1, 0, false);
            FramePart fp11 = sprites[25].getPart(0);
            for(int j = 0; j < 7; j++)
            {
                if(j == 0)
                {
                    baseWidths[j][25] = fp11.width << 15;
                    baseHeights[j][25] = 0;
                    // The x offset is minus half of type 4's slot-2 width, so step 19 must load
                    // type 4 first for it to be nonzero. All seven heights are 0.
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
            // Types 23, 24, 26, 27, 28 and 30 copy part 2's box, including its own x, into all
            // seven slots.
            if((fp12 = sprites[23].getPart(2)) != null)
            {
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
            // Types 34 and 35 are mapped only for state 7. setState leaves type 35's activeIndex
            // alone there, and the mode-5 combat code picks type 35's frame itself.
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
            variesByLevel[31] = true;
            FramePart fp17 = sprites[31].getPart(0);
            for(int j = 0; j < 7; j++)
            {
                // Type 31's body goes into all seven slots, centred; only slot 0 keeps a height,
                // so the other slots are flat lines.
                baseWidths[j][31] = fp17.width << 15;
                xOffsets[j][31] = 0x180000 - baseWidths[j][31] >> 1;
                if(j == 0)
                    baseHeights[j][31] = fp17.height << 15;
                else
                    baseHeights[j][31] = 0;
                yOffsets[j][31] = 0;
            }

            // Type 37 gets the same layout from its own image; launchAttack later overwrites its
            // slot-1 height.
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
                // Type 20's boxes are 0x4cccc square (about 9.6 px) and centred in a 36-pixel row:
                // the y offset is 18 px minus half the height.
                baseWidths[j][20] = 0x4cccc;
                baseHeights[j][20] = baseWidths[j][20];
                xOffsets[j][20] = 0;
                yOffsets[j][20] = 0x90000 - baseHeights[j][20] / 2;
            }

            // Types 32 to 35 and 38 get fixed boxes: 0x120000 is 36 px, 0x180000 is 48 px and
            // 0x360000 is 108 px. Type 32's x offset is (36 - 36) >> 1 = 0 px.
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
            // Type 38's body spans every column.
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
                    // As for type 25, this depends on type 4's slot-2 width, so step 19 must have
                    // run first.
                    xOffsets[j][29] = -(baseWidths[2][4] >> 1);
                } else
                {
                    baseWidths[j][29] = baseWidths[0][29];
                    baseHeights[j][29] = 0;
                    xOffsets[j][29] = 0;
                }
                yOffsets[j][29] = 0;
            }

            // Type 29 plays animation 1 in every state.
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

    /**
     * Releases every sprite and drops the tables built by loadScene. It expects the marks,
     * overlays and popup from loadScene(0) to exist. Afterwards loadScene(0) is needed again
     * before any unit code runs.
     */
    public static void unloadAssets() {
        animIds = null;
        for (int i = 0; i < damageLevels; i++) {
            damageMarks[i].release();
            damageMarkPairs[i].release();
        }
        damageMarks = null;
        damageMarkPairs = null;
        overlaySprite.release();
        overlaySprite = null;
        upgradeIcon.release();
        upgradeIcon = null;
        anchorX = null;
        anchorY = null;
        popupSprite.release();
        popupSprite = null;
        for (int i = 0; i < 39; i++) {
            if (sprites[i] != null) {
                sprites[i].release();
            }
        }
        sprites = null;
        xOffsets = null;
        yOffsets = null;
        baseWidths = null;
        baseHeights = null;
        barOffsetX = null;
        barOffsetY = null;
        barWidth = null;
        barHeight = null;
        spotX = null;
        spotY = null;
        extraY = null;
        Level.release();
        variesByLevel = null;
        enemyLevels = null;
        frameShifts = null;
    }

    /**
     * Builds the 150 units, computes enemyLevels from the current stage and links every slot into
     * the free list. loadScene(0) must already have allocated enemyLevels.
     */
    public static void createPool() {
        instances = new BattleCanvas[150];
        for (int i = 0; i < 150; i++) {
            instances[i] = new BattleCanvas(i);
        }
        // For each of the 8 groups, count how many level thresholds the current stage has reached
        for (int group = 0; group < 8; group++) {
            int length = Level.stageLimits[group].length;
            int index;
            // Counts thresholds below the stage, and an exact match adds one. Example: thresholds
            // {3, 7, 12} with stage 7 stop at index 1 and match, giving level 2; stage 8 stops at
            // index 2 without a match, also giving 2; stage 2 gives 0.
            for (index = 0; index < length && Level.stageLimits[group][index] < Camera.stage; index++) {}
            if (index < length && Level.stageLimits[group][index] == Camera.stage) {
                enemyLevels[group] = index + 1;
            } else {
                enemyLevels[group] = index;
            }
        }
        resetPool();
    }

    /**
     * Drops the pool and the free list and returns advance to idle. With freeHead null, spawn
     * returns null until createPool runs again.
     */
    public static void destroyPool() {
        instances = null;
        freeHead = null;
        reset();
    }

    /**
     * Returns every slot to the free list in index order, so spawns hand out slot 0, then 1, then
     * 2. recycle pushes freed slots on the front, so those are reused first.
     */
    public static void resetPool() {
        for (int i = 0; i < 150; i++) {
            if (i == 149) {
                instances[i].nextFree = null;
            } else {
                instances[i].nextFree = instances[i + 1];
            }
            instances[i].park();
        }
        freeHead = instances[0];
        running = false;
        reset();
    }

    /**
     * Takes the head of the free list and returns null when all 150 slots are in use, so callers
     * must handle a null result. On success the unit is already added to Bounds.
     */
    public static BattleCanvas spawn(int type, int mode, int x, int y) {
        BattleCanvas canvas = null;
        if (freeHead != null) {
            // take a slot from the free list
            canvas = freeHead;
            freeHead = canvas.nextFree;
            canvas.nextFree = null;
            canvas.parked = false;
            canvas.isActive = true;
            // 750 ms of grace during which the collision kill in update cannot hit this unit.
            canvas.cooldown = 750;
            // Stats are cleared only while level is 0. Slots 0..6 also clear their cooldowns, and
            // 10/11 start at this type's slot-1 base width and height, which getBounds later
            // compares against.
            if (canvas.level == 0) {
                // park sets level to 0, and every push onto the free list parks the slot first, so
                // slots taken here arrive with level 0.
                for (int s = 0; s < 22; s++) {
                    canvas.stats[s] = 0;
                    if (s < 7) {
                        canvas.cooldowns[s] = 0;
                    } else if (s == 10) {
                        canvas.stats[s] = baseWidths[1][type];
                    } else if (s == 11) {
                        canvas.stats[s] = baseHeights[1][type];
                    }
                }
            }
            canvas.type = type;
            canvas.mode = mode;
            // For types up to 30, stats come from Level.levelStats. Mode 2 applies the level-0
            // table, takes its level from Upgrades and then applies that level's table as percent
            // increases; types 8 to 15 use enemyLevels. Example: stats[0] 200 and a level-2 entry
            // (0, 25) give 200 + 200 * 25 / 100 = 250.
            if (type <= 30) {
                if (mode == 2) {
                    canvas.applyStats(Level.levelStats(type, 0));
                    canvas.level = Upgrades.levelOf(canvas.type);
                } else if (canvas.type >= 8 && canvas.type <= 15) {
                    canvas.level = enemyLevels[canvas.type - 8];
                    if (canvas.level > 0) {
                        canvas.applyStats(Level.levelStats(type, 0));
                    }
                }
                canvas.applyStats(Level.levelStats(type, canvas.level));
            }
            if (mode == 4) {
                canvas.level = Upgrades.levelOf(canvas.type);
            }
            // -1 keeps the hit timer from ticking until applyDamage sets it.
            canvas.cooldowns[1] = -1;
            canvas.isTurning = false;
            canvas.moveDirection = 0;
            canvas.altitudeSpeed = 0;
            canvas.altitudeAccel = 0;
            Level.place(canvas, x, y);
            canvas.attached = null;
            // Only modes 0, 1 and 2 get parts. 32768 is 1 << 15, one unit in the same << 15
            // fixed-point scale used with Bounds.rowY/columnX.
            if (canvas.mode != 0 && canvas.mode != 1 && canvas.mode != 2) {
                canvas.altitude = 32768;
            } else {
                // Walks the groups from the last down to 0. Each group whose projectile type is
                // persistent gets one launched now and attached, replacing any earlier one, so the
                // lowest such group's projectile is the one kept. Each launch leaves the unit in
                // state 0 with cooldowns[3] at 1000.
                for (int part = Level.getGroupCount(canvas.type) - 1; part > -1; part--) {
                    if (Level.isPersistent(canvas.stats[8 + part * 5])) {
                        if (canvas.attached != null) {
                            Bounds.remove(canvas.attached);
                            recycle(canvas.attached);
                            canvas.attached = null;
                        }
                        canvas.attached = canvas.launchAttack(Level.groupFirstPart[canvas.type][part]);
                        canvas.setState(0);
                        canvas.cooldowns[3] = 1000;
                    }
                }
            }
            // Non-persistent units start drawable; persistent ones wait until a hit or a launch
            // sets collided.
            canvas.collided = !Level.isPersistent(canvas.type);
            canvas.fadeLevel = 0;
            canvas.depthKey = -1;
            canvas.popupTime = -1;
            // Bounds.add runs last, after position, state and timers are set.
            Bounds.add(canvas);
        }
        return canvas;
    }

    /**
     * Pushes a slot on the front of the free list. It does not touch Bounds, and every call here
     * comes after Bounds.remove on the same unit.
     */
    public static void recycle(BattleCanvas canvas) {
        if (canvas == null) {
            return;
        }
        // Recycling a type-6 unit also drops the static sweeper reference.
        if (canvas.type == 6) {
            sweeper = null;
        }
        // parked is set by park, so a slot already parked is not pushed twice. Pushing it twice
        // would hand the same slot to two spawns or create a cycle in the list.
        if (!canvas.parked) {
            canvas.park();
            canvas.nextFree = freeHead;
            freeHead = canvas;
        }
    }

    // axis 0 gives {x, width}, any other axis gives {y, height}
    private static int[] getBounds(int axis, BattleCanvas canvas, int slot) {
        int[] result = new int[2];
        if (axis == 0) {
            int x = canvas.getXOffset(slot);
            int width = baseWidths[slot][canvas.type];
            // Slot 1 uses the live hit-box width in stats[10], centred inside the base width.
            // Example: base 48 px and stats[10] 24 px move x right by 12 px.
            if (slot == 1) {
                width = canvas.stats[10];
                x += baseWidths[1][canvas.type] - width >> 1;
            }
            result[0] = x;
            result[1] = width;
        } else {
            int y = canvas.getCenterY(slot);
            int height = baseHeights[slot][canvas.type];
            // Weapon slots take the group's height from stats[9 + 5g]. For a unit whose speed is 0
            // or less, they are bottom-aligned.
            if (slot >= 2 && slot <= 5) {
                int part = Level.getGroupOf(canvas.type, slot - 2) * 5;
                height = canvas.stats[part + 9];
                if (canvas.stats[2] <= 0) {
                    y += baseHeights[slot][canvas.type] - height;
                }
            } else if (slot == 1) {
                // The hit-box height is stats[11], centred vertically unless the type is
                // persistent or the unit moves.
                height = canvas.stats[11];
                if (!Level.isPersistent(canvas.type) && canvas.stats[2] <= 0) {
                    y += baseHeights[1][canvas.type] - height >> 1;
                }
            }
            result[0] = y;
            result[1] = height;
        }
        return result;
    }

    /**
     * Tests only the horizontal spans of one slot on both units; touching edges count as overlap.
     */
    private static boolean collidesAt(int id, BattleCanvas bc1, BattleCanvas bc2, int slot) {
        int[] first = getBounds(0, bc1, slot);
        int[] second = getBounds(0, bc2, slot);
        int x1 = first[0];
        int w1 = first[1];
        int x2 = second[0];
        int w2 = second[1];
        return x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    /**
     * Inclusive box test, so boxes that only share an edge overlap. Example: x1 0, w1 10 and x2 10
     * overlap on x because 10 <= 0 + 10.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1,
                                    int x2, int y2, int w2, int h2) {
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    public static boolean collidesWith(BattleCanvas a, BattleCanvas b, int slot) {
        return collidesWithAt(a, slot, b, slot);
    }

    /**
     * Compares slot id of the first unit with slot id2 of the second, on both axes.
     */
    private static boolean collidesWithAt(BattleCanvas bc1, int id, BattleCanvas bc2, int id2) {
        int[] x1 = getBounds(0, bc1, id);
        int[] y1 = getBounds(1, bc1, id);
        int[] x2 = getBounds(0, bc2, id2);
        int[] y2 = getBounds(1, bc2, id2);
        return overlaps(x1[0], y1[0], x1[1], y1[1], x2[0], y2[0], x2[1], y2[1]);
    }

    /**
     * Advances the shared sprites by delta once per frame; per-unit sprites are timed through each
     * unit's animTime instead.
     */
    public static void updateAll(int delta) {
        upgradeIcon.update(delta);
        for (int i = 0; i < damageLevels; i++) {
            damageMarks[i].update(delta);
            damageMarkPairs[i].update(delta);
        }
        popupSprite.update(delta);
    }

    /**
     * poolIndex is this slot in the pool. State 9 compares it with Camera.cells to clear only a cell
     * this slot still owns.
     */
    private BattleCanvas(int slot) {
        poolIndex = slot;
        // The arrays are made once per slot and reused across spawns. spawn clears stats and
        // cooldowns only under its level rule.
        active = new boolean[7];
        stats = new int[22];
        cooldowns = new int[7];
        commandCodes = new byte[2];
        burstLeft = new int[4];
        attackTargets = new int[4];
        park();
    }

    /**
     * Marks a slot free. level 0 makes the next spawn clear its stats, isActive false stops most
     * of update, parked guards recycle against double pushes, and stopped lets type-35 hits land
     * again.
     */
    private void park() {
        level = 0;
        isActive = false;
        parked = true;
        stopped = false;
    }

    /**
     * Runs the exit actions of the current state, stores the new state, updates the turning and
     * gun flags, then runs the entry actions. A request for state 7 is ignored once the unit is no
     * longer visible, so death is entered once. Many entries return early and skip the rest.
     */
    public final void setState(int newState) {
        if (newState == 7 && !isVisible()) {
            return;
        }
        // Weapon part count, from loadSprite.
        int gunCount = Level.partCounts[type];
        // leave the current state
        switch (state) {
            case 3:
                // Leaving state 3 for another state refills every burst-fire group; re-entering 3
                // keeps the count mid-burst.
                if (newState != 3 && type < 20) {
                    for (int part = Level.getGroupCount(type) - 1; part > -1; part--) {
                        byte partType;
                        if ((partType = Level.groupFirstPart[type][part]) > -1 && Level.getFireMode(type, partType) == 1) {
                            burstLeft[part] = Level.getBurstSize(type, part);
                        }
                    }
                }
                break;
            case 5:
                // Leaving state 5 re-enables every gun that entering it disabled.
                for (int i = 0; i < gunCount; i++) {
                    active[i + 2] = true;
                }
                break;
            case 13:
                // Leaving state 13 ends the altitude motion, restores full speed and turns every
                // flag back on.
                altitudeAccel = 0;
                altitudeSpeed = 0;
                cooldowns[2] = stats[2];
                dirty = true;
                for (int i = 0; i < 7; i++) {
                    active[i] = true;
                }
                break;
            default:
                break;
        }
        // previousState lets the entry code tell a fresh entry from a repeat.
        int previousState = state;
        state = newState;
        if (Level.turnsInFireState(type)) {
            // After a state change, a unit that is not turning drops back to baseHeading, and its
            // moveDirection is cleared.
            isTurning = state == 0 || state == 3;
        } else if (Level.turnsOnlyWhenIdle(type)) {
            isTurning = state == 0;
        }
        if (!isTurning && heading != baseHeading) {
            heading = baseHeading;
            moveDirection = 0;
        }
        // Units with command 2 have their guns enabled only in state 3.
        if (commandCodes[0] == 2) {
            for (int i = 0; i < gunCount; i++) {
                active[i + 2] = state == 3;
            }
        }
        // enter the new state
        switch (state) {
            case 0:
                {
                    int animState = state;
                    // Non-boss units moving sideways (moveDirection 1 or 2) reuse animation rows 1 and
                    // 2 for their direction.
                    if (!Level.isBoss(type) && heading != baseHeading) {
                        if (moveDirection == 1) {
                            animState = 1;
                        } else if (moveDirection == 2) {
                            animState = 2;
                        }
                    }
                    // Picks the animation for the state, offset by level for types whose animation
                    // varies by level.
                    activeIndex = animIds[animState][type];
                    if (variesByLevel[type]) {
                        activeIndex += level;
                    }
                    // The unit moves only if its base speed is nonzero.
                    accelerating = stats[2] != 0;
                    // A boss returning to state 0 during timed wandering gets a new wait of 4000
                    // to 7999 ms and, when not already moving, may start a side step.
                    if (Level.isBoss(type) && previousState != 0 && firstRun) {
                        reloadTimer = 4000 + AnimPlayer.nextInt(4000);
                        if (moveDirection == 0) {
                            // Once the boss's bottom reaches row rowCount - 5, timed wandering
                            // stops.
                            int bottom = Bounds.rowY(Camera.rowCount - 3 - 2) << 15;
                            int y;
                            if ((y = getCenterY(0)) + baseHeights[0][type] >= bottom) {
                                firstRun = false;
                                return;
                            }
                            int column;
                            boolean canMoveLeft = (column = Bounds.columnOf(getXOffset(0) + (baseWidths[0][type] >> 1))) > Camera.firstColumn;
                            boolean canMoveRight = column < Camera.lastColumn;
                            // Band 0 starts at row 6 and band 1 below row 8. hpThresholds are 60%
                            // and 20% of maximum, and a boss moves within a band only while its
                            // current hit points are at or above that band's threshold. Example:
                            // maximum 1000 gives 600 and 200.
                            int rangeTop = Bounds.rowY(6) << 15;
                            int[] bandLimits = new int[2];
                            int[] hpThresholds = new int[2];
                            for (int band = 0; band < 2; band++) {
                                bandLimits[band] = Bounds.rowY(6 + (band << 1)) << 15;
                                hpThresholds[band] = stats[0] * (100 - (band + 1) * 40) / 100;
                            }
                            int bottomY;
                            if ((bottomY = y + baseHeights[0][type]) >= rangeTop) {
                                int band;
                                // band stays 0 unless the bottom is below row 8.
                                for (band = 0; band < 1 && bottomY > bandLimits[band + 1]; band++) {}
                                if (band > phase) {
                                    phase = band;
                                    countdown = 1 + AnimPlayer.nextInt(3);
                                } else {
                                    countdown--;
                                }
                                if (band != 2 && cooldowns[0] >= hpThresholds[band] && countdown >= 0) {
                                    int roll = AnimPlayer.nextInt(100);
                                    int direction;
                                    // Left or right at 50% each, switched to the other side when
                                    // the chosen side is blocked.
                                    if ((direction = roll < 50 ? 1 : 2) == 1 && !canMoveLeft) {
                                        direction = 2;
                                    } else if (direction == 2 && !canMoveRight) {
                                        direction = 1;
                                    }
                                    boolean belowTop = y > rangeTop;
                                    // Type 18 steps two columns (96 px), other bosses one (48 px).
                                    int stepCount = type == 18 ? 2 : 1;
                                    if (direction == 3 && belowTop) {
                                        moveDirection = 3;
                                        anchorPos = posY - 1179648;
                                        heading = Level.headingUp;
                                    } else if (direction == 1 && canMoveLeft) {
                                        anchorPos = posX - stepCount * 1572864;
                                        heading = Level.headingLeft;
                                        moveDirection = 1;
                                    } else if (direction == 2 && canMoveRight) {
                                        anchorPos = posX + stepCount * 1572864;
                                        // Right steps are clamped so the body ends at the right
                                        // edge of the last column.
                                        int limit = Bounds.columnX(Camera.lastColumn + 1) << 15;
                                        if (anchorPos + baseWidths[0][type] > limit) {
                                            anchorPos = limit - baseWidths[0][type];
                                        }
                                        heading = Level.headingRight;
                                        moveDirection = 2;
                                    }
                                    // Type 18 walks by frame shifts in update rather than by
                                    // speed, so it stops accelerating and plays its sideways
                                    // animation. Without a move it keeps accelerating.
                                    if (type == 18) {
                                        int moveAnim = -1;
                                        if (moveDirection == 1) {
                                            moveAnim = 1;
                                        } else if (moveDirection == 2) {
                                            moveAnim = 2;
                                        }
                                        if (moveAnim != -1) {
                                            activeIndex = animIds[moveAnim][type];
                                            animTime = 0;
                                            accelerating = false;
                                            firstRun = false;
                                            isTurning = false;
                                            return;
                                        }
                                        accelerating = true;
                                        firstRun = true;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            case 3:
                {
                    // A repeat entry into state 3 keeps the running animation time.
                    if (previousState != state) {
                        animTime = 0;
                    }
                    int animState = state;
                    // A type without a state-3 animation keeps its previous one.
                    if (animIds[animState][type] != -1) {
                        activeIndex = animIds[animState][type];
                    }
                    // Bosses stand still while firing.
                    if (Level.isBoss(type)) {
                        accelerating = false;
                        return;
                    }
                    break;
                }
            case 4:
                animTime = 0;
                activeIndex = animIds[state][type];
                if (Level.isBoss(type)) {
                    accelerating = false;
                    // A type-18 boss reaching state 4 after a side walk snaps to anchorPos and
                    // resumes timed wandering.
                    if (type == 18 && !firstRun) {
                        firstRun = true;
                        posX = anchorPos;
                        return;
                    }
                }
                break;
            case 5:
                // Aiming stops the unit and disables all guns until state 5 is left.
                accelerating = false;
                activeIndex = animIds[state][type];
                for (int i = 0; i < gunCount; i++) {
                    active[i + 2] = false;
                }
                animTime = 0;
                return;
            case 6:
                // A type without a hit animation skips the hit reaction and keeps its movement.
                if (animIds[state][type] > -1) {
                    accelerating = false;
                    activeIndex = animIds[state][type];
                    animTime = 0;
                    return;
                }
                break;
            case 7:
            case 8:
                // Death: type 35 keeps its current frame, and type 2 shows the animation matching
                // its level. Types other than 2 and 7 that own their attachment remove and recycle
                // it.
                if (type != 35) {
                    activeIndex = animIds[state][type];
                }
                accelerating = false;
                for (int i = 0; i < 7; i++) {
                    active[i] = false;
                }
                animTime = 0;
                if (type == 2) {
                    activeIndex = level;
                } else if (type != 7 && Level.ownsAttachment(type) && attached != null) {
                    Bounds.remove(attached);
                    recycle(attached);
                    attached = null;
                }
                fadeLevel = 0;
                // Deaths of mode 0 and 1 units are reported to Bounds with code 1.
                if (mode == 0 || mode == 1) {
                    Bounds.notifyEntity(1, this);
                }
                if (Level.isBoss(type)) {
                    // a dying boss takes the other live units down with it
                    for (int lane = 0; lane < Camera.columns; lane++) {
                        BattleCanvas next;
                        // state is already 7 or 8 here, so isVisible is false for this boss and
                        // the cascade cannot re-enter it. next is read before each call so the
                        // walk continues after the state change.
                        for (BattleCanvas other = Bounds.byBottom[0][lane]; other != null; other = next) {
                            next = other.leftNeighbor;
                            if (other.isVisible()) {
                                other.setState(7);
                            }
                        }
                    }
                    BattleCanvas next;
                    for (BattleCanvas other = Bounds.byBottom[1][0]; other != null; other = next) {
                        next = other.leftNeighbor;
                        if (other.isVisible() && !Level.isBoss(other.type)) {
                            other.setState(7);
                        }
                    }
                }
                break;
            case 9:
                {
                    // Final removal. Mode 0 and 1 units report code 2 and play effect 0. Mode 2
                    // units other than type 6 free their Camera cell if they still own it. Bosses
                    // outside modes 2 to 4 and mode-2 type 6 stay in Bounds, and every other unit
                    // is removed and recycled.
                    animTime = 0;
                    activeIndex = animIds[state][type];
                    if (mode == 0 || mode == 1) {
                        Bounds.notifyEntity(2, this);
                        Effects.play(0);
                    }
                    if (mode != 3 && mode != 4) {
                        if (mode == 2) {
                            if (type != 6) {
                                int cell = Bounds.cellAt(posX, posY);
                                if (Camera.cells[cell] == poolIndex) {
                                    Camera.setCell(-1, cell);
                                }
                                Bounds.remove(this);
                                recycle(this);
                                return;
                            }
                            break;
                        }
                        if (!Level.isBoss(type)) {
                            Bounds.remove(this);
                            recycle(this);
                            return;
                        }
                        break;
                    }
                    Bounds.remove(this);
                    recycle(this);
                    return;
                }
            case 10:
                animTime = 0;
                activeIndex = animIds[state][type];
                cooldowns[2] = 0;
                // Rise: altitude starts at the screen height in whole 36-pixel rows, with negative
                // speed and acceleration, so it shrinks. update switches to state 11 once it drops
                // below one row.
                altitude = Viewport.height / 36 * 1179648;
                altitudeAccel = -4718592;
                altitudeSpeed = -9437184;
                accelerating = true;
                for (int i = 0; i < 7; i++) {
                    active[i] = false;
                }
                break;
            case 11:
                activeIndex = animIds[state][type];
                animTime = 0;
                // State 11 holds altitude still until its animation ends; update then moves to
                // state 12.
                altitudeSpeed = 0;
                return;
            case 12:
                activeIndex = animIds[state][type];
                animTime = 0;
                // Fall: -235929 adds -235929 * 50 / 1000 = -11796 to altitudeSpeed each frame.
                // update enters state 13 when altitude drops below 0.
                altitudeAccel = -235929;
                altitudeSpeed = 0;
                break;
            case 13:
                activeIndex = animIds[state][type];
                animTime = 0;
                // State 13 plays its landing animation; update returns to 0 when it ends, and
                // leaving 13 restores speed.
                return;
            case 14:
                accelerating = false;
                animTime = 0;
                // States 14 and 16 stop movement and reuse the state-4 animation.
                activeIndex = animIds[4][type];
                return;
            case 15:
                // A boss in state 15 turns up, deals no more damage, clears its command code and
                // moves eight times faster. applyDamage gives it no damage while it is in this
                // state.
                if (Level.isBoss(type)) {
                    heading = Level.headingUp;
                    activeIndex = animIds[0][type];
                    commandCodes[0] = 0;
                    accelerating = true;
                    stats[7] = 0;
                    cooldowns[2] <<= 3;
                    stats[2] <<= 3;
                    isTurning = false;
                    return;
                }
                break;
            case 16:
                accelerating = false;
                animTime = 0;
                activeIndex = animIds[4][type];
                return;
            case 17:
                // Final dying animation. update moves to state 9 once four times its duration has
                // passed.
                activeIndex = animIds[state][type];
                animTime = 0;
                return;
            default:
                break;
        }
    }

    public final boolean isShielded() {
        return active[0];
    }

    // memory holds (stat index, value) pairs; with a level set, existing stats grow by value percent
    private void applyStats(int[] memory) {
        int len = memory.length;
        for (int i = 0; i < len; i += 2) {
            int idx = memory[i];
            // A stat is scaled only when it is already set and the unit has a level; otherwise the
            // table value replaces it. Example: stats[2] 100 with entry (2, 20) becomes 120 at
            // level 1, but 20 at level 0. Entries below 7 also reset the matching cooldowns value,
            // so current hit points and speed start full.
            if (stats[idx] != 0 && level != 0) {
                stats[idx] = stats[idx] + stats[idx] * memory[i + 1] / 100;
            } else {
                stats[idx] = memory[i + 1];
            }
            if (idx < 7) {
                cooldowns[idx] = stats[idx];
            }
        }
    }

    /**
     * Advances one unit by delta ms: timers, weapon cooldowns, hit ticking, animation, state
     * changes, movement and collisions, field bounds, combat checks, lane turning and finally the
     * depth key. startColumn and endColumn limit the lane lists scanned, and mode 1 scans all
     * columns.
     */
    public final void update(int delta, int startColumn) {
        if (cooldown > 0) {
            cooldown -= delta;
        }

        if (isVisible() && popupTime >= 0) {
            popupTime -= delta;
        }

        int endColumn = startColumn;

        if (fadeLevel > 0) {
            fadeLevel -= delta;
        }

        // Autonomous units in timed wandering leave state 4 when reloadTimer runs out.
        if (Level.isAutonomous(type) && firstRun) {
            reloadTimer -= delta;
            if (state == 4 && reloadTimer <= 0) {
                setState(0);
            }
        }

        // A type-37 projectile is removed once the unit it is attached to is no longer visible.
        if (type == 37 && !attached.isVisible()) {
            Bounds.remove(this);
            recycle(this);
        }

        if (mode == 1) {
            startColumn = 0;
            endColumn = Camera.columns - 1;
        }

        // Weapon cooldowns
        if (active[2]) {
            // Each group counts down cooldowns[g + 3]. In the frame it reaches 0 or below, command
            // 4 fires it (type 2 spawns its pair instead), and trigger types switch targeting on.
            for (int weapon = Level.getGroupCount(type) - 1; weapon > -1; weapon--) {
                int slot = weapon + 3;
                if (cooldowns[slot] > 0) {
                    cooldowns[slot] -= delta;

                    if (cooldowns[slot] <= 0) {
                        if (commandCodes[0] == 4) {
                            if (isSpecialType())
                                spawnPair();
                            else
                                launchAttack(Level.groupFirstPart[type][weapon]);
                        }

                        if (Level.isTriggerType(type)) {
                            active[1] = true;
                        }
                    }
                }
            }
        }

        animFrame = Sprite.frameStep;

        // The hit timer cooldowns[1] ticks while the unit is visible and the timer is not
        // negative. Channeled types keep ticking while their launcher is not firing or their
        // animation has finished.
        boolean ticking = isVisible();
        if (ticking) {
            ticking = cooldowns[1] >= 0;
            if (Level.isChanneled(type) && !ticking) {
                ticking = attached.state != 3 || sprites[type].getDuration() <= animTime;
            }
        }

        if (ticking) {
            cooldowns[1] -= delta;

            if (Level.isChanneled(type)) {
                // A channeled unit ends when its animation finishes, or when the per-frame counter
                // cooldowns[3] reaches stats[3] after the hit timer has run out. It then dies, and
                // its launcher resumes state 0, or state 4 for autonomous launchers in timed
                // wandering.
                boolean finished = sprites[type].getDuration() <= animTime;
                if (!finished) {
                    cooldowns[3]++;
                    if (cooldowns[3] == stats[3]) {
                        finished = cooldowns[1] <= 0;
                    }
                }

                if (finished) {
                    setState(7);

                    if (attached.isVisible()) {
                        if (Level.isAutonomous(attached.type) && firstRun) {
                            attached.setState(4);
                        } else {
                            attached.setState(0);
                        }
                    }
                }
            }
        }

        // Animation
        if ((activeIndex > -1 && type != 0) || (type == 0 && (state == 7 || state == 8))) {
            animTime += delta;

            // Type 18 walking sideways: setTime selects the frame whose rate index goes into
            // currentRateIndex for the step below, then the animation is set again with the last
            // flag true.
            if (type == 0x12 && state == 0 && moveDirection != 0) {
                sprites[type].setAnimation(activeIndex, -1, false);
                sprites[type].setTime(animTime);
                currentRateIndex = sprites[type].rateIndex();
                sprites[type].setAnimation(activeIndex, -1, true);
            } else {
                sprites[type].setAnimation(activeIndex, -1, false);
                sprites[type].setTransform(animFrame);

                // Autonomous units are mirrored while retreating in state 15 or moving up.
                if (Level.isAutonomous(type)) {
                    sprites[type].setMirrored(state == 15 || moveDirection == 3);
                }
            }
            sprites[type].setTime(animTime);
        }

        if (isActive) {
            // A hold-fire unit that was not given a target in the last frame leaves state 4.
            if (state == 4 && commandCodes[0] == 3 && !dirty) {
                setState(0);
            }

            // States 11 and 13 end with their animation; other states are checked below.
            if (!((state == 11 || state == 13) && sprites[type].getDuration() <= animTime)) {
                if (state != 7 && state != 8 && state != 17) {
                    // When a firing animation ends (types 4 and 16 excluded), type 18 goes to
                    // state 4 and drops its attachment. Other units whose projectile type is not a
                    // trigger type go to state 4 if holding fire or wandering, else to 0.
                    if (state == 3 && sprites[type].getDuration() <= animTime && type != 4
                            && type != 16) {
                        if (type == 0x12) {
                            setState(4);
                            if (attached != null) {
                                Bounds.remove(attached);
                                recycle(attached);
                                attached = null;
                            }
                        } else if (!Level.isTriggerType(stats[8])) {
                            setState(commandCodes[0] == 3 || (Level.isAutonomous(type) && firstRun) ? 4
                                    : 0);
                        }
                    } else if (state == 6 && cooldowns[1] <= 0) {
                        if (activeIndex == -1 || sprites[type].getDuration() <= animTime) {
                            setState(0);
                        }
                    } else if (state == 5) {
                        // Aiming fires weapon 0 once the state-5 animation is done.
                        if (activeIndex == -1 || sprites[type].getDuration() <= animTime)
                            launchAttack(0);
                    } else if (Level.isAutonomous(type) && state == 0) {
                        int lastAnimId;
                        if (type == 0x12 && ((lastAnimId = sprites[type].getAnimation()) == animIds[1][type]
                                || lastAnimId == animIds[2][type])) {
                            if (lastAnimId == animIds[1][type]) {
                                // The unit steps toward anchorPos by frameShifts[currentRateIndex]
                                // and is clamped so it never overshoots.
                                this.posX -= frameShifts[currentRateIndex];

                                if (this.posX < anchorPos) {
                                    this.posX = anchorPos;
                                }
                            } else {
                                this.posX += frameShifts[currentRateIndex];

                                if (this.posX > anchorPos) {
                                    this.posX = anchorPos;
                                }
                            }
                        }

                        // Wandering units go to state 4 once reloadTimer runs out while they stand
                        // still, and type 18 does so after one pass of its sideways animation. The
                        // next wait is 2000 to 3999 ms.
                        if ((firstRun && reloadTimer <= 0 && moveDirection == 0)
                                || (type == 0x12 && sprites[type].getDuration() < animTime
                                        && (moveDirection == 1 || moveDirection == 2))) {
                            setState(4);
                            reloadTimer = 2000 + AnimPlayer.nextInt(2000);
                        }
                    }
                } else if (activeIndex == -1 || sprites[type].getDuration() <= animTime) {
                    // When a death animation ends, autonomous types with a state-17 animation play
                    // it before state 9; other types go straight to 9.
                    if (Level.isAutonomous(type) && animIds[17][type] > -1) {
                        if (state != 17) {
                            setState(17);
                        } else if (animTime >= (sprites[type].getDuration() << 2)) {
                            setState(9);
                        }
                    } else {
                        setState(9);
                    }
                }
            } else {
                // The end of state 13 returns to 0, and the end of state 11 starts the fall in
                // state 12.
                if (state == 13) {
                    setState(0);
                } else {
                    setState(12);
                }
            }

            // Move
            boolean skipCombat = false;
            facingLeft = false;

            // Position is integrated while accelerating even when the unit is not visible;
            // collisions run only for visible units or a retreating one.
            if (isVisible() || accelerating) {
                int previousY = this.posY;
                int previousX = this.posX;

                if (accelerating) {
                    int speed = cooldowns[2];

                    // Moving units in states 0 to 2 scale the animation step by current over base
                    // speed.
                    if (stats[2] > 0 && state >= 0 && state <= 2) {
                        animFrame = AnimPlayer.scaleStep(speed, stats[2],
                                Sprite.frameStep);
                    }

                    // Autonomous units changing lane horizontally (moveDirection 1 or 2) move at
                    // double speed.
                    if (Level.isAutonomous(type) && (moveDirection == 1 || moveDirection == 2)) {
                        speed <<= 1;
                    }

                    // The quotient by 1000 is taken before multiplying by delta, so any remainder is
                    // dropped before scaling by time.
                    posX += speed * SpeedTable.cos(heading) / 1000 * delta;

                    // Type 6 keeps its Y, and health keeps its previous value, while spawnIndex
                    // is above -1.
                    if (type != 6 || spawnIndex <= -1) {
                        health = posY;
                        posY += speed * SpeedTable.sin(heading) / 1000 * delta;
                    }

                    // Rise example: altitudeAccel -4718592 adds -235929 per frame, so
                    // altitudeSpeed -9437184 becomes -9673113 and altitude drops by 483655, about
                    // 14.8 px, in the first frame.
                    if (altitudeAccel != 0 || altitudeSpeed != 0) {
                        // Integer math drops small values: an altitudeAccel below 20 adds nothing,
                        // and an altitudeAccel of 40 adds 2.
                        altitudeSpeed += ((altitudeAccel * 50) / 1000);
                        altitude += ((altitudeSpeed * 50) / 1000);

                        // One row is 36 << 15. A rising unit is caught at one row and moves to
                        // state 11; a falling one is clamped at 0 and lands.
                        int rowHeight = (1 << 15) * 36;
                        if (state == 10 && altitude < rowHeight) {
                            setState(11);
                            altitude = rowHeight;
                        } else if (altitude < 0) {
                            altitude = 0;

                            if (state == 12) {
                                setState(13);
                            }
                        }
                    }
                }

                // Collisions
                if (!isVisible() && state != 15) {
                    skipCombat = true;
                } else {
                    // Types with attribute 3 switch targeting on once they have moved more than a
                    // hit-box height away from anchorPos.
                    if (!active[1] && Level.attribute(type, 0) == 3) {
                        active[1] = (Math.abs(anchorPos - this.posY) > baseHeights[1][type]);
                    }

                    if (active[0]) {
                        switch (mode) {
                        case 0:
                        case 1: {
                            // Bottom of this body. The lane lists are walked from the top while
                            // units start above it.
                            int colliderMinY = getCenterY(0) + baseHeights[0][type];
                            BattleCanvas target = null;

                            for (int i = startColumn; i <= endColumn; i++) {
                                for (BattleCanvas target_item = Bounds.byTop[2][i]; target_item != null
                                        && colliderMinY >= target_item.getCenterY(0); target_item = target_item.linkTarget) {
                                    if (target_item.active[0] && collidesWithAt(this, 0, target_item, 0)) {
                                        if (target == null)
                                            target = target_item;

                                        // Touching a type-2 unit makes it spawn its pair.
                                        if (target_item.isSpecialType()) {
                                            target_item.spawnPair();
                                        } else if (type != 15 && !Level.isAutonomous(type)) {
                                            if (mode == 1) {
                                                int targetX_saved = this.posX;
                                                if (collidesAt(0, this, target_item, 0)) {
                                                    this.posX = previousX;
                                                }
                                                if (!collidesWithAt(this, 0, target_item, 0)) {
                                                    if (target == target_item)
                                                        target = null;
                                                    continue;
                                                }
                                                this.posX = targetX_saved;
                                            }

                                            this.posY = target_item.posY
                                                    + yOffsets[0][target_item.type]
                                                    - baseHeights[0][type]
                                                    - yOffsets[0][type];

                                            colliderMinY = getCenterY(0) + baseHeights[0][type];
                                        } else {
                                            // Autonomous and type-15 units kill a visible unit
                                            // they touch once its spawn grace has passed, leaving
                                            // a type-34 marker of 48 x 36 px with damage 0 at its
                                            // grid cell. Type 15 is also stopped and blocked.
                                            if (target_item.isVisible() && target_item.cooldown < 0) {
                                                target_item.setState(7);

                                                int xInd = target_item.posX / 1572864;
                                                int yInd = target_item.posY / 1179648;
                                                BattleCanvas target_grid;
                                                (target_grid = spawn(34, 5, Bounds.columnX(xInd),
                                                        Bounds.rowY(yInd) + 18)).stats[10] = (1 << 15) * 48;
                                                target_grid.stats[11] = (1 << 15) * 36;
                                                target_grid.stats[7] = 0;
                                            }

                                            if (type == 15) {
                                                this.posX = previousX;
                                                setState(4);
                                            }
                                        }
                                    }
                                }
                            }

                            // Melee attack state switching
                            if (commandCodes[0] == 2) {
                                // Command-2 units fire only while touching a target: they enter
                                // state 3 on contact and leave it when contact ends, and
                                // lane-using types line up with the target's column.
                                if (target == null && state == 3) {
                                    setState(0);
                                } else if (state == 0 && target != null) {
                                    setState(3);

                                    if (Level.usesLanes(type) && moveDirection == 0) {
                                        // anchorPos takes the target column's x in fixed point.
                                        // moveDirection 1 means moving left to it and 2 means moving
                                        // right; 3 and 4 are the vertical counterparts used in the
                                        // turning code.
                                        anchorPos = Bounds.columnX(target.posX / 1572864) << 15;

                                        if (this.posX > anchorPos) {
                                            heading = Level.headingLeft;
                                            moveDirection = 1;
                                        } else {
                                            heading = Level.headingRight;
                                            moveDirection = 2;
                                        }
                                    }
                                } else if (state == 3 && target != null && !target.isVisible()) {
                                    if (type == 16 && !firstRun) {
                                        setState(0);
                                    } else {
                                        setState(4);
                                    }
                                } else if (type == 12 && (state == 4 || state == 3) && target != null) {
                                    int leftIndex = (this.posX + baseWidths[0][type]) / 1572864;
                                    if (state == 3) {
                                        if (isTurning) {
                                            int realXPos;

                                            if (Math.abs((realXPos = Bounds.columnX(leftIndex) << 15)
                                                    - this.posX) < 32768) {
                                                heading = baseHeading;
                                                isTurning = false;
                                                moveDirection = 0;
                                                this.posX = anchorPos;
                                            } else {
                                                assignLane(realXPos < this.posX, realXPos > this.posX,
                                                        null, null, realXPos, realXPos);
                                                isTurning = true;
                                            }
                                        }
                                    } else {
                                        assignLane(leftIndex > Camera.firstColumn,
                                                leftIndex < Camera.lastColumn, null, null,
                                                Bounds.columnX(leftIndex - 1) << 15,
                                                Bounds.columnX(leftIndex + 1) << 15);
                                        setState(3);
                                        isTurning = true;
                                    }
                                }
                            }

                            BattleCanvas nextPtr;
                            // Units linked after this one block it the same way. Against type 15,
                            // the unit is held back and blocked only if it did not already overlap
                            // before this step.
                            for (BattleCanvas entity = this.linkTarget; entity != null; entity = nextPtr) {
                                nextPtr = entity.linkTarget;

                                if (entity.active[0] && collidesWithAt(this, 0, entity, 0)) {
                                    if (type == 15) {
                                        this.posX = previousX;
                                    } else if (entity.type == 15) {
                                        if (!overlaps(getXOffset(0), previousY + yOffsets[0][type],
                                                baseWidths[0][type], baseHeights[0][type],
                                                entity.getXOffset(0), entity.getCenterY(0),
                                                baseWidths[0][entity.type],
                                                baseHeights[0][entity.type])) {
                                            this.posY = previousY;
                                            setState(4);
                                        }
                                    } else {
                                        if (collidesAt(0, this, entity, 0)) {
                                            this.posX = previousX;
                                        }

                                        if (collidesWithAt(this, 0, entity, 0)) {
                                            this.posY = entity.posY + yOffsets[0][entity.type]
                                                    - baseHeights[0][type] - yOffsets[0][type];
                                        }

                                        if (state != 4 && state != 3 && this.posY == previousY) {
                                            setState(4);
                                        }
                                    }
                                }
                            }

                            // Mode 0 is also held back by the units in byTop[1][0]. Mode 1 stacks
                            // against units in the byTop[0] lanes and may start a lane change once
                            // past Bounds.frontY.
                            if (mode == 0) {
                                for (BattleCanvas entity = Bounds.byTop[1][0]; entity != null; entity = entity.linkTarget) {
                                    if (entity.active[0] && collidesWithAt(this, 0, entity, 0)) {
                                        this.posY = previousY;
                                    }
                                }
                            } else {
                                for (int i = startColumn; i <= endColumn; i++) {
                                    for (BattleCanvas entity = Bounds.byTop[0][i]; entity != null; entity = entity.linkTarget) {
                                        if (entity.active[0] && collidesWithAt(this, 0, entity, 0)) {
                                            if (type == 15) {
                                                if (!overlaps(previousX + xOffsets[0][type],
                                                        getCenterY(0), baseWidths[0][type],
                                                        baseHeights[0][type], entity.getXOffset(0),
                                                        entity.getCenterY(0),
                                                        baseWidths[0][entity.type],
                                                        baseHeights[0][entity.type])) {
                                                    this.posX = previousX;
                                                    setState(4);
                                                }
                                            } else {
                                                int oPX = this.posX;

                                                if (collidesAt(0, this, entity, 0)) {
                                                    this.posX = previousX;
                                                }

                                                if (collidesWithAt(this, 0, entity, 0)) {
                                                    this.posX = oPX;

                                                    this.posY = entity.posY + yOffsets[0][entity.type]
                                                            - baseHeights[0][type]
                                                            - yOffsets[0][type];

                                                    if (Level.usesLanes(type) && moveDirection == 0
                                                            && this.posY > Bounds.frontY) {
                                                        int axialX;
                                                        assignLane((axialX = this.posX / 1572864) > Camera.firstColumn,
                                                                axialX < Camera.lastColumn, null, null,
                                                                Bounds.columnX(axialX - 1) << 15,
                                                                Bounds.columnX(axialX + 1) << 15);

                                                        isTurning = true;
                                                    }
                                                }

                                                boolean state_check = false;

                                                if (state != 4) {
                                                    // A unit that moved in neither direction this frame
                                                    // is blocked and goes to state 4, except type 12
                                                    // while firing.
                                                    if (this.posY == previousY && this.posX == previousX) {
                                                        state_check = true;
                                                    }

                                                    if (state_check && type == 12) {
                                                        state_check = state != 3;
                                                    }
                                                }

                                                if (state_check) {
                                                    setState(4);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // For non-autonomous units, no vertical progress means blocked (state
                            // 0 to 4), and progress while in state 4 resumes state 0 and sets
                            // facingLeft.
                            if (!Level.isAutonomous(type)) {
                                if (this.posY == previousY) {
                                    if (state == 0) {
                                        setState(4);
                                    }
                                } else if (state == 4) {
                                    facingLeft = true;
                                    setState(0);
                                }
                            }

                            break;
                        }

                        default:
                            break;
                        }
                    }

                    // Field bounds checks
                    int newPos = this.posY;
                    boolean condition = true;

                    // Mode 0 and 1 units whose kind-10 line reaches Bounds.limitY trigger event 0
                    // and effect 1, and the field checks below are skipped.
                    if ((mode == 0 || mode == 1)
                            && newPos + (extraY[type - 8] << 15) >= Bounds.limitY) {
                        Bounds.trigger(0, this);
                        Effects.play(1);
                        skipCombat = false;
                        condition = false;
                    }

                    if (condition) {
                        // Inside the field: entry is recorded, type 15 is removed after passing
                        // the first column's left edge (events 1 and 2), and mode 0 and 1 units
                        // fire event 5 while their bottom is within one row past the margin line
                        // and event 3 at the exit line.
                        if (Bounds.isInside(newPos, baseHeights[0][type])) {
                            if (!hasAttacked && Level.entersField(type)) {
                                hasAttacked = true;
                            }

                            if (type == 15) {
                                int leftX = getXOffset(0) + baseWidths[0][type];

                                if (leftX <= Bounds.columnX(Camera.firstColumn)) {
                                    Bounds.trigger(1, this);
                                    Bounds.trigger(2, this);

                                    Bounds.remove(this);
                                    recycle(this);
                                }
                            } else if (mode == 0 || mode == 1) {
                                int bottomY = getCenterY(0) + baseHeights[0][type];
                                int marginY = Bounds.frontY - (Bounds.marginRows << 15);

                                if (type != 13 && bottomY <= marginY + 1179648 && bottomY >= marginY) {
                                    Bounds.trigger(5, this);
                                }

                                if (bottomY >= Bounds.exitY) {
                                    Bounds.trigger(3, this);
                                }
                            }
                        } else if (hasAttacked) {
                            skipCombat = true;
                            if (mode == 0 || mode == 1) {
                                if (Level.isAutonomous(type) && state == 15) {
                                    int topY = getCenterY(0) + baseHeights[0][type];

                                    if (!Bounds.isSafe(topY)) {
                                        Bounds.trigger(4, this);
                                    } else {
                                        skipCombat = false;
                                    }
                                } else {
                                    skipCombat = false;
                                }
                            }

                            if (skipCombat) {
                                Bounds.remove(this);
                                recycle(this);
                            }
                        }
                    }
                }
            }

            // A hold-fire unit keeps firing only while some on-screen unit's hit box touches its
            // slot 2; otherwise it returns to state 0.
            if (commandCodes[0] == 3 && isVisible()) {
                int targetY = getCenterY(2) + stats[9];
                boolean condition = false;
                for (int index = startColumn; !condition && index <= endColumn; index++) {
                    for (BattleCanvas item = Bounds.byTop[2][index]; item != null && !condition
                            && targetY >= item.getCenterY(1); item = item.linkTarget) {
                        if (item.isOnScreen() && collidesWithAt(this, 2, item, 1)) {
                            condition = true;
                        }
                    }
                }

                if (!condition) {
                    setState(0);
                }
            }

            // Weapon / collision combat evaluation
            if (!skipCombat) {
                // In modes 0 to 2 this unit is the target: each unit in range gets scanAndAttack
                // called on this unit so it can fire at it.
                int targetY = getCenterY(1);

                switch (mode) {
                case 0:
                case 1:
                    if (isOnScreen()) {
                        for (int index = startColumn; index <= endColumn; index++) {
                            // Only units whose slot-2 bottom reaches this unit's hit-box top are
                            // considered.
                            for (BattleCanvas target = Bounds.byBottom[2][index]; target != null
                                    && target.getCenterY(2) + baseHeights[2][target.type] >= targetY; target = target.leftNeighbor) {
                                scanAndAttack(target);
                            }
                        }
                    }
                    break;

                case 2:
                    if (isOnScreen()) {
                        for (BattleCanvas target = Bounds.byBottom[0][startColumn]; target != null; target = target.leftNeighbor) {
                            scanAndAttack(target);
                        }
                        for (BattleCanvas target = Bounds.byBottom[1][0]; target != null; target = target.leftNeighbor) {
                            scanAndAttack(target);
                        }
                    }
                    break;

                case 3: {
                    // Tag-based area attacks
                    boolean persistent = refreshEngaged();

                    // Mode 3 projectiles walk the first lane from the top while units start above
                    // their hit-box bottom. tryEngage returns false once this projectile is used
                    // up.
                    if (active[1]) {
                        int targetMaxY = targetY + stats[11];
                        BattleCanvas target = Bounds.byTop[2][startColumn];
                        BattleCanvas targetOld;

                        for (boolean keepGoing = true; keepGoing && target != null
                                && targetMaxY >= target.getCenterY(1); keepGoing = tryEngage(persistent, target), target = targetOld) {
                            targetOld = target.linkTarget;
                        }
                    }
                    break;
                }

                case 4: {
                    boolean persistent = refreshEngaged();

                    if (active[1]) {
                        boolean keepGoing = true;
                        // Mode 4 walks its lane list from the bottom, then the boss list.
                        BattleCanvas target = Bounds.byBottom[0][startColumn];
                        BattleCanvas targetOld;

                        for (; keepGoing && target != null; keepGoing = tryEngage(persistent, target), target = targetOld) {
                            targetOld = target.leftNeighbor;
                        }

                        // keepGoing carries over from the ground list, so the boss list is
                        // skipped entirely when the ground scan stopped early.
                        BattleCanvas bossTarget = Bounds.byBottom[1][0];
                        BattleCanvas bossOld;

                        for (; keepGoing && bossTarget != null; keepGoing = tryEngage(persistent, bossTarget), bossTarget = bossOld) {
                            bossOld = bossTarget.leftNeighbor;
                        }
                    }
                    break;
                }

                case 5: {
                    // Collision with ground units or boss entity
                    boolean keepGoing = true;

                    if (isVisible()) {
                        boolean isHit = false;

                        // Mode 5 markers hit every visible unit they touch in all lanes that
                        // Level.canTarget allows, then bosses. Both sides take damage, and the
                        // scan stops once this marker is removed.
                        for (int i = 0; i < Camera.columns; i++) {
                            BattleCanvas targetOld;
                            for (BattleCanvas target = Bounds.byTop[0][i]; keepGoing && target != null; target = targetOld) {
                                targetOld = target.linkTarget;

                                if (target.isVisible() && Level.canTarget(this, target)
                                        && collidesWithAt(this, 1, target, 0)) {
                                    target.applyDamage(this);

                                    keepGoing = !applyDamage(target);
                                    isHit = true;
                                }
                            }
                        }

                        BattleCanvas targetOld;
                        for (BattleCanvas target = Bounds.byTop[1][0]; keepGoing && target != null; target = targetOld) {
                            targetOld = target.linkTarget;

                            if (target.isVisible() && collidesWithAt(this, 1, target, 1)) {
                                target.applyDamage(this);
                                keepGoing = !applyDamage(target);
                                isHit = true;
                            }
                        }

                        if (type == 35) {
                            if (isHit) {
                                // Type 35 uses frame 0 on a hit, otherwise 1 plus a roll of five (its animations 1 to 5).
                                activeIndex = 0;
                            } else {
                                activeIndex = 1;
                                activeIndex += AnimPlayer.nextInt(5);
                            }
                        }

                        // Types for which Level.diesOnImpact is true die after one pass, hit or
                        // not.
                        if (Level.diesOnImpact(type)) {
                            setState(7);
                        }
                    }
                    break;
                }

                case 6: {
                    // Tag-based area attack over all columns
                    boolean condition = true;

                    // Mode 6 scans every lane. Once tryEngage returns false, the remaining lanes
                    // are skipped too, because condition is not reset between lanes.
                    if (isVisible()) {
                        boolean persistent = refreshEngaged();

                        for (int i = 0; i < Camera.columns; i++) {
                            BattleCanvas target = Bounds.byTop[2][i];
                            BattleCanvas targetOld;

                            for (; condition && target != null; condition = tryEngage(persistent, target), target = targetOld) {
                                targetOld = target.linkTarget;
                            }
                        }
                    }
                    break;
                }

                default:
                    break;
                }
            }

            // dirty is cleared after the combat pass, so a scan in the next frame must set it
            // again.
            if (commandCodes[0] == 3) {
                dirty = false;
            }

            if (isActive) {
                // Turning to a lane
                if (isTurning) {
                    boolean shouldTurn = true;

                    // Type 12 while firing ignores an anchor closer than one pixel.
                    if (type == 12 && state == 3) {
                        shouldTurn = Math.abs(this.posX - anchorPos) > 32768;
                    }

                    if (heading != baseHeading && shouldTurn) {
                        // Arrival: the unit has reached or passed anchorPos in its direction, so
                        // it snaps to it, restores baseHeading and re-enters its state. Wanderers
                        // wait 1000 to 2999 ms in state 4.
                        if ((this.posX <= anchorPos && moveDirection == 1)
                                || (this.posX >= anchorPos && moveDirection == 2)
                                || (this.posY <= anchorPos && moveDirection == 3)
                                || (this.posY >= anchorPos && moveDirection == 4)) {
                            if (moveDirection == 1 || moveDirection == 2) {
                                this.posX = anchorPos;
                            } else if (moveDirection == 3 || moveDirection == 4) {
                                this.posY = anchorPos;
                            }

                            heading = baseHeading;
                            moveDirection = 0;

                            if (firstRun && Level.isAutonomous(type)) {
                                reloadTimer = 1000 + AnimPlayer.nextInt(2000);
                                setState(4);
                            } else {
                                setState(state);
                            }
                        }
                    } else if (state != 3 && !Level.isAutonomous(type)) {
                        // Dodge a blocker ahead by moving to a side lane
                        int axialX = this.posX / 1572864;
                        // The search area is the body plus one row below; 2359296 (72 px) extends
                        // the overlap box by two rows.
                        int areaMaxY = getCenterY(0) + baseHeights[0][type] + 1179648;
                        BattleCanvas blocker = null;
                        int areaY = getCenterY(0);

                        for (BattleCanvas target = Bounds.byTop[2][axialX]; blocker == null && target != null
                                && areaMaxY >= target.getCenterY(0); target = target.linkTarget) {
                            if (target.isVisible() && Level.isBlocker(target.type)
                                    && overlaps(getXOffset(0), areaY, baseWidths[0][type],
                                            baseHeights[0][type] + 2359296, target.getXOffset(0),
                                            target.getCenterY(0), baseWidths[0][target.type],
                                            baseHeights[0][target.type])) {
                                blocker = target;
                            }
                        }

                        if (blocker != null) {
                            boolean leftDodge = axialX > Camera.firstColumn;
                            boolean rightDodge = axialX < Camera.lastColumn;

                            BattleCanvas avoidLeft = null;
                            BattleCanvas avoidRight = null;

                            int blockerY = blocker.getCenterY(0);

                            int leftX = 0;
                            int rightX = 0;

                            if (leftDodge) {
                                leftX = Bounds.columnX(axialX - 1) << 15;

                                for (BattleCanvas target = Bounds.byTop[2][axialX - 1]; avoidLeft == null
                                        && target != null && areaMaxY >= target.getCenterY(0); target = target.linkTarget) {
                                    if (target.isVisible() && Level.isBlocker(target.type)
                                            && overlaps(leftX, areaY, baseWidths[0][type],
                                                    blockerY - areaY + baseHeights[0][type],
                                                    target.getXOffset(0), target.getCenterY(0),
                                                    baseWidths[0][target.type],
                                                    baseHeights[0][target.type])) {
                                        avoidLeft = target;
                                    }
                                }

                                // A side lane is refused when its own blocker's stats[7] is at
                                // least that of the blocker ahead.
                                if (avoidLeft != null && blocker.stats[7] <= avoidLeft.stats[7]) {
                                    leftDodge = false;
                                }
                            }

                            if (rightDodge) {
                                rightX = Bounds.columnX(axialX + 1) << 15;

                                for (BattleCanvas target = Bounds.byTop[2][axialX + 1]; avoidRight == null
                                        && target != null && areaMaxY >= target.getCenterY(0); target = target.linkTarget) {
                                    if (target.isVisible() && Level.isBlocker(target.type)
                                            && overlaps(rightX, areaY, baseWidths[0][type],
                                                    blockerY - areaY + baseHeights[0][type],
                                                    target.getXOffset(0), target.getCenterY(0),
                                                    baseWidths[0][target.type],
                                                    baseHeights[0][target.type])) {
                                        avoidRight = target;
                                    }
                                }

                                if (avoidRight != null && blocker.stats[7] <= avoidRight.stats[7]) {
                                    rightDodge = false;
                                }
                            }

                            // assignLane picks among the allowed sides, and setState re-applies
                            // the state so the turning flags and animation follow the new heading.
                            assignLane(leftDodge, rightDodge, avoidLeft, avoidRight, leftX, rightX);
                            setState(state);
                        }
                    }
                }

                // Depth-sort key for drawing
                if (type != 6) {
                    int tempY = baseHeights[0][type];
                    int bottomY;
                    // The key comes from the bottom edge: whole rows plus the row fraction, raised
                    // by altitude in pixels times Camera.stride, scaled by Camera.scale * 48, plus
                    // x in pixels. Example: row 3, half a row down, altitude 0 and scale 1 give (3
                    // << 15) + 16384 = 114688, then 114688 * 48 >> 15 = 168, plus x.
                    int row = (bottomY = getCenterY(0) + tempY) / 1179648;
                    int subRow = (bottomY >> 15) % 36;

                    long temp = (row + (altitude >> 15) * Camera.stride << 15) + (subRow << 15) / 36;

                    depthKey = (int) (temp * (Camera.scale * 48) >> 15);

                    if (type == 0x12) {
                        // Type 18 is drawn 96 further along in the order.
                        depthKey += (this.posX >> 15) + 96;
                    } else {
                        depthKey += this.posX >> 15;
                    }

                    // The unit is reinserted after depthKey changes so the grid lists stay in key
                    // order.
                    Bounds.reinsert(this);
                }
            }
        }
    }

    /**
     * Draws a white bar with a red fill for visible mode 0 and 1 units, at the kind-5 rectangle.
     * The fill is the inner width times current over maximum hit points: a 22 px bar at 50 of 100
     * gives 50 * 20 / 100 = 10 px. Bars 2 px high or less get no border and fill the full
     * rectangle.
     */
    public final void drawHealthBar(Graphics graphics) {
        if (mode == 0 || mode == 1) {
            if (this.isVisible()) {
                int rawY = posY - altitude;
                int mapX = Map.scrollX << 15;
                int mapY = Map.scrollY << 15;
                int screenX = Bounds.offsetX + (posX - mapX >> 15);
                // x adds Bounds.offsetX and y has no offset; subtracting altitude lifts the bar
                // with the unit.
                int screenY = 0 + (rawY - mapY >> 15);
                graphics.setColor(16777215);
                graphics.fillRect(screenX + barOffsetX[type], screenY + barOffsetY[type], barWidth[type], barHeight[type]);
                graphics.setColor(16711680);
                int fillWidth = cooldowns[0] * (barWidth[type] - 2) / stats[0];
                int innerHeight = barHeight[type] - 2;
                int innerX = screenX + 1 + barOffsetX[type];
                int innerY = screenY + 1 + barOffsetY[type];
                if (innerHeight <= 0) {
                    innerHeight = barHeight[type];
                    fillWidth = cooldowns[0] * barWidth[type] / stats[0];
                    innerX = screenX + barOffsetX[type];
                    innerY = screenY + barOffsetY[type];
                }
                graphics.fillRect(innerX, innerY, fillWidth, innerHeight);
            }
        }
    }

    /**
     * Shows 1, 2 or 3 over drawable units, computed as cooldowns[3] in whole seconds plus one:
     * 1500 ms shows 2, 2999 ms shows 3, and values from -999 to 999 show 1.
     */
    public final void drawCountdown(Graphics graphics) {
        int secondsLeft;
        if (this.isVisible()) {
            if (collided) {
                if (activeIndex > -1) {
                    secondsLeft = (cooldowns[3] / 1000) + 1;
                    if (secondsLeft > 0 && secondsLeft < 4) {
                        int rawY = posY - altitude;
                        int mapX = Map.scrollX << 15;
                        int mapY = Map.scrollY << 15;
                        int screenX = Bounds.offsetX + (posX - mapX >> 15);
                        int screenY = 0 + (rawY - mapY >> 15);
                        int drawX = screenX + (xOffsets[1][type] >> 15);
                        int drawY = screenY + (yOffsets[1][type] + baseHeights[1][type] >> 15);
                        // Tint mode 1 colours the digits, and the default tint is restored
                        // afterwards.
                        if (CombatScreen.tintMode == 1) {
                            ColorTransform.getInstance().setTint(255, 0, -255, -255);
                        }
                        AnimPlayer.drawFrame(graphics, AnimPlayer.digits, secondsLeft, 1, drawX, drawY, false);
                        if (CombatScreen.tintMode == 1) {
                            ColorTransform.getInstance().clearTint(-8355712);
                        }
                    }
                }
            }
        }
    }
    /**
     * Counts the damage thresholds that current hit points are at or below, stopping at the first
     * miss, then subtracts one, so -1 means undamaged. Example: thresholds 60 and 30 with maximum
     * 100 give -1 at 80, 0 at 50 and 1 at 25. A unit that is not visible returns 0.
     */
    public final int getLevelIndex() {
        int level = 0;
        if (this.isVisible()) {
            for (level = 0; level < damageLevels && ((cooldowns[0] <= (stats[0] * Level.thresholds[level]) / 100)); ++level);
            --level;;
        }
        return level;
    }

    /**
     * RC4 key schedule: an identity permutation, then each position swapped with j = j + S[i] +
     * key[i mod length] masked to 0..255, so signed bytes still give indices in range. Indices i
     * and j restart at 0.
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
     * Multiplies by 147 and XORs each byte of the platform-default encoding, from the last byte to
     * the first, starting at 147. Example: the single byte 65 gives 147 * 147 ^ 65 = 21544.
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

    /**
     * Returns the clock only after the splash has finished, and 0 before.
     */
    public static long currentTime() {
        if (BattleCanvas.debugLevel >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Before the splash finishes every lookup returns null. Without a class, the name gets a
     * leading slash so the lookup through String's class is absolute.
     */
    public static InputStream loadResource(Class class1, String name) {
        if (BattleCanvas.debugLevel >= 1) {
            if (class1 != null) {
                return class1.getResourceAsStream(name);
            }
            if (!name.startsWith("/")) {
                name = (new StringBuffer()).append("/").append(name).toString();
            }
            return "".getClass().getResourceAsStream(name);
        }
        return null;
    }

    /**
     * Each character c at index i becomes (c - 1) ^ i. Example: code 100 at index 3 becomes 99 ^ 3
     * = 96. paint applies it once to each decodedStrings entry.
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
     * RC4 keystream XOR. It continues from the saved i and j, so consecutive calls form one
     * stream, and the same call both encrypts and decrypts. The permutation changes in place.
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
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.chunkSize = 271733878;
        this.chunkIndex = 0;
        this.byteCount = 0L;
        this.bufferLen2 = 0;
        this.chunkIndex = -1009589776;
        // Fresh buffers must exist before updateHash runs, because finishHash drops them.
        this.blockBuffer = new byte[64];
        this.intBuffer = new int[80];
    }

    /**
     * Big-endian: most significant byte first.
     */
    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * One SHA-1 compression of the 64 bytes at offset: sixteen big-endian words expanded to eighty
     * with a one-bit left rotation, four rounds of twenty steps using the choose, parity, majority
     * and parity functions, then the working words added into the state.
     */
    private void processBlock(byte[] block, int offset) {
        int[] w = this.intBuffer;
        int t;
        for (t = 0; t < 16; t++) {
            // << 24 pushes the first byte's sign bits out, so only the other three bytes need &
            // 0xff.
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
        // Counts bits: 512 per 64-byte block.
        this.byteCount += 512L;
    }

    /**
     * Pads the pending bytes with 0x80, zeros and the 64-bit bit length at offset 56, using an
     * extra block when more than 56 bytes are in use after the 0x80, then writes the five state
     * words big-endian. Example: 20 pending bytes get 0x80 at 20, zeros up to 55 and a length of
     * 160 bits in one block. The buffers are dropped, so a second call only rewrites the state.
     */
    private final void finishHash(byte[] output, int offset) {
        byte[] block = this.blockBuffer;
        if (block != null) {
            int n = this.bufferLen2;
            long bitCount = this.byteCount + (n << 3);
            block[n++] = (byte) -128;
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

    /**
     * Fills a partial block first, hashes whole 64-byte blocks straight from the input, and
     * buffers the rest. Example: 60 pending bytes plus 10 new ones complete one block with 4 and
     * leave 6 pending.
     */
    private final void updateHash(byte[] bytes, int n, int n2) {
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

    /**
     * Returns null until the splash has finished, even when a screen is current.
     */
    public static Displayable getCurrentDisplayable() {
        return Display.getDisplay(BattleCanvas.midlet).getCurrent() == null ? null : (BattleCanvas.debugLevel < 1 ? null : Display.getDisplay(BattleCanvas.midlet).getCurrent());
    }

    /**
     * Marks the splash finished, which enables the calls gated on debugLevel.
     */
    private void incrementInit() {
        ++BattleCanvas.debugLevel;
    }

    /**
     * Big-endian, with each byte taken unsigned.
     */
    private static int readInt(byte[] buffer, int offset) { return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | (buffer[offset + 3] & 255);
    }

    // Decrypts the payload with RC4 and checks its SHA-1 tag
    private byte[] decryptPayload(byte[] key, byte[] payload) {
        int n = payload.length;
        // Needs room for an 8-byte header, an 8-byte inner header and a 20-byte tag.
        if (n < 36) {
            throw new IllegalArgumentException();
        }
        if (payload[0] == this.speedMode) {
            // RC4 key = SHA-1(payload[1..7] followed by key); the ciphertext starts at payload[8].
            this.resetSha();
            this.updateHash(payload, 1, 7);
            this.updateHash(key, 0, key.length);
            this.initRc4Key(this.digest());
            byte[] plain = new byte[n - 8];
            this.rc4Crypt(payload, 8, plain, 0, n - 8);
            // The tag covers the 8-byte header and the first n - 28 decrypted bytes, and the last
            // 20 decrypted bytes must equal it. For n = 2165 that is 2137 bytes checked against
            // plain[2137..2156].
            this.resetSha();
            this.updateHash(payload, 0, 8);
            this.updateHash(plain, 0, n - 28);
            byte[] tag = this.digest();
            for (int i = 0; i < 20; ++i) {
                if (tag[i] != plain[n - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            // Inner header: a length for the result and a marker that must be -1; the n - 36 bytes
            // after it are copied in. Every failure ends in IllegalArgumentException.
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

    /**
     * Builds the 16-byte key from two 8-character strings passed through decodeString; any failure
     * returns null.
     */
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
     * Decrypts the table, turns its first 80 bytes into twenty decimal strings, makes the logo
     * from the rest, then drops the table. Any failed step, including a null payload, ends the
     * MIDlet.
     */
    private void initResources() {
        try {
            BattleCanvas.data = this.loadPayload();
            int offset = 0;
            for (int i = 0; i < BattleCanvas.decodedStrings.length; i++) {
                // One big-endian int per four bytes, stored as its decimal text.
                BattleCanvas.decodedStrings[i] = new StringBuffer().append("").append((BattleCanvas.data[offset] & 255) << 24 | (BattleCanvas.data[offset + 1] & 255) << 16 | (BattleCanvas.data[offset + 2] & 255) << 8 | BattleCanvas.data[offset + 3] & 255).toString();
                offset += 4;
            }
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
     * Draws four black copies offset one pixel up, left, right and down, then a white copy on top;
     * anchor 20 is TOP | LEFT.
     */
    private static final void drawOutlinedText(Graphics graphics, String text, int textX, int textY) {
        graphics.setColor(0);
        graphics.drawString(text, textX, textY - 1, 20);
        graphics.drawString(text, textX - 1, textY, 20);
        graphics.drawString(text, textX + 1, textY, 20);
        graphics.drawString(text, textX, textY + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, textX, textY, 20);
    }

    /**
     * Hands control to the MIDlet's initAfterSplash and showStartScreen; run calls this and
     * ignores any exception.
     */
    public void startGame() throws Exception {
        ((DCWars)midlet).initAfterSplash();
        ((DCWars)midlet).showStartScreen();
    }

    private void update() {}

    /**
     * Sets up a 2048 ms splash of 64 ms frames, resets the shared clock, decrypts the resources,
     * then shows itself full screen. startSplash must be called to run it.
     */
    public BattleCanvas(MIDlet app) {
        frameInterval = 64;
        durationMs = 2048L;
        elapsedMs = 0L;
        midlet = app;
        initResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Splash loop. While shown, it paints a frame, sleeps out the rest of 64 ms and adds 64 to
     * elapsedMs; frames that take longer still add only 64, and nothing is added while hidden.
     * After 32 shown frames it raises debugLevel and starts the game.
     */
    public void run() {
        while (elapsedMs < durationMs) {
            if (isShown()) {
                long startTime = System.currentTimeMillis();
                update();
                repaint();
                serviceRepaints();
                int elapsed = (int) (System.currentTimeMillis() - startTime);
                if (elapsed < frameInterval) {
                    try {
                        Thread.sleep(frameInterval - elapsed);
                    } catch (Exception e) {
                    }
                    elapsedMs += frameInterval;
                    continue;
                }
                elapsedMs += frameInterval;
            }
        }
        incrementInit();
        try {
            startGame();
        } catch (Exception e) {
        }
    }

    public void startSplash() {
        new Thread(this).start();
    }

    /**
     * During the splash, each paint decodes the next of the twenty strings, so all of them are
     * decoded after twenty paints, and draws the logo centred (anchor 3) on black. After the
     * splash it draws nothing.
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
     * Each check returns true when the hash of its decoded string minus elapsedMs differs from the
     * stored value. The result depends on paint having decoded the entry and on elapsedMs after
     * the splash.
     */
    public static boolean checkIntegrity18() { return checkSum18 != (hashString(decodedStrings[18]) - elapsedMs);
    }
    public static boolean checkIntegrity6() { return checkSum6 != (hashString(decodedStrings[6]) - elapsedMs);
    }
    public static boolean checkIntegrity7() {
        return checkSum7 != (hashString(decodedStrings[7]) - elapsedMs);
    }

    /**
     * Chooses a lane when both are allowed, then stores the lane position, heading and lane number
     * (1 or 2).
     */
    private void assignLane(boolean useFirst, boolean useSecond, BattleCanvas first, BattleCanvas second, int x, int y) {
        if (useFirst && useSecond) {
            // Tie-break: with no blocker on either side the side is random, with one blocker the
            // free side wins, and otherwise the side whose blocker has the lower stats[7] wins.
            if (first == null && second == null) {
                useFirst = AnimPlayer.nextInt(100) < 50;
            } else if (first == null) {
                useFirst = true;
            } else if (second == null) {
                useFirst = false;
            } else {
                useFirst = first.stats[7] < second.stats[7];
            }
            useSecond = !useFirst;
        }
        if (useFirst) {
            this.anchorPos = x;
            this.heading = Level.headingLeft;
            this.moveDirection = 1;
        } else if (useSecond) {
            this.anchorPos = y;
            this.heading = Level.headingRight;
            this.moveDirection = 2;
        }
    }

    /**
     * Tests one target for a projectile and applies damage both ways on a hit. It returns false
     * once this projectile is used up, so scans can stop. Types 29 and 25 reach only targets on
     * one side of their launcher's hit box.
     */
    private boolean tryEngage(boolean resetOnHit, BattleCanvas target) {
        boolean keepGoing = true;
        boolean hit = false;
        if (target.isOnScreen() && Level.canHit(this, target)) {
            boolean inRange = true;
            if (this.type == 29 || this.type == 25) {
                int[] targetBounds = getBounds(1, target, 1);
                int[] attachedBounds = getBounds(1, this.attached, 1);
                if ((this.type == 29 && attachedBounds[0] > targetBounds[0]) || (this.type == 25 && attachedBounds[0] < targetBounds[0])) {
                    inRange = false;
                }
            }
            if (inRange) {
                // Direct overlap is a hit; persistent projectiles restart their animation on the
                // first one.
                if (collidesWithAt(this, 1, target, 1)) {
                    hit = true;
                    if (resetOnHit && !this.collided) {
                        this.collided = true;
                        this.animTime = 0;
                    }
                } else if (this.accelerating && collidesAt(0, this, target, 1)) {
                    // the sweep between the start height and the current height must cross the target
                    if (this.heading == Level.headingDown) {
                        // A fast projectile that jumped past the target still hits when the
                        // target's edge lies between where it started this frame (health) and
                        // where it is now.
                        int startBottom = computePos(this.health, 1) + baseHeights[1][this.type];
                        int targetBottom = target.getCenterY(1) + baseHeights[1][target.type];
                        hit = getCenterY(1) >= targetBottom && startBottom <= targetBottom;
                    } else {
                        int bottom = getCenterY(1) + baseHeights[1][this.type];
                        int targetTop = target.getCenterY(1);
                        int startBottom = computePos(this.health, 1) + baseHeights[1][this.type];
                        hit = bottom <= targetTop && startBottom >= targetTop;
                    }
                    if (hit) {
                        // On a sweep hit the projectile moves back halfway: from 1000 to 1400 it
                        // ends at 1200.
                        this.posY -= this.posY - this.health >> 1;
                    }
                }
            }
            if (hit) {
                target.applyDamage(this);
                keepGoing = !applyDamage(target);
            }
        }
        return keepGoing;
    }

    /**
     * Applies to persistent projectiles that are engaged and targeting: engagement lasts while the
     * animation runs, and when it ends a visible non-boss launcher returns to state 0. Returns
     * whether the type is persistent.
     */
    private boolean refreshEngaged() {
        boolean persistent = Level.isPersistent(this.type);
        if (persistent && this.collided && this.active[1]) {
            if (this.activeIndex > -1) {
                this.collided = sprites[this.type].getDuration() >= this.animTime;
                if (!this.collided && this.attached != null && this.attached.isVisible() && !Level.isBoss(this.attached.type)) {
                    this.attached.setState(0);
                }
            } else {
                this.collided = false;
            }
        }
        return persistent;
    }

    /**
     * Called on the target; the argument is the unit that fires at it. The attacker must not be in
     * its hit reaction, a boss must be standing still, and a mode 0 or 1 attacker must have its
     * slot 2 below the scroll line. Groups whose weapon slots reach this hit box are then
     * collected, and one is chosen at random.
     */
    private void scanAndAttack(BattleCanvas attacker) {
        int targetType = this.type;
        if (attacker.commandCodes[0] == 3) {
            attacker.dirty = true;
        }
        boolean canFire = true;
        if (attacker.state == 6) {
            canFire = false;
        }
        if (Level.isBoss(attacker.type)) {
            // Bosses fire only while moveDirection is 0.
            canFire = canFire && attacker.moveDirection == 0;
        }
        if (canFire && (attacker.mode == 0 || attacker.mode == 1)) {
            int bottom = getBounds(1, attacker, 2)[0];
            // 1179648 is 36 pixels in 17.15 fixed point
            canFire = bottom >= Bounds.baseY + (Camera.scrollRows * 1179648);
        }
        if (attacker.stats[7] > 0 && Level.canAttack(attacker.type, targetType) && canFire) {
            int targetCount = 0;
            for (int group = Level.getGroupCount(attacker.type) - 1; group > -1; group--) {
                boolean inReach = false;
                for (int slot = Level.getGroupSize(attacker.type, group) - 1; slot >= 0 && !inReach; slot--) {
                    // Each weapon's slot is 2 plus the group's first part plus its index. Type 16
                    // cannot reach targets whose hit box starts above its body.
                    inReach = collidesWithAt(this, 1, attacker, (slot + 2) + Level.groupFirstPart[attacker.type][group]);
                    if (inReach && attacker.type == 16) {
                        int[] attackerBounds = getBounds(1, attacker, 0);
                        int[] ownBounds = getBounds(1, this, 1);
                        if (attackerBounds[0] > ownBounds[0]) {
                            inReach = false;
                        }
                    }
                }
                if (inReach) {
                    this.attackTargets[targetCount] = group;
                    targetCount++;
                }
            }
            if (targetCount > 0) {
                int pick = AnimPlayer.nextInt(targetCount);
                int chosenGroup = this.attackTargets[pick];
                // A firing type 17 in animation 5 is forced to group 0, and a firing type 18 to
                // the group given by activeIndex - 5.
                if (attacker.state == 3 && ((attacker.type == 17 && attacker.activeIndex == 5) || attacker.type == 18)) {
                    chosenGroup = attacker.type == 18 ? attacker.activeIndex - 5 : 0;
                }
                for (int slot = Level.getGroupSize(attacker.type, chosenGroup) - 1; slot >= 0; slot--) {
                    int weapon = slot + Level.groupFirstPart[attacker.type][chosenGroup];
                    int weaponGroup = Level.getGroupOf(attacker.type, weapon);
                    boolean ready = true;
                    // Burst weapons with a burst delay fire in turn: only the weapon whose offset
                    // equals burstLeft mod group size fires. Example: group size 2 with burstLeft
                    // 3 lets offset 1 fire.
                    if (Level.getFireMode(attacker.type, weapon) == 1 && Level.getBurstDelay(attacker.type, weaponGroup) > 0) {
                        ready = attacker.burstLeft[weaponGroup] % Level.getGroupSize(attacker.type, weaponGroup) == weapon - Level.groupFirstPart[attacker.type][weaponGroup];
                    }
                    // The weapon's group must be off cooldown and the weapon enabled.
                    if (ready && attacker.cooldowns[weaponGroup + 3] <= 0 && attacker.active[weapon + 2]) {
                        attacker.launchAttack(slot + Level.groupFirstPart[attacker.type][chosenGroup]);
                    }
                }
            }
        }
    }

    /**
     * States 0 to 6 and 14 count as visible; all other states count as not visible.
     */
    public final boolean isVisible() {
        return this.state < 7 || this.state == 14;
    }

    public final int getXOffset(int i) {
        return this.posX + xOffsets[i][this.type];
    }

    /**
     * Top edge of a slot; callers add the height to get the bottom.
     */
    public final int getCenterY(int i) {
        return computePos(this.posY, i);
    }

    private int computePos(int pos, int part) {
        int result = pos + yOffsets[part][this.type];
        // A stopped unit's shrunken hit box is bottom-aligned unless its type is in the exempt
        // range. Example: base 36 px and stats[11] 20 px move the top down 16 px.
        if (part == 1 && this.stats[2] <= 0 && (this.type < Level.firstExemptType || this.type > Level.lastExemptType)) {
            result += baseHeights[part][this.type] - this.stats[11];
        }
        return result;
    }

    private boolean isOnScreen() {
        // True for targetable types with targeting on whose bottom is below the scroll line.
        return Level.isTargetable(this.type) && this.active[1] && getCenterY(0) + baseHeights[0][this.type] >= Bounds.baseY + (Camera.scrollRows * 1179648);
    }

    private boolean isSpecialType() {
        return this.type == 2;
    }

    /**
     * Replaces this unit with its stats[8] type at its hit-box position, copying size and damage.
     * Type 2 at levels 2 and 3 adds a type-33 unit 36 px higher with width and height swapped.
     * This unit then dies.
     */
    private void spawnPair() {
        int heightDiff = baseHeights[1][this.type] - this.stats[11];
        // positions are 17.15 fixed point
        int spawnY = (this.posY + (heightDiff >> 1) + yOffsets[1][this.type]) >> 15;
        // When the live size differs from the spawned type's base size, the position moves by half
        // the difference in pixels: stats[11] of 40 px over a 36 px base adds (4 << 15) >> 16 = 2.
        if (this.stats[11] != baseHeights[1][this.stats[8]]) {
            spawnY += this.stats[11] - baseHeights[1][this.stats[8]] >> 16;
        }
        int widthDiff = baseWidths[1][this.type] - this.stats[10];
        int halfWidthDiff = widthDiff >> 1;
        int offsetX = halfWidthDiff + xOffsets[1][this.type];
        int spawnX = (this.posX + offsetX) >> 15;
        if (this.stats[10] != baseWidths[1][this.stats[8]]) {
            spawnX += this.stats[10] - baseWidths[1][this.stats[8]] >> 16;
        }
        BattleCanvas spawned = spawn(this.stats[8], 5, spawnX, spawnY);
        spawned.stats[10] = this.stats[10];
        spawned.stats[11] = this.stats[11];
        spawned.stats[7] = this.stats[7];
        if (this.type == 2 && this.level >= 2 && this.level < 4) {
            BattleCanvas second = spawn(33, 5, spawnX, spawnY - 36);
            second.stats[10] = this.stats[11];
            second.stats[11] = this.stats[10];
            second.stats[7] = this.stats[7];
        }
        setState(7);
    }

    /**
     * Fires one weapon part: enters state 3 with the group's animation, handles bursts and
     * reloads, then spawns the group's projectile, or starts a strike for type 7. Returns the
     * projectile or null.
     */
    private BattleCanvas launchAttack(int weapon) {
        if (this.type == 7 && Game.strikeState == 9999) {
            return null;
        }
        int group = Level.getGroupOf(this.type, weapon);
        // Hold-fire units outside state 5 aim first; burst weapons aim only at the start of a full
        // burst.
        boolean blocked = this.commandCodes[0] == 3 && this.state != 5;
        if (blocked && Level.getFireMode(this.type, weapon) == 1) {
            blocked = this.burstLeft[group] == Level.getBurstSize(this.type, group);
        }
        if (blocked) {
            setState(5);
            return null;
        }
        setState(3);
        this.activeIndex += group;
        int projectileType = this.stats[8 + (group * 5)];
        boolean persistent = Level.isPersistent(projectileType);
        // A persistent projectile that is already attached is reused and re-engaged instead of
        // spawning another.
        if (persistent && this.attached != null) {
            this.attached.collided = true;
            return this.attached;
        }
        int cooldownIndex = group + 3;
        // Example: burst size 3, delay 200 and reload 2000 give shots 200 ms apart, then a 2000 ms
        // wait with the burst refilled.
        if (Level.getFireMode(this.type, weapon) == 1) {
            this.burstLeft[group]--;
            if (this.burstLeft[group] > 0) {
                this.cooldowns[cooldownIndex] = Level.getBurstDelay(this.type, group);
            } else {
                this.burstLeft[group] = Level.getBurstSize(this.type, group);
                this.cooldowns[cooldownIndex] = this.stats[cooldownIndex];
            }
        } else {
            this.cooldowns[cooldownIndex] = this.stats[cooldownIndex];
        }
        // Type 7 starts a strike at its body centre in screen pixels, with its stats[7] damage.
        if (this.type == 7) {
            int scrollX = Map.scrollX << 15;
            int scrollY = Map.scrollY << 15;
            Game.startStrike(Bounds.offsetX + ((this.posX + (baseWidths[0][this.type] >> 1) - scrollX) >> 15), 0 + ((this.posY - scrollY) >> 15), Level.getStrikeType());
            Game.setStrikeDamage(this.stats[7]);
            Game.strikeActive = true;
            return null;
        }
        int slot = weapon + 2;
        // The projectile body is placed at the weapon slot. Non-persistent types other than 24 and
        // 28 start one body height higher, mode-2 shooters one slot height lower, types 0 and 31
        // at their own posY, and type 37 at the slot's y.
        int spawnX = this.posX + xOffsets[slot][this.type] - xOffsets[0][projectileType];
        int spawnY = this.posY + yOffsets[slot][this.type] - yOffsets[0][projectileType];
        if (!persistent && projectileType != 24 && projectileType != 28) {
            spawnY -= baseHeights[0][this.stats[8]];
        }
        if (this.mode == 2) {
            spawnY += baseHeights[slot][this.type];
        }
        if (this.type == 0 || this.type == 31) {
            spawnY = this.posY;
        } else if (projectileType == 37) {
            spawnY = this.posY + yOffsets[slot][this.type];
        }
        // Types 15 and 12 fire in mode 6, mode-2 shooters in mode 4, and all others in mode 3.
        int spawnMode = (this.type == 15 || this.type == 12) ? 6 : this.mode == 2 ? 4 : 3;
        int statBase = group * 5;
        BattleCanvas projectile = spawn(this.stats[statBase + 8], spawnMode, spawnX >> 15, spawnY >> 15);
        projectile.stats[7] = this.stats[statBase + 7];
        // Type 20 beams start with no animation and take their length from the group's height.
        if (projectile.type == 20) {
            projectile.activeIndex = -1;
            projectile.stats[11] = this.stats[statBase + 9];
        } else if (this.type == 1 || this.type == 4 || this.type == 16 || projectileType == 37) {
            projectile.activeIndex = 0;
            if (variesByLevel[projectileType]) {
                projectile.activeIndex += projectile.level;
            }
            projectile.stats[11] = this.stats[statBase + 9];
            projectile.stats[10] = baseWidths[slot][this.type];
            // Type 37 shares one slot-1 height, so this write applies to every type-37 unit.
            if (projectileType == 37) {
                baseHeights[1][projectile.type] = projectile.stats[11];
            }
        }
        projectile.attached = this;
        // Types 4 and 16, and type 18 firing type 37, keep the projectile as their own attachment.
        if (this.type == 4 || this.type == 16 || (this.type == 18 && projectileType == 37)) {
            this.attached = projectile;
        }
        return projectile;
    }

    /**
     * Applies the attacker's hit to this unit and returns true when this unit is destroyed or, as
     * a projectile, used up. Both sides call it on each other when they hit.
     */
    private boolean applyDamage(BattleCanvas attacker) {
        boolean removed = false;
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                int damage = 0;
                // Beam hits land only when the beam's hit timer has run out, and deal damage only
                // once its animation is 300 ms in. They set this unit's hit timer to 500 and start
                // its hit reaction.
                if (Level.isBeam(attacker.type)) {
                    if (attacker.cooldowns[1] <= 0) {
                        this.cooldowns[1] = 500;
                        if (attacker.animTime >= 300) {
                            damage = attacker.stats[7] + ((attacker.stats[7] * Level.getDamageBonus(attacker.type, this.type)) / 100);
                        }
                        setState(6);
                    }
                } else {
                    // Damage plus a bonus percent: 40 with a 50% bonus deals 40 + 20 = 60.
                    damage = attacker.stats[7] + ((attacker.stats[7] * Level.getDamageBonus(attacker.type, this.type)) / 100);
                }
                // A retreating boss takes nothing, and a type-34 hit with damage 9999 takes 5% of
                // the boss's maximum.
                if (Level.isBoss(this.type)) {
                    if (this.state == 15) {
                        damage = 0;
                    } else if (attacker.type == 34 && attacker.stats[7] == 9999) {
                        damage = (this.stats[0] * 5) / 100;
                    }
                }
                if (attacker.type == 35) {
                    if (this.stopped) {
                        damage = 0;
                    } else {
                        this.stopped = true;
                    }
                }
                // Damage is capped at the remaining hit points, and reaching 0 starts state 8.
                if (damage > this.cooldowns[0]) {
                    damage = this.cooldowns[0];
                }
                this.cooldowns[0] -= damage;
                if (this.cooldowns[0] <= 0) {
                    setState(8);
                    removed = true;
                } else {
                    // A survivor flashes for 300 ms, and with commandCodes[1] == 1 it retreats
                    // once below 40%.
                    this.fadeLevel = 300;
                    if (attacker.attached != null && attacker.attached.type == 0) {
                        setState(6);
                    }
                    if (this.commandCodes[1] == 1 && this.state != 15 && this.cooldowns[0] < (this.stats[0] * 40) / 100) {
                        setState(15);
                    }
                }
                break;
            case 3:
            case 4:
            case 6:
                if (!Level.ignoresHits(this.type)) {
                    // A beam projectile stops at the target's hit-box centre line and counts hits
                    // in stats[3] once it is 300 ms in, resetting the count each time its 500 ms
                    // timer runs out.
                    if (Level.isBeam(this.type)) {
                        removed = true;
                        this.posY = attacker.getCenterY(1) + (attacker.stats[11] >> 1);
                        this.health = this.posY;
                        this.accelerating = false;
                        this.collided = true;
                        if (this.animTime >= 300) {
                            if (this.cooldowns[1] <= 0) {
                                this.cooldowns[1] = 500;
                                this.cooldowns[3] = 0;
                                this.stats[3] = 0;
                                this.active[2] = false;
                            }
                            this.stats[3]++;
                        }
                    } else if (!Level.isPersistent(this.type) && this.type != 37) {
                        setState(7);
                        removed = true;
                    }
                }
                break;
            default:
                break;
        }
        return removed;
    }

    /**
     * Draws one unit at its screen position, but skips the sprite while the unit is not engaged or
     * has no animation. Beams stretch from anchorPos to posY, type 0 shows a damaged frame at low
     * health, and other types draw their animation plus overlays, damage marks, upgrade icon and
     * popup.
     */
    public final void drawUnit(Graphics graphics) {
        if (this.type == 38) {
            Bounds.drawOverlay(graphics, 0, false);
        }
        int screenY = this.posY - this.altitude;
        if (this.collided && this.activeIndex > -1) {
            int scrollY = Map.scrollY << 15;
            if (this.fadeLevel > 0) {
                if (this.mode == 0 || this.mode == 1) {
                    ColorTransform.getInstance().setTint(255, 125, 0, 0);
                } else {
                    ColorTransform.getInstance().setTint(255, 0, 0, 125);
                }
            }
            int drawX = Bounds.offsetX;
            int drawY = 0;
            if (Level.isBeam(this.type)) {
                if (isVisible()) {
                    int beamX = drawX + ((this.posX + xOffsets[0][this.type]) >> 15);
                    // The beam's length is the distance from anchorPos up to posY, and its tip is
                    // drawn only once the beam has stopped.
                    int beamY = 0 + ((this.anchorPos + yOffsets[0][this.type]) - scrollY >> 15);
                    int beamLength = (this.anchorPos - this.posY) >> 15;
                    int variant = variesByLevel[this.type] ? this.level : 0;
                    sprites[this.type].setAnimation(variant + 1, -1, false);
                    sprites[this.type].setTime(this.animTime);
                    int beamLeft = beamX + ((this.stats[10] >> 16) + 1);
                    AnimPlayer.drawStretched(graphics, sprites[this.type], beamLeft, beamY, sprites[this.type].getFrameWidth(), beamLength, sprites[this.type].getFrameHeight(), true, false);
                    if (!this.accelerating) {
                        int tipY = beamY - beamLength;
                        sprites[this.type].setAnimation(0, -1, false);
                        sprites[this.type].setTime(this.animTime);
                        sprites[this.type].draw(graphics, beamLeft, tipY);
                    }
                }
            } else if (this.type == 0) {
                drawX += this.posX >> 15;
                drawY = 0 + (screenY - scrollY >> 15);
                if (this.state == 7 || this.state == 8) {
                    sprites[this.type].setAnimation(this.activeIndex, -1, false);
                    sprites[this.type].setTime(this.animTime);
                    sprites[this.type].draw(graphics, drawX, drawY);
                } else {
                    // Outside death, type 0 shows frame 0 of its animation, or frame 1 once
                    // damaged.
                    sprites[this.type].setAnimation(this.activeIndex, 0, false);
                    sprites[this.type].setFrame(0);
                    // The damaged frame shows at or below the last damage level's percentage
                    // threshold. damageLevels is used from 1 upward here.
                    if (this.cooldowns[0] <= (this.stats[0] * Level.damagedThresholds[damageLevels - 1]) / 100) {
                        sprites[this.type].setFrame(1);
                    }
                    sprites[this.type].draw(graphics, drawX, drawY);
                }
            } else {
                int unitX = this.posX;
                // A walking type 18 is drawn 96 px (3145728) from its target on the side it came
                // from, so the walk animation supplies the movement.
                if (this.type == 18 && this.moveDirection != 0) {
                    int animation = sprites[this.type].getAnimation();
                    if (animation == animIds[1][this.type] || animation == animIds[2][this.type]) {
                        if (animation == animIds[1][this.type]) {
                            unitX = this.anchorPos + 3145728;
                        } else {
                            unitX = this.anchorPos - 3145728;
                        }
                    }
                }
                drawX += unitX >> 15;
                drawY = 0 + (screenY - scrollY >> 15);
                // Here and below, >> 16 gives half a width in pixels.
                if (this.type == 21 || this.type == 22) {
                    drawX += xOffsets[1][this.type] >> 15;
                }
                if (this.type == 22 || this.type == 27) {
                    drawX += baseWidths[1][this.type] >> 16;
                }
                if (this.type != 31 && this.type != 37) {
                    // Firing types 11 and 15 first draw a facing animation, 0 or 1.
                    if ((this.type == 11 || this.type == 15) && this.state == 3) {
                        int facing = this.facingLeft ? 0 : 1;
                        sprites[this.type].setAnimation(facing, -1, false);
                        sprites[this.type].setTransform(this.animFrame);
                        sprites[this.type].setTime(this.animTime);
                        sprites[this.type].draw(graphics, drawX, drawY);
                    } else if (this.state >= 10 && this.state <= 13) {
                        sprites[this.type].setAnimation(10, -1, false);
                        sprites[this.type].setTransform(this.animFrame);
                        sprites[this.type].setTime(this.animTime);
                        sprites[this.type].draw(graphics, drawX, drawY + (this.altitude >> 15));
                    }
                    if (this.type != 0) {
                        sprites[this.type].setAnimation(this.activeIndex, -1, false);
                        sprites[this.type].setTransform(this.animFrame);
                        sprites[this.type].setTime(this.animTime);
                    }
                    if (this.type == 21) {
                        drawX += baseWidths[0][this.type] >> 16;
                    }
                    sprites[this.type].draw(graphics, drawX, drawY);
                    // For its first two animations, type 11 draws animation activeIndex + 2 on
                    // top.
                    if (this.type == 11) {
                        if (this.activeIndex < 2) {
                            sprites[this.type].setAnimation(this.activeIndex + 2, -1, false);
                            sprites[this.type].setTransform(this.animFrame);
                            sprites[this.type].setTime(this.animTime);
                            sprites[this.type].draw(graphics, drawX, drawY);
                        }
                        if (this.state == 6) {
                            overlaySprite.setAnimation(0, -1, false);
                            overlaySprite.setTime(this.animTime);
                            overlaySprite.draw(graphics, drawX, drawY);
                        }
                    }
                    if (this.type == 9 && this.state == 3) {
                        overlaySprite.setAnimation(1, -1, false);
                        overlaySprite.setTime(this.animTime);
                        overlaySprite.draw(graphics, drawX, drawY);
                    }
                } else {
                    // Types 31 and 37 are stretched to stats[11] in pixels.
                    drawX += xOffsets[0][this.type] >> 15;
                    int length = this.stats[11] >> 15;
                    sprites[this.type].setAnimation(this.activeIndex, -1, false);
                    sprites[this.type].setTime(this.animTime);
                    if (this.type == 37) {
                        drawX += baseWidths[0][this.type] >> 16;
                    }
                    AnimPlayer.drawStretched(graphics, sprites[this.type], drawX, drawY, sprites[this.type].getFrameWidth(), length, baseHeights[0][this.type] >> 15, false, this.type == 37);
                }
                int levelIndex;
                // Damage marks need a spot, visibility and a damage level of 0 or more.
                if (this.type < 20 && spotX[this.type][0] > -9999 && isVisible() && (levelIndex = getLevelIndex()) >= 0) {
                    if (spotX[this.type][1] > -9999) {
                        damageMarkPairs[levelIndex].draw(graphics, drawX + spotX[this.type][0], drawY + spotY[this.type][0]);
                        damageMarkPairs[levelIndex].draw(graphics, drawX + spotX[this.type][1], drawY + spotY[this.type][1]);
                    } else {
                        damageMarks[levelIndex].draw(graphics, drawX + spotX[this.type][0], drawY + spotY[this.type][0]);
                    }
                }
                if (this.type < 8 && anchorX[this.type] > -9999 && this.level > 0 && isVisible()) {
                    upgradeIcon.setAnimation(this.level - 1, 0, false);
                    upgradeIcon.draw(graphics, drawX + anchorX[this.type], drawY + anchorY[this.type]);
                }
            }
            // The tint is cleared before the popup, so only the unit flashes.
            if (this.fadeLevel > 0) {
                ColorTransform.getInstance().clearTint(-8355712);
            }
            if (isVisible() && this.popupTime >= 0) {
                popupSprite.setAnimation(0, -1, false);
                // popupTime counts down, so the animation time runs 1500 minus it. The layer sits
                // centred over the bar and above its column.
                popupSprite.setTime(1500 - this.popupTime);
                popupSprite.draw(graphics, drawX + barOffsetX[this.type] + (barWidth[this.type] >> 1), drawY + barOffsetY[this.type] - popupSprite.getFrameHeight());
            }
        }
    }
}
