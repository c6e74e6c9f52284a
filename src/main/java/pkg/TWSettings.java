/*
 * Keeps the client's settings as public static fields that other code reads and writes directly.
 * load() fills them from a properties file named by VersionInfo, and save() writes the same keys
 * back. load() sets initialized only when every key has been converted without error. saveTab and
 * loadTab store the GUI's tab filters in tab.txt, one line per tab: the name, "////", then the
 * keywords joined with "<>". The remaining methods are plain file helpers, one of which reports
 * failure through a dialog.
 */
package pkg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/** ツイッター設定処理 */
public class TWSettings {

	/**
	 * Set to true only at the end of a load() that succeeds, and reported by isInitialized.
	 */
	public static boolean initialized = false;

	/** API keyから発行されたトークン */
	public static String oauth_Token="" ;

	/** API keyから発行されたトークン Secret */
	public static String oauth_TokenSecret="" ;

	/** 起動ユーザーID(ログイン名) */
	public static String userid="";
	/** @UserID */
	private static  String userid_at = null;

	/**
	 * Built again whenever userid has changed since the last call.
	 */
	public static String getUserid_at() {
	// Rebuilt only when the cached value no longer equals "@" + userid. A userid of "abc" gives
	// "@abc", and a null userid gives "@null".
	if(userid_at == null || !userid_at.equals("@" + userid)){
		userid_at = "@" + userid;
	}
	return userid_at;
}

	public static String password="";

	/** 起動モード ラーメンモード*/
	public static boolean ramenmode = false;
	
	/** リロード間隔はデフォルト1分 */
	public static int reloadminute = 1;
	
	/** デフォルトで50ツイートを読み込む */
	public static int loadCount = 50;

	
	/** 再読み込み間隔はデフォルト5分 */
	public static int replyreloadMinute = 5;

	/** DM受信間保管間隔 */
	public static int dmreceiveMinute = 10;
	
	/** メインウィンドウの縦幅 */
	public static int window_height = 560;

	/** メインウィンドウの横幅 */
	public static int window_width =  500;

	/**　メイン画面テーブルの最大行数 */
	public static int tablerow_count = 2000;
	
	/** プレビュー画面の比率 デフォルトは1 */
	public static double preview_height = 1;

	/** フォントサイズ とりあえず12 */
	public static int fontsize = 12;


	/** メッセージ送信スペース 改行分とか ラーメンモード用 */
	public static  int screenspace = 48;

	/** フッター */
	public static String footer = "";

	/** フォント設定 */
	public static String font_face = "ＭＳ ゴシック";

	/** リツイート取得 */
	public static boolean receive_rt = true;
	
	/** Bit.lyなどの短縮URLのautoexpand */
	public static boolean autoExpand_bitly = true;

	/** Twitter以外のリツイート(rt)を取得しない */
	public static boolean filter_nonTwitterRT = false;
	
	/** NGワード */
	public static String ngwords = "";

	public static String sound_reload = "";
	public static String sound_reply = "";
	public static String sound_dm = "";
	public static String sound_send = "";
	public static boolean outputLog = true;


	public static boolean useUserDescriptionDefault = true;


	
	/** 設定ファイル名 */
	public static String setting_filename = VersionInfo.getSettingFileName();

