/*
 * Plays action 0 of the first loaded animation at a position a set number of times, keeping its
 * own frame and tick state.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Effect {
    private int  remaining;  //剩余的播放次数
    private short[] state = new short[2];

    // 绘制并推进一帧，播放次数用完时返回 true
    public final boolean play(Graphics g, int x, int y, boolean mirrored) {
        boolean finished = false;

        if (!GameFlags.skipDraw) {
            try {
                GameWorld.animations[0].drawParts(g, 0, state[0], x, y, mirrored);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Advancing even when drawing is skipped or fails keeps timing steady; both state entries
        // at 0 mark one finished loop.
        GameWorld.animations[0].advance((short)0, state);

        if (state[0] == 0 && state[1] == 0) {
            remaining--;
            if (remaining <= 0) {
                finished = true;
            }
        }

        return finished;
    }
}
