/*
 * Checks the main menu and the canvases around it: the help and about screens, and the quit prompt
 * that leads to the more-games logo screen. It also checks that a key tapped between frames is
 * still seen, and that the frame loop stops while the engine canvas is hidden. Most tests step
 * frames by hand after Host.mainMenu. The last one watches the engine's own loop, restarting it
 * with showNotify and then handing control back with takeOver.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    // right along the main menu to item n, then confirm
    private static void choose(int n) throws Exception {
        // Each move is a press followed by a release, so the menu counts every step.
        for (int i = 0; i < n; i++) {
            Host.frame(8);
            Host.frame(0);
        }
        Host.frame(16384);
        Host.frame(0);
    }

    @Test
    public void helpAndAboutReturnToTheMainMenu() throws Exception {
        Host.mainMenu();
        // Item 2 opens screen 1 and item 1 opens screen 3. Back (8192) returns to screen 0 within
        // that same frame.
        choose(2);
        assertEquals(1, Host.num("MenuController", "screenId"));
        Host.frame(8192);
        assertEquals(0, Host.num("MenuController", "screenId"));
        Host.frame(0);
        choose(1);
        assertEquals(3, Host.num("MenuController", "screenId"));
        Host.frame(8192);
        assertEquals(0, Host.num("MenuController", "screenId"));
    }

    @Test
    public void quitAsksThenShowsMoreGames() throws Exception {
        Host.mainMenu();
        choose(4);
        assertTrue((Boolean) Host.get("MenuController", "quitConfirm"));
        Host.frame(8192);
        assertFalse((Boolean) Host.get("MenuController", "quitConfirm"));
        Host.frame(0);
        // Confirming again reopens the prompt. Confirming the prompt itself keeps state at 1 and
        // shows more games instead.
        Host.frame(16384);
        Host.frame(0);
        assertTrue((Boolean) Host.get("MenuController", "quitConfirm"));
        Host.frame(16384);
        Host.frame(0);
        // no new game starts behind the "more games" screen
        assertEquals(1, Host.num("GameWorld", "state"));
        assertTrue((Boolean) Host.get("CMIDlet", "showingMoreGames"));
        Object logo = Host.get("LogoCanvas", "instance");
        assertEquals(Host.get("LogoCanvas", "MODE_MORE_GAME"), Host.get(logo, "mode"));
        assertTrue((Boolean) Host.get(logo, "moreGameScreen"));
        // with the repeat guard on, a key let go no longer blocks the next press
        Host.set("LogoCanvas", "ignoreKey", true);
        Host.call(logo, "keyPressed", javax.microedition.lcdui.Canvas.KEY_NUM1);
        Host.call(logo, "keyReleased", javax.microedition.lcdui.Canvas.KEY_NUM1);
        assertFalse((Boolean) Host.get("LogoCanvas", "keyLocked"));
        Host.set("LogoCanvas", "ignoreKey", false);
        // the host pauses the MIDlet: the logo canvas stops
        Host.call(Host.get("CMIDlet", "instance"), "pauseApp");
        assertTrue((Boolean) Host.get("LogoCanvas", "paused"));
        Host.set("LogoCanvas", "paused", false);
        Host.set("CMIDlet", "showingMoreGames", false);
    }

    @Test
    public void aKeyTappedBetweenTwoFramesIsNotLost() throws Exception {
        Host.mainMenu();
        Object world = Host.get("CMIDlet", "engine");
        // The press and the release both land before the frame runs, yet that frame still moves
        // mainMenuState[0] to 1.
        Host.call(world, "keyPressed", -4);
        Host.call(world, "keyReleased", -4);
        Host.call("GameWorld", "frame");
        assertEquals(1, ((byte[]) Host.get("MenuController", "mainMenuState"))[0]);
    }

    @Test
    public void hidingTheEngineStopsItsFrameLoop() throws Exception {
        Host.start();
        Object world = Host.get("CMIDlet", "engine");
        Host.call(world, "hideNotify");
        Thread.sleep(100);
        // frameCount is read 100 ms after hiding and must not change over the next 300 ms.
        int frames = Host.num("input.KeyInput", "frameCount");
        Thread.sleep(300);
        assertEquals(frames, Host.num("input.KeyInput", "frameCount"));
        Host.call(world, "showNotify");
        Thread.sleep(300);
        assertTrue(Host.num("input.KeyInput", "frameCount") > frames);
        Host.takeOver();
    }
}
