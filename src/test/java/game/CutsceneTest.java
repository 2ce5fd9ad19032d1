/*
 * Steps two scripted sequences frame by frame. The first is a set that begins when the hero is
 * placed at a world point; it holds him still in state 13, then returns to play. The second is a
 * script started with setScriptState 7; it moves the hero right, then clears scriptRunning.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CutsceneTest {

    @Test
    public void theDirectorsSetPlaysAndPlayResumes() throws Exception {
        Object hero = Host.newGameAt(1790, 320);
        // Holds right (8) for at most 20 frames, until play (state 4) gives way.
        for (int i = 0; i < 20 && Host.num("GameWorld", "state") == 4; i++) {
            Host.frame(8);
        }
        assertEquals(13, Host.num("GameWorld", "state"));
        // the walker the set moves has the cutscene walker's animation
        for (Object a : (Object[]) Host.get("GameWorld", "actors")) {
            if (a != null && Host.num(a, "typeId") == 21) {
                assertEquals(13, Host.num(a, "animId"));
            }
        }
        int x = Host.num(hero, "posX");
        Host.frames(30, 8);
        // Right is held for 30 frames, yet posX must not change while the set runs.
        assertEquals(x, Host.num(hero, "posX"));
        assertEquals(2, Host.num("GameWorld", "physicsMode"));
        assertTrue(Host.num("GameWorld", "eventCounter") > 0);
        // Runs frames with no keys, capped at 60, until the set ends. Play (4) must then resume,
        // and holding right moves the hero again.
        for (int i = 0; i < 60 && Host.num("GameWorld", "state") == 13; i++) {
            Host.frame(0);
        }
        assertEquals(4, Host.num("GameWorld", "state"));
        Host.frames(5, 8);
        assertTrue(Host.num(hero, "posX") > x);
    }

    @Test
    public void scriptedKeysMoveTheHeroThenGiveControlBack() throws Exception {
        Host.newGame();
        Object hero = Host.player();
        Host.frames(10, 0);
        int x = Host.num(hero, "posX");
        Host.call("GameWorld", "setScriptState", 7);
        assertTrue((Boolean) Host.get("GameWorld", "scriptRunning"));
        for (int i = 0; i < 60 && (Boolean) Host.get("GameWorld", "scriptRunning"); i++) {
            Host.frame(0);
        }
        assertTrue(Host.num(hero, "posX") > x);
        assertEquals(false, Host.get("GameWorld", "scriptRunning"));
    }
}
