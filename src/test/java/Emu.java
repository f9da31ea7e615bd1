import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game's MIDlet once in MicroEmulator without a window (record stores in memory) and
 * stops its frame loop, so a test drives frames and keys itself through the game's own canvas.
 */
final class Emu {

    static Graphics g;

    static synchronized void start() throws Exception {
        if (g != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
        for (int i = 0; i < 200 && (Game.instance == null || Main.self == null); i++) {
            Thread.sleep(25);
        }
        Game.instance.stop();
        Thread.sleep(300);
        g = Image.createImage(Game.instance.getWidth(), Game.instance.getHeight()).getGraphics();
    }

    /** Runs n frames as the loop does: count, then paint. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Game.instance.frameCounter++;
            Game.instance.paint(g);
        }
    }

    /** Runs frames until the scene's loader (its own thread) is done and the scene plays (mode 2). */
    static void untilPlaying() throws Exception {
        for (int i = 0; i < 2000 && Game.instance.scene.mode != 2; i++) {
            frames(1);
            Thread.sleep(5);
        }
    }

    /** Shows the cover as the game does (Main.showCover) and waits until its main menu takes keys. */
    static MenuScreen cover() throws Exception {
        Main.self.showCover();
        MenuScreen menu = Game.instance.popup;
        for (int i = 0; i < 400 && !menu.startPending; i++) {
            Thread.sleep(20);
        }
        frames(110);
        key(Game.instance.getKeyCode(Canvas.UP)); // the title takes any key; the main menu ignores up
        return menu;
    }

    /** Runs the scene's loader, then plays its opening lines until the hero stands free on the map. */
    static GameScene untilFree() throws Exception {
        untilPlaying();
        GameScene s = Game.instance.scene;
        for (int i = 0; i < 300 && (s.scriptRunner.running || s.sceneType != 1 || !s.canAct); i++) {
            if (s.sceneType != 1) {
                key(Game.instance.getKeyCode(Canvas.FIRE));
            }
            frames(3);
        }
        org.junit.Assert.assertTrue("free on the map", s.sceneType == 1 && s.canAct && !s.scriptRunner.running);
        return s;
    }

    /** A key press and release with a raw key code, then one frame. */
    static void key(int raw) {
        Game.instance.keyPressed(raw);
        Game.instance.keyReleased(raw);
        frames(1);
    }
}
