/*
 * Holds the medium system font's metrics and fixed-point trigonometry tables; all of them are
 * filled once, when the class is first loaded.
 */
package game.graphics;

import javax.microedition.lcdui.Font;

public final class Layout {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * The width of one CJK ideograph in this font.
     */
    public static final int charWidth = font.charWidth('\u4E2D');
    public static final int lineHeight = font.getHeight();
    // from a line's middle to its baseline
    public static final int baselineOffset = font.getBaselinePosition() - (lineHeight >> 1);

    // tan of 0..45 degrees in 32 steps, << 12
    public static final int[] arcTable = new int[33];
    // sin and cos of 0..90 degrees in 64 steps, << 12
    public static final int[] sinTable = new int[65];
    public static final int[] cosTable = new int[65];

    static {
        for (int i = 0; i <= 32; i++) {
            // Adding 0.5 before the cast rounds to the nearest integer. For example, at i = 32,
            // tan 45° gives exactly 4096, and sinTable[32] is 2896.3 + 0.5, which casts to 2896.
            arcTable[i] = (int) (Math.tan(Math.PI / 4 * i / 32) * 4096 + 0.5);
        }
        for (int i = 0; i <= 64; i++) {
            sinTable[i] = (int) (Math.sin(Math.PI / 2 * i / 64) * 4096 + 0.5);
            cosTable[i] = (int) (Math.cos(Math.PI / 2 * i / 64) * 4096 + 0.5);
        }
    }
}
