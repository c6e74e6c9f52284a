/*
 * Wraps a twitter4j client that is signed in with stored or PIN-obtained OAuth tokens, and turns
 * REST results and User Stream statuses into TweetM objects. The constructor authenticates,
 * records the screen name in id and in TWSettings.userid, and starts the single shared User
 * Stream. Fetched statuses are converted by getTweetM, and each fetched list passes through
 * setTweetArray. That method drops NG-filtered tweets, stores the rest in TweetHolder, logs and
 * flags only the ones not seen before, and updates the status text. The follow and block ID sets
 * are loaded by the setXxx_fromAPI calls and then queried locally.
 */
package pkg;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * twitter4j を使って Twitter と通信するクラス<br>
 * 受信したつぶやきは TweetM にして TweetHolder に格納する
 */
public class TTweetNetworkConnector {

	/** 取得の種類ごとの名前 (0～10) エラーメッセージに使う */
	public static final String[] RECEIVE_TYPE_NAME = {"タイムラインの取得", "リプライの取得", "ダイレクトメッセージの取得",
		"データの取得", "お気に入りの取得", "ユーザの発言の取得", "データの取得", "Twitter検索",
		"以前のタイムラインの取得", "ユーザの以前の発言の取得", "発言の取得"};

	/** ログイン中のユーザID (スクリーンネーム) */
	public String id;

	/**
	 * Receives setNewTimelineExist whenever setTweetArray stores a tweet that was not already
	 * held.
	 */
	private TwGUI gui;
	private Twitter twitter;
	/**
	 * Stays empty until sign-in succeeds.
	 */
	private String selfIconUrl = "";
	/**
	 * Status-bar text. It is replaced after sign-in, after each fetch with a type of 0 or more,
	 * and after each successful send.
	 */
	private String statusMessageCache = "未接続";
	/**
	 * Set to true by setTweetArray when a new reply or DM arrives; only the setters clear these
	 * flags.
	 */
	private boolean newreply = false;
	private boolean newdm = false;
	/**
	 * Empty until setFollowingIDs_fromAPI or setBlockingIDs_fromAPI runs; each refresh swaps in a
	 * whole new set.
	 */
	private HashSet<Long> followingIDs = new HashSet<Long>();
	private HashSet<Long> blockingIDs = new HashSet<Long>();

	/** User Stream は一つだけ (再接続・再認証で置き換える) */
	private static TwitterStream twitterStream;
	/**
	 * Static, so every connector instance shares one stream and one adapter; connectUserStream
	 * replaces both of them.
	 */
	private static TStreamAdapter streamAdapter;

