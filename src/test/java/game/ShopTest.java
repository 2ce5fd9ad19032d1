/*
 * Walks the hero right into the shopkeeper and enters the shop options (state 6, screen 110), then
 * the buy page (106). It checks one purchase with enough gold and one with none. The first test
 * also takes option 2 to load the next stage and checks that the gold carries over to the new
 * player object.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class ShopTest {

    private static void press(int keys) throws Exception {
        Host.frame(keys);
        Host.frame(0);
    }

    // the hero walks into the shopkeeper, and takes option 0, the buy page
    private static short[] openBuyPage(int gold) throws Exception {
        Host.newGame();
        short[] stats = (short[]) Host.get(Host.player(), "stats");
        stats[6] = (short) gold;
        // Holds right for at most 80 frames, until play gives way to the shop.
        for (int i = 0; i < 80 && Host.num("GameWorld", "state") == 4; i++) {
            Host.frame(8);
        }
        Host.frame(0);
        assertEquals(6, Host.num("GameWorld", "state"));
        assertEquals(110, Host.num("MenuController", "screenId"));
        // optionIndex is set directly instead of moving a cursor.
        Host.set("MenuController", "optionIndex", 0);
        press(16384);
        assertEquals(106, Host.num("MenuController", "screenId"));
        press(16384);
        assertTrue((Boolean) Host.get("MenuController", "buyConfirm"));
        return stats;
    }

    @Test
    public void buyingTakesTheGoldAndFillsThePackOrBag() throws Exception {
        short[] stats = openBuyPage(900);
        Object hero = Host.player();
        // A bought thing lands in either the pack or the bag, so their sizes are summed.
        int things = ((Hashtable) Host.get(hero, "pack")).size() + ((Hashtable) Host.get(hero, "bag")).size();
        String[][] rows = (String[][]) Host.get("MenuController", "buyRows");
        press(16384);
        assertTrue((Boolean) Host.get("MenuController", "purchaseDone"));
        // Gold drops by the first row's price in column 1; for example, 900 with a price of 300
        // leaves 600.
        assertEquals(900 - Integer.parseInt(rows[0][1]), stats[6]);
        assertEquals(things + 1, ((Hashtable) Host.get(hero, "pack")).size() + ((Hashtable) Host.get(hero, "bag")).size());
        press(8192);
        press(8192);
        assertEquals(6, Host.num("GameWorld", "state"));
        assertEquals(110, Host.num("MenuController", "screenId"));
        // option 2 leaves for the next stage
        Host.set("MenuController", "optionIndex", 2);
        press(16384);
        // State 2 holds while the next stage loads. Frames then run, with short sleeps, up to 500
        // times until play.
        assertEquals(2, Host.num("GameWorld", "state"));
        for (int i = 0; i < 500 && Host.num("GameWorld", "state") != 4; i++) {
            Host.frame(0);
            Thread.sleep(5);
        }
        assertEquals(4, Host.num("GameWorld", "state"));
        assertEquals(900 - Integer.parseInt(rows[0][1]), ((short[]) Host.get(Host.player(), "stats"))[6]);
    }

    @Test
    public void tooLittleGoldBuysNothing() throws Exception {
        short[] stats = openBuyPage(0);
        press(16384);
        // With 0 gold, confirm sets insufficientMoney rather than purchaseDone, and stats[6] stays
        // 0.
        assertTrue((Boolean) Host.get("MenuController", "insufficientMoney"));
        assertFalse((Boolean) Host.get("MenuController", "purchaseDone"));
        assertEquals(0, stats[6]);
    }
}
