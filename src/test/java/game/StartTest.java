package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logosEndOnTheMainMenu() throws Exception {
        Host.start();
        long end = System.currentTimeMillis() + 30000;
        while (!(Boolean) Host.get("CMIDlet", "gameStarted") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Host.waitForState(1, 5000);
        assertEquals(1, Host.num("GameWorld", "state"));
        assertTrue((Boolean) Host.get("CMIDlet", "gameStarted"));
        assertFalse((Boolean) Host.get("CMIDlet", "gameMode"));
        assertFalse((Boolean) Host.call("MenuController", "isClosed"));
        assertEquals(0, Host.num("MenuController", "screenId"));
    }
}
