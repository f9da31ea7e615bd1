import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SMS shop (ShopMenu/SendTask), the NPC shop (CraftScreen) and equipment rolls. */
public class ShopTest {

    private static final int OK = Keys.confirm, BACK = Keys.back;

    @BeforeClass
    public static void up() throws Exception {
        Emu.start();
        Main.self.newGame();
        Emu.untilFree();
    }

    /** Leaves no panel open behind a failed test. */
    @After
    public void closePanels() {
        GameScene s = Game.instance.scene;
        if (s.skillPanel != null) {
            ShopMenu.close();
        }
        s.petPanel = null;
        s.sceneType = 1;
    }

    private static void keys(int raw, int n) {
        for (int i = 0; i < n; i++) {
            Emu.key(raw);
        }
    }

    private static int equipCount() {
        int n = 0;
        for (int b = 0; GameData2.equipBags != null && b < GameData2.equipBags.length; b++) {
            n += GameData2.equipBags[b] == null ? 0 : GameData2.equipBags[b].length;
        }
        return n;
    }

    /** SMS purchase (code 9 gift) from the map's right soft key: unpaid fails with nothing granted; paid grants the gift. */
    @Test
    public void smsPurchaseGrantsGoodsOnlyWhenPaid() {
        GameScene s = Game.instance.scene;
        int money = GameData2.money, equips = equipCount(), spent = ShopMenu.totalSpent;
        Emu.key(BACK); // map: right soft key opens the shop
        assertEquals(8, s.sceneType);
        Emu.key(OK); // main menu: SMS services
        keys(Game.instance.getKeyCode(Canvas.DOWN), 4); // row 5: code 9, the gift
        Emu.key(OK); // gift rolled, confirm screen
        assertEquals(2, ShopMenu.state);
        int item = ShopMenu.giftItem, items = GameData2.itemCount(item);
        Emu.key(OK); // send: the stand-in answers 1 (unpaid)
        assertEquals(5, ShopMenu.state);
        assertNotNull(ShopMenu.failMessage);
        assertEquals(money, GameData2.money);
        assertEquals(items, GameData2.itemCount(item));
        assertEquals(equips, equipCount());
        assertEquals(spent, ShopMenu.totalSpent);

        Emu.key(OK); // failure screen back to the list, still on row 5 (code 9)
        assertEquals(1, ShopMenu.state);
        SmsSender.answer = 0;
        try {
            Emu.key(OK);
            item = ShopMenu.giftItem;
            items = GameData2.itemCount(item);
            Emu.key(OK);
        } finally {
            SmsSender.answer = 1;
        }
        assertEquals(4, ShopMenu.state);
        assertEquals(money + ShopMenu.giftMoney, GameData2.money);
        assertEquals(items + 1, GameData2.itemCount(item));
        assertEquals(equips + 1, equipCount());
        assertEquals(spent + 2, ShopMenu.totalSpent);

        Emu.key(OK); // success back to the list
        keys(BACK, 2); // list, main menu: closes
        assertNull(s.skillPanel);
        assertEquals(1, s.sceneType);
        GameData2.money = money;
    }

    /** NPC item shop as a script opens it: enough money buys (price paid, item added); too little is refused. */
    @Test
    public void npcShopBuysWithEnoughMoneyAndRefusesOtherwise() {
        GameScene s = Game.instance.scene;
        int money = GameData2.money;
        s.openShop("买道具", 1); // shop.bin item1 = 1,2,3,4,5
        assertEquals(4, s.sceneType);
        int p1 = Integer.parseInt(GameData2.itemTable[0][2]), p5 = Integer.parseInt(GameData2.itemTable[4][2]);
        int n1 = GameData2.itemCount(1), n5 = GameData2.itemCount(5);
        GameData2.money = p5 + p1 - 1;
        keys(Game.instance.getKeyCode(Canvas.DOWN), 4);
        Emu.key(OK); // item 5: enough
        assertEquals(p1 - 1, GameData2.money);
        assertEquals(n5 + 1, GameData2.itemCount(5));
        keys(Game.instance.getKeyCode(Canvas.UP), 4);
        Emu.key(OK); // item 1: one short
        assertEquals(p1 - 1, GameData2.money);
        assertEquals(n1, GameData2.itemCount(1));
        Emu.key(BACK);
        assertNull(s.petPanel);
        assertEquals(1, s.sceneType);
        GameData2.money = money;
    }

