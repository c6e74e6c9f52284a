/*
 * Holds a snapshot of one Twitter user's profile, copied once from a twitter4j User in the
 * constructor and exposed only through getters, so later changes on Twitter do not reach an
 * existing instance. A fresh instance comes from a fresh showUser call.
 */
package pkg;

import twitter4j.User;

/**
 * ユーザの詳細情報 (TwGUI.openUserDescriptionTab で表示する)
 */
public class UserDescription {

	private String screenname;
	private String username;
	private long userSid;
	private String profile_image_url;
	private String profile_background_image_url;
	private String profile_sidebar_fill_color;
	private String profile_text_color;
	private int following_count;
	private int followers_count;
	private int listed_count;
	private int statuses_count;
	private int favorites_count;
	private String website;
	private String language;
	private String location;
	private String timezone;
	private boolean protected_user;

	/**
	 * Twitter のユーザ情報から作成する
	 */
	public UserDescription(User user) {
		screenname = user.getScreenName();
		username = user.getName();
		userSid = user.getId();
		profile_image_url = user.getProfileImageURL();
		profile_background_image_url = user.getProfileBackgroundImageURL();
		// The colours gain a "#" prefix so that they can be used directly as HTML colour values;
		// for example, DDEEF6 becomes "#DDEEF6", which is what the profile page test looks for in
		// lower case.
		profile_sidebar_fill_color = "#" + user.getProfileSidebarFillColor();
		profile_text_color = "#" + user.getProfileTextColor();
		// The following count is the user's friends count.
		following_count = user.getFriendsCount();
		followers_count = user.getFollowersCount();
		listed_count = user.getListedCount();
		statuses_count = user.getStatusesCount();
		favorites_count = user.getFavouritesCount();
		website = user.getURL();
		language = user.getLang();
		location = user.getLocation();
		timezone = user.getTimeZone();
		// Stored as a plain flag for the profile page to show.
		protected_user = user.isProtected();
	}

	public String getScreenname() {
		return screenname;
	}

	public String getUsername() {
		return username;
	}

	public long getUserSid() {
		return userSid;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getProfile_background_image_url() {
		return profile_background_image_url;
	}

	public String getProfile_sidebar_fill_color() {
		return profile_sidebar_fill_color;
	}

	public String getProfile_text_color() {
		return profile_text_color;
	}

	public int getFollowing_count() {
		return following_count;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public int getListed_count() {
		return listed_count;
	}

	public int getStatuses_count() {
		return statuses_count;
	}

	public int getFavorites_count() {
		return favorites_count;
	}

	public String getWebsite() {
		return website;
	}

	public String getLanguage() {
		return language;
	}

	public String getLocation() {
		return location;
	}

	public String getTimezone() {
		return timezone;
	}

	public boolean isProtected_user() {
		return protected_user;
	}
}