	/**
	 * 設定ファイルを読み込み
	 */
	public static boolean load() {
		try {
			// Any exception from opening, reading or converting jumps to the outer catch, which
			// returns false. Fields assigned before the failing line keep their new values.
			FileInputStream fis = new FileInputStream(setting_filename);
			Properties pr = new Properties();

			pr.load(fis);

			// getProperty returns null for an absent key.
			final String _reloadminute = pr.getProperty("reloadminute");
			final String _loadCount  = pr.getProperty("loadCount");
			final String _replyreloadMinute = pr.getProperty("replyreloadminute");
			final String _dmreceiveMinute = pr.getProperty("dmreceiveminute");
			final String _window_height = pr.getProperty("window_height");
			final String _window_width = pr.getProperty("window_width");
			final String _footer = pr.getProperty("footer");
			final String _font_face = pr.getProperty("font_face");
			final String _font_size = pr.getProperty("fontsize");
			final String _screenspace = pr.getProperty("screenspace");
			final String _sound_reload = pr.getProperty("sound_reload");
			final String _sound_reply = pr.getProperty("sound_reply");
			final String _sound_dm = pr.getProperty("sound_dm");
			final String _sound_send = pr.getProperty("sound_send");
			final String _oauth_Token = pr.getProperty("oauth_token");
			final String _oauth_TokenSecret = pr.getProperty("oauth_tokensecret");
			final String _preview_height = pr.getProperty("preview_height");
			final String _outputlog = pr.getProperty("outputlog");
			final String _filterRT = pr.getProperty("filter_rt");
			final String _tablwRowCount = pr.getProperty("tablerow_count");
			final String _autoExpand_bitly = pr.getProperty("autoExpand_bitly");
			final String _useUserDescriptionDefault = pr.getProperty("useUserDescriptionDefault");
			final String _ngwords = pr.getProperty("ngwords");

			fis.close();

			//初期化
			reloadminute = new Integer(_reloadminute);
			// Each value is unboxed into an int. A missing or non-numeric value throws
			// NumberFormatException here and aborts the whole load.
			loadCount = new Integer(_loadCount);

			replyreloadMinute = new Integer(_replyreloadMinute);

			dmreceiveMinute = new Integer(_dmreceiveMinute);
			window_height = new Integer(_window_height);
			window_width = new Integer(_window_width);
			// Strings are copied as they are, so an absent key leaves null in the field.
			footer = _footer;
			font_face = _font_face;
			fontsize = new Integer(_font_size);
			screenspace = new Integer(_screenspace);
			sound_reload = _sound_reload;
			sound_reply = _sound_reply;
			sound_dm = _sound_dm;
			sound_send = _sound_send;
			oauth_Token = _oauth_Token;
			oauth_TokenSecret = _oauth_TokenSecret;
            ngwords = _ngwords;
            // An unparsable value falls back to 2000, and so does any value below 100. "50" gives
            // 2000, "abc" gives 2000, "300" stays 300.
            try{
    				tablerow_count = new Integer(_tablwRowCount);
    			}catch(Exception ex){
    				tablerow_count = 2000;
    			}
            if(tablerow_count < 100){
            	tablerow_count = 2000;
            }
			// An unparsable value falls back to 1, and so does anything above 10, so "12.5" gives
			// 1. There is no lower bound, so 0 or a negative number is kept.
			try{
				preview_height = new Double(_preview_height);
			}catch(Exception ex){
				preview_height = 1;
			}
			if(preview_height > 10){
				preview_height = 1;
			}
			try{
				// A missing or empty key keeps the default true. new Boolean(String) gives true
				// only for "true" in any case and never throws, so "yes" gives false.
				if(_outputlog != null &&_outputlog.length()>=1){
				outputLog = new Boolean(_outputlog);
				}else{
				outputLog = true;
				}
			}catch(Exception ex){
				outputLog = true;
			}
			
			try{
				// A missing or empty key gives the default false. Otherwise the same Boolean rule
				// applies as for outputlog.
				if(_filterRT != null &&_filterRT.length()>=1){
				filter_nonTwitterRT = new Boolean(_filterRT);
				}else{
				filter_nonTwitterRT = false;
				}
			}catch(Exception ex){
				filter_nonTwitterRT = false;
			}
			
			try{
				// Defaults to true when the key is missing or empty.
				if(_autoExpand_bitly != null &&_autoExpand_bitly.length()>=1){
				autoExpand_bitly = new Boolean(_autoExpand_bitly);
				}else{
				autoExpand_bitly = true;
				}
			}catch(Exception ex){
				autoExpand_bitly = true;
			}
			
			try{
			// Defaults to true when the key is missing or empty.
			if(_useUserDescriptionDefault != null &&_useUserDescriptionDefault.length()>=1){
			useUserDescriptionDefault= new Boolean(_useUserDescriptionDefault);
			}else{
			useUserDescriptionDefault= true;
			}
			}catch(Exception ex){
				useUserDescriptionDefault = true;
			}
			
			// Reached only when every conversion above has succeeded.
			initialized = true;
		} catch (Exception ex) {
			System.out.println("設定ファイルの読み込みに失敗");
			ex.printStackTrace();
			return false;
		}
		System.out.println("設定ファイルの読み込み成功");
		return true;
	}

