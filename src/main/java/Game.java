import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one canvas. state picks the screen: 1 intro (IntroScreen), 0 and 6 cover menu (MenuScreen),
 * 4 playing (GameScene). The loop thread only counts frames and repaints; the screens update as
 * they paint, and input goes to them from the callbacks, which MIDP serializes with paint.
 */
public final class Game extends Canvas implements Runnable {

    public static Game instance;
    public static Random random = new Random();
    /** 1 intro, 0 cover, 6 cover after a refused start, 4 game. */
    public static int state;
    /** Milliseconds per frame, about 15 frames a second. */
    private static final int FRAME_TIME = 66;

    public GameScene scene;
    /** Counts frames; the screens read it as {@code % n} to pace their animations. */
    public int frameCounter;
    /** Logical codes of the keys held down; walking reads 1, 2, 5 and 6 from it. */
    public int[] keysDown = new int[0];
    /** The cover menu; the scene drops it when a saved place is entered. */
    public MenuScreen popup;
    public Object saveData;
    IntroScreen intro;
    private Thread thread;
    private boolean running;
    /** The full-screen canvas size, which the intro and the transitions fill. */
    public int width;
    public int height;

    public Game() {
        instance = this;
        // The game draws its own soft-key labels in the corners.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    final void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    final void stop() {
        running = false;
    }

    public final void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            ++frameCounter;
            repaint();
            serviceRepaints();
            long rest = FRAME_TIME - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected final void paint(Graphics g) {
        // The screens replace one another inside these calls, so each is read once into a local.
        if (state == 1) {
            IntroScreen i = intro;
            if (i != null) {
                i.paint(g);
            }
        } else if (state == 0 || state == 6) {
            MenuScreen m = popup;
            if (m != null) {
                m.drawScreen(g);
            }
        } else if (state == 4) {
            GameScene s = scene;
            if (s != null) {
                s.paint(g);
            }
        }
    }

    protected final void keyPressed(int raw) {
        int k = map(raw);
        keysDown = TextUtil.append(keysDown, k);
        if (state == 1) {
            // IntroScreen has no key method: only its music prompt (mode 1) takes keys.
            IntroScreen i = intro;
            if (i != null && i.mode == 1) {
                if (k == Keys.confirm || k == FIRE) {
                    answerMusic(true);
                } else if (k == Keys.back) {
                    answerMusic(false);
                }
            }
        } else if (state == 0 || state == 6) {
            MenuScreen m = popup;
            if (m != null) {
                m.handleKey(k);
            }
        } else if (state == 4) {
            GameScene s = scene;
            if (s != null) {
                s.handleKey(k);
            }
        }
    }

    protected final void keyReleased(int raw) {
        int k = map(raw);
        for (int i = keysDown.length - 1; i >= 0; --i) {
            if (keysDown[i] == k) {
                keysDown = TextUtil.removeAt(keysDown, i);
            }
        }
    }

    protected final void hideNotify() {
        // Releases are not delivered while hidden, so nothing stays held.
        keysDown = new int[0];
    }

    protected final void pointerPressed(int x, int y) {
        if (state == 1) {
            // The music prompt's regions come from HintOverlay.setState(3) in IntroScreen.
            IntroScreen i = intro;
            if (i != null && i.mode == 1) {
                DataBlock hit = HintOverlay.hitTest(x, y);
                if (hit != null && hit.kind == 1) {
                    answerMusic(true);
                } else if (hit != null && hit.kind == 2) {
                    answerMusic(false);
                }
            }
        } else if (state == 0 || state == 6) {
            MenuScreen m = popup;
            if (m != null) {
                m.handlePointer(x, y);
            }
        } else if (state == 4) {
            GameScene s = scene;
            if (s != null) {
                s.onPointerPressed(x, y);
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
        GameScene s = scene;
        if (state == 4 && s != null) {
            s.onPointerDragged(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        GameScene s = scene;
        if (state == 4 && s != null) {
            s.onPointerAnchor(x, y);
        }
    }

    /** The intro's music prompt is answered: then a new game if there is no save, else the cover. */
    private void answerMusic(boolean on) {
        DeviceInfo.musicOn = on;
        if (!GameData2.hasSaveData) {
            saveData = null;
            Main.self.newGame();
        } else {
            Main.self.showCover();
        }
    }

    /**
     * Soft keys become Keys.confirm and Keys.back (sides swapped on the models that draw OK on
     * the right), the arrows and fire become the game actions UP, DOWN, LEFT, RIGHT and FIRE, and
     * every other key keeps its raw code, so '7', '9' and '#' arrive as 55, 57 and 35.
     */
    private int map(int raw) {
        boolean swapped = DeviceInfo.model.equals("E2") || DeviceInfo.model.equals("E398") || DeviceInfo.model.equals("L6") || DeviceInfo.model.equals("L7") || DeviceInfo.model.equals("K1") || DeviceInfo.model.equals("V8");
        if (raw == -6 || raw == -21) {
            return swapped ? Keys.back : Keys.confirm;
        }
        if (raw == -7 || raw == -22) {
            return swapped ? Keys.confirm : Keys.back;
        }
        try {
            int a = getGameAction(raw);
            if (a == UP || a == DOWN || a == LEFT || a == RIGHT || a == FIRE) {
                return a;
            }
        } catch (IllegalArgumentException e) {
            // not a key code of this device
        }
        return raw;
    }
}
