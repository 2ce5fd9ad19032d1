/*
 * Drives the in-play menu through key presses alone. Key 4096 opens it from play, confirm (16384)
 * enters a tab's screen, and back (8192) leaves it. The tests use, sell and equip items from the
 * bag or pack, and open the item list with 1024. Rows the menu builds, such as shopItems and
 * skillRows, are read back to choose entries and to work out expected values.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class GameMenuTest {

    /**
     * One held frame followed by one released frame, so that each call counts as a separate press.
     */
    private static void press(int keys) throws Exception {
        Host.frame(keys);
        Host.frame(0);
    }

    @Test
    public void tabsOpenTheirScreensAndReturnToPlay() throws Exception {
        Host.newGame();
        // The screen each tab must open, in order: tab 0 opens 104, tab 1 opens 102, tab 2 opens
        // 105.
        int[] screens = {104, 102, 105};
        for (int tab = 0; tab < 3; tab++) {
            press(4096);
            assertEquals(5, Host.num("GameWorld", "state"));
            assertEquals(101, Host.num("MenuController", "screenId"));
            // Key 2 steps the tab cursor once per press, so tab n takes n presses.
            for (int i = 0; i < tab; i++) {
                press(2);
            }
            press(16384);
            assertEquals(screens[tab], Host.num("MenuController", "screenId"));
            if (tab == 2) {
                // every skill is listed, 怒气爆发 first
                String[][] rows = (String[][]) Host.get("MenuController", "skillRows");
                assertEquals(3, rows.length);
                assertEquals(" 怒气爆发", rows[0][0]);
            }
            // the screen draws from the real hero and tables
            Host.call(Host.get("CMIDlet", "engine"), "paint", javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
            // The first back returns to the menu (101); the second leaves it for play (4).
            press(8192);
            assertEquals(101, Host.num("MenuController", "screenId"));
            press(8192);
            assertEquals(4, Host.num("GameWorld", "state"));
        }
    }

    // 装备道具: walk right to the first item of the bag, confirm
    private static String[] openFirstItem() throws Exception {
        Host.newGame();
        press(4096);
        press(16384);
        String[][] rows = (String[][]) Host.get("MenuController", "shopItems");
        int index = 0;
        // The first row whose column 5 reads "1" is the one chosen.
        while (!rows[index][5].equals("1")) {
            index++;
        }
        // Right (8) once per row brings shopIndex onto that row; confirm then opens the
        // use-or-sell choice.
        for (int i = 0; i < index; i++) {
            press(8);
        }
        assertEquals(index, Host.num("MenuController", "shopIndex"));
        press(16384);
        assertTrue((Boolean) Host.get("MenuController", "useOrSellOpen"));
        return rows[index];
    }

    @Test
    public void usingAPotionAddsItsAmountAndTakesOneFromTheBag() throws Exception {
        // the first item is the rage potion (回气丹 x2, +50 rage)
        String[] row = openFirstItem();
        Object hero = Host.player();
        short[] stats = (short[]) Host.get(hero, "stats");
        // stats[0] is set to 1 and must stay 1, and stats[2] goes from 0 to exactly 50. The bag
        // entry's count, keys[2], drops from 2 to 1.
        stats[0] = 1;
        stats[2] = 0;
        Object potion = ((Hashtable) Host.get(hero, "bag")).get(row[4]);
        press(16384);
        assertEquals(1, stats[0]);
        assertEquals(50, stats[2]);
        assertEquals(1, ((short[]) Host.get(potion, "keys"))[2]);
    }

    @Test
    public void sellingAddsThePriceToTheGold() throws Exception {
        String[] row = openFirstItem();
        short[] stats = (short[]) Host.get(Host.player(), "stats");
        int gold = stats[6];
        // Key 2 moves from use to sell. The first confirm opens the quantity prompt, and the
        // second adds the price in column 1 to stats[6].
        press(2);
        press(16384);
        assertTrue((Boolean) Host.get("MenuController", "sellQuantityOpen"));
        press(16384);
        assertEquals(gold + Integer.parseInt(row[1]), stats[6]);
    }

    // 装备道具: the spear (needs level 1) takes the sword's place only when the hero's level allows
    @Test
    public void equippingNeedsTheLevelAndTakesTheOldPieceOff() throws Exception {
        Host.newGame();
        Object hero = Host.player();
        short[] stats = (short[]) Host.get(hero, "stats");
        // Puts ItemRef (0, 5) into the pack; the first row's column 4 must then read "5".
        Host.call(hero, "addToPack", Host.call("ItemRef", "create", (short) 0, (short) 5));
        int attack = stats[4];
        assertEquals(0, stats[10]);
        for (int level = 0; level <= 1; level++) {
            // stats[16] holds the level. At 0 the equip leaves stats[10] at 0; at 1 it becomes 5.
            stats[16] = (short) level;
            press(4096);
            press(16384);
            String[][] rows = (String[][]) Host.get("MenuController", "shopItems");
            assertEquals("5", rows[0][4]);
            press(16384);
            press(16384);
            press(8192);
            press(8192);
            assertEquals(4, Host.num("GameWorld", "state"));
            assertEquals(level == 0 ? 0 : 5, stats[10]);
        }
        // The old piece's 5 comes off stats[4] and 8 goes on; for example, 20 becomes 23.
        assertEquals(attack - 5 + 8, stats[4]);
    }

    private static int bagCount() throws Exception {
        // Sums keys[2] over every bag entry, so using one item lowers the total by exactly one.
        int n = 0;
        for (Object item : ((Hashtable) Host.get(Host.player(), "bag")).values()) {
            n += ((short[]) Host.get(item, "keys"))[2];
        }
        return n;
    }

    @Test
    public void itemListUsesTheFirstItemAndClosesBackIntoTheMenu() throws Exception {
        Host.newGame();
        // Key 1024 opens the item list (103) straight from play.
        press(1024);
        assertEquals(5, Host.num("GameWorld", "state"));
        assertEquals(103, Host.num("MenuController", "screenId"));
        int items = bagCount();
        press(16384);
        assertTrue((Boolean) Host.get("MenuController", "useMode"));
        press(16384);
        assertEquals(items - 1, bagCount());
        press(8192);
        assertEquals(5, Host.num("GameWorld", "state"));
        assertEquals(101, Host.num("MenuController", "screenId"));
    }
}
