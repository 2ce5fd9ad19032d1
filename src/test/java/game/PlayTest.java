package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void newGameLoadsTheStageWithTheVocationsStart() throws Exception {
        Host.newGame();
        assertEquals(4, Host.num("GameWorld", "state"));
        Object hero = Host.player();
        assertNotNull(hero);
        short[] stats = (short[]) Host.get(hero, "stats");
        assertEquals(stats[1], stats[0]);
        assertTrue(stats[0] > 0);
        assertTrue(stats[10] >= 0);
        assertTrue(((java.util.Hashtable) Host.get(hero, "bag")).size() > 0);
        assertTrue(Host.get("MenuController", "player") == hero);
    }

    @Test
    public void heroWalksTurnsAndJumps() throws Exception {
        Host.newGame();
        Object hero = Host.player();
        int x = Host.num(hero, "posX");
        Host.frames(8, 8);
        assertTrue(Host.num(hero, "posX") > x);
        assertEquals(1, Host.call(hero, "getFacing"));
        Host.frames(3, 0);
        Host.frames(3, 4);
        assertEquals(-1, Host.call(hero, "getFacing"));
        Host.frames(6, 0);
        int y = Host.num(hero, "posY");
        Host.frame(1);
        Host.frames(4, 0);
        assertTrue(Host.num(hero, "posY") < y);
        Host.frames(30, 0);
        assertEquals(y, Host.num(hero, "posY"));
    }

    @Test
    public void attackHitsTheBrute() throws Exception {
        Object hero = Host.newGameAt(620, 320);
        Host.frames(4, 0);
        Object brute = null;
        Object[] actors = (Object[]) Host.get("GameWorld", "actors");
        for (Object a : actors) {
            if (a != null && a.getClass().getSimpleName().equals("Brute")) {
                brute = a;
            }
        }
        assertNotNull(brute);
        short hp = ((short[]) Host.get(brute, "stats"))[0];
        for (int i = 0; i < 60 && ((short[]) Host.get(brute, "stats"))[0] == hp; i++) {
            Host.set(brute, "posX", Host.num(hero, "posX") + (16 << 8));
            Host.frame(i % 2 == 0 ? 16384 : 0);
        }
        assertTrue(((short[]) Host.get(brute, "stats"))[0] < hp);
    }

    @Test
    public void deathOnADeadlyTileEndsInGameOverAndTheMainMenu() throws Exception {
        Object hero = Host.newGameAt(1040, 340);
        for (int i = 0; i < 200 && Host.num("GameWorld", "state") == 4; i++) {
            Host.frame(0);
        }
        assertEquals(11, Host.num(hero, "actionState"));
        assertEquals(3, Host.num("GameWorld", "state"));
        Host.frames(40, 0);
        assertEquals(1, Host.num("GameWorld", "state"));
        assertEquals(0, Host.num("MenuController", "screenId"));
    }

    @Test
    public void helpFromPlayAndContinueResumes() throws Exception {
        Host.newGame();
        Object hero = Host.player();
        Host.frame(8192);
        assertEquals(1, Host.num("GameWorld", "state"));
        assertEquals(1, Host.num("MenuController", "screenId"));
        Host.frame(0);
        Host.frame(8192);
        assertEquals(0, Host.num("MenuController", "screenId"));
        Host.frame(0);
        Host.frame(8);
        Host.frame(0);
        Host.frame(16384);
        assertEquals(4, Host.num("GameWorld", "state"));
        assertTrue(Host.player() == hero);
    }
}
