/*
 * Receives Twitter user-stream events through twitter4j and turns them into HTML notices held by a
 * UserStreamInfoHolder, while statuses are handed to the connector. Every handler does nothing
 * once disconnect has cleared receive_flg, and no shown method sets it back, so resuming needs a
 * new adapter. User names are shown with their icon and escaped text, and tweet bodies are escaped
 * and link-converted.
 */
package pkg;

import twitter4j.Status;
import twitter4j.User;
import twitter4j.UserStreamAdapter;

/**
 * Twitter のロングポーリング通信 (Streams API 機能) のためのリスナークラス
 *
 */
class TStreamAdapter  extends UserStreamAdapter{

	TTweetNetworkConnector connector;
	UserStreamInfoHolder streaminfo;
	boolean receive_flg = true;


	/**
	 * Angle brackets are escaped before link conversion, so the markup that conversion adds is not
	 * escaped again; 'a<b' becomes 'a&lt;b'.
	 */
	private String getLinkedValue(String value){
		//リンク付きテキストエリア表示のテキスト補正処理
		value = value.replaceAll("<", "&lt;");
		value = value.replaceAll(">", "&gt;");

		value = TUtils.getHTMLTagDeletedValue(value);		//HTMLタグを削る
		value =  TUtils.convURLLink( value );				// URL への変換

		return value;
	}


	public void onRetweet(User source, User target, Status retweetedStatus){
		if (receive_flg){
			// Uses bare screen names, while the other notices include icons.
			streaminfo.putStream_reTweet(source.getScreenName(), target.getScreenName(), getLinkedValue(retweetedStatus.getText()));
		}
	}

	public void disconnect(){
		receive_flg = false;
		streaminfo.putStream_memoriaInfo("Stream を切断しました。");
	}

	/**
	 * コンストラクタ
	 * @param _connector
	 */
	public TStreamAdapter(TTweetNetworkConnector _connector){
		super();
		connector = _connector;
		// Each adapter builds its own holder from the connector's GUI.
		streaminfo = new UserStreamInfoHolder(_connector.getGUI());
		receive_flg = true;
	}


	@Override
	/**
	 * ブロックしたユーザーがある場合の処理
	 *
	 */
	public void onBlock(User source, User blockedUser){

		if (receive_flg){
			streaminfo.putStream_block(getUserName_incImage(source), getUserName_incImage(blockedUser));
			try{
				// After a block, the blocked id list is reloaded from the API; any failure there
				// is ignored, and the notice has already been posted.
				connector.setBlockingIDs_fromAPI();
			}catch (Exception ex){}

		}
	}

	@Override
	/**
	 * ブロック解除したユーザーがある場合の処理
	 *
	 */
	public void onUnblock(User source, User unblockedUser){

		if (receive_flg){
			streaminfo.putStream_unblock(getUserName_incImage(source), getUserName_incImage(unblockedUser));
			try{
				// The reload works the same way after an unblock.
				connector.setBlockingIDs_fromAPI();
			}catch (Exception ex){}

		}
	}

	@Override
	/**
	 * お気に入りした時の処理
	 */
	public void onFavorite(User source, User target, Status favoritedStatus){


		if (receive_flg){
			streaminfo.putStream_favorite(getUserName_incImage(source), getUserName_incImage(target), getLinkedValue(favoritedStatus.getText()));
		}
	}

	@Override
	/**
	 * お気に入りを解除した時の処理
	 */
	public void onUnfavorite(User source, User target, Status unfavoritedStatus){


		if (receive_flg){
			streaminfo.putStream_unfavorite(getUserName_incImage(source), getUserName_incImage(target), getLinkedValue(unfavoritedStatus.getText()));
		}
	}


	@Override
	 /**
	  * フォローした時の処理
	  */
	public void onFollow(User source, User followedUser){

		if (receive_flg){
			streaminfo.putStream_follow(getUserName_incImage(source), getUserName_incImage(followedUser));
		}
	}

	@Override
	 /**
	  * フォロー解除した時の処理
	  */
	public void onUnfollow(User source, User unfollowedUser){

		if (receive_flg){
			streaminfo.putStream_unfollow(getUserName_incImage(source), getUserName_incImage(unfollowedUser));
		}
	}


	@Override
	/**
	 * ユーザーのプロフィールが更新された場合
	 */
	public void onUserProfileUpdate(User updatedUser){

		if (receive_flg){
			streaminfo.putStream_profileUpdate(updatedUser.getScreenName());
		}
	}



	/**
	 * ステータスを受けた時のイベント(トレンドタブへのステータス追加)
	 */
	public void onStatus(Status status) {
		if (receive_flg){
			try {
				// A failure to store the status is printed, and the retweet notice below still
				// goes out.
				connector.setStatusToTweetArray(status);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (status.isRetweet()){
				// The source is the retweeting user and the target is the author of the original
				// tweet.
				onRetweet(status.getUser(), status.getRetweetedStatus().getUser(), status.getRetweetedStatus());
			}
		}
	}


	/**
	 * Twitter ユーザー情報から HTML 形式のアイコンつきユーザー名を返す
	 * @param user
	 * @return
	 */
	public String getUserName_incImage(User user){

		// The screen name and display name are escaped, while the image URL is inserted as given;
		// a name 'A&B' appears as 'A&amp;B'.
		String tmp = "<img src='"+user.getProfileImageURL()+"' width=48 height=48> @"+escapeHtml(user.getScreenName())+" ("+escapeHtml(user.getName()) + ")";
		return tmp;
	}

	private static String escapeHtml(String value){
		// Null gives an empty string; the five HTML-special characters are replaced and all others
		// are copied.
		if (value == null) return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch (c){
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
