/*
 * Tracks keys once per frame as three bitmasks: keys held, keys newly pressed this frame, and keys
 * pressed again within a few frames. While GameWorld.scriptRunning is set, input comes from a
 * scripted command list. Otherwise it comes from a six-slot ring of pushed key states, falling
 * back to the live keyState. update must run once per frame before the query methods, since they
 * only read the masks it last computed. All state is static, so every caller shares it.
 */
package game.input;

import game.GameWorld;

import java.util.Vector;

public final class KeyInput {

    private static int keysHeld;
    private static int keysPressed;
    private static int keysRepeated;
    private static int lastKeys;
    private static int frameCount;

    public static int keyState;
    /**
     * Ring buffer where head == tail means empty and one slot always stays free, so at most five
     * states wait at once.
     */
    private static int[] keyBuffer = new int[6];
    private static int bufferTail;
    private static int bufferHead;
    private static Vector commands;

    public static void reset() {
        keysHeld = 0;
        keysPressed = 0;
        keysRepeated = 0;
        lastKeys = 0;
        frameCount = 0;
        keyState = 0;
        for (int slot = 0; slot < 6; slot++) {
            keyBuffer[slot] = 0;
        }
        bufferHead = 0;
        bufferTail = 0;
    }

    /**
     * Returns false without storing k when the ring already holds five entries.
     */
    public static boolean pushKey(int k) {
        if ((bufferTail + 1) % 6 == bufferHead) {
            return false;
        }
        keyBuffer[bufferTail] = k;
        bufferTail = (bufferTail + 1) % 6;
        return true;
    }

    /**
     * Each command is four consecutive values (key index, mode, delay, repeats) stored as strings.
     * A list whose length is not a multiple of four leaves a short group that makes elementAt
     * throw ArrayIndexOutOfBoundsException in update.
     */
    public static void loadCommands(int[] cmds) {
        GameWorld.scriptRunning = true;
        for (int i = 0; i < cmds.length; i++) {
            commands.addElement(String.valueOf(cmds[i]));
        }
    }

    public static void update() {
        int newKeys;
        if (GameWorld.scriptRunning) {
            if (commands.size() == 0) {
                GameWorld.scriptRunning = false;
                // When the script drains, a scriptState of 13 is passed back through
                // setScriptState before returning.
                if (GameWorld.scriptState == 13) {
                    GameWorld.setScriptState(GameWorld.scriptState);
                    return;
                }
                return;
            } else {
                int delay = Integer.parseInt((String) commands.elementAt(2));
                int mode = Integer.parseInt((String) commands.elementAt(1));
                int repeats = Integer.parseInt((String) commands.elementAt(3));
                switch (Integer.parseInt((String) commands.elementAt(0))) {
                    case 0: newKeys = 16; break;
                    case 1: newKeys = 32; break;
                    case 2: newKeys = 1; break;
                    case 3: newKeys = 64; break;
                    case 4: newKeys = 4; break;
                    case 5: newKeys = 16384; break;
                    case 6: newKeys = 8; break;
                    case 7: newKeys = 256; break;
                    case 8: newKeys = 2; break;
                    case 9: newKeys = 512; break;
                    case 10: newKeys = 1024; break;
                    case 11: newKeys = 2048; break;
                    // Unknown key indices give -1, which sets every bit in the mask.
                    default: newKeys = -1; break;
                }
                int pressedBits = newKeys;
                // Mode 2 clears the key from keysHeld first, so it counts as newly pressed again
                // this frame.
                if (mode == 2) {
                    keysHeld &= ~newKeys;
                }
                // A delay of zero releases the key this frame. With repeats left, it clears all
                // input state through reset(), stores repeats minus one and returns before the
                // masks are updated. Otherwise the whole four-entry group is removed, highest
                // index first so the earlier indices stay valid.
                if (delay == 0) {
                    pressedBits &= ~newKeys;
                    if (repeats > 0) {
                        reset();
                        repeats--;
                        commands.removeElementAt(3);
                        commands.insertElementAt(String.valueOf(repeats), 3);
                        return;
                    }
                    commands.removeElementAt(3);
                    commands.removeElementAt(2);
                    commands.removeElementAt(1);
                    commands.removeElementAt(0);
                } else if (delay > 0) {
                    delay--;
                    commands.removeElementAt(2);
                    commands.insertElementAt(String.valueOf(delay), 2);
                }
                keysPressed = ~keysHeld & pressedBits;
                keysHeld = pressedBits;
            }
        } else {
            // A buffered state is used on the frame after it is pushed, one per update; with none
            // waiting, the live keyState is used.
            if (bufferTail == bufferHead) {
                newKeys = keyState;
            } else {
                newKeys = keyBuffer[bufferHead];
                bufferHead = (bufferHead + 1) % 6;
            }
            keysPressed = ~keysHeld & newKeys;
            keysHeld = newKeys;
        }
        frameCount++;
        // A repeat is recorded when the same new press comes again fewer than 4 updates after the
        // last one. Clearing lastKeys makes a third quick press start a new pair instead of
        // repeating again.
        if (keysPressed != 0) {
            if (lastKeys != 0 && frameCount < 4 && lastKeys == keysPressed) {
                keysRepeated = keysPressed;
                lastKeys = 0;
                return;
            }
            frameCount = 0;
            keysRepeated = 0;
            lastKeys = keysPressed;
            return;
        } else if (keysRepeated != 0) {
            keysRepeated = 0;
        }
    }

    public static boolean isHeld(int k) {
        if ((keysHeld & k) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isAnyPressed() {
        if (keysPressed != 0) {
            return true;
        }
        return false;
    }

    public static boolean isRepeated(int k) {
        if ((keysRepeated & k) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isJustPressed(int k) {
        if ((keysPressed & k) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Negative codes are made positive first. Small codes 1 to 7 and character codes '0' to '9',
     * '#' and '*' map to bits, and codes 1 to 5 share bits with '2', '8', '4', '6' and '5'. Any
     * other code gives 0.
     */
    public static int toKeyBit(int k) {
        if (k < 0) {
            k = -k;
        }
        switch (k) {
            case -1:
                return 32768;
            case 1:
            case 50:
                return 1;
            case 2:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 5:
            case 53:
                return 16384;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 64;
            case 55:
                return 256;
            case 57:
                return 512;
        }
        return 0;
    }

    static {
        // The Vector is created once when the class loads, and reset() never clears it, so queued
        // commands survive a reset.
        commands = new Vector();
    }
}
