package org.evleto.gpsmon.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Tweets the "tweet_msg" extra. With no stored token it signs in with OAuth first: the
 * authorization page opens in the browser, which comes back to this activity at CALLBACK_URL with
 * the verifier, and the access token is stored in the default SharedPreferences.
 */
public class PrepareRequestTokenActivity extends Activity
{
	static final String CALLBACK_URL = "gpsmon-oauth-twitter://callback";

	private SharedPreferences _prefs;
	private String _tweet;
	private Twitter _twitter;
	private RequestToken _requestToken;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		_tweet = getIntent().getStringExtra("tweet_msg");
		signInAndTweet(null);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Uri callback = intent.getData();
		if (callback != null && callback.toString().startsWith(CALLBACK_URL)) signInAndTweet(callback);
	}

	/**
	 * The network calls run off the UI thread; the activity finishes once the tweet is sent or
	 * has failed.
	 */
	private void signInAndTweet(final Uri callback)
	{
		new Thread()
		{
			public void run()
			{
				String result = "Tweet sent !";
				try
				{
					if (callback != null)
					{
						AccessToken accessToken = _twitter.getOAuthAccessToken(_requestToken, callback.getQueryParameter("oauth_verifier"));
						_prefs.edit().putString("oauth_token", accessToken.getToken())
								.putString("oauth_token_secret", accessToken.getTokenSecret()).commit();
					}
					else if (!_prefs.contains("oauth_token"))
					{
						_twitter = TwitterUtils.newTwitter();
						_requestToken = _twitter.getOAuthRequestToken(CALLBACK_URL);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_requestToken.getAuthorizationURL())));
						return;
					}
					TwitterUtils.sendTweet(_prefs, _tweet);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					result = "Could not send the tweet!";
				}
				final String message = result;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		}.start();
	}
}
