import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Saves, loads and the inventory/equipment rules of GameData2; the ending. */
public class SaveTest {

    private static final int OK = Keys.confirm, BACK = Keys.back;

    @BeforeClass
    public static void startGame() throws Exception {
        Emu.start();
        Main.self.newGame();
        untilPlaying();
    }

    /** Runs frames until the scene loader (its own thread) has finished and the scene plays. */
    private static void untilPlaying() throws Exception {
        Emu.untilPlaying();
        assertEquals("scene loaded", 2, Game.instance.scene.mode);
    }

    /** A test that ended on the cover leaves a game running for the next. */
    @After
    public void backInGame() throws Exception {
        if (Game.state != 4) {
            Main.self.newGame();
            untilPlaying();
        }
    }

    private static void keys(int action, int n) {
        for (int i = 0; i < n; i++) {
            Emu.key(Game.instance.getKeyCode(action));
        }
    }

    /** Enters the scene and plays its opening lines until the hero stands free on the map. */
    private static GameScene enter(int sceneId) throws Exception {
        Game.instance.scene.changeStage(sceneId);
        return Emu.untilFree();
    }

    /** The cover's 继续旅程 list: the slot-th save is loaded. */
    private static void loadFromCover(int slot) throws Exception {
        Emu.cover();
        keys(Canvas.RIGHT, 1); // 继续旅程
        keys(Canvas.FIRE, 1);
        keys(Canvas.DOWN, slot);
        keys(Canvas.FIRE, 1);
        untilPlaying();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = GameScene.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The menu's 存档 saves into the chosen 进度一/二/三 (Return leaves the choice); each loads back from the cover. */
    @Test
    public void threeSlotsSavedFromMenuLoadBack() throws Exception {
        int[] scenes = {1, 2, 52};
        for (int k = 0; k < 3; k++) {
            GameScene s = enter(scenes[k]);
            GameData2.roles[0].setPosition(60 + 16 * k, 100);
            GameData2.money = 100 * (k + 1);
            GameData2.inventory = null;
            GameData2.addItem(k + 1, k + 1);
            Emu.key(OK); // the menu
            keys(Canvas.DOWN, 5); // 存档
            keys(Canvas.FIRE, 1);
            if (k == 0) {
                Emu.key(BACK);
                assertEquals("Return leaves the choice", 0, s.petPanel.page);
                keys(Canvas.DOWN, 5);
                keys(Canvas.FIRE, 1);
            }
            keys(Canvas.DOWN, k);
            keys(Canvas.FIRE, 1);
            Emu.key(BACK);
        }
        Main.self.newGame();
        untilPlaying();
        for (int k = 0; k < 3; k++) {
            loadFromCover(k);
            assertEquals(scenes[k], GameData2.sceneId);
            assertEquals(60 + 16 * k, GameData2.roles[0].x);
            assertEquals(100, GameData2.roles[0].y);
            assertEquals(100 * (k + 1), GameData2.money);
            assertEquals(1, GameData2.inventory.length);
            assertEquals(k + 1, GameData2.itemCount(k + 1));
        }
    }

    /** A load after play enters a fresh scene: the hero stands at the saved place, is drawn, and walks. */
    @Test
    public void loadAfterPlayPlacesHero() throws Exception {
        enter(1);
        GameData2.roles[0].setPosition(100, 240);
        GameData2.saveGame((byte) 0);
        GameData2.saveProgress((byte) 0);
        GameData2.roles[0].setPosition(150, 280); // play on in the same place
        loadFromCover(0);
        GameActor hero = GameData2.roles[0];
        assertEquals(100, hero.x);
        assertEquals(240, hero.y);
        boolean drawn = false;
        for (int i = 0; i < Game.instance.scene.mapLayer.actors.length; i++) {
            drawn |= Game.instance.scene.mapLayer.actors[i] == hero;
        }
        assertTrue("the hero is on the map layer", drawn);
        for (int i = 0; i < 100 && !Game.instance.scene.canAct; i++) {
            Emu.frames(1);
        }
        int right = Game.instance.getKeyCode(Canvas.RIGHT);
        Game.instance.keyPressed(right);
        Emu.frames(10);
        Game.instance.keyReleased(right);
        assertTrue("he walks", hero.x > 100);
    }

    /**
     * 游戏结局1 shows its two soft-key choices; Return runs the ending story with the hero's
     * name, then the credits; a key after them goes to the cover.
     */
    @Test
    public void endingStoryCreditsThenCover() throws Exception {
        GameScene s = enter(1);
        GameData2.roleNames[0] = "阿明";
        PageData page = new PageData();
        page.title = "test";
        page.rewards = new String[][] {{"游戏结局1", "1"}};
        page.enabled = true;
        page.locked = true;
        s.scriptRunner.startScript(page);
        Emu.frames(4);
        assertEquals(9, s.sceneType);
        int w = DeviceInfo.screenSize[0], h = DeviceInfo.screenSize[1];
        Image shot = Image.createImage(Game.instance.getWidth(), Game.instance.getHeight());
        Game.instance.paint(shot.getGraphics());
        int[] left = new int[w / 3 * 14], right = new int[w / 3 * 14];
        shot.getRGB(left, 0, w / 3, 0, h - 16, w / 3, 14);
        shot.getRGB(right, 0, w / 3, w - w / 3, h - 16, w / 3, 14);
        assertTrue("二周目 in OK's corner", red(left));
        assertTrue("结局 in Return's corner", red(right));
        assertEquals("阿明的旅程结束了。", ((String[]) field(s, "storyLines"))[0]);

        Emu.key(BACK);
        assertTrue(GameData2.endingActive);
        keys(Canvas.FIRE, 1);
        assertEquals("keys wait for the credits", 4, Game.state);
        for (int i = 0; i < 3000 && !((Boolean) field(s, "gameOverShown")).booleanValue(); i++) {
            Emu.frames(1);
        }
        assertTrue("the story ran to its end", ((Boolean) field(s, "creditsDone")).booleanValue());
        keys(Canvas.FIRE, 1);
        assertEquals(0, Game.state);
        assertNotNull(Game.instance.popup);
    }

    private static boolean red(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] >> 16 & 0xFF) > 0xC0 && (pixels[i] & 0xC0C0) == 0) {
                return true;
            }
        }
        return false;
    }

    /** The save of 游戏存档 / the craft menu, loaded from the cover menu, gives the game back. */
    @Test
    public void savedGameLoadsBack() throws Exception {
        Game.instance.scene.changeStage(2);
        untilPlaying();
        GameData2.money = 1234;
        GameData2.addItem(5, 3);
        GameData2.addEquipment(2, 1);
        GameData2.roles[0].equipment[1] = new Equip(1);
        int attack = GameData2.roles[0].equipment[1].attack;
        GameData2.initMember(GameData2.createMember(2));
        GameData2.roles[0].stats[0] = 7;
        GameData2.roleNames[0] = "阿明";
        GameData2.roles[0].setPosition(40, 56);
        GameData2.addPet(229, 1);
        CraftScreen.storedPets = GameData2.pets; // left with the keeper
        GameData2.pets = null;
        GameData2.addPet(193, 2);
        // as ScriptRunner 游戏存档 and CraftScreen's save entry do
        GameData2.saveGame((byte) 0);
        GameData2.saveProgress((byte) 0);

        Main.self.newGame();
        untilPlaying();
        assertEquals(1, GameData2.sceneId);
        assertEquals(0, GameData2.money);

        // the cover menu's load list: summary first, then enterPlace on the chosen slot
        GameData2.slotValid[0] = 0;
        GameData2.slotNames[0] = null;
        GameData2.loadSummary();
        assertEquals(1, GameData2.slotValid[0]);
        assertEquals("阿明", GameData2.slotNames[0]);
        assertEquals(7, GameData2.slotLevels[0]);

        Game.instance.scene.enterPlace("进度一");
        untilPlaying();
        assertEquals(2, GameData2.sceneId);
        assertEquals(40, GameData2.roles[0].x);
        assertEquals(56, GameData2.roles[0].y);
        assertEquals(1234, GameData2.money);
        assertEquals(3, GameData2.itemCount(5));
        assertTrue(GameData2.hasEquip(2));
        assertEquals(1, GameData2.roles[0].equipment[1].equipIndex);
        assertEquals(attack, GameData2.roles[0].equipment[1].attack);
        assertEquals(2, GameData2.roles.length);
        assertEquals(2, GameData2.roles[1].id);
        assertEquals(7, GameData2.roles[0].stats[0]);
        assertEquals("阿明", GameData2.roleNames[0]);
        assertEquals(193, GameData2.pets[0].kind);
        assertEquals(2, GameData2.pets[0].stats[0]);
        assertEquals(229, CraftScreen.storedPets[0].kind);
    }

    /** Items stack by id; removing the last (or more than owned) drops the row. */
    @Test
    public void itemsStackAndRemove() {
        short[][] kept = GameData2.inventory;
        try {
            GameData2.inventory = null;
            GameData2.addItem(7, 2);
            GameData2.addItem(9, 1);
            GameData2.addItem(7, 3);
            assertEquals(5, GameData2.itemCount(7));
            assertEquals(2, GameData2.inventory.length);
            GameData2.deductItem(7, 2);
            assertEquals(3, GameData2.itemCount(7));
            GameData2.deductItem(7, 10);
            assertEquals(0, GameData2.itemCount(7));
            assertEquals(1, GameData2.inventory.length);
            GameData2.deductItem(8, 1);
            assertEquals(1, GameData2.itemCount(9));
            GameData2.deductItem(9, 1);
            assertNull(GameData2.inventory);
        } finally {
            GameData2.inventory = kept;
        }
    }

    /** Each piece is its own entry in the bag of its kind; worn pieces count as owned. */
    @Test
    public void equipmentBagsAddAndRemove() {
        Equip[][] kept = GameData2.equipBags;
        Equip worn = GameData2.roles[0].equipment[3];
        try {
            GameData2.equipBags = null;
            GameData2.addEquipment(4, 2);
            GameData2.addEquipment(4, 0);
            GameData2.addEquipment(5, 1);
            int bag = Equip.kinds[3];
            assertEquals(3, GameData2.equipBags[bag].length);
            assertEquals(1, GameData2.equipBags[Equip.kinds[4]].length);
            GameData2.deductEquip(4);
            assertEquals(2, GameData2.equipBags[bag].length);
            GameData2.deductEquip(6);
            GameData2.deductEquip(4);
            GameData2.deductEquip(4);
            assertNull(GameData2.equipBags[bag]);
            assertFalse(GameData2.hasEquip(4));
            assertTrue(GameData2.hasEquip(5));
            GameData2.roles[0].equipment[3] = new Equip(6);
            assertTrue(GameData2.hasEquip(6));
        } finally {
            GameData2.equipBags = kept;
            GameData2.roles[0].equipment[3] = worn;
        }
    }
}
