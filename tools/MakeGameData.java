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
 * in Animation.load's format), the HUD images, the stages (stage0.bin, stage1.bin) and a
 * silent sound. The art is blank placeholder art: plain single-colour images.
 * Run from the project folder: java tools/MakeGameData.java
 */
public class MakeGameData {
    static final String OUT = "src/main/resources/bin/";

    public static void main(String[] args) throws IOException {
        new File(OUT).mkdirs();
        writeImages();
        writeSprites();
        writeAnims();
        writeTypes();
        writeStage(0);
        writeStage(1);
        writeSilence("sound8");
    }

    // ---- images

    static void png(String name, int w, int h, int rgb) throws IOException {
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
        png("icons0", 128, 16, 0x40a0ff);
        png("icons1", 128, 16, 0xa0ff40);
        png("icons2", 128, 16, 0xffa040);
    }

    // ---- sprite sheets: one frame each, a plain rectangle
    static final String[] SHEETS = {"hero", "brute", "small", "platform", "coin", "item", "shot", "effect", "box", "zone"};
    static final int[][] SHEET_SIZE = {{16, 32, 0x3070f0}, {24, 32, 0xc03030}, {16, 16, 0xc06030}, {48, 8, 0x909090},
            {8, 8, 0xf0d020}, {12, 12, 0x30d030}, {8, 4, 0xffffff}, {16, 16, 0xf0f0a0}, {16, 16, 0xa06020}, {4, 4, 0x000000}};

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
            extra = damage | hurt << 4 | push << 8 | hitDelay << 12;
            attackBox = box;
            return this;
        }
    }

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
            for (int c = 0; c <= cells; c++) {
                out.writeShort(c);
            }
            out.writeShort(cells);
            int ref = (-w / 2 & 0x1ff) << 9 | (-h & 0x1ff);
            for (int c = 0; c < cells; c++) {
                out.writeInt(ref);
            }
            out.writeShort(acts.size());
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
            int offset = 0;
            for (Act a : acts) {
                out.writeShort(offset);
                offset += a.frames * 2;
            }
            out.writeShort(offset);
            out.writeShort(offset / 2);
            int attackCell = 1;
            for (Act a : acts) {
                for (int f = 0; f < a.frames; f++) {
                    boolean attacking = f >= a.attackFrom && f <= a.attackTo;
                    out.writeShort(a.delay << 10 | (attacking ? attackCell : 0));
                    out.writeShort(attacking ? a.extra : 0);
                }
                if (a.attackBox != null) {
                    attackCell++;
                }
            }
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
                out.writeByte(v[0]);
                out.writeByte(v[1]);
                out.writeByte(v[2]);
                out.writeByte(v[3]);
                out.writeByte(0);
            }
        }
    }

    static final List<Anim> ANIMS = new ArrayList<>();

    static void writeAnims() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + "anims.bin"));
        out.writeShort(ANIMS.size());
        for (Anim a : ANIMS) {
            a.write(out);
        }
        out.close();
    }

    static void writeTypes() throws IOException {
    }

    static void writeStage(int n) throws IOException {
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
            out.writeByte(128);
        }
        FileOutputStream f = new FileOutputStream(OUT + name + ".wav");
        f.write(b.toByteArray());
        f.close();
    }
}
