package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pkg.TwTestSupport.*;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Timeline, mentions, DMs, posting, the user stream and how received tweets are kept. */
public class TimelineTest {

	@BeforeClass
	public static void start() {
		post("bob", "statuses/update", "status", "tl-first");
		post("bob", "statuses/update", "status", "tl-second");
		post("carol", "statuses/update", "status", "carol is here");
		post("alice", "friendships/create", "screen_name", "bob");
		TWSettings.footer = "#lucifer";
		TWSettings.ngwords = "forbidden";
		startProgram("alice");
	}

	static String id(String json) {
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(json);
		m.find();
		return m.group(1);
	}

	static void pressPost() {
		later(((JButton) TwTestSupport.field(TwMain.gui, "sendbutton"))::doClick);
		sleep(300);
	}

	@Test
	public void timelineLoadsNewestFirstAndReloadsWithAnEmptyPost() {
		await("the home timeline is shown", () -> shows("*TIMELINE", "tl-second"));
		List<TweetM> rows = rows("*TIMELINE");
		int first = -1, second = -1;
		for (int i = 0; i < rows.size(); i++) {
			first = rows.get(i).getTweet().equals("tl-first") ? i : first;
			second = rows.get(i).getTweet().equals("tl-second") ? i : second;
		}
		assertTrue(second < first);

		menu("User Stream から切断");
		post("bob", "statuses/update", "status", "tl-while-disconnected");
		sleep(1000);
		assertFalse(shows("*TIMELINE", "tl-while-disconnected"));
		run(() -> tweetArea().setText(""));
		pressPost();
		await("the reload shows the new tweet", () -> shows("*TIMELINE", "tl-while-disconnected"));
		reconnectStream("bob");
	}

