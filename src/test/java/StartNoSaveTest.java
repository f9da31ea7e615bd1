import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The host starts the MIDlet with no save: the music prompt leads straight to a new game. */
public class StartNoSaveTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    /** Intro, music prompt answered 是, then with no save straight into the first scene, running. */
    @Test
    public void promptWithoutSaveStartsNewGame() throws Exception {
        assertEquals(1, Game.state);
        IntroScreen intro = Game.instance.intro;
        for (int i = 0; i < 500 && intro.mode != 1; i++) {
            Emu.frames(1);
            Thread.sleep(20);
        }
        assertEquals("intro ends on the music prompt", 1, intro.mode);
        assertTrue(!GameData2.hasSaveData);

        Emu.key(Keys.confirm);
        assertTrue("是 turns music on", DeviceInfo.musicOn);
        assertEquals("no save: no cover, a game", 4, Game.state);
        assertNull(Game.instance.popup);
        GameScene scene = Game.instance.scene;
        Emu.untilPlaying();
        assertEquals("first scene loaded and running", 2, scene.mode);
        assertEquals(GameData2.startSceneId, GameData2.sceneId);
        assertEquals(1, scene.sceneType);
    }
}
