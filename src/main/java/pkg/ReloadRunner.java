/*
 * Runs network loads for the GUI on its own thread. The caller sets the flags, the user id and an
 * optional preset type through setters or constructors, then starts the thread. run performs every
 * requested load in a fixed order and, if asked, follows the user. A non-empty tweet message
 * overrides everything else.
 */
package pkg;

public class ReloadRunner extends Thread {

	private TwGUI gui;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	private boolean receive_reply=false;		//リプライを読み込むかどうか
	private boolean receive_dm=false;			//DM を読み込むかどうか
	private boolean receive_timeline =false;	//タイムラインを読み込むかどうか
	private boolean receive_favorite =false;	//favorite を読み込むかどうか
	private boolean receive_user_timeline = false;

	public boolean isAddFollow() {
		return addFollow;
	}

	public void setAddFollow(boolean addFollow) {
		this.addFollow = addFollow;
	}

	public boolean isReceive_user_timeline() {
		return receive_user_timeline;
	}

	public void setReceive_user_timeline(boolean receive_user_timeline) {
		this.receive_user_timeline = receive_user_timeline;
	}


	public boolean isReceive_favorite() {
		return receive_favorite;
	}

	public void setReceive_favorite(boolean receive_favorite) {
		this.receive_favorite = receive_favorite;
	}

	private String tweetMessage = "";

	public String getTweetMessage() {
		return tweetMessage;
	}

	public void setTweetMessage(String tweetMessage) {
		this.tweetMessage = tweetMessage;
	}

	/**
	 * -1 means no preset load; any other value goes to loadTweet together with uid and getInfo2.
	 */
	private int preset_type = -1;
	/**
	 * One id shared by the preset load, favorites, user timeline and follow.
	 */
	private String uid ;
	private String getInfo2;
	private boolean addFollow = false;

	/**
	 * Private, so every runner has a TwGUI.
	 */
	private ReloadRunner(){}

	public ReloadRunner(TwGUI _gui){
		gui = _gui;
	}

	public ReloadRunner(TwGUI _gui, int preType, String _uid){
		gui = _gui;
		preset_type = preType;
		uid = _uid;
	}

	public ReloadRunner(TwGUI _gui, int preType, String _uid, String info2){
		gui =_gui;
		preset_type = preType;
		uid = _uid;
		getInfo2 = info2;
	}

	public void run(){

		// The message text itself is not passed on; sendTweet is called and nothing else runs.
		if (!tweetMessage.equals("")){
			gui.sendTweet();
			return;
		}

		if (preset_type != -1){
			gui.loadTweet(preset_type, uid, getInfo2);
		}

		// The flags map to loadTweet types as reply 1, DM 2, timeline 0, favorite 4 and user
		// timeline 5, and they run in this order when several are set.
		if (receive_reply ){
			gui.loadTweet(1);
		}
		if (receive_dm){
			gui.loadTweet(2);
		}
		if (receive_timeline){
			gui.loadTweet(0);
		}

		if (receive_favorite){
			gui.loadTweet(4, uid);
		}
		if (receive_user_timeline){
			gui.loadTweet(5, uid);
		}

		if (addFollow){
			// Both success and failure are reported in a dialog raised from this worker thread.
			try{
				gui.getTclient().addFollow(uid);
				TwGUI.messageDialog("ユーザ "+uid+" をフォローしました","");
			}catch (Exception ex){
				ex.printStackTrace();
				TwGUI.meseageDialogError("ユーザ "+uid+" をフォローできませんでした\n"+ex.getMessage());
			}
		}


	}


	/**
	 * リプライを取得するか
	 */
	public boolean isReceive_reply() {
		return receive_reply;
	}


	/**
	 * リプライを取得するかをセットする
	 * @param receive_reply
	 */
	public void setReceive_reply(boolean receive_reply) {
		this.receive_reply = receive_reply;
	}


	/**
	 * ダイレクトメッセージを取得するか
	 */
	public boolean isReceive_dm() {
		return receive_dm;
	}


	/**
	 * ダイレクトメッセージを取得するかをセットする
	 * @param receive_dm
	 */
	public void setReceive_dm(boolean receive_dm) {
		this.receive_dm = receive_dm;
	}


	/**
	 * フォロータイムラインを取得するか
	 */
	public boolean isReceive_timeline() {
		return receive_timeline;
	}


	/**
	 * フォロータイムラインを取得するかをセットする
	 * @param receive_timeline
	 */
	public void setReceive_timeline(boolean receive_timeline) {
		this.receive_timeline = receive_timeline;
	}


}
