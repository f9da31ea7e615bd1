final class LoaderThread implements Runnable {
	private final BattleScene loader;

	private Thread thread;

	public LoaderThread(BattleScene loader) {
		this.thread = null;
		this.loader = loader;

		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void run() {
		this.loader.loadBattle();
		if (DeviceInfo.slowLoad)
			try {
				Thread.sleep(200L);
			} catch (InterruptedException exception) {
				InterruptedException e = exception;
				e.printStackTrace();
			}
		// Set only after loadBattle returns and, when DeviceInfo.slowLoad is set, after the 200 ms
		// pause.
		this.loader.active = true;
	}
}
