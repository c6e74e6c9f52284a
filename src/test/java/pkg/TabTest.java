package pkg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pkg.TwTestSupport.*;

import java.awt.Window;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** Search tabs, keyword tabs, the URL shortener and the view menu. */
public class TabTest {

	@BeforeClass
	public static void start() {
		post("bob", "statuses/update", "status", "kw-alpha first");
		post("bob", "statuses/update", "status", "kw-beta second");
		post("carol", "statuses/update", "status", "needle from carol #needletag");
		post("alice", "friendships/create", "screen_name", "bob");
		startProgram("alice", "needle////needle");
	}

	@Test
	public void officialSearchOpensATabAndSearchingAgainShowsNewerResults() {
		inputs.add("needle");
		menu("Twitter検索");
		await("the search tab", () -> shows("search:needle", "needle from carol"));
		assertTrue(onEdt(() -> tabs().indexOfTab("needle")) >= 0);
		post("carol", "statuses/update", "status", "needle again");
		inputs.add("needle");
		menu("Twitter検索");
		await("the newer result", () -> shows("search:needle", "needle again"));
		assertTrue(shows("search:needle", "needle from carol"));
		inputs.add("no-such-words");
		menu("Twitter検索");
		await("the empty result", () -> dialogShown("no-such-words と一致した検索結果はありませんでした。"));

		Htmlrenderer preview = TwTestSupport.field(TwMain.gui, "previewarea");
		later(() -> preview.hyperlinkUpdate(new HyperlinkEvent(preview, HyperlinkEvent.EventType.ACTIVATED, null, " #needletag")));
		await("the hashtag tab", () -> shows("search:#needletag", "needle from carol"));
		assertEquals("#needletag", TwMain.gui.getHashTagCacheList()[0]);
	}

	@Test
	public void localLogSearchAndRegexTabs() {
		await("the timeline", () -> shows("*TIMELINE", "kw-beta second"));
		inputs.add("alpha");
		menu("ログを検索する ...");
		await("the search tab", () -> shows("SEARCH : alpha", "kw-alpha first"));
		assertFalse(shows("SEARCH : alpha", "kw-beta second"));
		inputs.add(".*b.ta sec.*");
		menu("ログを検索する(正規表現を利用する)");
		await("the regex tab", () -> shows("RegEX : .*b.ta sec.*", "kw-beta second"));
		assertFalse(shows("RegEX : .*b.ta sec.*", "kw-alpha first"));
	}

	static void editTab(String keywords) {
		TabEditScreen edit = onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof TabEditScreen && window.isShowing()) {
					return (TabEditScreen) window;
				}
			}
			return null;
		});
		run(() -> ((JTextArea) TwTestSupport.field(edit, "txt_cwords")).setText(keywords));
		run(((JButton) TwTestSupport.field(edit, "ok_button"))::doClick);
	}

	@Test
	public void keywordTabsAreMadeEditedDeletedAndSaved() throws Exception {
		await("the timeline", () -> shows("*TIMELINE", "kw-beta second"));
		inputs.add("kwtab");
		menu("新しいタブを作成");
		editTab("kw-alpha\n-never");
		await("the new tab", () -> shows("kwtab", "kw-alpha first"));

		run(() -> tabs().setSelectedIndex(tabs().indexOfTab("kwtab")));
		menu("表示中のタブを編集");
		editTab("kw-beta");
		await("the edited tab", () -> shows("kwtab", "kw-beta second"));
		assertFalse(shows("kwtab", "kw-alpha first"));

		exitWithTheExitBlocked();
		assertTrue(Files.readAllLines(Paths.get("tab.txt")).contains("kwtab////kw-beta"));
		assertTrue(Files.readAllLines(Paths.get(TWSettings.setting_filename)).contains("window_width=" + onEdt(() -> TwMain.gui.getWidth())));
		run(() -> tabs().setSelectedIndex(tabs().indexOfTab("kwtab")));
		menu("表示中のタブを削除");
		assertEquals(-1, (int) onEdt(() -> tabs().indexOfTab("kwtab")));
		run(() -> TWSettings.loadTab(TwMain.gui));
		assertArrayEquals(new String[] {"kw-beta"}, TwMain.gui.getAllJTableConst().get("kwtab"));
	}

	/** Chooses 終了 while System.exit is refused, so that the test JVM lives on. */
	@SuppressWarnings("removal")
	static void exitWithTheExitBlocked() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit refused by the test");
			}
		});
		try {
			TwMain.gui.endapplication();
		} catch (SecurityException refused) {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void urlsAreShortenedWithAndWithoutTheTitle() throws Exception {
		setPostField("");
		inputs.add("http://example.com/a-long-page");
		menu("URL を bit.ly で短縮");
		await("the short URL", () -> postField().startsWith(BASE + "/s/"));
		HttpURLConnection shortLink = (HttpURLConnection) new URL(postField()).openConnection();
		shortLink.setInstanceFollowRedirects(false);
		assertEquals("http://example.com/a-long-page", shortLink.getHeaderField("Location"));

		setPostField("");
		inputs.add(BASE + "/oauth/authorize");
		menu("タイトルを取得して URL を短縮");
		await("the title and the short URL", () -> postField().matches("認証 " + BASE + "/s/\\w+"));
		setPostField("");
	}

	@Test
	public void viewMenuChangesFontAndRamenModeHidesTheTabs() throws Exception {
		int fontsize = TWSettings.fontsize;
		menu("フォントサイズを大きくする");
		assertEquals(fontsize + 1, TWSettings.fontsize);
		menu("麺類大陸モード");
		assertTrue(TWSettings.ramenmode);
		assertFalse(onEdt(() -> tabs().isVisible()));
		menu("麺類大陸モード");
		assertFalse(TWSettings.ramenmode);
		assertTrue(onEdt(() -> tabs().isVisible()));

		TWSettings.ngwords = null;
		menu("プレビューエリアを広くする");
		await("the failed save", () -> dialogShown("設定を保存できませんでした"));
		TWSettings.ngwords = "";
		assertTrue(new String(Files.readAllBytes(Paths.get(TWSettings.setting_filename))).contains("oauth_token=alice"));
	}
}
