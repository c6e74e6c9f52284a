/*
 * Drives the signed-in client as alice through right-click menus, profile tabs and the main menu,
 * then checks both the window and the server state read back with get. The start posts four tweets
 * each for bob and carol, has alice follow bob, and loads only three at a time, which leaves one
 * older post in each timeline for the "older posts" items. profile and link read and click the
 * HTML profile tab on the event thread.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pkg.TimelineTest.id;
import static pkg.TwTestSupport.*;


import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The right-click menu of a tweet, user profiles and the user's own tabs. */
public class PopupTest {

	@BeforeClass
	public static void start() {
		// Four posts each, while loadCount is 3, so old-1 and carol-1 are left out of the first
		// load.
		for (int i = 1; i <= 4; i++) {
			post("bob", "statuses/update", "status", "old-" + i);
			post("carol", "statuses/update", "status", "carol-" + i);
		}
		post("alice", "friendships/create", "screen_name", "bob");
		TWSettings.loadCount = 3;
		startProgram("alice");
	}

	static String profile(String screenName) {
		return onEdt(() -> {
			int index = tabs().indexOfTab("UserDescription:" + screenName);
			// A missing tab yields an empty string, so await keeps polling until the tab appears.
			Htmlrenderer page = index < 0 ? null : (Htmlrenderer) ((JScrollPane) tabs().getComponentAt(index)).getViewport().getView();
			// the markup, then the text as shown
			return page == null ? "" : page.getText() + page.getDocument().getText(0, page.getDocument().getLength());
		});
	}

