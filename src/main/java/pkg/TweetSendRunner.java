/*
 * Sends one message on its own thread and retries through an input dialog until the send succeeds
 * or the user cancels. On success it shows the text as an offline message in the GUI.
 */
package pkg;

/**
 * tweet sending thread
 */
public class TweetSendRunner extends Thread{

	private TwGUI gui;
	private TTweetNetworkConnector connector;
	private String tweet;
	private Long replytoId;

	/**
	 * Static, so one value is shared across all runners: the last text that was sent successfully.
	 */
	private static String beforeTweetString = "";
	private TweetSendRunner() {
		//non-constructor.
	}

	public TweetSendRunner(TwGUI _gui, TTweetNetworkConnector _connector, String _tweet, Long _replytoId) {
		gui = _gui;
		connector = _connector;
		replytoId = _replytoId;
		tweet = _tweet;
	}

	@Override
	public void run() {
		//stop obvious double-tweet
		if (tweet.equals(beforeTweetString)) {
			System.out.println("二重投稿と思われるので抑制します");
			return;
		}

		boolean sendprocess = true;
		while (sendprocess) {
			try {
				if (replytoId != null) {
					connector.tweet(tweet, replytoId);
				} else {
					connector.tweet(tweet);
				}
				gui.setOfflineMessage(tweet + " " + TWSettings.footer);
				beforeTweetString = tweet;
				tweet = "";
				sendprocess = false;
				//no problem
			} catch (Exception ex) {
				ex.printStackTrace();
				String recycleMessage = TwGUI.inputDialog("メッセージの送信に失敗しました。\n以下の内容で再送信しますか？\n",
						tweet);
				if (recycleMessage != null) {
					tweet = recycleMessage;
				} else {
					//cancelled.
					sendprocess = false;
				}
				ex.printStackTrace();

			}
		}


	}
}
