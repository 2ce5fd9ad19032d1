// Writes the UI data and logo images (blank placeholder art: every image is one plain colour).
//   src/main/resources/bin/uidata_n73.bin  layout for MenuController.loadFrameData:
//       short spriteCount, per sprite: short n, n shorts
//           image part: {image, sx, sy, w, h}      rectangle: {-1, 0, 0, 0, w, h}
//       short idCount, per id: short stateCount, per state: short frameCount,
//           per frame: short n, n shorts = (sprite, centreX - 120, centreY - 160) triples
//       MenuController keys a frame as id<<16 | state<<8 | frame; a frame's rectangles, in
//       order, are getFrameRects(key)[0..]; image parts are what drawFrame draws.
//   src/main/resources/bin/uiresOld.bin   images for MenuController.loadImages:
//       short arraySize, short count, per image: short index, int length, PNG bytes
//   src/main/resources/*.png               the images LogoCanvas loads from the jar root.
// Run from the project root: java tools/MakeUiData.java
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

public class MakeUiData {
    static final Path RES = Paths.get("src/main/resources");

    // UI images (index in uiresOld.bin): {index, width, height, rgb}
    static final int[][] UI_IMAGES = {
        {0, 200, 32, 0xF0C060},  // highlighted button / option
        {1, 200, 32, 0xB8A888},  // plain button / option / row
        {2, 240, 24, 0x6A4A32},  // title bar, dialog top edge
        {3, 64, 64, 0x9C8C70},   // slot square (items, equipment, portrait)
        {4, 8, 8, 0xD03030},     // tag: life
        {5, 8, 8, 0x3050D0},     // tag: mana
        {6, 8, 8, 0xE0C020},     // tag: gold
        {7, 8, 8, 0x808080},     // tag: other number, arrows
        {9, 240, 320, 0xC8D8E8}, // main menu background
    };

    // logo images at the jar root: {name, width, height, rgb}
    static final Object[][] LOGOS = {
        {"star", 20, 10, 0xFFE040}, {"gameLogo", 160, 60, 0xC04020},
        {"logo0", 60, 40, 0x4080C0}, {"logo1", 60, 40, 0x40C080}, {"logo2", 60, 40, 0xC0C040},
        {"logo3", 60, 40, 0xC04080}, {"logo4", 60, 40, 0x8040C0}, {"logo5", 60, 40, 0x40C0C0},
        {"bg", 240, 320, 0x202838}, {"logo51", 60, 40, 0x60A0E0}, {"logo52", 60, 40, 0x3060A0},
        {"moreGame", 200, 120, 0x305020},
    };

    /**
     * This is shared static state: start() must be called before any rect or img, or frame is
     * null.
     */
    static final List<short[]> sprites = new ArrayList<>();
    static List<Short> frame; // entries of the frame being built

    /**
     * Identical sprites share one index, so repeated slots and buttons add only one table entry
     * each. Indices are later cast to short.
     */
    static int sprite(short... data) {
        for (int i = 0; i < sprites.size(); i++)
            if (Arrays.equals(sprites.get(i), data)) return i;
        sprites.add(data);
        return sprites.size() - 1;
    }

    static void entry(int sprite, int x, int y, int w, int h) {
        // The OR's low bit is set if either w or h is odd, so both must be even; w / 2 truncates,
        // and an odd size would put the stored centre half a pixel off.
        if ((w | h) % 2 != 0) throw new IllegalArgumentException("odd size");
        frame.add((short) sprite);
        // Positions are stored as centres relative to the middle of a 240x320 screen. For example,
        // x = 10 and w = 24 give 10 + 12 - 120 = -98.
        frame.add((short) (x + w / 2 - 120));
        frame.add((short) (y + h / 2 - 160));
    }

    /** a layout rectangle (the next index of getFrameRects) at screen x, y */
    static void rect(int x, int y, int w, int h) {
        // A rectangle sprite has 6 shorts led by -1, and an image part has 5. The two shapes never
        // compare equal in sprite().
        entry(sprite((short) -1, (short) 0, (short) 0, (short) 0, (short) w, (short) h), x, y, w, h);
    }

    /** part of UI image img drawn at screen x, y */
    static void img(int img, int x, int y, int w, int h) {
        // The source rectangle always starts at 0,0 of the image, which is enough because each
        // image is a single colour.
        entry(sprite((short) img, (short) 0, (short) 0, (short) w, (short) h), x, y, w, h);
    }

