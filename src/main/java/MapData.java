/**
 * Level data. A level is a list of segment codes (tiles and levelLayouts are the same list): the code
 * gives the segment type (tileSizeFor: 8 plain ground unless tileSize<code> says otherwise) and its
 * children (spriteData<code>). Children rows run from the top row (7) down to the row just above the
 * ground (0); byte 0 of a row is its start cell (0 = the previous start), byte i a child in cell start + i:
 * 1 block, 2 platform, 3 pick-up, 4 stomp item; -1 ends a row early (24 bytes a row for type 8, else 12).
 */
public class MapData
{

    /** Level 1: plain ground, blocks and platforms, stomp items, a gap, the falling obstacle, the enemy. */
    public static int[][] tiles = {{0}, {0, 124, 1, 2, 5, 7}};
    public static int[][] levelLayouts = tiles;
    public static int tileSize5 = 5;
    public static int tileSize6 = 6;
    public static int tileSize7 = 7;
    public static int tileSize124 = 9;
    public static int tileSize125 = 8;
    public static int tileSize126 = 8;
    public static int tileSize127 = 8;
    public static int tileSize128 = 8;
    public static int tileSize129 = 8;
    public static int groundOffset = 0;

    /** No children: every code that the levels do not use. */
    public static byte[] spriteData100 = {};

    /** Pick-ups on the ground and a little higher, one low block. */
    public static byte[] spriteData0 = {
        -1, -1, -1, -1, -1,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, -1,
        -1,
        0, 0, 0, 3, 0, 3, 0, 3, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, -1,
    };

    /** Two steps of platforms with pick-ups on the upper one, then a wall two blocks high. */
    public static byte[] spriteData1 = {
        -1, -1, -1,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, -1,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, -1,
        -1,
        0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, -1,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, -1,
    };

    /** Two stomp items with a pick-up above each, then a low tunnel of blocks lined with pick-ups. */
    public static byte[] spriteData2 = {
        -1, -1, -1, -1,
        0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 3, -1,
        -1,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, -1,
        0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 3, 3, 3, 3, 3, -1,
    };

    /** Falling obstacle (type 5): a pick-up above it, three on the way. */
    public static byte[] spriteData5 = {
        -1, -1, -1, -1, -1,
        13, 3, -1,
        -1,
        2, 3, 3, 3, -1,
    };

    /** Enemy (type 7): pick-ups on the way and two high above it. */
    public static byte[] spriteData7 = {
        -1, -1, -1, -1,
        13, 3, 3, -1,
        -1, -1,
        1, 3, 3, 3, 3, -1,
    };

    /** A gap at the end of the ground (type 9) with pick-ups over it. */
    public static byte[] spriteData124 = {
        -1, -1, -1, -1, -1,
        19, 3, 3, 3, -1,
        -1, -1,
    };

    public static byte[] spriteData3 = spriteData100;
    public static byte[] spriteData4 = spriteData100;
    public static byte[] spriteData6 = spriteData100;
    public static byte[] spriteData101 = spriteData100;
    public static byte[] spriteData102 = spriteData100;
    public static byte[] spriteData103 = spriteData100;
    public static byte[] spriteData104 = spriteData100;
    public static byte[] spriteData105 = spriteData100;
    public static byte[] spriteData106 = spriteData100;
    public static byte[] spriteData107 = spriteData100;
    public static byte[] spriteData108 = spriteData100;
    public static byte[] spriteData109 = spriteData100;
    public static byte[] spriteData110 = spriteData100;
    public static byte[] spriteData111 = spriteData100;
    public static byte[] spriteData112 = spriteData100;
    public static byte[] spriteData113 = spriteData100;
    public static byte[] spriteData114 = spriteData100;
    public static byte[] spriteData115 = spriteData100;
    public static byte[] spriteData116 = spriteData100;
    public static byte[] spriteData117 = spriteData100;
    public static byte[] spriteData118 = spriteData100;
    public static byte[] spriteData119 = spriteData100;
    public static byte[] spriteData120 = spriteData100;
    public static byte[] spriteData121 = spriteData100;
    public static byte[] spriteData122 = spriteData100;
    public static byte[] spriteData123 = spriteData100;
    public static byte[] spriteData125 = spriteData100;
    public static byte[] spriteData126 = spriteData100;
    public static byte[] spriteData127 = spriteData100;
    public static byte[] spriteData128 = spriteData100;
    public static byte[] spriteData129 = spriteData100;
    public static byte[] spriteData130 = spriteData100;
    public static byte[] spriteData131 = spriteData100;
    public static byte[] spriteData132 = spriteData100;
    public static byte[] spriteData133 = spriteData100;
    public static byte[] spriteData134 = spriteData100;

}