	static void link(String screenName, String href) {
		// The link is fired as an ACTIVATED hyperlink event on the event thread; the 500 ms pause
		// gives the client time to act before the server is checked.
		later(() -> {
			Htmlrenderer page = (Htmlrenderer) ((JScrollPane) tabs().getComponentAt(tabs().indexOfTab("UserDescription:" + screenName))).getViewport().getView();
			page.hyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, href));
		});
		sleep(500);
	}

	@Test
	public void theProfileShowsCountsAndItsLinksFollowAndRecolour() {
		post("bob", "statuses/update", "status", "profile-of-bob");
		popup("*TIMELINE", "profile-of-bob", "このユーザの詳細情報を表示");
		await("bob's profile", () -> profile("bob").contains("フォローしています"));
		// Alice is bob's only follower, so his count is 1.
		assertTrue(profile("bob").contains("Followers : 1"));

		link("bob", "memoriado:unfollow:bob");
		assertFalse(get("alice", "friends/ids").contains(id(get("alice", "users/show?screen_name=bob"))));
		link("bob", "memoriado:useUserDefColor:true:bob");
		// Turning on the user's colours redraws the page, which must also show the unfollow done
		// just before.
		await("the user's colours and the changed follow state", () -> profile("bob").toLowerCase().contains("#ddeef6") && profile("bob").contains("フォローしていません"));
		link("bob", "memoriado:follow:bob");
		assertTrue(get("alice", "friends/ids").contains(id(get("alice", "users/show?screen_name=bob"))));
		link("bob", "memoriado:search:@bob");
		await("the search for replies to bob", () -> TwMain.gui.existTab("search:@bob"));
		// memoriado: links are handled inside the client and never reach the browser.
		assertFalse(opened().contains("memoriado"));
	}

	@Test
	public void anUnknownUserIsReportedNotThrown() {
		// inputs feeds the next input dialog, here the user name asked for by the menu item.
		inputs.add("nobody");
		menu("詳細情報を表示");
		await("the failure page", () -> profile("nobody").contains("nobodyの情報を取得できませんでした"));
		inputs.add("nobody");
		menu("新しくユーザをフォローする");
		await("the failed follow", () -> dialogShown("ユーザ nobody をフォローできませんでした"));
		inputs.add("nobody");
		menu("ログを取得");
		await("the failed load", () -> dialogShown("ユーザの発言の取得に失敗しました。 \n\nHTTPエラー 404"));

		// Dave blocks alice first, so her follow from his profile must be refused with HTTP 403.
		post("dave", "blocks/create", "screen_name", "alice");
		inputs.add("dave");
		menu("詳細情報を表示");
		await("dave's profile", () -> profile("dave").contains("フォローしていません"));
		link("dave", "memoriado:follow:dave");
		await("the refused follow", () -> dialogShown("失敗しました。\n\nHTTP 403 : You have been blocked from following this account."));
	}

	@Test
	public void followByNameFollows() {
		inputs.add("carol");
		menu("新しくユーザをフォローする");
		await("the follow", () -> dialogShown("ユーザ carol をフォローしました"));
		assertTrue(get("alice", "friends/ids").contains(id(get("alice", "users/show?screen_name=carol"))));
	}

	@Test
	public void olderPostsOfTheTimelineAndOfAUserAreLoaded() {
		// With three loaded, old-2 is the oldest shown and old-1 is absent until the older
		// timeline is requested.
		await("the three newest", () -> shows("*TIMELINE", "old-2"));
		assertFalse(shows("*TIMELINE", "old-1"));
		popup("*TIMELINE", "old-2", "以前のタイムラインを取得する");
		await("the older tweet", () -> shows("*TIMELINE", "old-1"));

		inputs.add("carol");
		menu("ログを取得");
		await("carol's posts", () -> shows("User:carol", "carol-2"));
		assertFalse(shows("User:carol", "carol-1"));
		popup("User:carol", "carol-2", "以前の発言を取得する");
		await("carol's older post", () -> shows("User:carol", "carol-1"));
	}

	@Test
	public void favoritesAreAddedListedAndRemoved() {
		post("bob", "statuses/update", "status", "fav-me");
		post("bob", "statuses/update", "status", "fav-keep");
		popup("*TIMELINE", "fav-me", "Favorite登録");
		popup("*TIMELINE", "fav-keep", "Favorite登録");
		assertTrue(get("alice", "favorites/list").contains("fav-me"));
		menu("自分のお気に入り");
		await("the favorites tab", () -> shows("Favorite:alice", "fav-me") && shows("Favorite:alice", "fav-keep"));
		popup("*TIMELINE", "fav-me", "Favorite解除");
		assertFalse(get("alice", "favorites/list").contains("fav-me"));
		menu("自分のお気に入り");
		await("the reopened favorites tab", () -> shows("Favorite:alice", "fav-keep"));
		// A pause lets any late rows arrive before the tab is checked to hold exactly one row.
		sleep(1000);
		assertEquals(1, rows("Favorite:alice").size());

		popup("*TIMELINE", "fav-me", "このユーザのお気に入りを表示");
		await("bob's favorites tab", () -> table("Favorite:bob") != null);
	}

	@Test
	public void retweetsOfficialUnofficialAndLt() {
		String original = id(post("bob", "statuses/update", "status", "rt-me"));
		popup("*TIMELINE", "rt-me", "この発言を公式RT");
		// The official retweet shows up in alice's own timeline with the original id as
		// retweeted_status.
		assertTrue(get("alice", "statuses/user_timeline?screen_name=alice").contains("\"retweeted_status\":{\"id\":" + original));
		await("the retweet in the timeline", () -> {
			for (TweetM row : rows("*TIMELINE")) {
				if (row.isReTweet() && row.getTweet().equals("rt-me") && row.getRetweeted_by_userid().equals("alice")) {
					return true;
				}
			}
			return false;
		});

		setPostField("");
		popup("*TIMELINE", "rt-me", "非公式RT");
		// Unofficial RT and LT only fill the post field; the field is cleared between steps so
		// that each result stands alone.
		assertEquals("RT @bob:rt-me", postField());
		setPostField("");
		popup("*TIMELINE", "rt-me", "この発言をLT");
		assertEquals("(暗黒微笑) LT @bob:rt-me", postField());
		setPostField("");
	}

	@Test
	public void onlyOwnPostsCanBeDeleted() {
		String own = id(post("alice", "statuses/update", "status", "delete-me"));
		post("bob", "statuses/update", "status", "not-mine");
		click("*TIMELINE", "not-mine", 1, java.awt.event.MouseEvent.BUTTON3, 1);
		// On someone else's post, the popup must have no delete item.
		assertNull(onEdt(() -> findItem((JPopupMenu) TwTestSupport.field(TwMain.gui, "popupMenu"), "この発言を削除")));
		run(() -> ((JPopupMenu) TwTestSupport.field(TwMain.gui, "popupMenu")).setVisible(false));

		popup("*TIMELINE", "delete-me", "この発言を削除");
		await("the deletion", () -> dialogShown("削除しました"));
		assertTrue(get("alice", "statuses/show/" + own).contains("No status found"));
	}

	@Test
	public void theConversationTabListsTheChainAndTheTimelineStillLoads() {
		String a = id(post("bob", "statuses/update", "status", "chain-a"));
		// Three posts form a reply chain, bob to alice to bob, so the conversation tab must list
		// all three.
		String b = id(post("alice", "statuses/update", "status", "@bob chain-b", "in_reply_to_status_id", a));
		post("bob", "statuses/update", "status", "@alice chain-c", "in_reply_to_status_id", b);
		popup("*TIMELINE", "chain-c", "発言の流れを表示");
		await("the conversation", () -> rows("ReplyList:bob").size() == 3);
		assertTrue(shows("ReplyList:bob", "chain-a") && shows("ReplyList:bob", "chain-b") && shows("ReplyList:bob", "chain-c"));

		removeConversation();
		popup("*TIMELINE", "chain-c", "(@bob) : chain-a");
		await("the conversation from a reply-chain item", () -> rows("ReplyList:bob").size() == 3);

		// With the stream cut, the new post can only arrive through the reload menu;
		// reconnectStream restores the stream for later tests.
		menu("User Stream から切断");
		post("bob", "statuses/update", "status", "after-the-chain");
		menu("タイムラインを再読み込み");
		await("the next timeline load", () -> shows("*TIMELINE", "after-the-chain"));
		reconnectStream("bob");
	}

	static void removeConversation() {
		run(() -> TwMain.gui.removeTab("ReplyList:bob"));
	}

	@Test
	public void browserItemsOpenTheirPages() {
		post("bob", "statuses/update", "status", "open-me");
		popup("*TIMELINE", "open-me", "このユーザをブラウザで表示");
		menu("ふぁぼったーをブラウザで開く");
		// The browser items record their URLs instead of opening them.
		await("the pages", () -> opened().contains("http://twitter.com/bob\n") && opened().contains("http://favotter.net/user/alice"));
	}
}
