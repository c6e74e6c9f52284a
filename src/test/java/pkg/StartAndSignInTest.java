/*
 * Starts the program with no settings file and signs in by PIN as alice, then checks the four
 * fixed tabs, a keyword tab and the log file. It also checks that cancelling re-authorization
 * clears the account and signing in as carol switches it, and that the settings screen refuses bad
 * values and saves good ones to the settings file. signInAs chooses whose PIN the sign-in returns,
 * and null cancels it.
 */
package pkg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pkg.TwTestSupport.*;

import java.awt.Window;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start without a settings file: PIN sign-in, the main window, settings screen, version info. */
public class StartAndSignInTest {

	@BeforeClass
	public static void start() {
		// The second argument yields a tab named foo with the keywords kw1 and kw2, as the first
		// test checks.
		startProgram(null, "foo////kw1<>kw2");
	}

	static Properties settingsFile() throws Exception {
		// The settings file is read again on each call, so the assertions see what was actually
		// written.
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(TWSettings.setting_filename)) {
			settings.load(in);
		}
		return settings;
	}

	@Test
	public void startOpensTheFourTabsTheKeywordTabsAndTheLog() throws Exception {
		String[] titles = onEdt(() -> new String[] {tabs().getTitleAt(0), tabs().getTitleAt(1), tabs().getTitleAt(2), tabs().getTitleAt(3)});
		assertArrayEquals(new String[] {"*TIMELINE", "*MENTION", "*DM", "*STREAM"}, titles);
		assertArrayEquals(new String[] {"kw1", "kw2"}, TwMain.gui.getAllJTableConst().get("foo"));
		assertTrue(onEdt(() -> tabs().indexOfTab("foo") > 3));
		assertTrue(Files.exists(Paths.get(LogWriter.getLogFileName())));
	}

	@Test
	public void pinSignInStoresTheTokenAndReauthorizingChangesTheAccount() throws Exception {
		assertEquals("alice", TwMain.gui.getTclient().id);
		assertEquals("alice", TWSettings.userid);
		assertEquals("alice", settingsFile().getProperty("oauth_token"));
		assertTrue(new String(Files.readAllBytes(Paths.get("opened-urls.txt"))).contains(BASE + "/oauth/authorize?oauth_token="));
		assertTrue(TweetHolderTest.tweet("bob", "@alice hi").isForYou());

		// a cancelled PIN is reported and the main loop waits for an account
		signInAs = null;
		ConfigScreen config = openConfig();
		run(() -> ((JButton) field(config, "button_GetOAuthKey")).doClick());
		assertTrue(dialogShown("認証に失敗しました"));
		assertNull(TWSettings.userid);

		signInAs = "carol";
		run(() -> ((JButton) field(config, "button_GetOAuthKey")).doClick());
		assertEquals("carol", TwMain.gui.getTclient().id);
		// Mentions are now matched against carol, not alice.
		assertTrue(TweetHolderTest.tweet("bob", "@carol hi").isForYou());
		assertFalse(TweetHolderTest.tweet("bob", "@alice hi").isForYou());
		assertEquals("carol", settingsFile().getProperty("oauth_token"));
		run(config::closewindow);
	}

	static ConfigScreen openConfig() {
		menu("設定");
		return onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof ConfigScreen && window.isShowing()) {
					return (ConfigScreen) window;
				}
			}
			return null;
		});
	}

	/**
	 * fieldValues holds pairs of a field name and its text. The click is queued without waiting,
	 * and a fixed 500 ms pause lets it and any dialog it raises run.
	 */
	static void press(ConfigScreen config, String button, String... fieldValues) {
		run(() -> {
			for (int i = 0; i < fieldValues.length; i += 2) {
				((JTextField) field(config, fieldValues[i])).setText(fieldValues[i + 1]);
			}
		});
		later(((JButton) field(config, button))::doClick);
		sleep(500);
	}

	@Test
	public void settingsScreenRefusesBadValuesAndSavesOnOk() throws Exception {
		ConfigScreen config = openConfig();
		// Cancelling before the first setup asks for the initial settings.
		press(config, "cancel_button");
		assertTrue(dialogShown("初期設定を行って下さい"));
		// One bad number rejects the whole form, so loadCount stays 50 and the footer stays empty.
		press(config, "ok_button", "txt_get_cownt", "30", "txt_footer", "LEAK", "txt_tablerow_indexcount", "many");
		assertTrue(dialogShown("設定を反映できません"));
		press(config, "ok_button", "txt_tablerow_indexcount", "999");
		// A row count below 1000 is refused, and the window stays open.
		assertTrue(dialogShown("1000以上にして下さい"));
		assertTrue(onEdt(config::isShowing));
		assertEquals(50, TWSettings.loadCount);
		assertEquals("", TWSettings.footer);

		assertEquals(2, (int) onEdt(() -> ((JTabbedPane) field(config, "tabscreen")).indexOfTab("サウンド")));
		// Valid values close the window and are written to the settings file.
		press(config, "ok_button", "txt_tablerow_indexcount", "1500", "txt_footer", "#fromconfig", "txt_sound_reply", "reply.ping");
		assertFalse(onEdt(config::isShowing));
		assertEquals("reply.ping", settingsFile().getProperty("sound_reply"));
		assertEquals("1500", settingsFile().getProperty("tablerow_count"));
		assertEquals("#fromconfig", settingsFile().getProperty("footer"));
		assertEquals("30", settingsFile().getProperty("loadCount"));
		assertTrue(TWSettings.initialized);
	}

	@Test
	public void versionInfoNamesTheLogFile() {
		menu("バージョン情報");
		await("the version dialog", () -> dialogShown("ログを " + LogWriter.getLogFileName() + " に保存中"));
	}
}