    static void start() {
        frame = new ArrayList<>();
    }

    static short[] end() {
        short[] s = new short[frame.size()];
        for (int i = 0; i < s.length; i++) s[i] = frame.get(i);
        return s;
    }

    // item grid page (106 buy page = key 65536, 104 item page = key 131072)
    static short[] gridPage() {
        start();
        rect(0, 0, 240, 296);                        // [0] page
        img(2, 0, 0, 240, 24);                       // title bar
        for (int i = 0; i < 24; i++) {               // [1..24] item slots, 8 a row
            int x = 10 + 28 * (i % 8), y = 32 + 28 * (i / 8);
            img(3, x, y, 24, 24);
            rect(x, y, 24, 24);
        }
        rect(10, 120, 220, 20);                      // [25] item name (bottom-centre)
        rect(10, 146, 220, 96);                      // [26] description
        img(7, 112, 253, 8, 8);
        rect(130, 252, 100, 10);                     // [27] price (number, right edge)
        img(6, 112, 273, 8, 8);
        rect(130, 272, 100, 10);                     // [28] player's gold
        return end();
    }

    // a small dialog with a dark top edge; rows of buttons, button `sel` highlighted
    static short[] buttons(int x, int y, int w, int h, int rows, int sel) {
        start();
        rect(x, y, w, h);                            // [0] dialog
        img(2, x, y, w, 6);
        for (int i = 0; i < rows; i++) {             // [1..rows] buttons
            int by = y + 12 + 32 * i;
            img(i == sel ? 0 : 1, x + 10, by, w - 20, 24);
            rect(x + 10, by, w - 20, 24);
        }
        return end();
    }

