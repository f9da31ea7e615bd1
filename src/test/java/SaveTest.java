import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Saves, loads and the inventory/equipment rules of GameData2. */
public class SaveTest {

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

    /** Job: the save of 游戏存档 / the craft menu, loaded from the cover menu, gives the game back. */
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
        assertEquals(0, GameData2.slotValid[1]);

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
        assertEquals(2, GameData2.pets[0].a_3[0]);
        assertEquals(229, CraftScreen.storedPets[0].kind);
    }

    /** Rule: items stack by id; removing the last (or more than owned) drops the row. */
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

    /** Rule: each piece is its own entry in the bag of its kind; worn pieces count as owned. */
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
