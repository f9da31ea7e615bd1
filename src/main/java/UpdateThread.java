/**
 * Runs the owner's scene setup on a new thread and sets
 * {@code sceneReady = true} once it has finished.
 */
final class UpdateThread implements Runnable {

    private Thread thread;
    private final GameScene owner;

    public UpdateThread(GameScene owner) {
        this.owner = owner;
        thread = null;
        // The thread starts inside the constructor. sceneReady becomes true only after enterScene
        // returns, and never if it throws.
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        owner.enterScene();
        owner.sceneReady = true;
    }
}
