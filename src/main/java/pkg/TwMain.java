/*
 * Starts the client: sets platform and library properties, loads settings and logging, builds the
 * GUI, then runs an endless polling loop on the main thread. Other code requests work by setting
 * the public static fields (sendTweet, sendUID, thread_type, pushButton, goDMReload,
 * goMentionReload); the loop picks each request up on a later pass, starts a ReloadRunner thread
 * for it and clears it. Each pass sleeps 333 ms, so three passes make about a second; minute
 * countdowns drive periodic reply, timeline and DM reloads, and a TweetDrawRunner redraws the
 * tables.
 */
package pkg;

import java.util.Date;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * メインクラス
 * 
 */
public class TwMain {

	/**
	 * Set to force a timeline reload; the loop zeroes its minute counters and clears this flag.
	 */
	public static boolean pushButton = false;

	/**
	 * One-shot request turned by the loop into a DM reload for the uid in sendUID.
	 */
	public static boolean goDMReload = false;

	public static boolean goMentionReload = false;

	public static boolean goTargetTimeLogGet = false;

	public static TwGUI gui;

	/**
	 * Text waiting to be posted; the loop posts it on its own thread and resets it to the empty
	 * literal.
	 */
	public static String sendTweet = "";

	public static String sendUID = "";

	public static String replyTargetDate = "";

	// Written after sendUID, so the main loop that reads it sees the matching user id.
	public static volatile int thread_type = 0;

	/**
	 * Request codes stored in thread_type; the loop handles a non-normal code by starting one
	 * ReloadRunner and resetting the code to THREAD_TYPE_NORMAL.
	 */
	public static final int THREAD_TYPE_NORMAL = 0;

	public static final int THREAD_TYPE_GET_FAVORITE = 1;

	public static final int THREAD_TYPE_GET_USER_TWEET = 2;

	public static final int THREAD_TYPE_ADD_FOLLOW = 3;

	public static final int THREAD_TYPE_DMRELOAD = 4;

	public static final int THREAD_TYPE_MentionRELOAD = 5;

	/**
	 * Application Main Logic メインメソッド。<BR>
	 * ＧＵＩのプロセスと、データ取得のプロセスが複数存在する<BR>
	 * ＧＵＩのプロセスはこのクラスで管理し、データ取得のプロセスはそれぞれのクラスにおいて管理される<BR>
	 * 
	 * @param args
	 */
	@SuppressWarnings("InfiniteLoopStatement")
	public static void main(String[] args) { 

		// On macOS the menu bar moves to the screen menu, the application menu gets the software
		// name, and the Osaka font is used.
		if (TUtils.isMac()) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", VersionInfo.SOFTWARE_NAME_NORMAL);
			TWSettings.font_face = "Osaka";
		} 

