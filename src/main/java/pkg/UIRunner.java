package pkg;

/**
 * Runs gui.opTextField on its own thread.
 */
public class UIRunner extends Thread {

	private TwGUI gui;

	@SuppressWarnings("unused")
	private UIRunner() {
		//non constructor
	}

	public UIRunner(TwGUI _gui) {
		gui = _gui;
	}
	@Override
	public void run() {
		gui.opTextField();
	}
}
