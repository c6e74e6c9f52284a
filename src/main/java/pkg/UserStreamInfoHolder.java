/*
 * Keeps a bounded, time-stamped log of stream events as HTML fragments and redraws the whole log
 * in the GUI's stream area after each addition. Each putStream_ method formats one event with a
 * label, the current time and the users involved. It then hands the event to putStreamInfo, which
 * trims, converts and stores it. The constructor logs a start notice, so the log is never empty
 * after construction.
 */
package pkg;

import java.util.Vector;

/**
 * This class is UserStream info holder.
 */
public class UserStreamInfoHolder {
	
	/**
	 * Oldest entry first; Vector synchronizes each individual call.
	 */
	private Vector<String> streamInfo;
	private int streamSize;
	private TwGUI gui;
	public UserStreamInfoHolder(TwGUI _gui) {
		streamInfo = new Vector<String>();
		// With the trim in putStreamInfo, the list peaks at 101 entries, because an add at size
		// 101 first removes one.
		streamSize = 100;
		gui = _gui;
		this.putStream_memoriaInfo("Streamの受信を開始しました。");
		
	}
	
	public void putStream_memoriaInfo(String value) {
		String tmpTime = TUtils.getFormattedDate_currentTime();
		String tmpStr = "<b>[Info]</b> " + tmpTime + " " + value;
		putStreamInfo(tmpStr);
	}
	/**
	 * Stores the entry, dropping the oldest one when full, and refreshes the stream view.
	 * @param value
	 */
	public void putStreamInfo(String value) {
		try {
			// At most one entry is dropped per call, and the check runs before the add.
			if (streamInfo.size() > streamSize) {
				streamInfo.remove(0);
			}
			// The @-id conversion is applied to the whole fragment, including the label markup.
			value = TUtils.convATIDPtn(value);
			streamInfo.add(value);
			// With a null GUI, entries are still stored and only the redraw is skipped.
			if (gui != null) {
				StringBuilder result = new StringBuilder();
				// Rebuilds the full view each time, with an hr tag after every entry.
				for (int i=0; i < streamInfo.size(); i++) {
					result.append(streamInfo.get(i));
					result.append("<hr>\n");
				}
				
				gui.setStreamTextArea(result.toString());
			}
		} catch (Exception ex) {
			// Any failure is printed and swallowed, so callers never see it.
			ex.printStackTrace();
		}
	}
	
	public String[] getAllStreamInfo() {
		return streamInfo.toArray(new String[0]);
	}
	/**
	 * Only putStream_profileUpdate and putStream_reTweet escape user names. The other event
	 * methods insert the user, the target and the post text as given.
	 */
	private static String escapeMarkup(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	public void putStream_block(String user, String targetUser) {
		String tmpTime = TUtils.getFormattedDate_currentTime();
		// The replaced marker is an HTML comment and does not render.
		String tmpStr = "<b>[Block]</b><!-- replaced --> " + tmpTime + " / " + user + " が、ブロックしました : " + targetUser;
		putStreamInfo(tmpStr);
	}
	public void putStream_unblock(String user, String targetUser) {
		String tmpTime = TUtils.getFormattedDate_currentTime();
		String tmpStr = "<b>[Block]</b><!-- replaced --> " + tmpTime + " / " + user + " が、ブロック解除しました : " + targetUser;
		putStreamInfo(tmpStr);

	}
	public void putStream_favorite(String user, String targetUser, String targetPost) {
		String tmpTime = TUtils.getFormattedDate_currentTime();
		String tmpStr = "<b><font color=blue face=" + TWSettings.font_face +
		">[Fav]</font></b><!-- replaced --> " + tmpTime + " / "
		+ user + " が、お気に入り登録しました : " + targetUser +
		" <br> " + targetPost;
		putStreamInfo(tmpStr);
	}
	public void putStream_unfavorite(String user, String targetUser, String targetPost) {
		String tmpTime = TUtils.getFormattedDate_currentTime();
		String tmpStr = "<b><font color=blue face=" + TWSettings.font_face +
		">[Fav]</font></b><!-- replaced --> " + tmpTime + " / "
		+ user + " が、お気に入りを解除しました : " + targetUser +
		" <br> " + targetPost;
		putStreamInfo(tmpStr);
	}
	public void putStream_follow(String user, String targetUser) {
		String tmpTime = TUtils.getFormattedDate_currentTime();
		String tmpStr = "<b><font color=" + "green" + " face=" +
		TWSettings.font_face + ">[Follow]</font></b>" +
		"<!-- replaced --> " + tmpTime + " / " + user + " が、フォローしました : " + targetUser;
		putStreamInfo(tmpStr);
	}
	public void putStream_unfollow(String user, String targetUser) {
		String tmpTime = TUtils.getFormattedDate_currentTime();
		String tmpStr = "<b><font color=" + "green" + " face=" +
		TWSettings.font_face + ">[Follow]</font></b>" +
		"<!-- replaced --> " + tmpTime + " / " + user + " が、フォロー解除しました : " + targetUser;
		putStreamInfo(tmpStr);
	}
	public void putStream_profileUpdate(String user) {
		String tmpTime = TUtils.getFormattedDate_currentTime();
		String tmpStr =  tmpTime + " / @" + escapeMarkup(user) + " が、Bioを更新しました。";
		this.putStreamInfo(tmpStr);
		
	}
	
	public void putStream_reTweet(String user, String targetUser,
			String targetPost) {
		String tmpTime = TUtils.getFormattedDate_currentTime();
		String tmpStr = "<b><font color=red face=" + TWSettings.font_face + ">[RT]</font></b>" +
				"<!-- replaced -->" + tmpTime + " / "
				+ escapeMarkup(user) + " が、RTしました <br> " + escapeMarkup(targetUser) + " / " + targetPost;
		this.putStreamInfo(tmpStr);
		
	}
	
}