	@Test
	public void mentionsAndDirectMessagesReachTheirTabs() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				printed.write(b);
			}
		}, true));
		post("carol", "statuses/update", "status", "@alice mention-one");
		menu("Mentionを再読み込み");
		await("*MENTION shows carol's mention", () -> shows("*MENTION", "mention-one"));
		assertFalse(shows("*MENTION", "tl-first"));
		System.setOut(out);
		assertTrue("the reply beep", printed.toString().contains("pleybeep"));

		post("bob", "statuses/update", "status", "d alice dm-secret");
		menu("DMを再読み込み");
		await("*DM shows bob's message", () -> shows("*DM", "dm-secret"));
		assertFalse(shows("*TIMELINE", "dm-secret"));
	}

	@Test
	public void aReplyCarriesTheFooterAndTheReplyIdAndLeavesAnOfflineRow() {
		String parent = id(post("bob", "statuses/update", "status", "reply-parent"));
		click("*TIMELINE", "reply-parent", 0, MouseEvent.BUTTON1, 1);
		assertEquals("@bob ", onEdt(() -> tweetArea().getText()));
		run(() -> tweetArea().setText(tweetArea().getText() + "reply-child #tagx"));
		pressPost();

		await("the stand-in has the reply", () -> get("alice", "statuses/user_timeline?screen_name=alice").contains("@bob reply-child #tagx #lucifer"));
		String sent = get("alice", "statuses/user_timeline?screen_name=alice");
		assertTrue(sent.contains("\"in_reply_to_status_id\":" + parent));
		await("the hashtag stays in the field", () -> tweetArea().getText().equals(" #tagx"));
		assertEquals("#tagx", TwMain.gui.getHashTagCacheList()[0]);
		await("an offline row", () -> offlineRows() == 1);
		setPostField("@bob reply-child #tagx");
		pressPost();
		sleep(1000);
		assertEquals(1, get("alice", "statuses/user_timeline?screen_name=alice").split("reply-child").length - 1);

		menu("タイムラインを再読み込み");
		await("the timeline load removes the offline row", () -> offlineRows() == 0);
		assertTrue(shows("*TIMELINE", "reply-child"));
	}

	static int offlineRows() {
		int count = 0;
		for (TweetM row : rows("*TIMELINE")) {
			count += row.isOfflineMessage() ? 1 : 0;
		}
		return count;
	}

	@Test
	public void aPostOver140CharactersIsRefused() {
		StringBuilder text = new StringBuilder();
		while (text.length() < 141) {
			text.append("long ");
		}
		run(() -> tweetArea().setText(text.toString()));
		pressPost();
		await("the refusal", () -> dialogShown("140文字を超えています"));
		assertEquals(text.toString(), onEdt(() -> tweetArea().getText()));
		run(() -> tweetArea().setText(""));
	}

	@Test
	public void theStreamBringsTweetsAndListsEvents() throws Exception {
		String own = id(post("alice", "statuses/update", "status", "stream-own"));
		await("the stream brings alice's own tweet", () -> shows("*TIMELINE", "stream-own"));
		post("bob", "friendships/create", "screen_name", "alice");
		post("bob", "favorites/create", "id", own);
		post("dave", "statuses/update", "status", "hi");
		post("alice", "blocks/create", "screen_name", "dave");
		Htmlrenderer stream = TwTestSupport.field(TwMain.gui, "streamTextArea");
		await("*STREAM lists the follow, the favorite and the block", () -> stream.getText().contains("[Follow]")
				&& stream.getText().contains("[Fav]") && stream.getText().contains("[Block]"));
		assertTrue(stream.getText().contains("<img") && !stream.getText().contains("&lt;img"));
		long dave = Long.parseLong(id(get("alice", "users/show?screen_name=dave")));
		await("the blocked user's id is known", () -> TwMain.gui.getTclient().isBlockedUser(dave));
		post("alice", "statuses/retweet/" + id(post("bob", "statuses/update", "status", "rt-me")));
		post("bob", "favorites/destroy", "id", own);
		post("alice", "blocks/destroy", "screen_name", "dave");
		post("alice", "account/update_profile", "description", "new bio");
		post("alice", "friendships/create", "screen_name", "carol");
		post("alice", "friendships/destroy", "screen_name", "carol");
		for (String notice : new String[] { "お気に入りを解除しました", "フォロー解除しました", "ブロック解除しました", "Bioを更新しました", "RTしました" }) {
			await("*STREAM lists " + notice, () -> onEdt(() -> stream.getDocument().getText(0, stream.getDocument().getLength())).contains(notice));
		}
		await("dave is no longer blocked", () -> !TwMain.gui.getTclient().isBlockedUser(dave));
	}

	@Test
	public void anNgWordKeepsATweetOut() {
		post("bob", "statuses/update", "status", "something forbidden here");
		post("bob", "statuses/update", "status", "ng-check allowed");
		await("the allowed tweet", () -> shows("*TIMELINE", "ng-check allowed"));
		for (TweetM tweet : TweetHolder.getAllTweet()) {
			assertFalse(tweet.getTweet().contains("forbidden"));
		}
	}

	@Test
	public void receivedTweetsGoToTheCsvLog() throws Exception {
		post("bob", "statuses/update", "status", "csv-line \"quoted\"");
		await("the log has the tweet", () -> {
			try {
				return new String(Files.readAllBytes(Paths.get(LogWriter.getLogFileName())), "UTF-8").contains("\"bob\",\"csv-line \"\"quoted\"\"\",");
			} catch (Exception ex) {
				return false;
			}
		});
		assertTrue(TweetM.createOfflineMessageTweet("offline").getCSVString().contains("\"offline\",\""));
	}

	@Test
	public void shortLinksAreShownExpanded() {
		String shortUrl = http("GET", null, "/shorten?url=http://example.com/expanded-page", "");
		post("bob", "statuses/update", "status", "expand-me " + shortUrl);
		await("the expanded link", () -> shows("*TIMELINE", "expand-me http://example.com/expanded-page"));
	}

	@Test
	public void iconsAreShownAndTheCacheCanBeCleared() {
		post("bob", "statuses/update", "status", "icon-check");
		await("the row", () -> shows("*TIMELINE", "icon-check"));
		ImageIcon icon = onEdt(() -> {
			TableModel model = table("*TIMELINE").getModel();
			for (int i = 0; i < model.getRowCount(); i++) {
				if (((TweetM) model.getValueAt(i, 1)).getTweet().equals("icon-check")) {
					return (ImageIcon) model.getValueAt(i, 0);
				}
			}
			return null;
		});
		assertEquals(48, icon.getIconWidth());
		menu("アイコンのキャッシュをクリア");
		assertTrue(((java.util.Map<?, ?>) TwTestSupport.field(IconFactory.class, "icons")).isEmpty());
	}

	@Test
	public void aClickedRowIsPreviewedAndAMiddleClickShowsTheProfile() {
		post("bob", "statuses/update", "status", "preview-me a b&c");
		click("*TIMELINE", "preview-me", 1, MouseEvent.BUTTON1, 1);
		Htmlrenderer preview = TwTestSupport.field(TwMain.gui, "previewarea");
		await("the preview", () -> preview.getText().contains("preview-me") && preview.getText().contains("/icon/bob.png"));
		click("*TIMELINE", "preview-me", 1, MouseEvent.BUTTON2, 1);
		await("the profile text", () -> preview.getText().contains(BASE + "/bob"));

		click("*TIMELINE", "preview-me", 1, MouseEvent.BUTTON1, 1);
		onEdt(() -> {
			String shown = preview.getDocument().getText(0, preview.getDocument().getLength());
			// the last selection stays for the items below
			for (String selected : new String[] {"a b&c", "preview-me"}) {
				preview.select(shown.indexOf(selected), shown.indexOf(selected) + selected.length());
				preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
				((JMenuItem) TwTestSupport.field(preview, "popupitem_preview_google")).doClick();
			}
			tweetArea().setText("");
			((JMenuItem) TwTestSupport.field(preview, "popupitem_preview_copy_and_paste")).doClick();
			((JMenuItem) TwTestSupport.field(preview, "popupitem_preview_twitter")).doClick();
			((JMenuItem) TwTestSupport.field(preview, "popupitem_preview_addNGword")).doClick();
			return null;
		});
		await("the Twitter search tab", () -> shows("search:preview-me", "preview-me"));
		assertTrue(TWSettings.ngwords.endsWith("|preview-me"));
		assertEquals("preview-me", onEdt(() -> tweetArea().getText()));
		run(() -> tweetArea().setText(""));
		await("the Google search", () -> opened().contains("search?ie=UTF-8&q=preview-me"));
		assertTrue(opened().contains("search?ie=UTF-8&q=a+b%26c"));
	}

}
