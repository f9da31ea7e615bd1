import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new game loads scene 1 from the shipped data (sn.bin, sceneChange.bin, s1e.txt,
 * s1r.bin, s1c.bin, box.bin, /map/s1.map) and each of its events runs from the script as a player
 * meets it.
 */
public class SceneEventsTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    /** Entry dialog, its choice 拿 (item granted, event done once), then the chest (gold, items; opens once). */
    @Test
    public void entryDialogChoiceThenChest() throws Exception {
        GameScene s = newGame();
        assertEquals(1, GameData2.sceneId);
        assertEquals("spawn from sceneChange.bin", 120, GameData2.roles[0].x);
        assertEquals(288, GameData2.roles[0].y);
        assertEquals("entry dialog from s1e.txt", "0$1.这是哪里？", s.textScroll.pageIds[0]);
        assertEquals("the dialog leaves the whole screen drawable", 0, Emu.g.getClipY());
        confirmText(s);
        assertEquals(ScrollText.MODE_CHOICE, s.textScroll.mode);
        assertArrayEquals(new String[] {"拿", "不拿"}, s.textScroll.options);
        fire(); // 拿
        assertEquals("选择了 拿 gives item 1", 1, GameData2.itemCount(1));
        assertEquals("0$1.得到了道具1。", s.textScroll.pageIds[0]);
        confirmText(s);
        Emu.frames(4);
        assertFalse(s.scriptRunner.running);
        assertTrue("a non-loop event is done once", GameData2.isEventRemoved(1));

        // Box 1 of box.bin stands at 40,232: the leader faces it from the right.
        GameData2.roles[0].setPosition(68, 232);
        GameData2.roles[0].setDirection(2);
        Emu.frames(2);
        fire();
        assertEquals(3, s.sceneType);
        assertEquals(100, GameData2.money);
        assertEquals(3, GameData2.itemCount(1));
        assertTrue(GameData2.hasEquip(1));
        confirmText(s);
        assertEquals(1, s.sceneType);
        fire(); // the same chest again
        assertEquals("宝箱己打开", s.dialogLines[0]);
        assertEquals(100, GameData2.money);
        confirmText(s);

        // A locked chest, as loadBoxes places one, opens with box 1's key: an equipment and 300 gold.
        AnimatedSprite avatar = new AnimatedSprite();
        avatar.load("/av/box1.av");
        MenuArrow chest = new MenuArrow(avatar);
        chest.shown = true;
        chest.lockType = 1;
        chest.type = 13;
        chest.setPosition(200, 100);
        s.mapLayer.add(chest);
        GameData2.roles[0].setPosition(228, 100);
        GameData2.roles[0].setDirection(2);
        Emu.frames(2);
        fire();
        assertEquals("获得金钱 300", s.dialogLines[1]);
        assertEquals(400, GameData2.money);
        assertEquals(0, GameData2.itemCount(251));
    }

    /** Choice 不拿 gives nothing; the NPC of s1r.bin talks (s1c.bin) and opens its shop; the battle event starts a battle. */
    @Test
    public void declineThenNpcShopThenBattleEvent() throws Exception {
        GameScene s = newGame();
        confirmText(s);
        Emu.key(Game.instance.getKeyCode(Canvas.DOWN));
        fire(); // 不拿
        assertEquals("0$1.那就算了。", s.textScroll.pageIds[0]);
        assertEquals(0, GameData2.itemCount(1));
        confirmText(s);
        Emu.frames(4);

        // Role 2 stands at 200,232: the leader faces it from the left and talks.
        GameData2.roles[0].setPosition(180, 232);
        GameData2.roles[0].setDirection(3);
        Emu.frames(2);
        fire();
        assertEquals(2, s.sceneType);
        assertEquals("0$2.要买点什么吗？", s.textScroll.pageIds[0]);
        confirmText(s);
        fire(); // 买 → 买道具,1
        assertEquals("the shop is open", 4, s.sceneType);
        assertEquals(1, s.petPanel.shopId);
        Emu.key(Keys.back); // leave the shop: the script goes on to its end
        Emu.frames(4);
        assertEquals(1, s.sceneType);
        assertFalse(s.scriptRunner.running);

        // Walk up into the battle event (88,184,64,16).
        GameData2.roles[0].setPosition(120, 215);
        walkUpWhile(s, 1);
        assertEquals("0$1.有怪物！", s.textScroll.pageIds[0]);
        confirmText(s);
        for (int i = 0; i < 60 && s.sceneType != 6; i++) {
            Emu.frames(1);
        }
        assertEquals("战斗,61|2|1 starts a battle", 6, s.sceneType);
        assertEquals(61, s.battleScene.enemyIds[0]);
    }

    /** Walking into the exit (换场景,2,1) loads scene 2 with the leader at its entry point. */
    @Test
    public void exitLoadsSceneTwo() throws Exception {
        GameScene s = newGame();
        while (s.scriptRunner.running && s.sceneType == 2) {
            fire();
        }
        Emu.frames(4);
        GameData2.roles[0].setPosition(120, 40);
        walkUpWhile(s, 1);
        assertEquals(2, GameData2.sceneId);
        waitLoaded(s);
        assertEquals(2, GameData2.sceneId);
        assertEquals("entry point P1 of S2P", 120, GameData2.roles[0].x);
        assertEquals(288, GameData2.roles[0].y);
        int boxes = 0;
        for (int i = 0; i < s.mapLayer.actors.length; i++) {
            if (s.mapLayer.actors[i] instanceof ObjectSprite) {
                boxes++;
            }
        }
        assertEquals("only scene 2's box of box.bin", 1, boxes);
        assertFalse(s.scriptRunner.running);
    }

    /**
     * A new game started from the cover after playing scene 1 (as 开始旅程 after a defeat, with
     * the game going on from that state) starts over: leader at the spawn point, entry event again.
     */
    @Test
    public void newGameAfterPlayingSceneOneStartsOver() throws Exception {
        GameScene s = newGame();
        GameData2.roles[0].setPosition(60, 100);
        Main.self.newGame();
        s = Game.instance.scene;
        waitLoaded(s);
        assertEquals("spawn point, not a revisit", 120, GameData2.roles[0].x);
        assertEquals(288, GameData2.roles[0].y);
        for (int i = 0; i < 100 && !(s.canAct && s.sceneType == 2); i++) {
            Emu.frames(1);
        }
        assertEquals("0$1.这是哪里？", s.textScroll.pageIds[0]);
    }

    /** Scene 1's gather spots (sn.bin): 采集 (level 1) gives one of its drops for one stamina; 伐木 needs level 2. */
    @Test
    public void gatherSpotGivesDropAndHigherSpotNeedsLevel() throws Exception {
        GameScene s = toMap();
        int stamina = GameData2.roles[0].stats[5];
        GameData2.roles[0].setPosition(32, 136); // spot 1: 16,112,32,32
        Emu.frames(2);
        fire();
        assertEquals("gathering", 10, s.sceneType);
        for (int i = 0; i < 100 && GameData2.itemCount(11) + GameData2.itemCount(12) == 0; i++) {
            Emu.frames(1);
        }
        assertEquals("drops 11,60$12,100: one item", 1, GameData2.itemCount(11) + GameData2.itemCount(12));
        assertEquals(stamina - 1, GameData2.roles[0].stats[5]);
        fire(); // any key stops gathering
        assertEquals(1, s.sceneType);

        GameData2.roles[0].setPosition(208, 136); // spot 2: 192,112,32,32, 伐木 level 2
        Emu.frames(2);
        fire();
        assertEquals(3, s.sceneType);
        assertEquals("等级不够！需伐木2级。", s.dialogLines[0]);
        assertEquals(0, GameData2.itemCount(13));
    }

    /** Scene 2's 擂台: 决战 (3 enemies of level 30) is lost, its 战斗失败 row runs 游戏结局 (game over), a key shows the cover. */
    @Test(timeout = 120000)
    public void lostDuelIsGameOverThenCover() throws Exception {
        GameScene s = toArena();
        Emu.key(Game.instance.getKeyCode(Canvas.DOWN));
        fire(); // 决战
        BattleScene battle = loaded(s);
        fightOut(battle);
        assertEquals("lost", 5, battle.result);
        fire(); // result box: 战斗失败,游戏结局,1
        Emu.frames(2);
        assertEquals("game over", 3, s.mode);
        fire();
        assertEquals("the cover", 0, Game.state);
    }

    /**
     * 擂台's 连战 (死亡战斗,0): each arena fight gets enemies; a win shows 连胜达N场 and confirming
     * it starts the next fight; a loss ends the row on the 连胜次数 answer for the streak.
     */
    @Test(timeout = 120000)
    public void arenaStreakEndsOnItsAnswer() throws Exception {
        GameScene s = toArena();
        Emu.key(Game.instance.getKeyCode(Canvas.DOWN));
        Emu.key(Game.instance.getKeyCode(Canvas.DOWN));
        fire(); // 连战
        BattleScene battle = loaded(s);
        assertTrue("picked from 61..66", battle.enemies.length > 0 && battle.enemies[0].id >= 61);
        for (int i = 0; i < battle.enemies.length; i++) {
            battle.enemies[i].stats[3] = 1; // the first fight is won
        }
        GameData2.roles[0].stats[3] = 9999; // even against six
        fightOut(battle);
        assertEquals("won", 3, battle.result);
        fire(); // result box
        assertEquals("连胜达1场，继续努力哦！！", s.dialogLines[0]);
        fire(); // the next fight
        battle = loaded(s);
        for (int i = 0; i < battle.enemies.length; i++) {
            battle.enemies[i].stats[7] = 9999; // the second is lost
        }
        fightOut(battle);
        assertEquals("lost", 5, battle.result);
        fire(); // result box
        for (int i = 0; i < 20 && s.sceneType != 2; i++) {
            Emu.frames(1);
        }
        assertEquals(1, s.scriptRunner.winStreak);
        assertEquals("0$1.连胜不到3场，再接再厉。", s.textScroll.pageIds[0]);
    }

    /** Scene 1's exit to scene 2, past its entry dialog, into 擂台 until its choice shows. */
    private static GameScene toArena() throws Exception {
        GameScene s = toMap();
        GameData2.roles[0].setPosition(120, 40);
        walkUpWhile(s, 1); // the exit: 换场景,2,1
        waitLoaded(s);
        assertEquals(2, GameData2.sceneId);
        for (int i = 0; i < 100 && !(s.canAct && s.sceneType == 2); i++) {
            Emu.frames(1);
        }
        confirmText(s); // 来到了场景2。
        Emu.frames(4);
        GameData2.roles[0].setPosition(20, 280); // 擂台: 0,264,40,32
        Emu.frames(8);
        confirmText(s); // 这里是擂台。
        assertArrayEquals(new String[] {"切磋", "决战", "连战", "演武", "离开"}, s.textScroll.options);
        return s;
    }

    /** Waits until the battle has loaded. */
    private static BattleScene loaded(GameScene s) throws Exception {
        for (int i = 0; i < 300 && (s.sceneType != 6 || !s.battleScene.active); i++) {
            Emu.frames(1);
            Thread.sleep(5);
        }
        return s.battleScene;
    }

    /** Attacks the first target each round until the result box. */
    private static void fightOut(BattleScene battle) {
        for (int i = 0; i < 3000 && battle.phase != 3; i++) {
            if (battle.phase == 1) {
                fire(); // 攻击
                fire(); // target
            } else {
                Emu.frames(1);
            }
        }
    }

    /** A new game past its entry choice (不拿), free on scene 1's map. */
    private static GameScene toMap() throws Exception {
        GameScene s = newGame();
        confirmText(s);
        Emu.key(Game.instance.getKeyCode(Canvas.DOWN));
        fire(); // 不拿
        confirmText(s);
        Emu.frames(4);
        assertEquals(1, s.sceneType);
        return s;
    }

    /** A fresh scene (as at launch), a new game, its first load, until the entry dialog takes keys. */
    private static GameScene newGame() throws Exception {
        Game.instance.scene = null;
        GameScene.showNotice = false; // the 等级不够 notice an earlier test leaves pending
        Main.self.newGame();
        GameScene s = Game.instance.scene;
        waitLoaded(s);
        for (int i = 0; i < 100 && !(s.canAct && s.sceneType == 2); i++) {
            Emu.frames(1);
        }
        assertEquals(2, s.sceneType);
        return s;
    }

    private static void waitLoaded(GameScene s) throws Exception {
        Emu.untilPlaying();
        assertEquals(2, s.mode);
    }

    /** Confirm on the map, then frames enough for one script step (scripts step every 4th frame). */
    private static void fire() {
        Emu.key(Game.instance.getKeyCode(Canvas.FIRE));
        Emu.frames(4);
    }

    /** Confirms through a text dialog until it closes or a choice replaces it. */
    private static void confirmText(GameScene s) {
        for (int i = 0; i < 20 && (s.sceneType == 3 || s.sceneType == 2 && s.textScroll.mode == ScrollText.MODE_TEXT); i++) {
            fire();
        }
    }

    private static void walkUpWhile(GameScene s, int sceneType) {
        GameData2.roles[0].setDirection(1);
        int up = Game.instance.getKeyCode(Canvas.UP);
        Game.instance.keyPressed(up);
        for (int i = 0; i < 60 && s.mode == 2 && s.sceneType == sceneType; i++) {
            Emu.frames(1);
        }
        Game.instance.keyReleased(up);
    }
}
