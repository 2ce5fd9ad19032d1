package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for Nokia's phone UI API (com.nokia.mid.ui, not served by any registry):
 * only the member the game calls, drawing through plain MIDP 2.0.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