    /** New equipment rolls each column-3 entry "type,min,max" of its equip.bin row within min..max; the smith's roll runs once. */
    @Test
    public void equipmentRollsWithinItsRowRanges() {
        for (int code = 1; code <= 3; code++) {
            Equip.loadTables();
            String[] entries = GameData2.equipTable[code - 1][3].split("\\|");
            boolean lowSeen = false, highSeen = false;
            for (int k = 0; k < 200; k++) {
                Equip e = new Equip(code);
                assertEquals(code, e.equipIndex);
                int[] got = { 0, e.life, e.attack, e.defense, 0, e.slots };
                for (int j = 0; j < entries.length; j++) {
                    String[] f = entries[j].split(",");
                    int type = Integer.parseInt(f[0]), min = Integer.parseInt(f[1]), max = Integer.parseInt(f[2]);
                    assertTrue(code + ":" + entries[j] + " got " + got[type], got[type] >= min && got[type] <= max);
                    lowSeen |= j == 0 && got[type] == min;
                    highSeen |= j == 0 && got[type] == max;
                }
            }
            assertTrue("both ends of " + entries[0] + " are rolled", lowSeen && highSeen);
        }
        Equip e = new Equip(1);
        ShopMenu.code16Owned = true; // SMS code 16: the upgrade always takes the top tier
        try {
            assertEquals(1, Equip.rollAttributes(e)[0]);
        } finally {
            ShopMenu.code16Owned = false;
        }
        assertEquals(13502201, e.color);
        int sum = e.strength + e.agility + e.constitution + e.intensity;
        assertTrue("3 or 4 stats raised: " + sum, sum >= 13);
        assertEquals(-1, Equip.rollAttributes(e)[0]);
        assertEquals(sum, e.strength + e.agility + e.constitution + e.intensity);
    }

    /** Map with the ride pet (kind 193): key 7's notice (code 4) -> FIRE -> the shop's confirm -> OK sends (the stand-in's answer). */
    private static void rideNoticeSend() {
        GameScene s = Game.instance.scene;
        Emu.key(Canvas.KEY_NUM7);
        assertEquals(3, s.sceneType);
        Emu.key(Game.instance.getKeyCode(Canvas.FIRE)); // the notice hands over to the shop
        assertEquals(8, s.sceneType);
        assertEquals(2, ShopMenu.state);
        Emu.key(OK);
    }

    /** Runs a test with one ride pet added and the pets, mount rights and ride mode put back after. */
    private static void withRidePet(Runnable r) {
        DataBlock[] pets = GameData2.pets;
        int battlePets = GameData2.battlePets;
        byte rideMode = GameData2.rideMode;
        GameData2.addPet(193, 1);
        try {
            r.run();
        } finally {
            GameData2.pets = pets;
            GameData2.battlePets = battlePets;
            ShopMenu.code4Owned = false;
            GameData2.rideMode = rideMode;
        }
    }

    /** A failed outside purchase (the ride notice's code 4) closes the shop; the list then sends its own code. */
    @Test
    public void failedOutsidePurchaseLeavesTheShop() {
        GameScene s = Game.instance.scene;
        withRidePet(() -> {
            rideNoticeSend();
            assertEquals(5, ShopMenu.state);
            Emu.key(OK); // failure's OK
            assertNull(s.skillPanel);
            assertEquals(1, s.sceneType);
            Emu.key(BACK); // the shop from the map
            keys(OK, 3); // SMS services, 短信1, send
            assertEquals(1, SendTask.actionCode);
            assertEquals(5, ShopMenu.state);
        });
    }

    /** After a notice hands over to the shop and the purchase fails, the left soft key opens the menu. */
    @Test
    public void menuOpensAfterTheNoticePurchase() {
        GameScene s = Game.instance.scene;
        withRidePet(() -> {
            rideNoticeSend();
            Emu.key(OK); // failure's OK: back on the map
            Emu.key(OK); // left soft key: the menu
            assertEquals(4, s.sceneType);
            assertNotNull(s.petPanel);
        });
    }

    /** Key 7 with the ride pet: the notice's purchase, paid, opens riding; where the scene allows it (ride mode 1), 7 mounts and 7 again dismounts. */
    @Test
    public void paidRideNoticeLetsTheHeroMount() {
        GameScene s = Game.instance.scene;
        withRidePet(() -> {
            SmsSender.answer = 0;
            try {
                rideNoticeSend();
            } finally {
                SmsSender.answer = 1;
            }
            assertEquals(4, ShopMenu.state);
            assertTrue(ShopMenu.code4Owned);
            Emu.key(OK); // success closes to the map
            assertEquals(1, s.sceneType);
            GameData2.rideMode = 1;
            Emu.key(Canvas.KEY_NUM7);
            assertTrue(GameData2.roles[0].mounted);
            Emu.key(Canvas.KEY_NUM7);
            assertFalse(GameData2.roles[0].mounted);

            // Ride mode 2 and the flying pet (229): key 9 takes off and lands where the hero
            // stands, also right after a step into the wall 0,160,80,16 was refused.
            GameData2.addPet(229, 1);
            GameData2.rideMode = 2;
            GameActor hero = GameData2.roles[0];
            hero.setPosition(66, 189);
            int up = Game.instance.getKeyCode(Canvas.UP);
            Game.instance.keyPressed(up);
            Emu.frames(20);
            Game.instance.keyReleased(up);
            assertTrue("stopped under the wall", hero.y < 189 && hero.y >= 184);
            Emu.key(Canvas.KEY_NUM9);
            assertTrue(hero.flying);
            Emu.key(Canvas.KEY_NUM9);
            assertFalse(hero.flying);
        });
    }
}
