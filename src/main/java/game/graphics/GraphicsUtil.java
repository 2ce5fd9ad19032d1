/*
 * Static drawing, math and byte helpers for a 240x320 MIDP screen. They cover PNG loading from
 * /bin/, inclusive random ints, 256-unit angles with table-driven sine and cosine, overlap tests
 * on four-short boxes, and text, gradient and digit-strip drawers. Angle math reads arcTable,
 * sinTable and cosTable from Layout, with a full circle of 256 units and a quarter turn of 64. The
 * scrolling-text drawer keeps its offset and last string in static fields shared by all callers,
 * so only one string scrolls at a time. The drawers that narrow the clip reset it to the full
 * 240x320 screen before returning.
 */
package game.graphics;

import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    /**
     * Builds "/bin/" + str + ".png" and returns null if creating the image throws anything.
     */
    public static final Image loadImage(String str) {
        Image ret = null;
        try {
            ret = Image.createImage(new StringBuffer().append("/bin/").append(str).append(".png").toString());
            return ret;
        } catch (Exception ep) {
            return ret;
        }
    }
    
    private static Random random = new Random();

    /**
     * Inclusive on both ends; for example randomInt(2, 5) takes a value mod 4 and adds 2, giving 2
     * to 5.
     */
    public static int randomInt(int min, int max) {
        return Math.abs(random.nextInt()) % ((max - min) + 1) + min;
    }

    /**
     * Returns 0 to 255 measured from the +x axis. Each octant comes from a 4096-scaled tangent
     * looked up in arcTable, then it is mirrored into the right quadrant. For example dx = -5, dy
     * = 3 takes the 128 - angle branch. A zero vector returns 0.
     */
    public static int angleOf(int dx, int dy) {
        int angle;
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int absX = dx >= 0 ? dx : -dx;
        int absY = dy >= 0 ? dy : -dy;
        // Dividing by the larger magnitude keeps the ratio within 0..4096, so arcIndex only sees
        // the first octant (0 to 32); steeper vectors use 64 minus the angle from the swapped
        // ratio.
        if (absX >= absY) {
            angle = arcIndex((absY << 12) / absX);
        } else {
            angle = 64 - arcIndex((absX << 12) / absY);
        }
        if (dx >= 0) {
            if (dy >= 0) {
                return angle;
            }
            return 256 - angle;
        } else if (dy >= 0) {
            return 128 - angle;
        } else {
            return 128 + angle;
        }
    }

    /**
     * Binary search over arcTable indices 0 to 32, which assumes the table is ascending. It
     * returns whichever of the final bracketing indices is closer to ratio, preferring low on a
     * tie.
     */
    private static int arcIndex(int ratio) {
        int low = 0;
        int high = 32;
        int mid = 16;
        int step = 16;
        while (step > 0) {
            step >>= 1;
            if (Layout.arcTable[mid] > ratio) {
                high = mid;
                mid -= step;
            } else {
                low = mid;
                mid += step;
            }
        }
        if (Layout.arcTable[high] - ratio < ratio - Layout.arcTable[low]) {
            return high;
        }
        return low;
    }

    /**
     * Folds angle (expected 0 to 255) into 0..64, scales length by the 4096-based table entry, and
     * negates for angles strictly between 64 and 192. For example 200 folds to 56 and stays
     * positive.
     */
    public static int cosScaled(int length, int angle) {
        int folded = angle;
        if (folded >= 128) {
            folded = 256 - folded;
        }
        if (folded > 64) {
            folded = 128 - folded;
        }
        int result = length * Layout.cosTable[folded] >> 12;
        if (angle > 64 && angle < 192) {
            return -result;
        }
        return result;
    }

    /**
     * Uses the same folding as cosScaled but negates only above 128; for example 200 folds to 56
     * and comes back negative.
     */
    public static int sinScaled(int length, int angle) {
        int folded = angle;
        if (folded >= 128) {
            folded = 256 - folded;
        }
        if (folded > 64) {
            folded = 128 - folded;
        }
        int result = length * Layout.sinTable[folded] >> 12;
        if (angle <= 128) {
            return result;
        }
        return -result;
    }

    /**
     * Computes max + min - min/2 - min/4 + min/8 with integer shifts. For dx = 3, dy = 4 it
     * returns 7 - 1 = 6, while the exact length is 5.
     */
    public static int approxHypot(int dx, int dy) {
        int absX = dx >= 0 ? dx : -dx;
        int absY = dy >= 0 ? dy : -dy;
        int minAbs = absX > absY ? absY : absX;
        return absX + absY - (minAbs >> 1) - (minAbs >> 2) + (minAbs >> 3);
    }

    /**
     * Boxes are laid out as indices 0 and 2 for x and 1 and 3 for y. A box whose two x values are
     * equal never intersects, and edges that only touch count as overlapping because all
     * comparisons are strict.
     */
    public static boolean intersects(short[] boxA, short[] boxB) {
        if (boxA[0] == boxA[2] || boxB[0] == boxB[2] || boxA[0] > boxB[2] || boxA[2] < boxB[0] || boxA[1] > boxB[3] || boxA[3] < boxB[1]) {
            return false;
        }
        return true;
    }

    public static final void offsetRect(short[] rect, int dx, int dy) {
        rect[0] += dx;
        rect[2] += dx;
        rect[1] += dy;
        rect[3] += dy;
    }

    /**
     * Fills a four-corner polygon through DirectUtils so the alpha byte of argb is honoured, which
     * Graphics.fillRect would drop.
     */
    public static final void fillSkewedRect(Graphics g, int x, int y, int width, int height, int argb) {
        int[] xs = {x, x + width, x + width, x};
        int[] ys = {y, y, y + height, y + height};
        DirectUtils.getDirectGraphics(g).fillPolygon(xs, 0, ys, 0, 4, argb);
    }

    /**
     * Reads count bytes with data[offset] as the most significant byte. For example {0x12, 0x34}
     * with count 2 builds 0x1234. Counts 1 and 2 are then sign-extended through the byte and short
     * casts.
     */
    public static final int readBytesBigEndian(byte[] data, int offset, int count) {
        int value = 0;

        for (int i = count - 1; i >= 0; i--) {
            int shift = ((count - i) - 1) << 3;
            // The mask drops the sign extension that Java applies when a negative byte is shifted
            // as an int.
            value |= (data[offset + i] << shift) & (0xFF << shift);
        }

        switch (count) {
            case 1:
                value = (byte) value;
                break;
            case 2:
                value = (short) value;
                break;
        }

        return value;
    }

    private static int scrollOffset = 0;
    private static String scrollText = "";


    /**
     * Anchor 20 is TOP | LEFT. Each call moves the text 6 pixels left. Once the offset passes the
     * string width it restarts at -maxWidth, so the text re-enters from the right edge of the box.
     */
    public static final void drawScrollingText(Graphics g, String s, int x, int y, int maxWidth, int fontY) {
        if (s == null || s == "") {
            return;
        }
        // A new string restarts scrolling from offset 0; passing the same string on each frame
        // continues the scroll.
        if (!scrollText.equals(s)) {
            scrollOffset = 0;
            scrollText = s;
        }
        g.setClip(x, y, maxWidth - 3, fontY);
        g.drawString(s, x - scrollOffset, y, 20);
        if ((scrollOffset += 6) > Layout.font.stringWidth(s)) {
            scrollOffset = -maxWidth;
        }
        g.setClip(0, 0, 240, 320);

    }

    /**
     * Draws area[4] one-pixel rows across the full 240 width, starting at y = area[2]. Each row
     * eases red, green and blue from 0, 9, 34 toward 24, 66, 98 by a 10-bit weight that falls by
     * step per row. A height of 64 gives perRow 16 and step 2. A height of zero makes 1024 / rows
     * throw ArithmeticException.
     */
    public static final void fillGradient(Graphics g, int[] area, int i, int j, boolean flag) {
        int alpha = 0;
        int red = 0;
        int green = 9;
        int blue = 34;
        int rowY = area[2];
        int height = area[4];
        int scale = 1024;
        int rows = height;
        int perRow = 1024 / rows;
        int step = perRow / 6;
        if (step <= 0) {
            step = 1;
        }
        for (int row = 0; row < rows; row++) {
            // Because alpha starts at 0, this keeps it at 0, so every row's top byte is zero.
            alpha = alpha * scale >> 10;
            red = ((red - 24) * scale + (24576)) >> 10;
            green = ((green - 66) * scale + (66 << 10)) >> 10;
            blue = ((blue - 98) * scale + (98 << 10)) >> 10;
            g.setColor(alpha << 24 & 0xFF000000 | red << 16 & 0xFF0000 | green << 8 & 0xFF00 | blue & 0xFF);
            g.fillRect(0, rowY, 240, 1);
            if (scale > 0) {
                scale -= step;
            }
            rowY++;
        }
    }

    /**
     * Midpoint circle stepping around the origin: d decides each step whether y moves inward. Only
     * points mirrored across the x = y diagonal are plotted, plus short diagonal segments between
     * (x, x) and (y, y).
     */
    public static void drawCircle(Graphics g, int radius, int color) {
        int x = 0, y = radius, d = 1 - radius;
        g.setColor(color);
        g.drawLine(x, y, x, y);
        g.drawLine(y, x, y, x);
        while (x < y) {
            if (d < 0) {
                d += (x << 1) + 3;
                x++;
            } else {
                d += ((x - y) << 1) + 5;
                x++;
                y--;
            }
            g.setColor(color);
            g.drawLine(x, y, x, y);
            g.drawLine(y, x, y, x);
            g.drawLine(x, x, y, y);
            g.drawLine(y, y, x, x);
        }
    }

    /**
     * img is a strip of 14 equal cells. '-' selects cell 13 and every other character selects its
     * code minus 48, so '0' to '9' pick cells 0 to 9. For "-5", cells 13 and 5 are drawn.
     */
    public static final void drawDigits(Graphics g, Image img, String s, int[] ai) {
        int charWidth = img.getWidth() / 14;
        int charHeight = img.getHeight();
        int digit = 0;
        int x = ai[1];
        int y = ai[2];

        for (int index = 0; index < s.length(); ++index) {
            switch (s.charAt(index)) {
                case 45:
                    digit = 13;
                    break;
                default:
                    digit = s.charAt(index) - 48;
                    break;
            }
            g.setClip(x + index * charWidth, y, charWidth, charHeight);
            // Clipping to one cell and shifting the strip left by digit * charWidth shows only the
            // chosen glyph.
            g.drawImage(img, x + index * charWidth - digit * charWidth, y, 20);
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws s in black one pixel left, right, above and below, then in color on top, and restores
     * the previous color.
     */
    public static final void drawOutlinedString(Graphics g, String s, int x, int y, int i, int color, int altColor) {
        int prevColor = g.getColor();
        g.setColor(0);
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x, y + 1, 0);
        g.setColor(color);
        g.drawString(s, x, y, 0);
        g.setColor(prevColor);
    }
}
