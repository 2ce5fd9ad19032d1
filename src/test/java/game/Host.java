package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless host, as the phone would, and reaches the
 * game's classes through the MIDlet's own class loader (the one that finds its resources).
 */
final class Host {
    private static ClassLoader loader;

    static synchronized ClassLoader start() throws Exception {
        // Runs once per JVM; every later test shares the same running game and its statics.
        if (loader == null) {
            Headless.main(new String[] {"game.CMIDlet", "--propertiesjad", "game.jad"});
            long end = System.currentTimeMillis() + 20000;
            MIDlet midlet = null;
            // Polls up to 20 s for the MIDlet; if none appears, midlet stays null and the next
            // line throws.
            while ((midlet = MIDletBridge.getCurrentMIDlet()) == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // The game's classes must come from this loader, since the same class loaded through
            // the test's own loader is a separate class with separate statics.
            loader = midlet.getClass().getClassLoader();
            // the logos play, then the engine takes over
            while (!(Boolean) get("CMIDlet", "gameStarted") && System.currentTimeMillis() < end + 20000) {
                Thread.sleep(50);
            }
        }
        return loader;
    }

    static Class<?> cls(String name) throws Exception {
        // true runs the static initializers, so the fields read are already set.
        return Class.forName("game." + name, true, start());
    }

    static Object get(String cls, String field) throws Exception {
        return field(cls, field).get(null);
    }

    static Object get(Object obj, String field) throws Exception {
        // getDeclaredField sees only the class's own fields, so this walks up through the
        // superclasses.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(field);
    }

    static int num(Object obj, String field) throws Exception {
        // A String names a class whose static field is read; anything else is the object itself.
        // The field must hold a Number.
        return ((Number) (obj instanceof String ? get((String) obj, field) : get(obj, field))).intValue();
    }

    static void set(String cls, String field, Object value) throws Exception {
        field(cls, field).set(null, value);
    }

    static void set(Object obj, String field, Object value) throws Exception {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                f.set(obj, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(field);
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = cls(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // calls a static method, or a method of an object given as the first argument
    static Object call(Object target, String method, Object... args) throws Exception {
        Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matched by name and argument count only; with overloads of the same count,
                // whichever getDeclaredMethods lists first is called, and that order is not
                // defined.
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    // waits, as a player would, until the game's frame loop has brought the state about
    static void waitForState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (num("GameWorld", "state") != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    // from here the test steps the frames itself: the engine's own loop stands still
    static void takeOver() throws Exception {
        // Pauses the engine's own loop, then waits so any frame it is running can end before the
        // test steps frames.
        call("GameWorld", "setPaused", true);
        Thread.sleep(100);
    }

    // one frame with these keys held (KeyInput bits)
    static void frame(int keys) throws Exception {
        set("input.KeyInput", "keyState", keys);
        call("GameWorld", "frame");
    }

    static void frames(int n, int keys) throws Exception {
        for (int i = 0; i < n; i++) {
            frame(keys);
        }
    }

    // the main menu with the cursor on 新游戏, once the player has backed out of any menu left open
    static void mainMenu() throws Exception {
        start();
        takeOver();
        // 8192 backs out of menus left open (states 5 and 6), up to 12 presses.
        for (int i = 0; i < 12 && (num("GameWorld", "state") == 5 || num("GameWorld", "state") == 6); i++) {
            frame(8192);
            frame(0);
        }
        set("GameWorld", "state", 1);
        call("MenuController", "showScreen", 0);
        set("MenuController", "quitConfirm", false);
        ((byte[]) get("MenuController", "mainMenuState"))[0] = 0;
        // One frame so the menu picks up the reset state.
        frame(0);
    }

    // from the main menu, 新游戏: frames until the stage has loaded and play runs
    static void newGame() throws Exception {
        mainMenu();
        // Confirm on item 0.
        frame(16384);
        long end = System.currentTimeMillis() + 10000;
        // Up to 10 s for play (state 4).
        while (num("GameWorld", "state") != 4 && System.currentTimeMillis() < end) {
            frame(0);
            Thread.sleep(5);
        }
        frames(3, 0);
    }

    // a new game with the hero put at x, y (world pixels)
    static Object newGameAt(int x, int y) throws Exception {
        newGame();
        // Positions are 24.8 fixed point, so pixels are shifted left by 8: 520 becomes 133120.
        Object hero = player();
        set(hero, "posX", x << 8);
        set(hero, "posY", y << 8);
        return hero;
    }

    // the first actor in play of this class (not a drop template)
    static Object actor(String cls) throws Exception {
        for (Object a : (Object[]) get("GameWorld", "actors")) {
            // An actor with both 0x14 bits of stateFlags set is skipped.
            if (a != null && a.getClass().getSimpleName().equals(cls) && (num(a, "stateFlags") & 0x14) != 0x14) {
                return a;
            }
        }
        return null;
    }

    static Object player() throws Exception {
        return get("GameWorld", "player");
    }
}
