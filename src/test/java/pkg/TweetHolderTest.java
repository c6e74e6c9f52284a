package pkg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The keyword, exclusion, regex and NG-word rules that tabs and storing rest on. */
public class TweetHolderTest {

	static TweetM tweet(String user, String text) {
		TweetM tweet = new TweetM();
		tweet.setSid((long) text.hashCode());
		tweet.setUserid(user);
		tweet.setUsername(user);
		tweet.setTweet(text);
		tweet.setSource("web");
		tweet.setCreatedAtDate(new Date());
		return tweet;
	}

	static final TweetM COFFEE = tweet("bob", "Coffee at noon");
	static final TweetM TEA = tweet("carol", "tea and coffee");
	static final TweetM[] ALL = {COFFEE, TEA};

	@Test
	public void keywordsMatchCaseInsensitivelyAndHyphenWordsExclude() {
		assertArrayEquals(ALL, TweetHolder.getKeywordExistTweet(ALL, new String[] {"COFFEE"}));
		assertArrayEquals(new TweetM[] {COFFEE}, TweetHolder.getKeywordExistTweet(ALL, new String[] {"coffee", "-tea"}));
		assertArrayEquals(new TweetM[] {TEA}, TweetHolder.getKeywordExistTweet(ALL, new String[] {"**carol"}));
		assertArrayEquals(new TweetM[0], TweetHolder.getKeywordExistTweet(ALL, new String[] {""}));
		assertArrayEquals(new TweetM[] {COFFEE}, TweetHolder.getKeywordExistTweetRegEX(ALL, ".*Coffee at.*"));
	}

	@Test
	public void ngWordsRejectByNameOrTextAndEmptyWordsRejectNothing() {
		TWSettings.ngwords = "";
		assertFalse(TweetHolder.isNGFilterTarget(COFFEE));
		TWSettings.ngwords = "|NOON";
		assertTrue(TweetHolder.isNGFilterTarget(COFFEE));
		assertFalse(TweetHolder.isNGFilterTarget(TEA));
		TWSettings.ngwords = "carol";
		assertTrue(TweetHolder.isNGFilterTarget(TEA));
		TWSettings.ngwords = "";
	}
}
