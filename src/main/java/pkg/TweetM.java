/*
 * Represents one message as a mutable bean. Producers fill it through setters, and setTweet,
 * setSource and setCreatedAtDate also cache a tag-stripped text, a tag-stripped source and a
 * formatted date that the renderers read. The rendering methods turn the same fields into several
 * forms: an HTML block, a plain line, a CSV row, a table row, a debug line and a tooltip. isForYou
 * and isNonTwitterRT compare the text against the account id held in TWSettings. Two factory
 * methods build local system and offline notices.
 */
package pkg;

import java.util.Date;

/**
 * Holds a single Twitter message. Created empty and filled through the setters.
 */
public class TweetM {

	private String username; //formalName
	private String userid;
	private String tweet;
	private Long userSid;
	private Long sid; //tweet id
	private String location;
	private String source; //twitter from xxx
	private String description; //profile description
	private int favorites_count;
	private String website;
	private String retweeted_by_userid; //retweet info
	private String extraInfo; //additional info (like QT)
	/**
	 * Kept in step with tweet by setTweet. If tweet is assigned any other way, this stays stale
	 * and getCSVString exports the old text.
	 */
	private String htmltagdeleted_tweet;
	/**
	 * Kept in step with source by setSource and read by getResultLineSys. It would also stay stale
	 * if source were assigned any other way.
	 */
	private String htmltagdeleted_source;
	private int follows_count;
	private int followers_count;
	private int statuses_count;
	private int tweet_clientserialno;
	private Long replytoId;
	private String replyToUser;
	private String iconUrl;
	/**
	 * Shown as a red [P] in the HTML line and as Protected in the CSV row.
	 */
	private boolean protectUser;
	private boolean favorite;

	public Long getUserSid() {
		return userSid;
	}

	public void setUserSid(Long userSid) {
		this.userSid = userSid;
	}

	public String getRetweeted_by_userid() {
		return retweeted_by_userid;
	}

