package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// An image cut in frames: x, y, width, height of each frame.
public final class SpriteSheet {
    private Image image;
    private short[] frames;
    // the animations' transforms (0-3 quarter turns, 4-7 the same mirrored, as Animation flips them) in MIDP's terms
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
            Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90};

    static SpriteSheet load(DataInputStream in) throws IOException {
        SpriteSheet s = new SpriteSheet();
        String name = in.readUTF();
        // Four shorts per frame (x, y, width, height), so the count read is shifted left by 2;
        // frame n starts at n * 4.
        s.frames = new short[in.readShort() << 2];
        for (int i = 0; i < s.frames.length; i++) {
            s.frames[i] = in.readShort();
        }
        // The image is loaded only after the frame table, from the name read first: "/bin/" + name
        // + ".png".
        s.image = GameWorld.image("/bin/" + name + ".png");
        return s;
    }

    public final int getFrameWidth(int frame) {
        return frames[(frame << 2) + 2];
    }

    public final int getFrameHeight(int frame) {
        return frames[(frame << 2) + 3];
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        int i = frame << 2;
        // transform indexes TRANSFORMS, so it must be 0-7.
        g.drawRegion(image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3], TRANSFORMS[transform], x, y, anchor);
    }

    // takes the base sheet's image and frames; the placeholder art has no palettes, so param picks nothing
    public final void deriveFrom(SpriteSheet base, int param) {
        // Shares the base's arrays rather than copying them; deriving a sheet from itself changes
        // nothing.
        if (base != this) {
            image = base.image;
            frames = base.frames;
        }
    }
}