    static short[][][][] frames() {
        // Each key is id<<16 | state<<8 | frame. For example, id 1 state 1 frame 0 gives 65536 +
        // 256 = 65792, so a state may have at most 256 frames.
        short[][][][] t = new short[3][][][];

        // id 0: layout for the engine (GameWorld.uiRects = MenuController.getFrames(0))
        start();
        rect(0, 0, 240, 320);                        // [0] screen
        // Only rect calls count toward getFrameRects indices. The img entries between them are
        // drawn but do not shift the numbers in brackets.
        rect(8, 8, 224, 20);                         // [1] tab row of screen 103 (itemTabIndex = 1)
        rect(8, 32, 224, 200);                       // [2] item list of screen 103
        rect(8, 236, 224, 56);                       // [3] item description of screen 103
        rect(0, 296, 240, 24);                       // [4] soft key bar
        t[0] = new short[][][] {{end()}};

        t[1] = new short[3][][];
        t[1][0] = new short[][] {gridPage()};        // 65536: buy page (106)
        start();                                     // 65792: "购买成功"
        rect(50, 136, 140, 48);                      // [0] box
        img(2, 50, 136, 140, 6);
        rect(50, 142, 140, 28);                      // [1] text (bottom-centre)
        t[1][1] = new short[][] {end()};
        start();                                     // 66048: quantity dialog
        rect(50, 120, 140, 72);                      // [0] box
        img(2, 50, 120, 140, 6);
        rect(50, 128, 140, 24);                      // [1] "购买数量"/"出售数量" (bottom-centre)
        img(7, 64, 165, 8, 8);                       // left / right arrows
        img(7, 168, 165, 8, 8);
        rect(70, 164, 100, 10);                      // [2] quantity (right edge at the centre)
        t[1][2] = new short[][] {end()};

        t[2] = new short[8][][];
        t[2][0] = new short[][] {gridPage()};        // 131072: equipment / items (104)
        start();                                     // 131328: character (102)
        rect(0, 0, 240, 296);                        // [0] page
        img(2, 0, 0, 240, 24);
        rect(0, 0, 240, 24);                         // [1] title
        img(3, 16, 36, 56, 56);
        rect(16, 36, 56, 56);                        // [2] portrait box
        int[] tags = {4, 5, 6, 7, 7};                // [3] life, [4] mana, [5] gold, [6] stats[4], [7] stats[5]
        for (int i = 0; i < 5; i++) {
            img(tags[i], 86, 37 + 20 * i, 8, 8);
            rect(100, 36 + 20 * i, 120, 10);
        }
        for (int i = 0; i < 4; i++) {                // [8..11] equipment slots, 2 x 2
            int x = 80 + 48 * (i % 2), y = 144 + 48 * (i / 2);
            img(3, x, y, 32, 32);
            rect(x, y, 32, 32);
        }
        // This repeats box [2] so that it is index 12. Moving it before the slots would renumber
        // [8..11].
        rect(16, 36, 56, 56);                        // [12] portrait icon
        t[2][1] = new short[][] {end()};
        start();                                     // 131584: skills (105)
        rect(0, 0, 240, 296);                        // [0] page
        img(2, 0, 0, 240, 24);
        for (int i = 0; i < 3; i++) {                // [1..3] skill rows
            img(1, 20, 32 + 30 * i, 200, 24);
            rect(20, 32 + 30 * i, 200, 24);
        }
        rect(20, 128, 200, 120);                     // [4] description
        // This duplicate is kept on purpose so that index 5 exists. Removing it would shorten the
        // rectangle list.
        rect(20, 128, 200, 120);                     // [5] same box (showScreen reads its height)
        t[2][2] = new short[][] {end()};
        // An empty state is still written, as a frameCount of 0, so state 4 keeps key 132096.
        t[2][3] = new short[0][];                    // 131840: unused
        t[2][4] = new short[2][];                    // 132096-7: use / sell, up-down
        for (int k = 0; k < 2; k++) t[2][4][k] = buttons(70, 112, 100, 80, 2, k);
        t[2][5] = new short[4][];                    // 132352-5: shop menu (110), 3 options
        // When k = 3 no row matches sel, so the fourth state draws every button plain.
        for (int k = 0; k < 4; k++) t[2][5][k] = buttons(50, 100, 140, 112, 3, k); // 132355: none lit
        t[2][6] = new short[3][];                    // 132608-10: in-game menu (101)
        for (int k = 0; k < 3; k++) t[2][6][k] = buttons(50, 100, 140, 112, 3, k);
        start();                                     // 132864: equipment detail text (102)
        img(2, 16, 232, 208, 4);
        rect(16, 236, 208, 56);                      // [0] box and text
        t[2][7] = new short[][] {end()};
        return t;
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        // The casts keep only the low byte of each channel. Both palette entries hold the same
        // colour, so every pixel of the 1-bit image, which starts at index 0, shows rgb.
        byte[] r = {(byte) (rgb >> 16), (byte) (rgb >> 16)}, g = {(byte) (rgb >> 8), (byte) (rgb >> 8)},
               b = {(byte) rgb, (byte) rgb};
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(1, 2, r, g, b));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        // frames() fills the sprites table as a side effect, so it must run before the sprite
        // count is written.
        short[][][][] t = frames();
        Files.createDirectories(RES.resolve("bin"));
        // DataOutputStream writes big-endian shorts and ints. Every count is a short, so lists
        // must stay below 32768 entries.
        try (DataOutputStream out = new DataOutputStream(
                new FileOutputStream(RES.resolve("bin/uidata_n73.bin").toFile()))) {
            out.writeShort(sprites.size());
            for (short[] s : sprites) {
                out.writeShort(s.length);
                for (short v : s) out.writeShort(v);
            }
            out.writeShort(t.length);
            for (short[][][] id : t) {
                out.writeShort(id.length);
                for (short[][] state : id) {
                    out.writeShort(state.length);
                    for (short[] f : state) {
                        out.writeShort(f.length);
                        for (short v : f) out.writeShort(v);
                    }
                }
            }
        }
        try (DataOutputStream out = new DataOutputStream(
                new FileOutputStream(RES.resolve("bin/uiresOld.bin").toFile()))) {
            // arraySize is the last entry's index + 1, here 10, so UI_IMAGES must stay sorted with
            // its highest index last. Index 8 is absent, which makes count 9 smaller than the
            // size.
            out.writeShort(UI_IMAGES[UI_IMAGES.length - 1][0] + 1);
            out.writeShort(UI_IMAGES.length);
            for (int[] im : UI_IMAGES) {
                byte[] data = png(im[1], im[2], im[3]);
                out.writeShort(im[0]);
                out.writeInt(data.length);
                out.write(data);
            }
        }
        for (Object[] l : LOGOS)
            Files.write(RES.resolve(l[0] + ".png"), png((int) l[1], (int) l[2], (int) l[3]));
        System.out.println("wrote " + sprites.size() + " sprites, UI data and " + LOGOS.length + " logos");
    }
}
