/*
 * Builds every data file the engine loads and writes each straight to disk with DataOutputStream,
 * so all multi-byte values are big-endian. main calls the writers in a fixed order. writeAnims
 * reads SHEET_SIZE through each Anim's sheet number, and the position of an Anim in ANIMS is the
 * animation number that the last column of TYPES refers to. writeStage fills the shared records
 * list through rec, and the index rec returns is how one record names another: drop templates for
 * the brute, the projectile template, the cutscene director and the walker.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the engine's data under src/main/resources/bin: the type table and key scripts
 * (types.bin), the sprite sheets (sprites.bin and one PNG each), the animations (anims.bin,
 * in Animation.load's format), the HUD images, the stage (stage0.bin) and a
 * silent sound. The art is blank placeholder art: plain single-colour images.
 * Run from the project folder: java tools/MakeGameData.java
 */
public class MakeGameData {
    /**
     * The path is relative, so the tool must run from the project folder; mkdirs creates the
     * folder if it is missing.
     */
    static final String OUT = "src/main/resources/bin/";

    /**
     * writeAnims calls anims(), which appends to the static ANIMS list, so each writer is meant to
     * run once per process.
     */
    public static void main(String[] args) throws IOException {
        new File(OUT).mkdirs();
        writeImages();
        writeSprites();
        writeAnims();
        writeTypes();
        writeStage(0);
        writeSilence("sound8");
    }

    // ---- images

