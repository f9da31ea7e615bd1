import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The host starts the MIDlet with a save present (issue 7): intro, music prompt, cover menu,
 * 开始旅程, first scene. The no-save path is StartNoSaveTest (its own JVM).
 */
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
        Emu.key(-7);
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
        Emu.key(-6);
        assertEquals("开始旅程 starts the game", 4, Game.state);

        GameScene scene = Game.instance.scene;
        Emu.untilPlaying();
        assertEquals("first scene loaded and running", 2, scene.mode);
        assertEquals(GameData2.startSceneId, GameData2.sceneId);
        assertEquals(1, scene.sceneType);
    }
}
