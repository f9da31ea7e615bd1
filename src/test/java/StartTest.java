import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The host starts the MIDlet with a save present: intro, music prompt, cover menu,
 * 开始旅程, first scene. The no-save path is StartNoSaveTest (its own JVM). The prompt test needs
 * the launch, so it runs first (by name); the cover tests after it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    /** With a save, the prompt leads to the cover; 开始旅程 there starts the first scene, running. */
    @Test
    public void promptWithSaveShowsCoverThenStartJourneyRunsFirstScene() throws Exception {
        assertEquals(1, Game.state);
        // A save made as the game makes one, while the intro plays.
        GameData2.resetGame();
        GameData2.saveGame((byte) 0);
        assertTrue(GameData2.hasSaveData);

        IntroScreen intro = Game.instance.intro;
        for (int i = 0; i < 500 && intro.mode != 1; i++) {
            Emu.frames(1);
            Thread.sleep(20);
        }
        assertEquals("intro ends on the music prompt", 1, intro.mode);
        Emu.key(Keys.back);
        assertFalse("否 leaves music off", DeviceInfo.musicOn);
        assertEquals("save present: the cover", 0, Game.state);
        MenuScreen menu = Game.instance.popup;
        assertNotNull(menu);

        // Loading runs on its own thread; the bar then creeps to 100, one step a frame.
        for (int i = 0; i < 400 && !menu.startPending; i++) {
            Thread.sleep(20);
        }
        Emu.frames(110);
        Emu.key(Game.instance.getKeyCode(Canvas.FIRE)); // title: any key → main menu
        Emu.key(Game.instance.getKeyCode(Canvas.RIGHT)); // 继续旅程
        Emu.key(Game.instance.getKeyCode(Canvas.LEFT)); // back to 开始旅程
        Emu.key(Keys.confirm);
        assertEquals("开始旅程 starts the game", 4, Game.state);

        GameScene scene = Game.instance.scene;
        Emu.untilPlaying();
        assertEquals("first scene loaded and running", 2, scene.mode);
        assertEquals(GameData2.startSceneId, GameData2.sceneId);
        assertEquals(1, scene.sceneType);
    }

    /** The cover's 游戏设置 opens the settings: 音乐开关 turns the music off and on; Return goes back to the list. */
    @Test
    public void settingsItemTogglesMusic() throws Exception {
        Emu.cover();
        for (int i = 0; i < 6; i++) {
            Emu.key(Game.instance.getKeyCode(Canvas.RIGHT)); // 游戏设置
        }
        Emu.key(Game.instance.getKeyCode(Canvas.FIRE));
        boolean on = DeviceInfo.musicOn;
        Emu.key(Game.instance.getKeyCode(Canvas.FIRE)); // 音乐开关
        assertEquals(!on, DeviceInfo.musicOn);
        Emu.key(Game.instance.getKeyCode(Canvas.FIRE));
        assertEquals(on, DeviceInfo.musicOn);
        Emu.key(Keys.back);
        Emu.key(Game.instance.getKeyCode(Canvas.RIGHT)); // back on the list: wraps to 开始旅程
        Emu.key(Game.instance.getKeyCode(Canvas.FIRE));
        assertEquals("开始旅程 from the list", 4, Game.state);
        Emu.untilPlaying();
    }

    /** After 欣赏序章 hands over to scene 1, Return in its first dialog keeps the new game. */
    @Test
    public void skipEndsWhenPrologueHandsOver() throws Exception {
        Emu.cover();
        for (int i = 0; i < 4; i++) {
            Emu.key(Game.instance.getKeyCode(Canvas.RIGHT)); // 欣赏序章
        }
        Emu.key(Game.instance.getKeyCode(Canvas.FIRE));
        Emu.untilPlaying();
        assertEquals(91, GameData2.sceneId);
        assertTrue("the prologue can be skipped", GameData2.skipEnabled);
        for (int i = 0; i < 3000 && GameData2.sceneId != 1; i++) { // its story, then 换场景,1
            Emu.frames(1);
        }
        Emu.untilPlaying();
        GameScene scene = Game.instance.scene;
        for (int i = 0; i < 100 && !(scene.canAct && scene.sceneType == 2); i++) {
            Emu.frames(1);
        }
        assertEquals("scene 1's first dialog", 2, scene.sceneType);
        Emu.key(Keys.back);
        Emu.frames(4);
        assertEquals(4, Game.state);
        assertEquals(1, GameData2.sceneId);
        assertEquals(2, scene.mode);
    }
}