	/**設定ファイルを保存する*/
	public static boolean save() {	
		try {
			// setting新規作成
			Properties pr = new Properties();

			// These keys must match the names load() reads, including the lower-case
			// "replyreloadminute" and "dmreceiveminute". userid, password, ramenmode and
			// receive_rt are not written.
			pr.setProperty("reloadminute", new Integer(reloadminute).toString());
			pr.setProperty("loadCount", new Integer(loadCount).toString());
			pr.setProperty("replyreloadminute",	new Integer(replyreloadMinute).toString());
			pr.setProperty("dmreceiveminute", new Integer(dmreceiveMinute).toString());
			pr.setProperty("window_height", new Integer(window_height).toString());
			pr.setProperty("window_width",	new Integer(window_width).toString());
			// Properties rejects null values, so a null string field makes setProperty throw, and
			// save() then shows the error dialog and returns false before the file is opened.
			pr.setProperty("footer", footer);
			pr.setProperty("font_face", font_face);
			pr.setProperty("fontsize", new Integer(fontsize).toString());
			pr.setProperty("screenspace", new Integer(screenspace).toString());
			pr.setProperty("sound_reload",sound_reload);
			pr.setProperty("sound_reply",sound_reply);
			pr.setProperty("sound_dm", sound_dm);
			pr.setProperty("sound_send", sound_send);
			pr.setProperty("oauth_token", oauth_Token);
			pr.setProperty("oauth_tokensecret", oauth_TokenSecret);
			// Double.toString writes 1 as "1.0", which new Double parses back in load().
			pr.setProperty("preview_height", new Double(preview_height).toString());
			pr.setProperty("outputlog", new Boolean(outputLog).toString());
			pr.setProperty("filter_rt", new Boolean(filter_nonTwitterRT).toString());
			 pr.setProperty("tablerow_count", new Integer(tablerow_count).toString());
			 pr.setProperty("ngwords", ngwords);
			pr.setProperty("autoExpand_bitly", new Boolean(autoExpand_bitly).toString());
			pr.setProperty("useUserDescriptionDefault", new Boolean(useUserDescriptionDefault).toString());
			
			// store escapes the values and writes the "Twitter" header comment plus a timestamp
			// line. The file is closed even when writing fails.
			try (FileOutputStream fos = new FileOutputStream(setting_filename)) {
				pr.store(fos, "Twitter");
				fos.flush();
			}

			System.out.println("設定を保存しました");
		} catch (Exception ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError("設定を保存できませんでした\nsetting.iniに書き込めません\n\n"	+ ex.toString(), "エラー");
			return false;
		}
		return true;
	}

	/**String配列の内容をファイルに保存*/
	public static boolean saveFileStringArray(String filename, String[] text) {
		try {
			// Replaces any existing file. Every element, the last one included, is followed by the
			// platform line separator. A write error or a null array is caught, shown in a dialog
			// and reported as false.
			FileWriter writer = new FileWriter(filename);
			BufferedWriter bufwriter = new BufferedWriter(writer);
			for (int i = 0; i < text.length; i++) {
				bufwriter.write(text[i]);
				bufwriter.newLine();
			}
			bufwriter.flush();
			writer.flush();

			bufwriter.close();
			writer.close();

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError(filename + "に書き込めません\n\n"
					+ ex.toString(), "エラー");
			return false;
		}
	}

	/**String配列の内容をファイルに保存*/
	public static boolean saveFile(String filename, String[] text) {
		try {
			System.out.println("save : " + filename);
			// Writes the elements back to back with no separator, so ["a", "b"] becomes "ab".
			FileWriter writer = new FileWriter(filename);
			BufferedWriter bufwriter = new BufferedWriter(writer);
			for (int i = 0; i < text.length; i++) {
				bufwriter.write(text[i]);
			}
			bufwriter.flush();
			writer.flush();

			bufwriter.close();
			writer.close();

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError(filename + "に書き込めません\n\n"
					+ ex.toString(), "エラー");
			return false;
		}
	}
	
