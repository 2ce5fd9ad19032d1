/*
 * Drives the game through Host, which reaches engine fields and methods by name, to check that
 * actors made from the stage records behave as those records set them up. Each test places the
 * hero with heroAt, steps frames with an input value, then reads fields such as stats, actionState
 * and posX. Positions match the records in the generated stage: the brute record sits at x 660,
 * the spikes at 1448. posX is set and compared shifted left by 8, so 560 << 8 puts the hero at
 * stage x 560.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageActorsTest {

    // puts the hero at x on the ground and lets the records near him become actors
    private static Object heroAt(int x, int y) throws Exception {
        Object hero = Host.newGameAt(x, y);
        // ofType and count only find actors after these frames, which is why each test looks
        // actors up right after calling heroAt.
        Host.frames(3, 0);
        return hero;
    }

    // the stage actor of this type in play (not a drop template)
    private static Object ofType(int type) throws Exception {
        for (Object a : (Object[]) Host.get("GameWorld", "actors")) {
            // A stateFlags value with both 0x14 bits set marks a spawn template, as on the coin
            // and heal records. Actors with a negative actorSlot are skipped. The first match in
            // the array wins, and null comes back if nothing matches.
            if (a != null && Host.num(a, "typeId") == type && (Host.num(a, "stateFlags") & 0x14) != 0x14 && Host.num(a, "actorSlot") >= 0) {
                return a;
            }
        }
        return null;
    }

    /**
     * Counts only actors with a negative dataIndex. The tests use it for spawned things: coin (8)
     * and heal (9) drops, projectiles (5), shots (34) and effects (123). Null entries are passed
     * over.
     */
    private static int count(int type) throws Exception {
        int n = 0;
        for (Object a : (Object[]) Host.get("GameWorld", "actors")) {
            if (a != null && Host.num(a, "typeId") == type && Host.num(a, "actorSlot") >= 0 && Host.num(a, "dataIndex") < 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Tests write through the result, as in stats(brute)[0] = 1, and expect the change to reach
     * the actor. Index 0 is compared with index 1 as current against full HP, and index 6 holds
     * gold.
     */
    private static short[] stats(Object a) throws Exception {
        return (short[]) Host.get(a, "stats");
    }

    @Test
    public void brutePatrolsChasesAttacksAndDropsWhenKilledForGood() throws Exception {
        // At 500 the hero is 160 from the brute record at 660, past the sight value of 100 in that
        // record, so the brute should only patrol.
        Object hero = heroAt(500, 319);
        Object brute = ofType(1);
        int turns = 0;
        // getFacing flips sign on each turn, so following its sign counts turns. Two or more means
        // it walked back and forth across its patrol range of 48.
        int facing = (Integer) Host.call(brute, "getFacing");
        for (int i = 0; i < 100; i++) {
            Host.frame(0);
            if ((Integer) Host.call(brute, "getFacing") != facing) {
                facing = -facing;
                turns++;
            }
        }
        assertTrue(turns >= 2);
        assertEquals(0, Host.num(brute, "actionState"));
        // 560 is 100 from the brute's record x. The loop stops at the first HP loss, and
        // actionState 1 must have been seen before then.
        Host.set(hero, "posX", 560 << 8);
        boolean chased = false;
        for (int i = 0; i < 80 && stats(hero)[0] == stats(hero)[1]; i++) {
            Host.frame(0);
            chased |= Host.num(brute, "actionState") == 1;
        }
        assertTrue(chased);
        assertTrue(stats(hero)[0] < stats(hero)[1]);
        // With HP forced to 1, one hit ends the brute. Moving it 16 px ahead of the hero on every
        // frame keeps it in reach while input 16384 alternates with none.
        stats(brute)[0] = 1;
        for (int i = 0; i < 40 && stats(brute)[0] > 0; i++) {
            Host.set(brute, "posX", Host.num(hero, "posX") + (16 << 8));
            Host.frame(i % 2 == 0 ? 16384 : 0);
        }
        assertEquals(5, Host.num(brute, "actionState"));
        // The brute record lists the coin and heal templates as its drops, and exactly one of the
        // two must appear.
        assertEquals(1, count(8) + count(9));
        // out of view it is let go; back again, its record makes it anew
        Host.frames(30, 0);
        Host.set(hero, "posX", 1000 << 8);
        Host.frames(5, 0);
        assertTrue((Boolean) Host.get(brute, "removed"));
        Host.set(hero, "posX", 560 << 8);
        Host.frames(2, 0);
        // 30 is the first parameter of the brute record, so a new actor with full HP is expected
        // here, not the dead one.
        assertEquals(30, stats(ofType(1))[0]);
    }

    @Test
    public void boulderChasesOnceTouchedAndKills() throws Exception {
        // The boulder record at 872 has a trigger box from x 704 to 784. The hero starts at 700,
        // just left of it, and input 8 is held until actionState 11 shows or 40 frames pass.
        Object hero = heroAt(700, 319);
        Object boulder = ofType(2);
        int x = Host.num(boulder, "posX");
        for (int i = 0; i < 40 && Host.num(hero, "actionState") != 11; i++) {
            Host.frame(8);
        }
        // A smaller posX means the boulder rolled left, toward the hero.
        assertTrue(Host.num(boulder, "posX") < x);
        assertEquals(11, Host.num(hero, "actionState"));
    }

    @Test
    public void coinBoxAndStompBoxGiveGold() throws Exception {
        // The coin box record at 136 holds 5 gold, so striking it every third frame for 12 frames
        // must give exactly 5.
        Object hero = heroAt(110, 303);
        for (int i = 0; i < 12; i++) {
            Host.frame(i % 3 == 0 ? 16384 : 0);
        }
        assertEquals(5, stats(hero)[6]);
        // Dropped from y 250 over the stomp box at 1592, which holds 3 gold, the hero lands on it.
        // Type 123 effects must appear while gold is still 0, and he must then bounce up with a
        // negative velY.
        hero = heroAt(1592, 250);
        boolean effect = false;
        for (int i = 0; i < 20 && stats(hero)[6] == 0; i++) {
            Host.frame(0);
            effect |= count(123) > 0;
        }
        assertEquals(3, stats(hero)[6]);
        assertTrue(effect);
        assertTrue(Host.num(hero, "velY") < 0);
        // the effect ends with its animation
        Host.frames(20, 0);
        assertEquals(0, count(123));
    }

    @Test
    public void crateBreaksIntoCoinsThatFlyToTheGoldCounter() throws Exception {
        // The crate at 1336 has HP 1 and spawns 3 copies of its coin template, each worth 1. Coins
        // still on the ground plus gold already taken must therefore total 3.
        Object hero = heroAt(1300, 319);
        for (int i = 0; i < 20; i++) {
            Host.frame(i % 3 == 0 ? 16384 : 0);
        }
        assertNull(ofType(16));
        assertEquals(3, count(8) + stats(hero)[6]);
        // the hero goes to each coin where it landed
        Host.frames(15, 0);
        // Copying each coin's raw posX keeps both values in the same shifted units, and two frames
        // let the hero pick the coin up.
        for (Object a : (Object[]) Host.get("GameWorld", "actors")) {
            if (a != null && Host.num(a, "typeId") == 8 && Host.num(a, "actorSlot") >= 0 && Host.num(a, "dataIndex") < 0) {
                Host.set(hero, "posX", Host.num(a, "posX"));
                Host.frames(2, 0);
            }
        }
        // the last coin is still on its way to the counter
        assertTrue(stats(hero)[6] < 3);
        Host.frames(20, 0);
        assertEquals(3, stats(hero)[6]);
        // a broken crate stays broken when the view comes back to it
        Host.set(hero, "posX", 1000 << 8);
        Host.frames(5, 0);
        Host.set(hero, "posX", 1300 << 8);
        Host.frames(5, 0);
        assertNull(ofType(16));
    }

    @Test
    public void shootingBruteFiresAProjectileThatHurts() throws Exception {
        // The shooting brute record at 1760 has ranged set and sight 140, so a hero 70 away is in
        // range. Its projectile is type 5.
        Object hero = heroAt(1690, 319);
        boolean fired = false;
        for (int i = 0; i < 30 && stats(hero)[0] == stats(hero)[1]; i++) {
            Host.frame(0);
            fired |= count(5) > 0;
        }
        assertTrue(fired);
        assertTrue(stats(hero)[0] < stats(hero)[1]);
    }

    @Test
    public void jumperJumpsAtTheHeroAndTheMoverWalksOn() throws Exception {
        // The jumper record at 1224 has range 40, and the hero stands 34 from it. A smaller posY
        // is higher up, so a minimum below spawnY shows the jumper left the ground.
        Object hero = heroAt(1190, 319);
        Object jumper = ofType(3);
        int lowest = Host.num(jumper, "posY");
        for (int i = 0; i < 120; i++) {
            Host.frame(0);
            lowest = Math.min(lowest, Host.num(jumper, "posY"));
        }
        assertTrue(lowest < Host.num(jumper, "spawnY"));
        // Moving to 1530 brings the mover record at 1544 into view, and two frames create it
        // before it is looked up.
        Host.set(hero, "posX", 1530 << 8);
        Host.frames(2, 0);
        Object mover = ofType(4);
        int x = Host.num(mover, "posX");
        Host.frames(10, 0);
        assertTrue(Host.num(mover, "posX") > x);
    }

    @Test
    public void cameraHoldsInsideTheZone() throws Exception {
        // The zone record sits at 1720 with a box from 1664 to 1776. Only x strictly between 1680
        // and 1770, well inside the box, is checked, and at least four such frames must hold
        // cameraX at 1720.
        Object hero = heroAt(1600, 319);
        int held = 0;
        for (int i = 0; i < 36; i++) {
            Host.frame(8);
            int x = Host.num(hero, "posX") >> 8;
            if (x > 1680 && x < 1770) {
                assertEquals(1720, Host.num("GameWorld", "cameraX"));
                held++;
            }
        }
        assertTrue(held > 3);
    }

    @Test
    public void switchAfterTheCutsceneStartsScript7() throws Exception {
        // The hero starts left of the director's box (1792 to 1808) and walks through it to the
        // switch box (1864 to 1896). Script 7 is the only key script that is not empty.
        heroAt(1780, 319);
        boolean scripted = false;
        for (int i = 0; i < 150 && !scripted; i++) {
            Host.frame(8);
            scripted = (Boolean) Host.get("GameWorld", "scriptRunning");
        }
        assertTrue(scripted);
        assertEquals(7, Host.num("GameWorld", "scriptState"));
    }

    @Test
    public void eachClassIsMadeFromItsKindNearTheView() throws Exception {
        // At 1320 the hero is 660 from the brute record, so no Brute should exist until he moves
        // to its x.
        heroAt(1320, 320);
        for (String cls : new String[] {"Spawner", "Attack", "HitCheckState", "Scavenger", "JumpStateMachine"}) {
            assertNotNull(cls, Host.actor(cls));
        }
        assertNull(Host.actor("Brute"));
        Object hero = Host.player();
        Host.set(hero, "posX", 660 << 8);
        Host.frames(2, 0);
        assertNotNull(Host.actor("Brute"));
    }

    @Test
    public void healingItemAddsHpAndShowsTheMessage() throws Exception {
        // The healing item at 184 gives 20 HP. HP is cut to 10 first so the gain shows, and input
        // 4 is held for 7 frames.
        Object hero = heroAt(200, 303);
        ((short[]) Host.get(hero, "stats"))[0] = 10;
        Host.frames(7, 4);
        assertTrue(((short[]) Host.get(hero, "stats"))[0] > 10);
        boolean shown = false;
        for (String m : (String[]) Host.get("GameWorld", "messages")) {
            // Only the message's prefix is checked, not the amount that follows it.
            shown |= m != null && m.startsWith("\u751F\u547D+ ");
        }
        assertTrue(shown);
        // After 40 idle frames every message slot must be cleared.
        Host.frames(40, 0);
        for (String m : (String[]) Host.get("GameWorld", "messages")) {
            assertNull(m);
        }
    }

    @Test
    public void spikesAndTheSawHurtTheHero() throws Exception {
        // The spikes at 1448 deal 10, and the three frames inside heroAt already land one hit.
        Object hero = heroAt(1448, 320);
        short[] stats = (short[]) Host.get(hero, "stats");
        assertEquals(stats[1] - 10, stats[0]);
        assertTrue(Host.num(hero, "stunTimer") > 0);
        // the hit shields him for 10 frames only
        Host.frames(10, 0);
        // A second hit of 10 lands once the shield ends, leaving full HP minus 20.
        assertEquals(stats[1] - 20, stats[0]);
        // The saw at 1496 deals 5, applied the same way on arrival.
        hero = heroAt(1496, 320);
        stats = (short[]) Host.get(hero, "stats");
        assertEquals(stats[1] - 5, stats[0]);
        assertTrue(Host.num(hero, "stunTimer") > 0);
    }

    @Test
    public void ammoLetsTheHeroShoot() throws Exception {
        Object hero = heroAt(1280, 320);
        Host.frames(6, 0);
        // The ammo record at 1288 holds 5, which must end up in stats index 21.
        assertEquals(5, ((short[]) Host.get(hero, "stats"))[21]);
        Object crate = null;
        // The last type 17 actor in the array is kept. The crate record at 1384 has HP 1 and no
        // spawn record (-1).
        for (Object a : (Object[]) Host.get("GameWorld", "actors")) {
            if (a != null && Host.num(a, "typeId") == 17) {
                crate = a;
            }
        }
        assertNotNull(crate);
        boolean shot = false;
        for (int i = 0; i < 40 && !shot; i++) {
            Host.frame(i % 4 == 0 ? 16384 : 0);
            // Type 34 is the shot the hero fires, and its appearance ends the loop.
            shot |= count(34) > 0;
        }
        assertTrue(shot);
        Host.frames(10, 0);
        assertNull(ofType(17));
    }

    @Test
    public void platformCarriesTheHero() throws Exception {
        // The hero drops at 984 onto the platform record that crosses the pit. A non-null parent
        // field shows he rides it, and his posX must grow with it.
        Object hero = heroAt(984, 300);
        Host.frames(10, 0);
        Object platform = Host.get(hero, "parent");
        assertNotNull(platform);
        int x = Host.num(hero, "posX");
        Host.frames(30, 0);
        assertTrue(Host.num(hero, "posX") > x);
    }
}
