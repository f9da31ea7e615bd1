import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet. It creates the one canvas, shows the intro and starts the frame loop; the screens
 * call back here to show the cover, start a game, and play or stop the cover music.
 */
public final class Main extends MIDlet {

    static Main self;
    private Game game;
    /** Cover music only; the scene plays its own music. */
    private MusicPlayer music;

    protected void startApp() {
        if (game != null) {
            Display.getDisplay(this).setCurrent(game);
            return;
        }
        self = this;
        game = new Game();
        Display.getDisplay(this).setCurrent(game);
        // The intro places its hints with the canvas size, so it is made once the canvas is shown.
        Game.state = 1;
        game.intro = new IntroScreen();
        game.intro.mode = 2;
        game.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        stopMusic();
        if (game != null) {
            game.stop();
        }
        notifyDestroyed();
    }

    /**
     * Opens a fresh cover menu: newGameRequested must start false. The scene is left as the
     * caller set it.
     */
    void showCover() {
        Game.instance.intro = null;
        MenuScreen menu = new MenuScreen();
        Game.instance.popup = menu;
        Game.state = 0;
        menu.startLoading();
    }

    /** Starts a new game, or the prologue when the menu asked for it (欣赏序章). */
    void newGame() {
        stopMusic();
        Game canvas = Game.instance;
        canvas.intro = null;
        // A fresh scene, as the menu's load does: a reused one would take the new game's first
        // place for a revisit of the last place and keep its script running.
        canvas.scene = new GameScene();
        Game.state = 4;
        if (canvas.popup != null && canvas.popup.newGameRequested) {
            canvas.scene.continueGame();
        } else {
            canvas.scene.restart();
        }
    }

    /**
     * Plays the cover music from a full resource path. The same track already loaded is left
     * playing, so a second call right after the first does not restart it.
     */
    void playMusic(String res, int loops, int volume) {
        if (music != null && res.equals(music.songName)) {
            return;
        }
        if (music == null) {
            music = new MusicPlayer();
        }
        music.play(res);
        music.setLoopCount(loops);
        music.setVolume(volume);
        music.start();
    }

    void stopMusic() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
    }
}
