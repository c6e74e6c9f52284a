/*
 * Keeps one process-wide store of tweets, keyed by the status id's string form in a sorted map,
 * and stamps each added tweet with a rising client serial number. Static helpers return arrays
 * from the store and filter tweet arrays by keyword match, keyword exclusion or regular
 * expression, mostly comparing against each tweet's system result line in lower case. The NG-word
 * helpers read their word list from TUtils.
 */
package pkg;

import java.util.ArrayList;
import java.util.TreeMap;

public class TweetHolder {

	/**
	 * Keys are strings, so ids sort by text rather than by number: "100" comes before "99", and
	 * values() returns tweets in that order.
	 */
	private static TreeMap<String, TweetM> tweetMaster = new TreeMap<String, TweetM>();

	@SuppressWarnings("unused")
	private String[] filter;

	/**
	 * Last serial handed out; the first tweet added gets 1.
	 */
	private static int currentSerialNo = 0;

	public TweetHolder(String[] _filter) {
		filter = _filter;
	} 

	public static TweetM[] getAllTweet() {
		// Reads values from a shallow clone, so the array reflects the map at this point while the
		// tweet objects stay shared with the store.
		@SuppressWarnings({ "rawtypes", "unchecked" })
		TreeMap<String, TweetM> copyobj = (TreeMap) (tweetMaster.clone());// clone
																			// shallow
		TweetM[] tmpValue = copyobj.values().toArray(new TweetM[0]);

		return tmpValue;
	}

	public static TweetM[] getAllTweetUseNGWords(String[] ngword) {
		TweetM[] tmpValue = tweetMaster.values().toArray(new TweetM[0]);
		return getKeywordNotExistTweet(tmpValue, ngword);
	}

	/**
	 * A tweet is kept when at least one key appears in its line, ignoring case, and no key
	 * starting with "-" has its remainder there. With keys {"cat", "-dog"}, "cat food" is kept and
	 * "cat and dog" is dropped. Null or empty keys are skipped; a query made only of "-" keys
	 * returns nothing, since a positive match is also needed.
	 */
	public static TweetM[] getKeywordExistTweet(TweetM[] tweets, String[] keyword) {
		if (keyword == null || keyword.length < 1
		// なにも検索キーが無い場合は0件。
		) {
			return new TweetM[0];
		}

		if (tweets == null || tweets.length < 1) {
			return new TweetM[0];
		}

		ArrayList<TweetM> retValue = new ArrayList<TweetM>();
		int tmpValueLength = tweets.length;
		int keywordLength = keyword.length;

		for (int i = 0; i < tmpValueLength; i++) {
			boolean isok = true;
			boolean foundkeyword = false;

			for (int j = 0; j < keywordLength; j++) {
				check: {
					// 空のキーは無視
					if (keyword[j] == null) {
						break check;
					}

					if (keyword[j].length() < 1) {
						break check;
					}

					String compareTargetKey = keyword[j].toLowerCase();

					// ----------------------------
					// NGセット
					// ----------------------------
					if (compareTargetKey.startsWith("-")) {
						String tmpcompareTargetKey = compareTargetKey.substring(1);
						// A matching exclusion ends this key's check; later keys still run but
						// cannot set isok back to true.
						if (tweets[i].getResultLineSys().toLowerCase().indexOf(tmpcompareTargetKey) > -1) {
							isok = false;
							break check;
						}
					}

					if (tweets[i].getResultLineSys().toLowerCase().indexOf(keyword[j].toLowerCase()) > -1) {
						foundkeyword = true;
					}
				}// １件のキーワード検索
			}// キーワードの分繰り返す。

			if (isok && foundkeyword) {
				retValue.add(tweets[i]);
			}

		}// ツイートの数だけ繰り返し

		return retValue.toArray(new TweetM[0]);
	}

