/*
 * Drives the shop screen, canvas.itemMenu, with keys: buying and selling potions, the quantity
 * limits, refused purchases and the wrapping main menu. setUp walks each new game to the
 * shopkeeper, so every test starts on the shop's main menu with item 0, the potion, at hand. Modes
 * 1 and 2 are the buy and sell lists and modes 3 and 4 their quantity dialogs. In those dialogs -4
 * raises the quantity and -6 makes the deal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {

    private GameCanvas canvas;
    private ShopPanel shop;
    private Item potion;

    /** A new game, standing before the shopkeeper with the shop open on its main menu. */
    @Before
    public void setUp() throws Exception {
        canvas = Game.start();
        Game.newGame();
        Game.walk(-1, 1);
        // One step up and four right stand before the shopkeeper, and the press opens the shop.
        Game.walk(-4, 4);
        Game.press(-5);
        shop = canvas.itemMenu;
        assertSame(shop, canvas.current);
        potion = Config.items[0];
    }

    @Test
    public void buyAndSellThroughTheKeys() {
        int potions = potion.count;
        Game.press(-5);
        assertEquals(1, shop.mode);
        Game.press(-5);
        assertEquals(3, shop.mode);
        Game.press(-4);
        Game.press(-4);
        Game.press(-6);
        assertTrue(Game.showing("购买成功"));
        // Two potions at a price of 20, the value DataTest reads, take 40 gold from startGold.
        assertEquals(Config.startGold - 2 * potion.price, Config.gold);
        assertEquals(potions + 2, potion.count);
        Game.press(-5);

        // -7 backs out to the shop's main menu, and the press down picks the sell row.
        Game.press(-7);
        Game.press(-2);
        Game.press(-5);
        assertEquals(2, shop.mode);
        Game.press(-5);
        assertEquals(4, shop.mode);
        Game.press(-4);
        Game.press(-4);
        Game.press(-4);
        Game.press(-6);
        assertTrue(Game.showing("出售成功"));
        // Three potions are sold, so the count ends at potions + 2 - 3. Gold gains 3 * price / 10,
        // which is 6 for a 20-gold potion.
        assertEquals(Config.startGold - 2 * potion.price + 3 * potion.price / 10, Config.gold);
        assertEquals(potions - 1, potion.count);
    }

    @Test
    public void quantitiesStopAtTheStackLimitAndTheOwnedCount() {
        // From 97, five raises would pass the stack limit, so the quantity stops and the count
        // ends at 99.
        potion.count = 97;
        Config.gold = 100000;
        Game.press(-5);
        Game.press(-5);
        for (int i = 0; i < 5; i++) {
            Game.press(-4);
        }
        Game.press(-6);
        assertEquals(99, potion.count);

        Game.press(-5);
        Game.press(-7);
        Game.press(-2);
        Game.press(-5);
        // With 2 owned, five raises stop at 2, and selling empties the stack.
        potion.count = 2;
        Game.press(-5);
        for (int i = 0; i < 5; i++) {
            Game.press(-4);
        }
        Game.press(-6);
        assertEquals(0, potion.count);
    }

    @Test
    public void shortGoldOrNoQuantityBuysNothing() {
        int potions = potion.count;
        // One gold short of a single potion. With quantity 0, -6 only prompts for a quantity and
        // stays in the buy list. With quantity 1 it reports too little gold, and both the count
        // and the gold stay as they were.
        Config.gold = potion.price - 1;
        Game.press(-5);
        Game.press(-5);
        Game.press(-6);
        assertTrue(Game.showing("请用方向键选择购买数量"));
        assertEquals(1, shop.mode);
        Game.press(-5);
        Game.press(-5);
        Game.press(-4);
        Game.press(-6);
        assertTrue(Game.showing("金钱不足,购买失败"));
        assertEquals(potions, potion.count);
        assertEquals(potion.price - 1, Config.gold);
    }

    @Test
    public void theMainMenuWrapsAndLeaving() {
        // The main menu has rows 0 to 2 and wraps both ways; row 2 leaves for the map.
        Game.press(-1);
        assertEquals(2, shop.selected);
        Game.press(-2);
        assertEquals(0, shop.selected);
        Game.press(-1);
        Game.press(-5);
        assertSame(canvas.mapScene, canvas.current);
    }
}
