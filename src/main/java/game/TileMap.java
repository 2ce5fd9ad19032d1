package game;

import java.io.DataInputStream;
import java.io.IOException;

// The stage's tiles, 16x16 pixels each. The low 6 bits of a tile are its kind
// (>= 10 solid, 11 ledge, 14 deadly, 17 one-way, 4-9 and 12 slopes, 2 and 16 grab points).
public final class TileMap {
    public static byte[] tiles;
    // width and height of the map in pixels, as checkTileCollision compares them with boxes
    public static int columns;
    public static int rows;
    // tiles in one row
    public static int rowStride;
    // 0x80: slopes rise to the right
    public static int flags;

    static void load(DataInputStream in) throws IOException {
        rowStride = in.readShort();
        int height = in.readShort();
        flags = in.readByte();
        tiles = new byte[rowStride * height];
        in.readFully(tiles);
        // Sizes in pixels, 16 per tile: a row of 20 tiles is 320 pixels wide.
        columns = rowStride << 4;
        rows = height << 4;
    }

    public static int getTile(int col, int row) {
        // Outside the map, or before load, the tile reads as kind 0; the row test also covers rows
        // past the last one.
        if (tiles == null || col < 0 || row < 0 || col >= rowStride || row * rowStride >= tiles.length) {
            return 0;
        }
        // The top two bits are masked off, so only the kind is returned.
        return tiles[row * rowStride + col] & 0x3f;
    }

    public static int tileAt(int col, int row) {
        return getTile(col, row);
    }

    // the tile under a 24.8 fixed point position
    public static int flagAt(int fixedX, int fixedY) {
        // Drops the 8 fraction bits, then divides by 16: x 0x1500 is pixel 21, column 1.
        return getTile((fixedX >> 8) >> 4, (fixedY >> 8) >> 4);
    }
}