	/**
	 * The whole line must match, since String.matches anchors both ends, and case counts, unlike
	 * the keyword searches; an invalid pattern throws PatternSyntaxException.
	 */
	public static TweetM[] getKeywordExistTweetRegEX(TweetM[] tweets, String keyword) {
		if (keyword == null || keyword.length() < 1
		// なにも検索キーが無い場合は0件。
		) {
			return new TweetM[0];
		}

		if (tweets == null || tweets.length < 1) {
			return new TweetM[0];
		}

		ArrayList<TweetM> retValue = new ArrayList<TweetM>();
		int tmpValueLength = tweets.length;
		for (int i = 0; i < tmpValueLength; i++) {
			boolean isok = true;
			boolean foundkeyword = false;

			// ----------------------------
			// 正規表現に一致するか
			// ----------------------------
			if (tweets[i].getResultLineSys().matches(keyword)) {
				foundkeyword = true;
			}

			if (isok && foundkeyword) {
				retValue.add(tweets[i]);
			}

		}// ツイートの数だけ繰り返し

		TweetM[] retValueArray = retValue.toArray(new TweetM[0]);

		return retValueArray;
	}

	/**
	 * Drops each tweet whose line contains any non-empty keyword, ignoring case; with no keywords
	 * the input array itself is returned, not a copy.
	 */
	public static TweetM[] getKeywordNotExistTweet(TweetM[] tweets, String[] keyword) {
		if (keyword == null || keyword.length < 1
		// 除外キーが無い場合はそのまま返す。
		) {
			return tweets;
		}

		if (tweets == null || tweets.length < 1) {
			return new TweetM[0];
		}

		ArrayList<TweetM> retValue = new ArrayList<TweetM>();
		int tmpValueLength = tweets.length;
		int keywordLength = keyword.length;

		for (int i = 0; i < tmpValueLength; i++) {
			boolean isok = true;

			for (int j = 0; j < keywordLength; j++) {
				// ----------------------------
				// NGセット
				// ----------------------------
				if (keyword[j] == null) {
					continue;
				}

				if (keyword[j].length() < 1) {
					continue;
				}

				if (tweets[i].getResultLineSys().toLowerCase().indexOf(keyword[j].toLowerCase()) > -1) {
					isok = false;
				}

			}// キーワードの分繰り返す。

			if (isok) {
				retValue.add(tweets[i]);
			}

		}// ツイートの数だけ繰り返し

		return retValue.toArray(new TweetM[0]);
	}

	/**
	 * True when a tweet with this status id is stored; sid must not be null.
	 */
	public static boolean existData(Long sid) {
		String uniqkey = sid.toString();

		if (tweetMaster.get(uniqkey) == null) {
			return false;
		}

		return true;
	}

	/**
	 * Unlike the other filters, this checks the simple result line, and it returns true at the
	 * first NG word found.
	 */
	public static boolean isNGFilterTarget(TweetM tmpTweet) {
		String[] keyword = TUtils.getSplitedNGWords();
		if (keyword == null || keyword.length < 1) {
			return false;
		}

		String tmpTweetString = tmpTweet.getResultLineSimple().toLowerCase();
		int _keywordLength = keyword.length;
		for (int j = 0; j < _keywordLength; j++) {

			// ----------------------------
			// NGセット
			// ----------------------------
			if (keyword[j] == null) {
				continue;
			}

			if (keyword[j].length() < 1) {
				continue;
			}

			if (tmpTweetString.indexOf(keyword[j].toLowerCase()) > -1) {
				return true;
			}

		}// キーワードの分繰り返す。

		return false;
	}

	public static void addData(TweetM _data) {

		// Adding an id that is already stored replaces that tweet and gives it a new serial, so
		// serials keep rising even for duplicates.
		String uniqkey = _data.getSid().toString();
		_data.setTweet_clientserialno(getNewSerialNo());
		tweetMaster.put(uniqkey, _data);
	}

	public static TweetM getTweet(Long sid) {
		return tweetMaster.get(sid.toString());
	}

	public static TweetM getTweet(String sid) {
		return tweetMaster.get(sid);
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers change the store.
	 */
	public static TreeMap getTweetMaster() {
		return tweetMaster;
	}

	/**
	 * Replaces the whole store; the serial counter keeps its value.
	 */
	public static void setTweetMaster(TreeMap _tweetMaster) {
		tweetMaster = _tweetMaster;
	}

	public static int getLogSize() {
		return tweetMaster.size();
	}

	/**
	 * Counts the stored tweets that contain none of the current NG words.
	 */
	public static int getFilteredLogSize() {
		return getAllTweetUseNGWords(TUtils.getSplitedNGWords()).length;
	}

	/**
	 * Pre-increment, so the numbers handed out start at 1.
	 */
	public static int getNewSerialNo() {
		currentSerialNo++;
		return currentSerialNo;
	}
}