	/**
	 * コンストラクタ 認証してアカウントを設定し、User Stream に接続する
	 */
	public TTweetNetworkConnector(TwGUI _gui) {
		gui = _gui;
		twitter = new TwitterFactory().getInstance();
		try {
			// A null or empty token starts the PIN flow; otherwise the saved token pair is reused
			// as it is.
			if (TWSettings.oauth_Token == null || TWSettings.oauth_Token.equals("")) {
				RequestToken requestToken = twitter.getOAuthRequestToken();
				TUtils.openURL(requestToken.getAuthorizationURL());
				String pin = TwGUI.inputDialog("ブラウザで認証を行い、表示された PIN を入力して下さい。\n"
						+ requestToken.getAuthorizationURL(), "");
				// A cancelled dialog (null) or an empty PIN raises an exception that the catch
				// below handles, the same way as any other failed sign-in.
				if (pin == null || pin.length() < 1) {
					throw new TwClientException("認証がキャンセルされました");
				}
				// trim drops spaces around a pasted PIN.
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, pin.trim());
				TWSettings.oauth_Token = accessToken.getToken();
				TWSettings.oauth_TokenSecret = accessToken.getTokenSecret();
				// The token pair is written to the settings file at once, before the credentials
				// are checked below.
				TWSettings.save();
			} else {
				twitter.setOAuthAccessToken(new AccessToken(TWSettings.oauth_Token, TWSettings.oauth_TokenSecret));
			}
			// Both sign-in paths reach this call, which confirms the token and supplies the screen
			// name and icon.
			User self = twitter.verifyCredentials();
			changeID(self.getScreenName());
			selfIconUrl = self.getProfileImageURL();
			statusMessageCache = "@" + id + " でログインしました";
			// The stream is connected only after sign-in has succeeded.
			connectUserStream();
		} catch (Exception ex) {
			ex.printStackTrace();
			// 認証が無い間は TwMain が待機する
			changeID(null);
			statusMessageCache = "認証に失敗しました";
			String message = ex.getMessage();
			// Twitter errors are shown in the "HTTP code : text" form from
			// getTwitterExceptionMessage; any other exception shows its own message.
			if (ex instanceof TwitterException) {
				message = getTwitterExceptionMessage((TwitterException) ex);
			}
			TwGUI.meseageDialogError("Twitter の認証に失敗しました。\n設定画面の「認証をやりなおす」から再度認証して下さい。\n\n" + message, "エラー");
		}
	}

	public TwGUI getGUI() {
		return gui;
	}

	public void changeID(String _id) {
		id = _id;
		TWSettings.userid = _id;
	}

	public String getSelfIconUrl() {
		return selfIconUrl;
	}

	public String getStatusMessageCache() {
		return statusMessageCache;
	}

	public boolean isNewreply() {
		return newreply;
	}

	public void setNewreply(boolean newreply) {
		this.newreply = newreply;
	}

	public boolean isNewdm() {
		return newdm;
	}

	public void setNewdm(boolean newdm) {
		this.newdm = newdm;
	}

	/**
	 * タイムラインを取得して格納する
	 * @param type 0:ホーム 1:リプライ 2:DM 4:uid のお気に入り 5:uid の発言 8:uid 以前のホーム 9:info2 の uid 以前の発言 10:uid の発言
	 */
	public TweetM[] getTwitterTimeline(int type, String uid, String info2) throws TwitterException {
		// Page 1 with loadCount items. With loadCount 3, only the three newest statuses come back.
		Paging paging = new Paging(1, TWSettings.loadCount);
		List<Status> statuses;
		switch (type) {
		case 0:
			statuses = twitter.getHomeTimeline(paging);
			break;
		case 1:
			statuses = twitter.getMentionsTimeline(paging);
			break;
		case 2:
			// DMs are built straight from the sender's data, with no retweet handling or URL
			// expansion, and they return early.
			ArrayList<TweetM> messages = new ArrayList<TweetM>();
			for (DirectMessage dm : twitter.getDirectMessages(paging)) {
				TweetM tweet = new TweetM();
				setUserToTweetM(tweet, dm.getSender());
				tweet.setSid(dm.getId());
				tweet.setTweet(dm.getText());
				tweet.setCreatedAtDate(dm.getCreatedAt());
				tweet.setSource("");
				tweet.setDirectMessage(true);
				messages.add(tweet);
			}
			return setTweetArray(type, messages);
		case 4:
			statuses = twitter.getFavorites(uid, paging);
			break;
		case 5:
			statuses = twitter.getUserTimeline(uid, paging);
			break;
		case 8:
			// uid holds the id of the oldest status already shown, and maxId is that id minus one,
			// so the status itself is excluded. For example, "1000" fetches statuses up to 999. A
			// uid that is not numeric throws NumberFormatException.
			statuses = twitter.getHomeTimeline(paging.maxId(Long.parseLong(uid) - 1));
			break;
		case 9:
			// Here info2 is the screen name and uid is the oldest status id already shown.
			statuses = twitter.getUserTimeline(info2, paging.maxId(Long.parseLong(uid) - 1));
			break;
		case 10:
			// A single status is wrapped in a list so that it goes through the shared conversion
			// below.
			statuses = new ArrayList<Status>();
			statuses.add(twitter.showStatus(Long.parseLong(uid)));
			break;
		default:
			return new TweetM[0];
		}
		ArrayList<TweetM> tweets = new ArrayList<TweetM>();
		for (Status status : statuses) {
			TweetM tweet = getTweetM(status);
			// Favorites are tagged with the owner's name so that removeFavorite can clear the mark
			// later.
			if (type == 4) {
				tweet.setFavorited_user_id(uid);
			}
			tweets.add(tweet);
		}
		return setTweetArray(type, tweets);
	}

	/**
	 * Twitter 検索の結果を格納して返す
	 */
	public TweetM[] getSearchResponse(int type, String query) throws TwitterException {
		Query tmpQuery = new Query(query);
		tmpQuery.setCount(TWSettings.loadCount);
		ArrayList<TweetM> tweets = new ArrayList<TweetM>();
		for (Status status : twitter.search(tmpQuery).getTweets()) {
			tweets.add(getTweetM(status));
		}
		return setTweetArray(type, tweets);
	}

	/**
	 * Stream で受信したステータスを格納する
	 */
	public void setStatusToTweetArray(Status status) {
		ArrayList<TweetM> tweets = new ArrayList<TweetM>();
		tweets.add(getTweetM(status));
		setTweetArray(-1, tweets);
	}

	/**
	 * NG ワードに当たらないつぶやきを TweetHolder に格納する 新しいものはログに書き出す
	 */
	private TweetM[] setTweetArray(int type, List<TweetM> tweets) {
		ArrayList<TweetM> result = new ArrayList<TweetM>();
		boolean existNew = false;
		for (TweetM tweet : tweets) {
			// Types 4, 5, 7 and 10 are marked as not part of the normal timeline; stream statuses
			// (type -1) count as normal.
			tweet.setNormaltimeline(type != 4 && type != 5 && type != 7 && type != 10);
			// Tweets that match an NG word are not stored, returned or logged.
			if (TweetHolder.isNGFilterTarget(tweet)) {
				continue;
			}
			// Existence is checked before addData; checked afterwards, every tweet would already
			// look stored and none would count as new.
			boolean exist = TweetHolder.existData(tweet.getSid());
			TweetHolder.addData(tweet);
			result.add(tweet);
			if (!exist) {
				existNew = true;
				try {
					// A logging failure is only printed, so the rest of the batch is still stored.
					LogWriter.outLog(tweet.getCSVString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (tweet.isForYou()) {
					newreply = true;
				}
				if (tweet.isDirectMessage()) {
					newdm = true;
				}
				gui.setNewTimelineExist();
			}
		}
		// The log is flushed once per batch rather than once per tweet.
		LogWriter.flush();
		// The reload sound plays only for a home-timeline fetch that brought at least one unseen
		// tweet.
		if (type == 0 && existNew) {
			AudioPlayer.playReloadSound();
		}
		// Stream input (-1) leaves the status text alone. Types 0 to 10 index RECEIVE_TYPE_NAME;
		// for example, type 1 with 3 results gives "リプライの取得 : 3件 (time)".
		if (type >= 0) {
			statusMessageCache = RECEIVE_TYPE_NAME[type] + " : " + result.size() + "件 (" + TUtils.getFormattedDate_currentTime() + ")";
		}
		return result.toArray(new TweetM[0]);
	}

	/**
	 * ステータスを TweetM にする リツイートは元の発言を表示する
	 */
	private TweetM getTweetM(Status status) {
		// For a retweet, the user, text, source, favorite and reply fields come from the retweeted
		// status.
		Status original = status;
		if (status.isRetweet()) {
			original = status.getRetweetedStatus();
		}
		TweetM tweet = new TweetM();
		setUserToTweetM(tweet, original.getUser());
		// The id and time come from the outer status. A retweet is therefore stored and
		// deduplicated under the retweet's own id while it shows the original author and text.
		tweet.setSid(status.getId());
		tweet.setTweet(getExpandedText(original.getText(), original.getURLEntities()));
		tweet.setCreatedAtDate(status.getCreatedAt());
		tweet.setSource(original.getSource());
		tweet.setFavorite(original.isFavorited());
		tweet.setReplytoId(original.getInReplyToStatusId());
		tweet.setReplyToUser(original.getInReplyToScreenName());
		if (status.isRetweet()) {
			tweet.setRetweeted_by_userid(status.getUser().getScreenName());
			tweet.setExtraInfo("Retweeted by @" + status.getUser().getScreenName());
		}
		return tweet;
	}

	private void setUserToTweetM(TweetM tweet, User user) {
		tweet.setUserSid(user.getId());
		tweet.setUserid(user.getScreenName());
		tweet.setUsername(user.getName());
		tweet.setLocation(user.getLocation());
		tweet.setDescription(user.getDescription());
		tweet.setWebsite(user.getURL());
		tweet.setFavorites_count(user.getFavouritesCount());
		tweet.setFollows_count(user.getFriendsCount());
		tweet.setFollowers_count(user.getFollowersCount());
		tweet.setStatuses_count(user.getStatusesCount());
		tweet.setIconUrl(user.getProfileImageURL());
		tweet.setProtectUser(user.isProtected());
	}

	/**
	 * 短縮 URL の自動展開
	 */
	private String getExpandedText(String text, URLEntity[] entities) {
		if (TWSettings.autoExpand_bitly) {
			for (URLEntity entity : entities) {
				// Entities without an expanded form keep their short URL; String.replace swaps
				// every occurrence of the short URL in the text.
				if (entity.getExpandedURL() != null && entity.getExpandedURL().length() > 0) {
					text = text.replace(entity.getURL(), entity.getExpandedURL());
				}
			}
		}
		return text;
	}

	public void tweet(String text) throws TwitterException {
		tweet(text, null);
	}

	/**
	 * つぶやきを送信する フッターがあれば付ける
	 */
	public void tweet(String text, Long replyToId) throws TwitterException {
		// The footer is added after one space, so "hello" with footer "#tag" is sent as "hello
		// #tag".
		if (TWSettings.footer != null && TWSettings.footer.length() > 0) {
			text = text + " " + TWSettings.footer;
		}
		StatusUpdate update = new StatusUpdate(text);
		if (replyToId != null) {
			update.setInReplyToStatusId(replyToId);
		}
		// The status text and the send sound change only if updateStatus returns without throwing.
		twitter.updateStatus(update);
		statusMessageCache = "送信しました (" + TUtils.getFormattedDate_currentTime() + ")";
		AudioPlayer.playSendSound();
	}

	public void deletePost(Long sid) throws TwitterException {
		twitter.destroyStatus(sid);
	}

	public void addTwitterRetweet(Long sid) throws TwitterException {
		twitter.retweetStatus(sid);
	}

	public void addFavorite(Long sid) throws TwitterException {
		twitter.createFavorite(sid);
	}

	public void removeFavorite(Long sid) throws TwitterException {
		twitter.destroyFavorite(sid);
		TweetM tweet = TweetHolder.getTweet(sid);
		// The mark is cleared only when the cached tweet was tagged as the signed-in user's own
		// favorite.
		if (tweet != null && id.equals(tweet.getFavorited_user_id())) {
			tweet.setFavorited_user_id(null);
		}
	}

	public void addFollow(String screenName) throws TwitterException {
		twitter.createFriendship(screenName);
	}

	public void removeFollow(String screenName) throws TwitterException {
		twitter.destroyFriendship(screenName);
	}

	/**
	 * Unlike follow and unfollow, block and spam-report failures are shown in a dialog instead of
	 * being thrown.
	 */
	public void blockUser(String screenName) {
		try {
			twitter.createBlock(screenName);
		} catch (TwitterException ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError(screenName + " をブロックできませんでした\n\n" + getTwitterExceptionMessage(ex));
		}
	}

	public void reportSpam(String screenName) {
		try {
			twitter.reportSpam(screenName);
		} catch (TwitterException ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError(screenName + " をスパム報告できませんでした\n\n" + getTwitterExceptionMessage(ex));
		}
	}

	public void setFollowingIDs_fromAPI() throws TwitterException {
		followingIDs = getIDs(false);
	}

	public void setBlockingIDs_fromAPI() throws TwitterException {
		blockingIDs = getIDs(true);
	}

	/**
	 * フォロー中またはブロック中のユーザID を全ページ分取得する
	 */
	private HashSet<Long> getIDs(boolean blocking) throws TwitterException {
		HashSet<Long> tmpIDs = new HashSet<Long>();
		// Cursor -1 asks for the first page. The do-while loop makes at least one request and
		// follows getNextCursor until hasNext is false.
		long cursor = -1;
		IDs ids;
		do {
			ids = blocking ? twitter.getBlocksIDs(cursor) : twitter.getFriendsIDs(cursor);
			for (long tmpID : ids.getIDs()) {
				tmpIDs.add(tmpID);
			}
			cursor = ids.getNextCursor();
		} while (ids.hasNext());
		return tmpIDs;
	}

	public boolean isFollowingUser(long userSid) {
		return followingIDs.contains(userSid);
	}

	public boolean isBlockedUser(long userSid) {
		return blockingIDs.contains(userSid);
	}

	public UserDescription getUserDescription(String screenName) throws TwitterException {
		return new UserDescription(twitter.showUser(screenName));
	}

	public String getTwitterExceptionMessage(TwitterException ex) {
		// The API's error text is used when it is present, otherwise the exception message; for
		// example "HTTP 403 : You have been blocked from following this account."
		if (ex.isErrorMessageAvailable()) {
			return "HTTP " + ex.getStatusCode() + " : " + ex.getErrorMessage();
		}
		return "HTTP " + ex.getStatusCode() + " : " + ex.getMessage();
	}

	/**
	 * User Stream に接続する 接続中のものは切断して置き換える
	 */
	public void connectUserStream() {
		// Disconnecting first leaves only one stream and one adapter alive after a reconnect or a
		// new sign-in.
		disconnectUserStream();
		// The stream uses the same authorization as the REST client.
		twitterStream = new TwitterStreamFactory().getInstance(twitter.getAuthorization());
		streamAdapter = new TStreamAdapter(this);
		twitterStream.addListener(streamAdapter);
		// user() starts the User Stream, and the adapter added above receives its events.
		twitterStream.user();
	}

	public void disconnectUserStream() {
		// The adapter is disconnected before the stream is shut down, and nulling both makes a
		// second call do nothing.
		if (streamAdapter != null) {
			streamAdapter.disconnect();
			streamAdapter = null;
		}
		if (twitterStream != null) {
			twitterStream.shutdown();
			twitterStream = null;
		}
	}

	/**
	 * URL を短縮する 短縮サービスの API (pkg.shortenURL) に URL を渡して結果のテキストを返す
	 */
	public String getShortenUrl(String longUrl) throws Exception {
		// The pkg.shortenURL system property overrides the default API. The URL-encoded long URL
		// is appended to it, and the trimmed response body is taken as the short URL.
		String api = System.getProperty("pkg.shortenURL", "https://is.gd/create.php?format=simple&url=");
		return readURL(api + URLEncoder.encode(longUrl, "UTF-8")).trim();
	}

	/**
	 * ページの title タグの内容を返す
	 */
	public String getTitleTag(String url) throws Exception {
		// The match ignores case, allows attributes, and can span lines (DOTALL). The lazy group
		// stops at the first closing tag, so "<TITLE lang=x>\n Home \n</title>" gives "Home".
		Matcher matcher = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(readURL(url));
		if (matcher.find()) {
			return matcher.group(1).trim();
		}
		return "";
	}

	private String readURL(String url) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		// Connecting and reading each give up after 10000 ms.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		// The body is always decoded as UTF-8, whatever charset the page declares.
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}
}