	public void setRetweeted_by_userid(String retweeted_by_userid) {
		this.retweeted_by_userid = retweeted_by_userid;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	//sys
	private boolean systemmessage = false;
	private boolean directMessage = false;
	private boolean usehtml = false;
	/**
	 * Defaults to true and is exposed through isNormaltimeline and setNormaltimeline.
	 */
	private boolean visiblenormaltimeline = true;
	private String favorited_user_id; //am I favorite info get

	public String getFavorited_user_id() {
		return favorited_user_id;
	}

	public void setFavorited_user_id(String favorited_user_id) {
		this.favorited_user_id = favorited_user_id;
	}

	private boolean offlineMessage = false;

	private Date createdAtDate;
	/**
	 * Null until setCreatedAtDate runs, so the renderers print null for the date before then.
	 */
	private String formattedCreatedAtDate;

	//getters and setters
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public Long getSid() {
		return sid;
	}
	public void setSid(Long sid) {
		this.sid = sid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
		// Recomputed on every call, so the tag-stripped copy never lags behind source.
		this.htmltagdeleted_source = TUtils.getHTMLTagDeletedValue(source);
	}

	public String getTweet_noCRLF() {
		// Only line feeds are removed, so a carriage return stays. The tweet must be set, or this
		// throws a NullPointerException.
		return tweet.replaceAll("\n", "");
	}

	public String getTweet() {
		return tweet;
	}

	public void setTweet(String tweet) {
		this.tweet = tweet;
		this.htmltagdeleted_tweet = TUtils.getHTMLTagDeletedValue(tweet);
	}

	public String getUserid() {
		// Null becomes the empty string for callers of this getter. The renderers below read the
		// raw field, so an unset id still prints as null in URLs.
		if (userid == null) {
			return "";
		} else {
			return userid;
		}
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getCreatedAtDate() {
		return createdAtDate;
	}

	public String getCreatedAtDateString() {
		// Formats on every call using the line-break variant. This differs from
		// formattedCreatedAtDate, which is cached once.
		return TUtils.getFormattedDateCRLF(createdAtDate);
	}


	public void setCreatedAtDate(Date createdAtDate) {
		this.createdAtDate = createdAtDate;
		// Only this cached string is used by the renderers, so later changes to the Date object do
		// not show up in the output.
		this.formattedCreatedAtDate = TUtils.getFormattedDate(createdAtDate);
	}

	public boolean isReTweet() {
		// An empty retweeter id counts as not a retweet, the same as null.
		if (retweeted_by_userid != null && retweeted_by_userid.length() > 0) {
			return true;
		} else {
			return false;
		}
	}


	public String getResultLine() {
		// The no-argument form asks for plain text, so it returns the raw tweet.
		return getResultLine(false);
	}

	public boolean isForYou() {
		// The mention test ignores case. The RT and QT test below is case-sensitive and matches
		// anywhere, even inside a word such as ART.
		if (getTweet().toLowerCase().indexOf(TWSettings.getUserid_at().toLowerCase()) > -1) {
			if ((getTweet().indexOf("RT") > -1) || (getTweet().indexOf("QT") > -1)) {
				if (TWSettings.filter_nonTwitterRT == true) {
					//case : "RT @user ..." quoting someone else --> filter it.
					if (getTweet().toLowerCase().indexOf(TWSettings.getUserid_at().toLowerCase()) > 1) {
						return false;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}
	public boolean isNonTwitterRT() {
		// Reports the case that isForYou drops when TWSettings.filter_nonTwitterRT is on, but it
		// does so whatever that flag says.
		if (getTweet().toLowerCase().indexOf(TWSettings.getUserid_at().toLowerCase()) > -1) {
			if ((getTweet().indexOf("RT") > -1) || (getTweet().indexOf("QT") > -1)) {
				//case : "RT @user ..." quoting someone else
				if (getTweet().toLowerCase().indexOf(TWSettings.getUserid_at().toLowerCase()) > 1) {
					return true;
				}
			}
		}
		return false;
	}


	public String getResultLine(boolean _usehtml) {
		if (_usehtml) {
			String htmlheader = "";

			// The leading space puts a match at the start of the text at index 1, so the
			// greater-than-zero test below also catches a mention in first position.
			String tmpTweet = " " + tweet; //add a header space
			String ThisTweetURL = "http://twitter.com/" + userid + "/status/" + sid;

			// Angle brackets are escaped before any link markup is added, so the tags that the
			// later conversions insert are not escaped themselves.
			tmpTweet = tmpTweet.replaceAll("<", "&lt;");
			tmpTweet = tmpTweet.replaceAll(">", "&gt;");
			//highlight if 'I' was reached;
			if (tmpTweet.toLowerCase().indexOf(TWSettings.userid.toLowerCase()) > 0) {
				tmpTweet = "<font color=red>" + tmpTweet + "</font>";
			}
			// Both TUtils conversions run on the escaped text. Their output is HTML that the rest
			// of the method leaves intact.
			tmpTweet = TUtils.convATIDPtn(tmpTweet);
			tmpTweet = TUtils.convHashTAGPtn(tmpTweet);
			String protectMessage = "";
			if (protectUser) {
				protectMessage  = "<font color=red>[P]</font>";
			}
			String replyToMessage = "";
			// Only a non-empty replyToUser adds the reply link, and replytoId is inserted as it
			// is.
			if (replyToUser != null && replyToUser.length() > 0) {
				String tmpReplyToURL  = "http://twitter.com/" + (replyToUser) + "/status/" + replytoId;
				replyToMessage = "<a href=" + tmpReplyToURL + "><font color=blue>[Reply]</font></a>";
			}

			String favMessage = "";
			if (favorite) {
				// A white star marks a message whose favorite flag is set.
				favMessage = "\u2606";
			}

			String tmpsource = source;
			if (_usehtml) {
				tmpsource = source;
				// URL linking runs last among the text conversions.
				tmpTweet = TUtils.convURLLink(tmpTweet);
			} else {
				tmpsource = this.htmltagdeleted_source;
			}
			String tmpCount = "";
			// Direct messages and a count of 0 or less leave out the count link. For example,
			// statuses_count 42 gives , #42 linked to the status page.
			if ((statuses_count > 0)
				&& (!this.isDirectMessage())) {
				tmpCount =  ", <a href=" + ThisTweetURL + ">#" +
				(new Integer(statuses_count)).toString() + "</a>";
			}

			String tmpusername = escapeMarkup(this.username);
			// Produces name (@id), with the id linked as @id. Both parts are escaped first.
			if (userid != null && !userid.equals("")) {
				tmpusername = escapeMarkup(this.username) + " " +  "(<a href=\"@" +
							escapeMarkup(userid) + "\">@" + escapeMarkup(userid) + "</a>)";
			}

			// The layout is the text, then a line break, then by name [P], date from source
			// [Reply], #count.
			String retString =  htmlheader  + "<font face=\"" + TWSettings.font_face +"\" size=3>"
			+tmpTweet +"<br>"+ " by <b>" +  tmpusername + " " +  protectMessage + "</b>, " +
			formattedCreatedAtDate + " from " +
			tmpsource + " " + replyToMessage + tmpCount;
			if (extraInfo != null && extraInfo.length() > 0) {
				retString = retString + "<br>" + extraInfo;
			}
			// Newlines are converted after extraInfo is appended, so line breaks in extraInfo also
			// become br tags.
			retString = retString.replaceAll("\n", "<br>");
			retString = retString + "</font>";
			return retString;
		} else {
			return tweet;
		}
	}

	private static String escapeMarkup(String value) {
		// Double quotes are escaped as well, because the id is also placed inside a double-quoted
		// href attribute.
		if (value == null) {
			return null;
		}
		return value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public String getResultLineSimple() {
		// Any unset field prints as null.
		return username + " > " + tweet + " / " + formattedCreatedAtDate;
	}

	/*
	 * checks if infected the chu2byou.
	 */
	public boolean isChu2() {
		// The tweet is lower-cased but the word list is not. The method returns true on the first
		// word found anywhere in the text.
		String[] tmpChu2Words = VersionInfo.chu2words;
		for (int i = 0; i < tmpChu2Words.length; i++) {
			if (tweet.toLowerCase().indexOf(tmpChu2Words[i]) > -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Is it came from Lucifer Capsulated Twitter?
	 * @return true/false
	 */
	public boolean isChu2Friends() {
		// The searched characters are the first three of VersionInfo.SOFTWARE_NAME_LUCIFER, so
		// sources built by the factory methods in lucifer mode match.
		if (source.indexOf("堕天使") > -1) {
			return true;
		}
		return false;
	}


	//CSV line: user, userid, text, date, source, location, icon, protected, followers, follow
	//A double quote inside a field is written twice.
	public String getCSVString() {
		// Fields are quoted, and getCSVField doubles any inner quotes, so a"b becomes "a""b". The
		// userid, date and icon URL are appended without quote doubling.
		StringBuilder tmpb = new StringBuilder();
		tmpb.append("\"");
		tmpb.append(getCSVField(this.username));
		tmpb.append("\",\"");
		tmpb.append(this.userid);
		tmpb.append("\",\"");
		tmpb.append(getCSVField(this.htmltagdeleted_tweet));
		tmpb.append("\",\"");
		tmpb.append(formattedCreatedAtDate);
		tmpb.append("\",\"");
		tmpb.append(getCSVField(this.source));
		tmpb.append("\",\"");
		tmpb.append(getCSVField(this.location));
		tmpb.append("\",\"");
		tmpb.append(this.getIconUrl());
		tmpb.append("\",\"");
		tmpb.append(this.getProtectedString());
		tmpb.append("\",\"");
		tmpb.append(" Followers : ");
		tmpb.append(this.followers_count);
		tmpb.append("\",\"");
		tmpb.append(" Follow : ");
		tmpb.append(this.follows_count);
		tmpb.append("\"");
		return tmpb.toString();
	}

	private static String getCSVField(String value) {
		// String.valueOf turns a null field into the text null instead of throwing.
		return String.valueOf(value).replace("\"", "\"\"");
	}

	public String getTweetUrl() {
		// sid must be set, because calling toString on a null sid throws a NullPointerException.
		return "http://twitter.com/" + userid + "/status/" + sid.toString();
	}
	public String getProtectedString() {
		if (isProtectUser()) {
			return "Protected";
		} else {
			return "Open";
		}
	}

	public String getHatenaString() {
		//| icon | userid | tweet / time
		return "|<a href=\"http://twitter.com/" + userid + "\"><img " +
				"src=\"" + getIconUrl() + "\" border=0 title=\"" + username + "\"></a>|"
		+ "<a href=\"http://twitter.com/" + userid + "\"> " + userid + "</a>|"
		+ tweet + " / " + formattedCreatedAtDate;
	}

	public String getResultLineSys() {
		// Fields are separated by space-star-star. The output starts with **directmessage only for
		// direct messages.
		String tmpline = "";
		if (isDirectMessage()) {
			tmpline = "**directmessage";
		}
		StringBuilder strbuild = new StringBuilder();
		strbuild.append(tmpline); strbuild.append(" **"); strbuild.append(this.username);
		// Only a null retweeter is skipped; an empty one still adds an empty field.
		if (this.retweeted_by_userid != null) {
			strbuild.append(" **"); strbuild.append(this.retweeted_by_userid);
		}
		strbuild.append(" **"); strbuild.append(this.userid);
		strbuild.append(" **");
		strbuild.append(formattedCreatedAtDate);
		strbuild.append(" **favorite:");
		strbuild.append(this.favorited_user_id);
		strbuild.append(" ");
		strbuild.append(tweet);
		// The tag-stripped source follows the text with no separator.
		strbuild.append(this.htmltagdeleted_source);
		return strbuild.toString();
	}


	public String getToolTipLine() {
		// A negative followers count yields null instead of a tooltip, while zero still produces
		// one.
		if (followers_count < 0) {
			return null;
		}
		return 	"@"+userid +
				" , Location : " + location + " , " +
				"Followings : " + follows_count + " , " +
				"Followers : " + followers_count + " , " +
				"Count : " + statuses_count + " " +
				", Favorites : " + favorites_count;
	}

	/**
	 * remove CR.
	 */
	@Override
	public String toString() {
		// getResultLine() returns the plain tweet, so this is the tweet text with line feeds
		// removed. The tweet must not be null.
		String retString = getResultLine().replaceAll("\n", "");
		return retString;
	}
	public String getIconUrl() {
		// Null becomes empty, so the CSV and table renderers print nothing for a missing icon.
		if (this.iconUrl == null) {
			return "";
		}
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isProtectUser() {
		return protectUser;
	}

	public void setProtectUser(boolean protectUser) {
		this.protectUser = protectUser;
	}

	public Long getReplytoId() {
		return replytoId;
	}

	public void setReplytoId(Long replytoId) {
		this.replytoId = replytoId;
	}

	public String getReplyToUser() {
		return replyToUser;
	}

	public void setReplyToUser(String replyToUser) {
		this.replyToUser = replyToUser;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getStatuses_count() {
		return statuses_count;
	}

	public void setStatuses_count(int statuses_count) {
		this.statuses_count = statuses_count;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(int followers_count) {
		this.followers_count = followers_count;
	}

	public int getFollows_count() {
		return follows_count;
	}

	public void setFollows_count(int follows_count) {
		this.follows_count = follows_count;
	}

	public static TweetM createSystemMessageTweet(String message) {
		TweetM tmpTweet = new TweetM();
		// Both factories use the largest long as the id and the current time as the date. They go
		// through the setters so the cached tag-stripped and formatted values are filled.
		tmpTweet.setSid(Long.MAX_VALUE);
		tmpTweet.setUserid("**SYSTEM**");
		tmpTweet.setUsername("**SYSTEM**");
		tmpTweet.setLocation("");
		tmpTweet.setSource(VersionInfo.getSoftwareName() +  " / " + VersionInfo.VERSION);
		tmpTweet.setCreatedAtDate(new Date());
		tmpTweet.setTweet(message);
		tmpTweet.setProtectUser(false);
		tmpTweet.setSystemmessage(true);
		return tmpTweet;
	}
	public static TweetM createOfflineMessageTweet(String message) {
		TweetM tmpTweet = new TweetM();
		tmpTweet.setSid(Long.MAX_VALUE);
		tmpTweet.setUserid("");
		// The userid is empty here, so getResultLine(true) shows only the username, without an @
		// link.
		tmpTweet.setUsername("(メッセージを送信しました)");
		tmpTweet.setLocation("");
		tmpTweet.setSource(VersionInfo.getSoftwareName() +  " / " + VersionInfo.VERSION);
		tmpTweet.setCreatedAtDate(new Date());
		tmpTweet.setTweet(message);
		tmpTweet.setProtectUser(false);
		tmpTweet.setOfflineMessage(true);
		return tmpTweet;
	}

	public boolean isSystemmessage() {
		return systemmessage;
	}

	public void setSystemmessage(boolean systemmessage) {
		this.systemmessage = systemmessage;
	}

	public int getTweet_clientserialno() {
		return tweet_clientserialno;
	}

	public void setTweet_clientserialno(int tweet_clientserialno) {
		this.tweet_clientserialno = tweet_clientserialno;
	}

	public boolean isOfflineMessage() {
		return offlineMessage;
	}
	public void setOfflineMessage(boolean offlineMessage) {
		this.offlineMessage = offlineMessage;
	}
	public void setUsehtml(boolean usehtml) {
		this.usehtml = usehtml;
	}
	public boolean isUsehtml() {
		return usehtml;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFavorites_count() {
		return favorites_count;
	}
	public void setFavorites_count(int favorites_count) {
		this.favorites_count = favorites_count;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public boolean isDirectMessage() {
		return directMessage;
	}

	public void setDirectMessage(boolean directMessage) {
		this.directMessage = directMessage;
	}

	public boolean isNormaltimeline() {
		return visiblenormaltimeline;
	}

	public void setNormaltimeline(boolean normaltimeline) {
		this.visiblenormaltimeline = normaltimeline;
	}

}
