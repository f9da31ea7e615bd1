import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Battles as the scripts start them (战斗 / 角本战斗 rows), played through BattleScene's keys. */
public class BattleTest {

    private static int fire;
    private static int up;

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.start();
        fire = Game.instance.getKeyCode(Canvas.FIRE);
        up = Game.instance.getKeyCode(Canvas.UP);
        Main.self.newGame();
        Emu.untilPlaying();
        Emu.frames(20);
        for (int i = 0; i < 40 && (scene().sceneType != 1 || scene().scriptRunner.running); i++) {
            Emu.key(fire);
            Emu.frames(5);
        }
        assertEquals(1, scene().sceneType);
    }

    /** A failed test may leave its battle open: close it so the next test starts on the map. */
    @After
    public void leaveBattle() {
        if (scene().battleScene != null && scene().battleScene.active) {
            scene().endBattle();
            scene().scriptRunner.advance(0);
            Emu.frames(5);
        }
    }

    private static GameScene scene() {
        return Game.instance.scene;
    }

    /** Runs a one-event script and frames until its battle is loaded and takes commands. */
    private static BattleScene startBattle(String[][] rows) throws Exception {
        PageData page = new PageData();
        page.title = "test";
        page.rewards = rows;
        page.enabled = true;
        page.locked = true;
        scene().scriptRunner.startScript(page);
        for (int i = 0; i < 300 && (scene().sceneType != 6 || !scene().battleScene.active); i++) {
            Emu.frames(1);
            Thread.sleep(5);
        }
        assertEquals(6, scene().sceneType);
        assertEquals(1, scene().battleScene.phase);
        return scene().battleScene;
    }

    /** Attacks the first enemy every round until the result box shows. */
    private static void fightToEnd(BattleScene battle) {
        for (int i = 0; i < 3000 && battle.phase != 3; i++) {
            if (battle.phase == 1) {
                Emu.key(fire); // 攻击
                Emu.key(fire); // target
            } else {
                Emu.frames(1);
            }
        }
        assertEquals(3, battle.phase);
    }

    /** Confirms the result box and checks control is back on the map with the script finished. */
    private static void closeResult() {
        Emu.key(fire);
        Emu.frames(5);
        assertNull(scene().battleScene);
        assertEquals(2, scene().mode);
        assertEquals(1, scene().sceneType);
        assertTrue(!scene().scriptRunner.running);
    }

    /** A 战斗 row against one weak enemy is won: exp and money granted, the 战斗胜利 branch runs, back to the map. */
    @Test(timeout = 60000)
    public void winAgainstWeakEnemy() throws Exception {
        GameActor hero = GameData2.roles[0];
        int exp = hero.stats[1];
        int money = GameData2.money;
        int phase = GameData2.phase;
        BattleScene battle = startBattle(new String[][] {{"战斗", "61|1|1"}, {"战斗胜利", "增加阶段"}});
        assertEquals(1, battle.enemies.length);
        fightToEnd(battle);
        assertEquals(3, battle.result);
        // level 1: exp 2 + 1/3, money 3 * 1
        assertEquals(exp + 2 * ShopMenu.expMultiplier, hero.stats[1]);
        assertEquals(money + 3, GameData2.money);
        closeResult();
        assertEquals(phase + 1, GameData2.phase);
    }

    /** A hopeless battle ends in defeat (result 5); endBattle revives the fallen and the 战斗失败 branch runs. */
    @Test(timeout = 60000)
    public void lostBattleRevivesParty() throws Exception {
        GameActor hero = GameData2.roles[0];
        int morale = hero.stats[10];
        int phase = GameData2.phase;
        hero.stats[3] = 1;
        BattleScene battle = startBattle(new String[][] {{"战斗", "61|40|3"}, {"战斗失败", "增加阶段"}});
        fightToEnd(battle);
        assertEquals(5, battle.result);
        assertEquals(0, hero.stats[3]);
        closeResult();
        assertEquals(hero.stats[16], hero.stats[3]);
        assertEquals(Math.max(1, morale - 5), hero.stats[10]);
        assertEquals(phase + 1, GameData2.phase);
        hero.stats[10] = morale;
    }

    /** Flight: refused in a 角本战斗 battle, granted in a 战斗 battle when the 50% roll passes. */
    @Test(timeout = 60000)
    public void fleeRefusedWhenScriptedGrantedOtherwise() throws Exception {
        BattleScene battle = startBattle(new String[][] {{"角本战斗", "61|1|1"}});
        assertTrue(battle.scripted);
        Emu.key(up); // cursor wraps to 逃跑
        Emu.key(fire);
        assertEquals(1, battle.phase);
        assertEquals(0, battle.result);
        Emu.frames(30);
        assertEquals(1, battle.phase);
        Emu.key(Game.instance.getKeyCode(Canvas.DOWN)); // back to 攻击
        fightToEnd(battle);
        closeResult();

        Field f = GameUtils.class.getDeclaredField("random");
        f.setAccessible(true);
        // Every roll is 0: below the 50 a flight needs.
        f.set(null, new Random() {
            public int nextInt() {
                return 0;
            }
        });
        try {
            int phase = GameData2.phase;
            battle = startBattle(new String[][] {{"战斗", "61|1|1"}, {"战斗逃跑", "增加阶段"}});
            Emu.key(up);
            Emu.key(fire);
            for (int i = 0; i < 100 && battle.phase != 3; i++) {
                Emu.frames(1);
            }
            assertEquals(4, battle.result);
            closeResult();
            assertEquals(phase + 1, GameData2.phase);
        } finally {
            f.set(null, null);
        }
    }

    /** The fighting pet acts in the round: with the hero only using an item, the enemy still loses HP. */
    @Test(timeout = 60000)
    public void battlePetAttacks() throws Exception {
        GameData2.addPet(193, 1);
        GameData2.addItem(1, 1);
        try {
            BattleScene battle = startBattle(new String[][] {{"战斗", "61|5|1"}});
            assertEquals(1, battle.pets.length);
            int hp = battle.enemies[0].stats[3];
            int right = Game.instance.getKeyCode(Canvas.RIGHT);
            Emu.key(right);
            Emu.key(right); // 道具
            Emu.key(fire);
            Emu.key(fire); // the item: no damage from the hero
            for (int i = 0; i < 200 && battle.phase == 2; i++) {
                Emu.frames(1);
            }
            assertTrue("the pet hit the enemy", battle.enemies[0].stats[3] < hp);
            fightToEnd(battle);
            closeResult();
        } finally {
            GameData2.removePet(GameData2.pets[0].actor, 0);
        }
    }

    /** Sets GameUtils' random so every nextInt() gives n; returns the field to reset. */
    private static Field fixRandom(final int n) throws Exception {
        Field f = GameUtils.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, new Random() {
            public int nextInt() {
                return n;
            }
        });
        return f;
    }

    private static int countEquip(int id) {
        int n = 0;
        for (int b = 0; GameData2.equipBags != null && b < GameData2.equipBags.length; b++) {
            for (int i = 0; GameData2.equipBags[b] != null && i < GameData2.equipBags[b].length; i++) {
                n += GameData2.equipBags[b][i].equipIndex == id ? 1 : 0;
            }
        }
        return n;
    }

    /** A level-up on the map raises max HP and MP (stats[16]/[17]) by upgrade.bin's gains (hp 20, mp 5). */
    @Test(timeout = 60000)
    public void levelUpRaisesMaxHpAndMp() {
        GameActor hero = GameData2.roles[0];
        int level = hero.stats[0];
        int maxHp = hero.stats[16];
        int maxMp = hero.stats[17];
        hero.stats[1] = hero.stats[2];
        Emu.frames(3);
        assertEquals(level + 1, hero.stats[0]);
        assertEquals(maxHp + 20, hero.stats[16]);
        assertEquals(maxMp + 5, hero.stats[17]);
    }

    /** A won battle's drop (rolls all 0: row 1, 0 below its rate 10) is in the bag and named in the result. */
    @Test(timeout = 60000)
    public void wonBattleDropsEquipIntoBag() throws Exception {
        int held = countEquip(1);
        Field f = fixRandom(0);
        try {
            BattleScene battle = startBattle(new String[][] {{"战斗", "61|1|1"}});
            fightToEnd(battle);
            assertEquals(3, battle.result);
            assertEquals(1, battle.drops.length);
            assertEquals("获得装备: 装备1", battle.drops[0]);
            assertEquals(held + 1, countEquip(1));
            closeResult();
        } finally {
            f.set(null, null);
            GameData2.deductEquip(1);
        }
    }

    /** A random battle in scene 2 brings only monsters of its sn.bin list 61,62,63. */
    @Test(timeout = 60000)
    public void randomBattleUsesSceneEncounters() throws Exception {
        scene().changeStage(2);
        Emu.untilPlaying();
        // Every roll 5: six enemies, and a fixed 61..66 pool would give 66 each time.
        Field f = fixRandom(5);
        try {
            scene().triggerEncounter(false);
            for (int i = 0; i < 300 && (scene().sceneType != 6 || !scene().battleScene.active); i++) {
                Emu.frames(1);
                Thread.sleep(5);
            }
            BattleScene battle = scene().battleScene;
            assertTrue(battle.randomEncounter);
            assertEquals(6, battle.enemies.length);
            for (int i = 0; i < battle.enemies.length; i++) {
                assertTrue(TextUtil.containsShort(new short[] {61, 62, 63}, battle.enemies[i].id));
            }
        } finally {
            f.set(null, null);
            leaveBattle();
            scene().changeStage(1);
            Emu.untilPlaying();
        }
    }
}
