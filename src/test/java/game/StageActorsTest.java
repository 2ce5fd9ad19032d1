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
        Host.frames(3, 0);
        return hero;
    }

    private static Object actor(String cls) throws Exception {
        for (Object a : (Object[]) Host.get("GameWorld", "actors")) {
            if (a != null && a.getClass().getSimpleName().equals(cls) && (Host.num(a, "stateFlags") & 0x14) != 0x14) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void eachClassIsMadeFromItsKindNearTheView() throws Exception {
        heroAt(1320, 320);
        for (String cls : new String[] {"Spawner", "Attack", "HitCheckState", "Scavenger", "JumpStateMachine"}) {
            assertNotNull(cls, actor(cls));
        }
        assertNull(actor("Brute"));
        Object hero = Host.player();
        Host.set(hero, "posX", 660 << 8);
        Host.frames(2, 0);
        assertNotNull(actor("Brute"));
    }

    @Test
    public void healingItemAddsHpAndShowsTheMessage() throws Exception {
        Object hero = heroAt(150, 304);
        ((short[]) Host.get(hero, "stats"))[0] = 10;
        Host.frames(20, 8);
        assertTrue(((short[]) Host.get(hero, "stats"))[0] > 10);
        boolean shown = false;
        for (String m : (String[]) Host.get("GameWorld", "messages")) {
            shown |= m != null && m.startsWith("\u751F\u547D+ ");
        }
        assertTrue(shown);
    }

    @Test
    public void spikesHurtTheHero() throws Exception {
        Object hero = heroAt(1448, 320);
        short[] stats = (short[]) Host.get(hero, "stats");
        assertEquals(stats[1] - 10, stats[0]);
        assertEquals(10, Host.num(hero, "stunTimer"));
    }

    @Test
    public void ammoLetsTheHeroShoot() throws Exception {
        Object hero = heroAt(1280, 320);
        Host.frames(6, 0);
        assertEquals(5, ((short[]) Host.get(hero, "stats"))[21]);
        Object crate = null;
        for (Object a : (Object[]) Host.get("GameWorld", "actors")) {
            if (a != null && Host.num(a, "typeId") == 17) {
                crate = a;
            }
        }
        assertNotNull(crate);
        boolean shot = false;
        for (int i = 0; i < 40 && !shot; i++) {
            Host.frame(i % 4 == 0 ? 16384 : 0);
            for (Object a : (Object[]) Host.get("GameWorld", "actors")) {
                shot |= a != null && Host.num(a, "typeId") == 34;
            }
        }
        assertTrue(shot);
    }

    @Test
    public void platformCarriesTheHero() throws Exception {
        Object hero = heroAt(984, 300);
        Host.frames(10, 0);
        Object platform = Host.get(hero, "parent");
        assertNotNull(platform);
        int x = Host.num(hero, "posX");
        Host.frames(30, 0);
        assertTrue(Host.num(hero, "posX") > x);
    }
}
