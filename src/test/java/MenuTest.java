import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu, the NPC shop's sell page, the smith and pet storage (CraftScreen). */
public class MenuTest {

    private static final int OK = Keys.confirm, BACK = Keys.back;

    @BeforeClass
    public static void up() throws Exception {
        Emu.start();
        Main.self.newGame();
        Emu.untilFree();
    }

    @After
    public void closePanel() {
        Game.instance.scene.petPanel = null;
        Game.instance.scene.sceneType = 1;
    }

    private static void keys(int canvasKey, int n) {
        for (int i = 0; i < n; i++) {
            Emu.key(Game.instance.getKeyCode(canvasKey));
        }
    }

    /** Menu 物品: the item heals the member a third of its maximum HP and is used up; with none left nothing happens. */
    @Test
    public void itemFromTheMenuHealsAndIsUsedUp() {
        GameScene s = Game.instance.scene;
        GameActor hero = GameData2.roles[0];
        GameData2.inventory = null;
        GameData2.addItem(2, 1);
        hero.stats[3] = 1;
        Emu.key(OK); // map: the left soft key opens the menu
        assertEquals(4, s.sceneType);
        keys(Canvas.DOWN, 2);
        Emu.key(OK); // 物品
        Emu.key(OK); // 道具2
        assertEquals(1 + hero.stats[16] / 3, hero.stats[3]);
        assertEquals(0, GameData2.itemCount(2));
        Emu.key(OK); // none left
        assertEquals(1 + hero.stats[16] / 3, hero.stats[3]);
        Emu.key(BACK);
        Emu.key(BACK);
        assertNull(s.petPanel);
    }

    /** Menu 装备: a bag weapon is worn in its slot and raises attack; the smith's 升级武器 lists it, rolls it once, and the roll raises the figures. */
    @Test
    public void wearAWeaponThenUpgradeIt() {
        GameScene s = Game.instance.scene;
        GameActor hero = GameData2.roles[0];
        hero.equipment = new Equip[8];
        GameData2.equipBags = null;
        GameData2.addEquipment(2, 1); // armour (kind 2): not on the weapon page
        GameData2.addEquipment(1, 1); // weapon (kind 1)
        Equip weapon = GameData2.equipBags[1][0];
        int attack = hero.getAttack();
        Emu.key(OK);
        keys(Canvas.DOWN, 1);
        Emu.key(OK); // 装备: eight slots, then the bag (weapon, armour)
        keys(Canvas.DOWN, 8);
        Emu.key(OK);
        assertSame(weapon, hero.equipment[1]);
        assertNull(GameData2.equipBags[1]);
        assertEquals(attack + weapon.attack, hero.getAttack());
        Emu.key(BACK);
        Emu.key(BACK);

        attack = hero.getAttack();
        int maxHp = hero.getMaxHp(), money = GameData2.money;
        GameData2.refineCount = 0;
        GameData2.money = Equip.prices[0];
        s.openShop("升级武器", 0);
        ShopMenu.code16Owned = true; // SMS code 16: the roll always takes the top tier
        try {
            Emu.key(OK);
        } finally {
            ShopMenu.code16Owned = false;
        }
        assertTrue(weapon.hasUsed);
        assertEquals(0, GameData2.money);
        assertEquals(attack + weapon.strength, hero.getAttack());
        assertEquals(maxHp + 4 * weapon.constitution + weapon.strength + weapon.agility + weapon.intensity, hero.getMaxHp());
        assertTrue(hero.getMaxHp() > maxHp);
        Emu.key(BACK);

        // 镶嵌 adds the gem's bonus (item 6: "2,5", attack 5); 拆卸 takes it off again.
        GameData2.addItem(6, 1);
        s.openShop("镶嵌", 11);
        keys(Canvas.DOWN, 1);
        Emu.key(OK); // the worn weapon, after the bag's armour
        Emu.key(OK); // the gem
        assertEquals(5, weapon.extraAttack);
        Emu.key(BACK);
        s.openShop("拆卸", 11);
        keys(Canvas.DOWN, 1);
        Emu.key(OK);
        assertEquals(0, weapon.usedCount);
        assertEquals(0, weapon.extraAttack);
        Emu.key(BACK);
        GameData2.money = money;
    }

    /** 卖材料: the sell page's third list holds the materials; selling one pays half its price and removes it. */
    @Test
    public void sellAMaterial() {
        GameScene s = Game.instance.scene;
        GameData2.materials = null;
        GameData2.addMaterial(1, 2);
        int money = GameData2.money;
        s.openShop("卖材料", 0);
        keys(Canvas.LEFT, 1); // items → materials
        Emu.key(OK);
        assertEquals(money + Integer.parseInt(GameData2.materialTable[0][2]) / 2, GameData2.money);
        assertEquals(1, GameData2.materialCount(1));
        Emu.key(BACK);
        assertNull(s.petPanel);
    }

    /** Scene 2's keeper: 寄宠物 moves the pet to storage, 取宠物 brings it back. */
    @Test
    public void depositAndWithdrawAPet() {
        GameScene s = Game.instance.scene;
        GameData2.pets = null;
        CraftScreen.storedPets = null;
        GameData2.addPet(61, 1);
        DataBlock pet = GameData2.pets[0];
        s.openPetMenu("寄宠物");
        Emu.key(OK);
        assertNull(GameData2.pets);
        assertSame(pet, CraftScreen.storedPets[0]);
        Emu.key(BACK);
        s.openPetMenu("取宠物");
        Emu.key(OK);
        assertNull(CraftScreen.storedPets);
        assertSame(pet, GameData2.pets[0]);
        Emu.key(BACK);
        assertNull(s.petPanel);
    }
}