    static void png(String name, int w, int h, int rgb) throws IOException {
        // Builds a 1-bit indexed image with two palette entries. A new image holds only pixel
        // index 0, so the whole picture takes the first entry, rgb split into its bytes: 0x3070f0
        // gives red 0x30, green 0x70 and blue 0xf0.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
                new java.awt.image.IndexColorModel(1, 2, new byte[] {(byte) (rgb >> 16), 0},
                        new byte[] {(byte) (rgb >> 8), 0}, new byte[] {(byte) rgb, 0}));
        ImageIO.write(img, "png", new File(OUT + name + ".png"));
    }

    static void writeImages() throws IOException {
        png("digits", 55, 8, 0xffffff);
        png("largefont", 280, 26, 0xff4040);
        png("smallfont", 98, 10, 0xffe040);
        png("cursor", 64, 64, 0xffff00);
        png("icons2", 192, 16, 0xffa040);
    }

    // ---- sprite sheets: one frame each, a plain rectangle
    static final String[] SHEETS = {"hero", "brute", "small", "platform", "coin", "item", "shot", "effect", "box", "zone", "keeper"};
    /**
     * Each row is width, height and colour for the sheet at the same index in SHEETS.
     */
    static final int[][] SHEET_SIZE = {{16, 32, 0x3070f0}, {24, 32, 0xc03030}, {16, 16, 0xc06030}, {48, 8, 0x909090},
            {8, 8, 0xf0d020}, {12, 12, 0x30d030}, {8, 4, 0xffffff}, {16, 16, 0xf0f0a0}, {16, 16, 0xa06020}, {4, 4, 0x000000},
            {16, 32, 0x30c0c0}};

    /**
     * sprites.bin holds a short count, then for each sheet its name, one frame, that frame's x and
     * y (both 0) and its width and height. The matching PNG is written in the same loop, which
     * keeps the two in step.
     */
    static void writeSprites() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + "sprites.bin"));
        out.writeShort(SHEETS.length);
        for (int i = 0; i < SHEETS.length; i++) {
            out.writeUTF(SHEETS[i]);
            out.writeShort(1);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(SHEET_SIZE[i][0]);
            out.writeShort(SHEET_SIZE[i][1]);
            png(SHEETS[i], SHEET_SIZE[i][0], SHEET_SIZE[i][1], SHEET_SIZE[i][2]);
        }
        out.close();
    }

    // ---- animations

    /** One action: frame count, frames per frame, velocity record, and per-frame attack data. */
    static class Act {
        int frames = 1, delay = 2;
        int[] vel = {0, 0, 0, 0};
        /**
         * -1 keeps the test f >= attackFrom && f <= attackTo false for every frame f of 0 or more.
         */
        int attackFrom = -1, attackTo = -1;  // frames with an attack box and hit data
        int extra;                            // the hit frame's four nibbles
        int[] attackBox;

        Act(int frames, int delay) {
            this.frames = frames;
            this.delay = delay;
        }

        Act vel(int vx, int vy, int ax, int ay) {
            vel = new int[] {vx, vy, ax, ay};
            return this;
        }

        // damage, hurt action (15 none), push, hit delay
        Act hit(int from, int to, int damage, int hurt, int push, int hitDelay, int[] box) {
            attackFrom = from;
            attackTo = to;
            // Packs four 4-bit fields. hit(2, 2, 4, 12, 4, 3, ...) gives 4 | 12 << 4 | 4 << 8 | 3
            // << 12 = 13508. A value above 15 would spill into the next field.
            extra = damage | hurt << 4 | push << 8 | hitDelay << 12;
            attackBox = box;
            return this;
        }
    }

    /**
     * sheet indexes SHEETS and SHEET_SIZE. body is one box of four values that write emits as the
     * single body box.
     */
    static class Anim {
        int sheet;
        int[] body;
        List<Act> acts = new ArrayList<>();

        Anim(int sheet, int[] body) {
            this.sheet = sheet;
            this.body = body;
        }

        Anim add(Act a) {
            acts.add(a);
            return this;
        }

        Anim plain(int count, int frames, int delay) {
            for (int i = 0; i < count; i++) {
                acts.add(new Act(frames, delay));
            }
            return this;
        }

        /**
         * Writes one animation in the layout Animation.load reads. There is one part and one
         * packed frame ref. Cell 0 is the empty attack box, plus one cell per action that carries
         * a box, and each cell's draw offset is -w/2 and -h.
         */
        void write(DataOutputStream out) throws IOException {
            int w = SHEET_SIZE[sheet][0];
            int h = SHEET_SIZE[sheet][1];
            out.writeShort(1);                 // parts
            out.writeShort(sheet);
            out.writeShort(0);                 // sub ids
            out.writeByte(0);                  // alternative sheets
            out.writeShort(1);                 // packed refs: sheet, frame 0
            out.writeInt(sheet << 16);
            // cell 0 without an attack box, cell 1 with one per attacking action
            List<int[]> attackBoxes = new ArrayList<>();
            attackBoxes.add(new int[] {0, 0, 0, 0});
            for (Act a : acts) {
                if (a.attackBox != null) {
                    attackBoxes.add(a.attackBox);
                }
            }
            int cells = attackBoxes.size();
            out.writeShort(cells);
            for (int c = 0; c < cells; c++) {
                out.writeByte(0);
                out.writeByte(c);
            }
            for (int c = 0; c < cells; c++) {
                out.writeByte(1);
            }
            // cells + 1 running offsets, 0 to cells, so each cell spans exactly one ref.
            for (int c = 0; c <= cells; c++) {
                out.writeShort(c);
            }
            out.writeShort(cells);
            // Both offsets are stored as 9-bit two's complement. A 16 by 32 sheet gives -8 & 0x1ff
            // = 504 and -32 & 0x1ff = 480, so (504 << 9) | 480 = 258528.
            int ref = (-w / 2 & 0x1ff) << 9 | (-h & 0x1ff);
            for (int c = 0; c < cells; c++) {
                out.writeInt(ref);
            }
            out.writeShort(acts.size());
            // Index 0 is the shared all-zero record. Every action with any non-zero value gets its
            // own new index, and equal records are not merged; an index above 255 would not fit
            // the byte written.
            List<int[]> vels = new ArrayList<>();
            vels.add(new int[] {0, 0, 0, 0});
            for (Act a : acts) {
                int index = 0;
                if (a.vel[0] != 0 || a.vel[1] != 0 || a.vel[2] != 0 || a.vel[3] != 0) {
                    index = vels.size();
                    vels.add(a.vel);
                }
                out.writeByte(index);
            }
            for (Act a : acts) {
                out.writeByte(a.frames);
            }
            // Each frame takes two shorts, so an action's start moves by frames * 2. A 3-frame
            // action followed by another starts them at 0 and 6. The totals written after the loop
            // are the overall short count and frame count.
            int offset = 0;
            for (Act a : acts) {
                out.writeShort(offset);
                offset += a.frames * 2;
            }
            out.writeShort(offset);
            out.writeShort(offset / 2);
            // Starts at 1 because cell 0 is the empty box. It advances in the same action order
            // that filled attackBoxes, so each attacking frame points at its own action's box.
            int attackCell = 1;
            for (Act a : acts) {
                for (int f = 0; f < a.frames; f++) {
                    boolean attacking = f >= a.attackFrom && f <= a.attackTo;
                    // The frame delay sits from bit 10 up and the attack cell in the low bits. A
                    // delay of 2 on cell 3 gives 2048 | 3 = 2051.
                    out.writeShort(a.delay << 10 | (attacking ? attackCell : 0));
                    out.writeShort(attacking ? a.extra : 0);
                }
                if (a.attackBox != null) {
                    attackCell++;
                }
            }
            // One body box is followed by one box per cell, in the same order that attackBoxes was
            // filled.
            out.writeShort(1);
            out.writeShort(cells);
            for (int v : body) {
                out.writeShort(v);
            }
            for (int[] box : attackBoxes) {
                for (int v : box) {
                    out.writeShort(v);
                }
            }
            out.writeShort(vels.size());
            for (int[] v : vels) {
                // Each velocity value goes out as a single signed byte, so values such as -11 fit.
                // A zero pad byte follows each record.
                out.writeByte(v[0]);
                out.writeByte(v[1]);
                out.writeByte(v[2]);
                out.writeByte(v[3]);
                out.writeByte(0);
            }
        }
    }

    /**
     * An Anim's position in this list is its animation number, as the trailing comments count them
     * and TYPES refers to them.
     */
    static final List<Anim> ANIMS = new ArrayList<>();
    static final int[] FRONT = {10, -26, 34, -6};

    static Act a(int frames, int delay) {
        return new Act(frames, delay);
    }

    // the hero: action numbers as game.action.Action names them
    static Anim hero() {
        // The hero gets 108 actions, each a 2-frame, delay-2 action unless the switch or the
        // ranges below replace it. Cases that call act.vel change that default action in place,
        // keeping it at 2 frames.
        Anim h = new Anim(0, new int[] {-6, -30, 6, 0});
        int[] big = {4, -40, 48, 0};
        for (int i = 0; i < 108; i++) {
            Act act = a(2, 2);
            switch (i) {
            case 0: act = a(3, 2).vel(-2, 0, 0, 0); break;
            case 1: act = a(4, 3); break;
            case 2: act = a(3, 2).vel(-3, 0, 0, 0); break;
            case 4: act = a(4, 2).vel(-3, 0, 0, 0); break;
            case 5: act = a(6, 2).vel(6, 0, 0, 0); break;
            case 6: act = a(3, 2).vel(2, 0, 0, 0); break;
            case 17: case 49: act = a(1, 3); break;
            case 18: act = a(4, 2).vel(6, 0, 0, 0).hit(0, 3, 1, 12, 2, 1, FRONT); break;
            case 29: case 34: act = a(2, 1); break;
            case 30: act.vel(8, -11, 0, 1); break;
            case 31: act.vel(8, 0, 0, 1); break;
            case 32: act.vel(0, -11, 0, 1); break;
            case 33: case 38: case 40: act.vel(0, 0, 0, 1); break;
            case 35: act.vel(-2, -3, 0, 1); break;
            case 36: act.vel(0, -9, 0, 1); break;
            case 37: act.vel(8, -9, 0, 1); break;
            case 39: act.vel(8, 0, 0, 1); break;
            case 42: case 47: case 76: case 77: act = a(4, 2); break;
            case 43: act = a(5, 2).hit(2, 2, 4, 12, 4, 3, FRONT); break;
            case 44: case 45: act = a(4, 3); break;
            case 46: act = a(6, 2).hit(2, 4, 5, 12, 3, 1, big); break;
            case 48: act = a(3, 2); break;
            case 52: act = a(3, 1).hit(1, 1, 0, 0, 0, 0, new int[] {10, -12, 14, -8}); break;
            case 54: act.vel(0, -6, 0, 1); break;
            case 55: act.vel(0, 2, 0, 0); break;
            case 59: act.vel(3, 0, 0, 0); break;
            case 62: case 80: act = a(2, 2).hit(1, 1, 2, 10, 1, 1, FRONT); break;
            case 65: act.vel(0, -2, 0, 0); break;
            case 66: act.vel(0, 2, 0, 0); break;
            case 74: act.vel(2, 0, 0, 0); break;
            case 75: act.vel(-2, 0, 0, 0); break;
            case 81: act.vel(0, 6, 0, 0); break;
            case 82: act.vel(3, -4, 0, 1); break;
            }
            if (i >= 7 && i <= 15) {
                // Actions 7 to 9 deal 1, 10 to 12 deal 2 and 13 to 15 deal 3. The last of each
                // three (9, 12, 15) uses hurt action 11, the rest 10.
                act = a(4, 2).hit(2, 2, (i - 7) / 3 + 1, (i - 7) % 3 == 2 ? 11 : 10, 2, 1, FRONT);
            } else if (i >= 19 && i <= 22) {
                act = a(3, 2).hit(1, 1, 2, 10, 1, 1, FRONT);
            } else if (i >= 23 && i <= 26) {
                act = a(3, 2).hit(1, 1, 1, 10, 1, 1, new int[] {10, -14, 32, -2});
            }
            h.add(act);
        }
        return h;
    }

    static void anims() {
        ANIMS.add(hero());
        int[] reach = {10, -24, 30, -8};
        // The numbers in these trailing comments are animation indexes, in the order of the calls
        // that add them to ANIMS.
        ANIMS.add(new Anim(1, new int[] {-10, -30, 10, 0})       // 1 brute
                .add(a(3, 2)).add(a(3, 2)).add(a(3, 2)).add(a(2, 3)).add(a(3, 2))
                .add(a(4, 2).vel(2, 0, 0, 0)).add(a(3, 2).vel(-3, 0, 0, 0)).add(a(2, 2))
                .add(a(4, 2).hit(2, 2, 3, 10, 3, 1, reach)).add(a(5, 2).hit(3, 3, 5, 11, 4, 1, reach))
                .add(a(3, 2)).add(a(4, 3)));
        ANIMS.add(new Anim(2, new int[] {-7, -15, 7, 0})         // 2 boulder that chases
                .add(a(2, 3)).add(a(2, 2).vel(4, 0, 0, 1)).add(a(2, 2).vel(4, 0, 0, 0)).add(a(3, 2)));
        ANIMS.add(new Anim(9, new int[] {-2, -4, 2, 0}).plain(15, 1, 2));   // 3 cutscene director
        ANIMS.add(new Anim(2, new int[] {-7, -15, 7, 0})         // 4 jumper
                .plain(2, 2, 2).add(a(2, 2).vel(1, 0, 0, 0)).add(a(4, 3).vel(2, -5, 0, 1))
                .add(a(4, 3).vel(3, -8, 0, 1)).add(a(2, 2)).add(a(3, 2)));
        ANIMS.add(new Anim(2, new int[] {-7, -15, 7, 0})         // 5 spikes, saw, mover
                .add(a(2, 2).hit(0, 1, 0, 0, 0, 0, new int[] {-8, -16, 8, 0}))
                .add(a(2, 2).vel(2, 0, 0, 0)));
        ANIMS.add(new Anim(3, new int[] {-24, -8, 24, 0}).plain(2, 1, 2));  // 6 moving platform
        ANIMS.add(new Anim(4, new int[] {-4, -8, 4, 0}).plain(1, 1, 2));    // 7 coin
        ANIMS.add(new Anim(5, new int[] {-6, -12, 6, 0}).add(a(2, 3)).add(a(3, 1)));  // 8 healing item
        Anim box = new Anim(8, new int[] {-8, -16, 8, 0});                 // 9 coin box: full, hit
        // Five pairs of a 1-frame and a 2-frame action make ten actions.
        for (int i = 0; i < 5; i++) {
            box.add(a(1, 2)).add(a(2, 2));
        }
        ANIMS.add(box);
        ANIMS.add(new Anim(8, new int[] {-8, -16, 8, 0}).add(a(1, 2)).add(a(3, 2)).add(a(1, 2)).add(a(3, 2)));  // 10 crate
        ANIMS.add(new Anim(6, new int[] {-4, -4, 4, 0})          // 11 shot, ammo, projectile
                .add(a(2, 2)).add(a(2, 2)).add(a(2, 1).vel(10, 0, 0, 0).hit(0, 1, 0, 0, 0, 0, new int[] {-4, -4, 4, 0})).add(a(3, 1)).add(a(2, 1).vel(5, 0, 0, 0)));
        ANIMS.add(new Anim(7, new int[] {-8, -16, 8, 0}).plain(1, 4, 1));   // 12 effect
        ANIMS.add(new Anim(9, new int[] {-2, -4, 2, 0}).plain(2, 1, 2));    // 13 zone, walker in a cutscene
        ANIMS.add(new Anim(10, new int[] {-8, -30, 8, 0}).plain(1, 2, 4));  // 14 shopkeeper
        ANIMS.add(new Anim(8, new int[] {-8, -16, 8, 0}).plain(2, 2, 3));   // 15 switch
    }

    static void writeAnims() throws IOException {
        anims();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + "anims.bin"));
        out.writeShort(ANIMS.size());
        for (Anim a : ANIMS) {
            a.write(out);
        }
        out.close();
    }

    // typeId: kind (GameWorld.create), type flags, animation
    static final int[][] TYPES = {
            {0, 0, 2, 0}, {1, 1, 3, 1}, {2, 2, 2, 2}, {3, 13, 1, 4}, {4, 15, 2, 5}, {5, 7, 2, 11},
            {6, 11, 0, 5}, {7, 12, 2, 5}, {8, 4, 2, 7}, {9, 5, 0, 8}, {10, 25, 0, 9},
            {12, 3, 4, 6}, {13, 3, 4, 6}, {14, 3, 20, 6}, {15, 39, 0, 9}, {16, 26, 0, 10}, {17, 35, 0, 10},
            {18, 6, 0, 11}, {19, 14, 0, 15}, {20, 9, 0, 13}, {21, 8, 0, 13}, {22, 10, 0, 3}, {23, 20, 0, 14},
            {34, 6, 2, 11}, {123, 16, 0, 12}};

    // scripts of keys for KeyInput: key (6 right), mode, frames held, repeats
    static final int[][] SCRIPTS = {{}, {}, {}, {}, {}, {}, {}, {6, 0, 20, 0}};

    /**
     * Rows are indexed by typeId, so the table needs 124 rows to reach 123. An id with no row gets
     * kind 8, flags 0 and animation 13. Each row is a kind byte, a flags int, an animation short
     * and a fixed short of 0x1400.
     */
    static void writeTypes() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + "types.bin"));
        int[][] rows = new int[124][];
        for (int[] t : TYPES) {
            rows[t[0]] = t;
        }
        out.writeShort(rows.length);
        for (int[] t : rows) {
            out.writeByte(t == null ? 8 : t[1]);
            out.writeInt(t == null ? 0 : t[2]);
            out.writeShort(t == null ? 13 : t[3]);
            out.writeShort(0x1400);
        }
        // Scripts are written by index, so the only non-empty one is number 7, and its place in
        // the list must not move.
        out.writeShort(SCRIPTS.length);
        for (int[] script : SCRIPTS) {
            out.writeShort(script.length);
            for (int v : script) {
                out.writeShort(v);
            }
        }
        out.close();
    }

    /**
     * The tiles form a 120 by 24 grid stored row by row at r * COLS + c. The ground row 20 is said
     * to top at y 320, which makes a tile 16 px.
     */
    static final int COLS = 120, ROWS = 24;
    /**
     * Shared with rec, and emptied again at the start of writeStage.
     */
    static List<short[]> records;

    // a stage record: type, flags (8 shown, 1 facing left, 0x14 a spawn template), action, x, y,
    // trigger box, then the actor's parameters (readData offset 15 on)
    static int rec(int type, int flags, int action, int x, int y, int[] box, int... params) {
        // Slots 1, 3 to 6 and 14 stay 0, and parameters start at slot 15. The returned index is
        // what other records and the cutscene use to name this one. Every value is cut to 16 bits.
        short[] r = new short[15 + params.length];
        r[0] = (short) type;
        r[2] = (short) flags;
        r[7] = (short) action;
        r[8] = (short) x;
        r[9] = (short) y;
        if (box != null) {
            for (int i = 0; i < 4; i++) {
                r[10 + i] = (short) box[i];
            }
        }
        for (int i = 0; i < params.length; i++) {
            r[15 + i] = (short) params[i];
        }
        records.add(r);
        return records.size() - 1;
    }

    /**
     * Both column and row bounds are inclusive.
     */
    static void fill(byte[] t, int c0, int c1, int r0, int r1, int tile) {
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                t[r * COLS + c] = (byte) tile;
            }
        }
    }

    /**
     * One 9-byte cutscene key: a 16-bit time, the action, a zero byte, 16-bit x and y, then the
     * flags.
     */
    static byte[] key(int time, int action, int x, int y, int flags) {
        return new byte[] {(byte) (time >> 8), (byte) time, (byte) action, 0,
                (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y, (byte) flags};
    }

    static void writeStage(int n) throws IOException {
        byte[] t = new byte[COLS * ROWS];
        fill(t, 0, 0, 0, ROWS - 1, 10);               // walls at both ends
        fill(t, COLS - 1, COLS - 1, 0, ROWS - 1, 10);
        // Rows 19 and down put the plateau top at 19 * 16 = 304, the y of the hero record.
        fill(t, 1, 15, 19, ROWS - 1, 10);             // the plateau where the hero starts
        t[19 * COLS + 16] = 4;                         // a slope down to the ground
        t[19 * COLS + 17] = 5;
        t[19 * COLS + 18] = 6;
        fill(t, 16, 18, 20, ROWS - 1, 10);
        fill(t, 19, COLS - 2, 20, ROWS - 1, 10);       // the ground, top at y 320
        fill(t, 24, 27, 17, 19, 10);                   // a block with ledges to grab
        t[17 * COLS + 24] = 11;
        t[17 * COLS + 27] = 11;
        fill(t, 30, 34, 17, 17, 17);                   // a one-way platform
        fill(t, 62, 69, 20, 21, 0);                    // a deadly pit
        fill(t, 62, 69, 22, ROWS - 1, 14);

        records = new ArrayList<>();
        int[] sky = null;
        rec(0, 8, 1, 56, 304, null);                                   // the hero, vocation 0
        rec(10, 8, 0, 136, 304, null, 5, 1);                           // coin box: gold, stays broken
        rec(9, 8, 0, 184, 300, null, 20);                              // healing item: HP
        rec(23, 8, 0, 216, 304, null);                                 // the shopkeeper
        // 0x14 marks this record as a template that drops are copied from, not an actor placed on
        // the stage. Its index goes into the brute's drop list.
        int coin = rec(8, 0x14, 0, 640, 40, sky, 1);                   // templates for drops
        int heal = rec(9, 0x14, 0, 650, 40, sky, 10);
        // The brute's parameters, 27 of them: hp 30, attack 8, defence 2, patrol 48, sight 100 and
        // reach 24, then the second attack, the drops, the ranged flag, the drop records and the
        // projectile (-1).
        rec(1, 9, 5, 660, 320, null, 30, 8, 0, 2, 48, 100, 24, 300,   // brute: hp, attack, -, defence, patrol,
                600, 5, 400, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,          //   sight, reach, 2nd attack; drops
                0, coin, heal, 0, -1);                                 //   ranged, drop records, projectile
        rec(2, 9, 0, 872, 320, new int[] {704, 240, 784, 320});        // boulder that chases from its box
        rec(12, 8, 0, 936, 320, null, 0, 1, 64, 0);                    // platform: up and down
        rec(13, 8, 0, 984, 320, null, 0, 2, 112, 3);                   // platform: across the pit
        rec(14, 8, 0, 1160, 320, null, 0, 0, 0, 0);                    // a block to climb
        rec(3, 8, 2, 1224, 320, null, 10, 0, 40);                      // jumper: hp, -, range
        rec(18, 8, 0, 1288, 316, null, 5);                             // ammo for the shot
        int coin2 = rec(8, 0x14, 0, 1336, 40, sky, 1);
        rec(16, 8, 0, 1336, 320, null, 1, coin2, 3);                   // crates: hp, spawn record, count
        rec(17, 8, 0, 1384, 320, null, 1, -1, 0);
        rec(6, 8, 0, 1448, 320, null, 10);                             // spikes: damage
        rec(7, 8, 0, 1496, 320, null, 5);                              // saw: damage
        rec(4, 8, 1, 1544, 320, null);                                 // a mover that walks to the wall
        rec(15, 8, 0, 1592, 320, null, 3, 1);                          // a box to stomp: gold
        // The zone box spans x 1664 to 1776 around its x of 1720.
        rec(20, 0, 0, 1720, 320, new int[] {1664, 0, 1776, 384}, 1, 0, 0, 0, 0, -1, -1, -1, -1);  // camera zone
        int shot = rec(5, 0x14, 4, 1736, 40, sky);
        rec(1, 9, 3, 1760, 320, null, 20, 6, 0, 1, 32, 140, 100, 0,   // a brute that shoots
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, -1, -1, 0, shot);
        int director = rec(22, 0, 0, 1800, 320, new int[] {1792, 240, 1808, 320});
        int walker = rec(21, 8, 0, 1860, 320, null);
        rec(19, 0, 0, 1880, 320, new int[] {1864, 288, 1896, 320});    // the switch: script 7

        // The stage is built in memory and written to the file in one call.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeShort(COLS);
        out.writeShort(ROWS);
        out.writeByte(0);
        out.write(t);
        out.writeByte(1);                              // modes: platforms carry the hero
        out.writeByte(0);                              // shop goods: chapter 0
        out.writeShort(records.size());
        // The total counts only the record values, not the length short written before each
        // record.
        int total = 0;
        for (short[] r : records) {
            total += r.length;
        }
        out.writeShort(total);
        for (short[] r : records) {
            out.writeShort(r.length);
            for (short v : r) {
                out.writeShort(v);
            }
        }
        // one cutscene: the director slows the others down and runs an event; the walker comes over
        out.writeShort(1);
        out.writeShort(director);
        out.writeShort(2);
        byte[][] tracks = {
            concat(key(0, 10, 1800, 320, 2), key(4, 5, 1800, 320, 2), key(12, 0, 1800, 320, 10)),
            concat(key(0, 0, 1860, 320, 1), key(10, 0, 1830, 320, 1), key(12, 0, 1830, 320, 9))};
        out.writeShort(director);
        out.writeShort(3);
        out.write(tracks[0]);
        out.writeShort(walker);
        out.writeShort(3);
        out.write(tracks[1]);
        FileOutputStream f = new FileOutputStream(OUT + "stage" + n + ".bin");
        f.write(b.toByteArray());
        f.close();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p, 0, p.length);
        }
        return b.toByteArray();
    }

    // a short silent WAV
    static void writeSilence(String name) throws IOException {
        int samples = 800;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) {
            // 128 is the midpoint of unsigned 8-bit PCM, which plays as silence.
            out.writeByte(128);
        }
        FileOutputStream f = new FileOutputStream(OUT + name + ".wav");
        f.write(b.toByteArray());
        f.close();
    }
}
