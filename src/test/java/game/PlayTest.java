/*
 * Plays the first stage frame by frame, starting from Host.newGame or from a chosen world
 * position. It checks walking, jumping, the one-way platform, the ledge, the slope and camera, the
 * rage attack, drawing, death on a deadly tile, and the help round trip from play. Positions are
 * 24.8 fixed point, so the tests shift by 8 to compare pixels. Each test relies on what the stage
 * holds at the points it uses.
 */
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
        // A new hero starts with stats[0] full, equal to stats[1], and a non-empty bag, and the
        // menu holds the same player object.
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
        int start = Host.num(hero, "posX");
        Host.frames(8, 8);
        assertTrue(Host.num(hero, "posX") > start);
        assertEquals(1, Host.call(hero, "getFacing"));
        Host.frames(3, 0);
        // Key 4 held for three frames turns the facing to -1.
        Host.frames(3, 4);
        assertEquals(-1, Host.call(hero, "getFacing"));
        Host.frames(6, 0);
        int y = Host.num(hero, "posY");
        // Key 1 for one frame starts a jump. Four frames later posY is smaller, and after 30 more
        // frames the hero is back at the same height.
        Host.frame(1);
        Host.frames(4, 0);
        assertTrue(Host.num(hero, "posY") < y);
        Host.frames(30, 0);
        assertEquals(y, Host.num(hero, "posY"));
        // 3 jumps right: the hero turns and leaves the ground moving forward
        int x = Host.num(hero, "posX");
        // One press of 64 must carry the hero more than 20 pixels (20 << 8) right within six
        // frames while he is still in the air.
        Host.frame(64);
        Host.frames(6, 0);
        assertEquals(1, Host.call(hero, "getFacing"));
        assertTrue(Host.num(hero, "posX") > x + (20 << 8));
        assertTrue(Host.num(hero, "posY") < y);
    }

    @Test
    public void crouchThenDownDropsThroughTheOneWayPlatform() throws Exception {
        Object hero = Host.newGameAt(520, 271);
        Host.frames(6, 0);
        // He stands at y 271 on the platform. Two frames of down give actionState 4, and a fresh
        // down press drops him 48 pixels to the floor at 319.
        assertEquals(271, Host.num(hero, "posY") >> 8);
        Host.frames(2, 2);
        Host.frames(6, 0);
        assertEquals(4, Host.num(hero, "actionState"));
        assertEquals(271, Host.num(hero, "posY") >> 8);
        Host.frame(2);
        Host.frames(30, 0);
        assertEquals(319, Host.num(hero, "posY") >> 8);
    }

    @Test
    public void fallingPastALedgeGrabsItThenUpClimbsOnto() throws Exception {
        Object hero = Host.newGameAt(490, 271);
        Host.frames(5, 0);
        // He walks left (4) off the edge until actionState 13. He keeps hanging for 10 idle
        // frames; up (1) then gives 12, and within 20 frames he stands (0) on top at 271.
        for (int i = 0; i < 16 && Host.num(hero, "actionState") != 13; i++) {
            Host.frame(4);
        }
        assertEquals(13, Host.num(hero, "actionState"));
        assertEquals(271, Host.num(hero, "posY") >> 8);
        Host.frames(10, 0);
        assertEquals(13, Host.num(hero, "actionState"));
        Host.frame(1);
        assertEquals(12, Host.num(hero, "actionState"));
        Host.frames(20, 0);
        assertEquals(0, Host.num(hero, "actionState"));
        assertEquals(271, Host.num(hero, "posY") >> 8);
    }

    @Test
    public void heroWalksDownTheSlopeAndTheCameraFollows() throws Exception {
        Object hero = Host.newGameAt(236, 303);
        Host.frames(5, 0);
        boolean between = false;
        for (int i = 0; i < 16; i++) {
            Host.frame(8);
            int y = Host.num(hero, "posY") >> 8;
            // Some frame must land strictly between 303 and 319, so the hero follows the slope
            // rather than dropping in one step.
            between |= y > 303 && y < 319;
        }
        assertTrue(between);
        assertEquals(319, Host.num(hero, "posY") >> 8);
        int x = Host.num(hero, "posX") >> 8;
        assertTrue(Math.abs(Host.num("GameWorld", "cameraX") - x) <= 40);
    }

    @Test
    public void rageAttackSpendsTheRageAndShowsDamageNumbers() throws Exception {
        Object hero = Host.newGameAt(620, 319);
        Host.frames(4, 0);
        Object brute = Host.actor("Brute");
        short[] stats = (short[]) Host.get(hero, "stats");
        // At 99, key 16 leaves actionState at 0. At 100 it starts state 8 and empties stats[2] to
        // 0.
        stats[2] = 99;
        Host.frame(16);
        assertEquals(0, Host.num(hero, "actionState"));
        stats[2] = 100;
        short hp = ((short[]) Host.get(brute, "stats"))[0];
        Host.frame(0);
        Host.frame(16);
        assertEquals(8, Host.num(hero, "actionState"));
        assertEquals(0, stats[2]);
        for (int i = 0; i < 12; i++) {
            // The brute is pinned 20 pixels ahead of the hero every frame, so the attack reaches
            // it.
            Host.set(brute, "posX", Host.num(hero, "posX") + (20 << 8));
            Host.frame(0);
        }
        assertTrue(((short[]) Host.get(brute, "stats"))[0] < hp);
        assertTrue(((java.util.Vector) Host.get(brute, "floatingTexts")).size() > 0);
    }

    @Test
    public void aFrameOfPlayIsDrawnWithTilesAndHud() throws Exception {
        Host.newGame();
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        Host.call(Host.get("CMIDlet", "engine"), "paint", image.getGraphics());
        int[] pixel = new int[1];
        // the plateau under the hero, then the HP digits
        image.getRGB(pixel, 0, 1, 60 - Host.num("GameWorld", "cameraX") + 120, 310 - Host.num("GameWorld", "cameraY") + 160, 1, 1);
        assertEquals(0x606080, pixel[0] & 0xffffff);
        boolean hud = false;
        // Some pixel on row 8 between x 60 and 95 must not be black.
        for (int x = 60; x < 96 && !hud; x++) {
            image.getRGB(pixel, 0, 1, x, 8, 1, 1);
            hud = (pixel[0] & 0xffffff) != 0;
        }
        assertTrue(hud);
        // turned left, the hero is mirrored, not turned on his side: his feet are still drawn
        Object hero = Host.player();
        Host.frames(3, 4);
        Host.call(Host.get("CMIDlet", "engine"), "paint", image.getGraphics());
        // After he turns, the pixel 4 rows above his position row, where his feet are drawn, must
        // not be black.
        image.getRGB(pixel, 0, 1, (Host.num(hero, "posX") >> 8) - Host.num("GameWorld", "cameraX") + 120, (Host.num(hero, "posY") >> 8) - Host.num("GameWorld", "cameraY") + 156, 1, 1);
        assertTrue((pixel[0] & 0xffffff) != 0);
    }

    @Test
    public void deathOnADeadlyTileEndsInGameOverAndTheMainMenu() throws Exception {
        Object hero = Host.newGameAt(1040, 340);
        // Runs up to 200 frames until play ends. The hero must then be in actionState 11 and the
        // game in state 3, and 40 frames later the game is back on the main menu.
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
        // Back (8192) from play shows screen 1 in state 1, and back again shows screen 0. Right
        // then confirm resumes play with the same hero.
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
