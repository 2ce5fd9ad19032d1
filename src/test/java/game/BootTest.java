/*
 * Boots the MIDlet in the headless host and checks that the logos hand over to the main menu,
 * which is state 1 on screen 0.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {

    @Test
    public void logosEndOnTheMainMenu() throws Exception {
        Host.start();
        // This waits in real time, not in stepped frames, because the engine's own loop is still
        // running here.
        Host.waitForState(1, 5000);
        assertEquals(1, Host.num("GameWorld", "state"));
        assertTrue((Boolean) Host.get("CMIDlet", "gameStarted"));
        assertFalse((Boolean) Host.get("CMIDlet", "showingLogos"));
        assertFalse((Boolean) Host.call("MenuController", "isClosed"));
        assertEquals(0, Host.num("MenuController", "screenId"));
    }
}
