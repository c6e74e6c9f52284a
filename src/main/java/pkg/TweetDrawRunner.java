/*
 * Runs the GUI's table refresh on a separate thread, printing any exception instead of passing it
 * on.
 */
package pkg;

public class TweetDrawRunner extends Thread {
	private TwGUI gui;

	@SuppressWarnings("unused")
	private TweetDrawRunner() {
	}

	public TweetDrawRunner(TwGUI _gui) {
		gui = _gui;
	}

	@Override
	public void run() {
		try {
			gui.tweetSetToJTables();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