	/**
	 * ファイルを読み込み 改行文字を無視する(例外発生すると何も表示しなくなる)
	 */
	public static String loadFile(String filename) {
		try {
			// readLine strips line terminators and the lines are appended with nothing between
			// them, so a file holding "a" and "b" on two lines returns "ab". Any failure returns
			// "".
			FileReader reader = new FileReader(filename);
			BufferedReader bufreader = new BufferedReader(reader);
			StringBuffer buffer = new StringBuffer();
			while (bufreader.ready()) {
				 buffer.append(bufreader.readLine());
			}
			reader.close();
			return buffer.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**ファイルを読み込み String配列に*/
	public static String[] loadFileStringArray(String filename) {
		try {
			// Re-joins the lines with the platform separator, then splits on it again. Trailing
			// blank lines therefore vanish, and an empty file gives a one-element array holding
			// "". Any failure returns null.
			FileReader reader = new FileReader(filename);
			BufferedReader bufreader = new BufferedReader(reader);
			StringBuffer buffer = new StringBuffer();
			while (bufreader.ready()) {
				buffer.append(bufreader.readLine()).append(
						System.getProperty("line.separator"));
			}
			bufreader.close();
			reader.close();
			return buffer.toString().split(
					System.getProperty("line.separator"));
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**設定ファイルがあるかチェックする*/
	public static boolean existSettingFile() {
		// Checks VersionInfo.setting_filename_NORMAL, not the setting_filename field that load and
		// save use.
		final File file = new File(VersionInfo.setting_filename_NORMAL);
		boolean exists = file.exists();
		if (exists) {
			return true;
		} else {
			return false;
		}
	}

	/**初期化されているか?*/
	public static boolean isInitialized(){
		return initialized;
	}
	
	/**
	 * タブを保存する 組み込みの * タブと編集できないタブを除き、loadTab の形式で tab.txt に書く
	 */
	public static void saveTab(TwGUI gui) {
		ArrayList<String> tablines = new ArrayList<String>();
		// Skips names starting with "*" and any entry whose value is the very
		// DO_NOT_EDIT_CONST_VALUE array; the test uses == on references. A tab "news" with ["a",
		// "b"] is written as "news////a<>b".
		for (Map.Entry<String, String[]> tab : gui.getAllJTableConst().entrySet()) {
			if (!tab.getKey().startsWith("*") && tab.getValue() != TwGUI.DO_NOT_EDIT_CONST_VALUE) {
				tablines.add(tab.getKey() + "////" + TUtils.getStringFromArray_usesepalator(tab.getValue(), "<>"));
			}
		}
		saveFileStringArray("tab.txt", tablines.toArray(new String[0]));
	}

	/**
	 * タブを読み込む 登録されたタブを読み込みタブボタンを作る
	 */
	public static void loadTab(TwGUI gui) {
		try {
			// A null result, which means the file could not be read, skips loading.
			final String[] tabconstsfile = loadFileStringArray("tab.txt");
			if (tabconstsfile == null || tabconstsfile.length < 0) {

			} else {
				/** ファイルから読み込み タブの数だけ */
				for (int i = 0; i < tabconstsfile.length; i++) {
					// "news////a<>b" becomes createJTableConst("news", ["a", "b"]). A line with no
					// "////", or with nothing after it, splits to fewer than two parts and is
					// skipped; parts after the second are ignored. The catch is outside the loop,
					// so an exception stops the tabs that follow.
					final String[] resultline = tabconstsfile[i].split("////");
					System.out.println("tab : " + tabconstsfile[i]);

					if (resultline.length >= 2) {
						System.out.println("tab読み込み中 :" + resultline[1]);
						String[] tmpconstline = resultline[1].split("<>");
						gui.createJTableConst(resultline[0], tmpconstline);
					}
				}
			}
		}catch (Exception ex){
			System.err.println("タブが作れませんでした(そのまま続行)");
			ex.printStackTrace();
		}
	}
}
