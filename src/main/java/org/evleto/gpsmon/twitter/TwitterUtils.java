package org.evleto.gpsmon.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter calls through twitter4j; its endpoints come from twitter4j's own settings.
 */
public class TwitterUtils
{
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	static Twitter newTwitter()
	{
		return new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET).build()).getInstance();
	}

	/**
	 * Posts msg as the user whose token PrepareRequestTokenActivity stored.
	 */
	public static void sendTweet(SharedPreferences prefs, String msg) throws TwitterException
	{
		Twitter twitter = newTwitter();
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString("oauth_token", ""),
				prefs.getString("oauth_token_secret", "")));
		twitter.updateStatus(msg);
	}
}
