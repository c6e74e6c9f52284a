/*
 * Static helpers for a desktop client's text, dates, files and platform. Regex patterns find URLs,
 * @-names and #-tags, then either extract them or wrap each match in an HTML anchor whose href and
 * text are both the match. Shared SimpleDateFormat instances turn dates into strings. Other
 * helpers split and join strings on pipes, the platform line separator or a given separator,
 * reverse collections, open a browser, beep and detect macOS. getSplitedNGWords reads
 * TWSettings.ngwords on every call, so its result follows whatever was last stored there.
 */
package pkg;

import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TUtils {
	/**
	 * Shared instance: two-digit year, month and day joined by slashes, a space, then 24-hour
	 * hours, minutes and seconds.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat(
			"yy/MM/dd HH:mm:ss");

	/**
	 * Same fields as formatter, but a newline replaces the space, so date and time come out on
	 * separate lines.
	 */
	public static SimpleDateFormat formatterCRLF = new SimpleDateFormat(
			"yy/MM/dd\nHH:mm:ss");

	public static SimpleDateFormat formatter_timeOnly = new SimpleDateFormat(
	"HH:mm:ss");
	
	public static SimpleDateFormat formatter_DateOnly = new SimpleDateFormat(
	"yy/MM/dd");

	/** TwitPic URL検索用パターン */
	public final static Pattern twitpicURLLinkPtn = Pattern.compile(
			"(http://|https://)twitpic{1}[!\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);

	/** 一般的なURL検索用パターン */
	public final static Pattern convURLLinkPtn = Pattern.compile(
	"(http://|https://){1}[!\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
	
	private final static Pattern STANDARD_URL_MATCH_PATTERN = Pattern.compile(
	"(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
	
	/** Greedy版URL抽出パターン */
	private final static Pattern GREEDY_URL_MATCH_PATTERN = Pattern.compile("(http|https):([^\\x00-\\x20()\"<>\\x7F-\\xFF])*", Pattern.CASE_INSENSITIVE);

	/**
	 * パターンにマッチした文字列をすべて抽出する
	 */
	private static String[] getExtractedPattern(Pattern pattern,
			String text) {
		// Calls find() until it fails, so it collects every non-overlapping match in text order.
		// No match gives an empty array, never null.
		List<String> list = new ArrayList();
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()){
			list.add(matcher.group());
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 一般的なURL抽出用 http:/https:から開始しhttpタグか空白などで終了する
	 * 
	 * @param text
	 * @return
	 */
	public static String[] getExtractedURL(String text) {
		return getExtractedPattern(GREEDY_URL_MATCH_PATTERN, text);
	}

	/**
	 * 未実装 常にnullを返す
	 * 
	 * @param str
	 * @return
	 */
	public static synchronized String[] getTwitpicURLs(String str) {
		return null;
	}

	/**
	 * String(パイプで区切られている)を保持している文字列を分割する
	 * 
	 * @param
	 * @return
	 */
	public static String[] getSplitedWords(String _ngwords) {
		// An empty string gives a zero-length array here, whereas split would give one empty
		// element. split drops trailing empty strings but keeps inner ones, so "a||b|" gives ["a",
		// "", "b"].
		if (_ngwords.length() < 1) {
			return new String[0];
		} else {
			String[] ngwords = _ngwords.split("\\|");
			return ngwords;
		}
	}

	/**
	 * NGワード設定の分解(パイプで区切られている)
	 * 
	 * @return
	 */
	public static String[] getSplitedNGWords() {
		String _ngwords = TWSettings.ngwords;
		// Both a null setting and an empty setting give a zero-length array.
		if (_ngwords == null || _ngwords.length() < 1) {
			return new String[0];
		} else {
			String[] ngwords = _ngwords.split("\\|");
			return ngwords;
		}
	}

	/**
	 * URLと認識するリンクを抽出しリンクにする
	 * 
	 * @param str
	 *            文字列
	 * @return 置き換えた文字列
	 */
	public static synchronized String convURLLink(String str) {
		Matcher matcher = convURLLinkPtn.matcher(str);
		return matcher.replaceAll("<a href=\"$0\">$0</a>");
	}

	/**
	 * The reluctant .+? stops at the first '>', so "<b>x</b>" loses each tag separately and keeps
	 * "x". DOTALL lets a tag span line breaks.
	 */
	public final static Pattern htmlTagPtn = Pattern.compile("<.+?>", Pattern.DOTALL);

	/**
	 * @ID indexでpattern match
	 */
	public final static Pattern atidPtn = Pattern.compile("@[A-Za-z0-9\\|\\-_]+", Pattern.DOTALL);

	/**
	 * ハッシュタグpattern match (通常)
	 */
	public final static Pattern atHashTagPtn = Pattern.compile("\\#[A-Za-z0-9\\|\\-_]+", Pattern.DOTALL);

	/** (pattern)前の文字がスペースもしくは全角スペース 後が文字列終了もしくは空白 */
	private final static Pattern atHashTagPtn_GREEDY
	= Pattern.compile("[\\s　]\\#([^\\x00-\\x20()\"<>\\x7F-\\xFF])*", Pattern.CASE_INSENSITIVE);

	/**
	 * @ID index
	 * @param str
	 * @return
	 */
	public synchronized static String convATIDPtn(String str) {
		Matcher matcher = atidPtn.matcher(str);
		// Matches '@' followed by letters, digits, '|', '-' or '_', with no boundary check before
		// it. "mail a@bc" therefore also links "@bc".
		return matcher.replaceAll("<a href=\"$0\">$0</a>");
	}

	/**
	 * #Tag( linkize)
	 * @param str
	 * @return
	 */
	public synchronized static String convHashTAGPtn(String str) {
		// The match includes the whitespace or full-width space before '#', so that space moves
		// inside the anchor. A tag at the very start of the string has no preceding space and is
		// not matched. Because of the trailing *, a lone " #" also matches.
		Matcher matcher = atHashTagPtn_GREEDY.matcher(str);
		return matcher.replaceAll("<a href=\"$0\">$0</a>");
	}

	/**
	 * 最初にマッチしたハッシュタグを返す(なければ空文字)
	 * @param str
	 * @return
	 */
	public synchronized static String getMatchHashTAGPtn(
			String str) {
		Matcher m = atHashTagPtn_GREEDY.matcher(str);
		// The result keeps the leading space, so "a #tag b" returns " #tag".
		if (m.find()) {
			String matchstr = m.group();
			return matchstr;
		}
		return "";
	}

	/**
	 * 配列の順番を逆にして返す
	 */
	public static Collection getReverseArray(Collection _lists) {
	ArrayList retvalue = new ArrayList();
	// Copies the collection into an array and walks it backwards into a new list, leaving the
	// input unchanged. [1, 2, 3] gives [3, 2, 1].
	Object[] listobject = _lists.toArray();
		for (int i = listobject.length - 1; i >= 0; i--) {
			retvalue.add(listobject[i]);
		}
		return retvalue;
	}

	/**
	 * 配列の順番を逆にして返す
	 */
	public static Vector getReverseVector(Collection _lists) {
	Vector retvalue = new Vector();
	// Same reversal as getReverseArray, but the result is a Vector.
	Object[] listobject = _lists.toArray();
		for (int i = listobject.length - 1; i >= 0; i--) {
			retvalue.add(listobject[i]);
		}

		return retvalue;
	}

	/**
	 * HTMLタグの削除
	 * 
	 * @param value
	 * @return
	 */
	public static String getHTMLTagDeletedValue(String value) {
		return htmlTagPtn.matcher(value).replaceAll("");
	}

	/**
	 * @return
	 */
	public synchronized static String getFormattedDate_currentTime() {
		// The synchronized methods serialize their use of the shared formatter instances.
		return formatter.format(new Date());
	}

	/**
	 * @param value
	 * @return
	 */
	public synchronized static String getFormattedDate(Date value) {
		return formatter.format(value);
	}

	/**
	 * 
	 * @param value
	 * @return
	 */
	public synchronized static String getFormattedDateCRLF(Date value) {
		return formatterCRLF.format(value);
	}
	
	/**
	 * フォーマットされた時間のみを表示
	 * 
	 * @param value
	 * @return
	 */
	public  static String getFormattedTimeOnly(Date value) {
		return formatter_timeOnly.format(value);
	}

	/**
	 * フォーマットされた日付のみを表示
	 * 
	 * @param value
	 * @return
	 */
	public  static String getFormattedDateOnly(Date value) {
		return formatter_DateOnly.format(value);
	}
	
	/**
	 * Javaのバージョンを取得
	 * 
	 * @return バージョンを文字列で返す
	 */
	public static String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/** Webページを開く */
	public static void openURL(String url) {
		try {
			System.out.println("Open URL : " + url);
			BareBonesBrowserLaunch.openURL(url);

		} catch (Exception ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError("Webブラウザを開けません", "エラー");
		}
	}

	/**文字列を配列に変換する*/
	public static String[] getStringToArray(String strs) {
		// The platform line separator is used as the regex. Trailing empty lines are dropped by
		// split.
		return strs.split(System.getProperty("line.separator"));
	}

	/**文字列を配列から文字列に*/
	public static String getStringFromArray(String[] strs) {
		final StringBuffer retValue = new StringBuffer();
		final int arraylength = strs.length;
		// Each separator is added only before an element that is not the last, so ["a", "b", "c"]
		// gives "a", newline, "b", newline, "c". An empty array gives "".
		for (int i = 0; i < arraylength; i++) {
			retValue.append(strs[i]);
			if (i == arraylength - 1) {
			} else {
				retValue.append(System.getProperty("line.separator"));
			}
		}
		return retValue.toString();
	}

	/**文字列を配列から文字列に*/
	public static String getStringFromArray_usesepalator(String[] strs,String sepalator) {
		final StringBuffer retValue = new StringBuffer();
		final int arraylength = strs.length;
		// Same join as getStringFromArray with a caller-given separator. ["a", "b"] with "<>"
		// gives "a<>b".
		for (int i = 0; i < arraylength; i++) {
			retValue.append(strs[i]);
			if (i == arraylength - 1) {
			} else {
				retValue.append(sepalator);
			}
		}
		return retValue.toString();
	}

	/**ビープ音を鳴らす  プラットフォーム依存*/
	public static void playBeep() {
		System.out.println("pleybeep");
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Tweet内容が90文字を超える場合、中央に改行をはさむ
	 * 
	 * @param value
	 * @return
	 */
	public static String insertTweetCRLF(String value) {
		// Length counts UTF-16 units. A 101-unit tweet gets a newline at index 50: 50 units, the
		// newline, then the remaining 51.
		if (value.length() > 90) {
			StringBuilder sb = new StringBuilder(value);
			sb.insert((value.length() / 2), "\n");
			value = sb.toString();
		}
		return value;
	}


	/**OSX上かどうか */
	public  static boolean isMac() {
	    final String lcOSName = 
	           System.getProperty("os.name").toLowerCase();
	    // Lower-cases os.name before the prefix check, so any capitalization of "Mac OS X"
	    // matches.
	    return lcOSName.startsWith("mac os x");
	}
}
