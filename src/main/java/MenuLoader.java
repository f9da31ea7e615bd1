/**
 * Runs the menu's loadResources on a new thread and sets {@code startPending} once it has
 * finished; drawScreen shows the loading screen meanwhile and waits for that flag.
 */
final class MenuLoader implements Runnable {

    private Thread thread;
    private final MenuScreen menu;

    public MenuLoader(MenuScreen menu) {
        this.menu = menu;
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        menu.loadResources();
        menu.startPending = true;
    }
}