		// --------------------------------
		// システムのの初期化設定
		// --------------------------------
		// システムのプロパティの設定
		System.setProperty("twitter4j.includeEntities", "true");
		System.setProperty("twitter4j.http.useSSL", "true");
		// A look-and-feel failure is only printed; startup continues with the default look.
		try { 
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (UnsupportedLookAndFeelException e1) {
			e1.printStackTrace();
		}

		System.out.println("Java : " + TUtils.getJavaVersion());
		System.out.println("--- started at " + new Date().toString());

		// システムの設定呼び出し
		TWSettings.load();

		// ログの初期化
		try {
			// If logging cannot start, the user is told and logging is turned off for the session
			// instead of stopping the program.
			LogWriter.init();
		} catch (Exception ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError("ログの初期化に失敗しました\n\nログの出力をオフにします。" + ex.getMessage(), "ERROR");
			TWSettings.outputLog = false;
		}

		// ------------------------
		// ＧＵＩの設定関係
		// ------------------------
		// GUI初期化処理
		System.out.println("GUI Process : 0");

		// The GUI must be built and drawn before tabs are loaded into it and the default tab
		// shown.
		gui = new TwGUI();
		gui.init();
		gui.drawScreen();

		// Counts passes for the periodic System.gc call; 36000 passes of at least 333 ms is over
		// three hours.
		int gccount = 0;

		TWSettings.loadTab(gui);

		gui.showDefaultTab();

		// ------------------------
		// ＰＯＳＴ情報取得総合スレッド
		// ------------------------
		// タイムライン取得管理・リプライ取得管理・ＤＭ取得管理
		// 受け取ったＴＷｅｅｔを元にＧＵＩを再描画
		try {
			// 一定時間ごとの再表示の処理を実施&一定時間ごとの画面の再描画。
			int reloadcountdown = 0;// 定時再読込み
			int replyreloadcountdown = 0;// 定時再読込み
			int dmreloadcountdown = 0;// 定時再読込み
			// Passes left in the current minute; 180 passes of 333 ms make one minute. Starting at
			// 5 with every countdown at 0 makes the first tick, and so the first reply, timeline
			// and DM loads, come after about five passes.
			int oneminutescounter = 5;// 定時再読込みON/OFF１分カウンター
			int redrawcounter = 0;// 再描画カウンター

			// ------------------------------
			// メインの無限ループ
			// ------------------------------
			while (true) {

				// 認証設定が無い間は待機する
				if (TWSettings.userid == null) {
					// Nothing runs until the settings hold a user id; the loop checks again every
					// 500 ms.
					Thread.sleep(500);
					continue;
				}

				// --------------------------------------------------------
				// GUIに対する次の準備をここで実施。
				// --------------------------------------------------------
				try {
					gui.opTextField();

					// Updates the remaining-seconds display every third pass, about once a second:
					// with reloadcountdown 2 and oneminutescounter 90 it shows 30 + 120 = 150.
					if (oneminutescounter % 3 == 0) {
						gui.setLeftSecView((oneminutescounter / 3) + (reloadcountdown * 60));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// --------------------------------
				// 各スレッドの起動
				// --------------------------------
				if (goDMReload) {
					// If both one-shot flags are set in the same pass, the mention code is written
					// last and wins.
					thread_type = THREAD_TYPE_DMRELOAD;
					goDMReload = false;
				}

				if (goMentionReload) {
					thread_type = THREAD_TYPE_MentionRELOAD;
					goMentionReload = false;
				}

				if (thread_type == THREAD_TYPE_DMRELOAD) {
					// Each branch resets thread_type to normal, so at most one request code is
					// handled per pass.
					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setReceive_dm(true);
					reloadrunner.setUid(sendUID);
					reloadrunner.start();
					thread_type = THREAD_TYPE_NORMAL;
				}

				if (thread_type == THREAD_TYPE_MentionRELOAD) {
					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setReceive_reply(true);
					reloadrunner.setUid(sendUID);
					reloadrunner.start();
					thread_type = THREAD_TYPE_NORMAL;
				}

				if (thread_type == THREAD_TYPE_GET_FAVORITE) {
					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setReceive_favorite(true);
					reloadrunner.setUid(sendUID);
					reloadrunner.start();
					thread_type = THREAD_TYPE_NORMAL;
				}

				if (thread_type == THREAD_TYPE_GET_USER_TWEET) {
					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setReceive_user_timeline(true);
					reloadrunner.setUid(sendUID);
					reloadrunner.start();
					thread_type = THREAD_TYPE_NORMAL;
				}

				if (thread_type == THREAD_TYPE_ADD_FOLLOW) {
					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setAddFollow(true);
					reloadrunner.setUid(sendUID);
					reloadrunner.start();
					thread_type = THREAD_TYPE_NORMAL;
				}

				// In ramenmode the counter is frozen, so periodic reloads stop while manual
				// requests and pushButton still work.
				if (!TWSettings.ramenmode) {
					oneminutescounter--;
				}

				if (oneminutescounter < 1) {
					// Each minute every countdown drops by one; a countdown that goes negative
					// starts its reload and is reset to its interval minus one, so an interval of
					// 3 goes 2, 1, 0, -1 and reloads every third minute.
					oneminutescounter = 180; // 1-minutes.
					reloadcountdown--;
					replyreloadcountdown--;
					dmreloadcountdown--;
					// 返信取得スレッドを定期的に実行する
					// -------------------------------------
					// 返信の受信
					// -------------------------------------
					if (replyreloadcountdown < 0)
					{
						gui.setLeftSecMessage_reloadNow();
						gui.setLeftSecView(0);
						try {
							ReloadRunner reloadrunner = new ReloadRunner(gui);
							reloadrunner.setReceive_reply(true);
							reloadrunner.start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						replyreloadcountdown = TWSettings.replyreloadMinute - 1;
					}

					// -------------------------------------
					// タイムライン受信
					// -------------------------------------
					if (reloadcountdown < 0) {
						gui.setLeftSecMessage_reloadNow();
						try {
							ReloadRunner reloadrunner = new ReloadRunner(gui);
							reloadrunner.setReceive_timeline(true);
							reloadrunner.start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						reloadcountdown = (TWSettings.reloadminute - 1);
					}

					// -------------------------------------
					// ＤＭ受信
					// -------------------------------------
					if (dmreloadcountdown < 0) {
						gui.setLeftSecMessage_reloadNow();
						try {
							ReloadRunner reloadrunner = new ReloadRunner(gui);
							reloadrunner.setReceive_dm(true);
							reloadrunner.start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						dmreloadcountdown = TWSettings.dmreceiveMinute - 1;
					}
				}

				// -------------------------------------
				// ＰＯＳＴ送信
				// -------------------------------------
				if (sendTweet != "") {
					// The post goes out on its own thread; if the text was replaced twice between
					// passes, only the latest is sent.
					ReloadRunner streloadrunner = new ReloadRunner(gui);
					streloadrunner.setTweetMessage(sendTweet);
					streloadrunner.start();
					sendTweet = "";
				}

				// -------------------------------------
				// Push Button時の表示リフレッシュ＆リロードみたいな
				// -------------------------------------
				if (pushButton) {
					// With both counters zeroed, the next pass hits the minute tick with
					// reloadcountdown at -1 and reloads the timeline within about 333 ms.
					oneminutescounter = 0;
					reloadcountdown = 0;
					pushButton = false;
				}

				// --------------
				// 表示リフレッシュ
				// --------------
				if (--redrawcounter <= 0 || gui.isExistNewTweetTimelineTab()) {
					// Reached every fifth pass (about 1.7 s) or on any pass where a timeline tab
					// holds new tweets.
					redrawcounter = 5;

					// 表示を更新する
					{
						TweetDrawRunner tdredrawrunner = new TweetDrawRunner(gui);
						tdredrawrunner.start();
					}

				}

				// The pass interval that the counters above assume when they turn passes into
				// seconds and minutes.
				Thread.sleep(333);

				gccount++;
				if (gccount >= 36000) {
					System.gc();
					gccount = 0;
				}

				// --------------------------
			}// whileここまで

		} catch (Exception ex) {
			// Any exception that escapes a pass, including an interrupted sleep, ends the polling
			// loop and shows an error dialog.
			ex.printStackTrace();
			TwGUI.meseageDialogError("例外により終了します。\n\n" + ex.toString(), "Error");
		}
	}

	/**
	 * Asks the GUI to prepare a reply to the given tweet's author and status id.
	 */
	public static void receiveReplyToAction(TweetM value) {
		gui.setReply(value.getUserid(), value.getSid());
	}

	/**
	 * Queues a favorites fetch for uid; another request made before the loop's next pass replaces
	 * this one.
	 */
	public static void receiveFavorite(String uid) {
		sendUID = uid;
		thread_type = THREAD_TYPE_GET_FAVORITE;
	}

	/**
	 * Queues a fetch of uid's own tweets, picked up on the loop's next pass.
	 */
	public static void receiveUserTweet(String uid) {
		sendUID = uid;
		thread_type = THREAD_TYPE_GET_USER_TWEET;
	}

	/**
	 * Queues following uid, picked up on the loop's next pass.
	 */
	public static void addFollow(String uid) {
		sendUID = uid;
		thread_type = THREAD_TYPE_ADD_FOLLOW;
	}
}
