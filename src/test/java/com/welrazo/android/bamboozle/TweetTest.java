/*
 * Checks posting a finished game's time through Twitter via twitter4j. Each post runs off the UI
 * thread and ends in a toast, so tweetToast polls the main looper until one starting with "Tweet"
 * appears. Without saved tokens, the app opens TwitterLogin with an authorization URL. The test
 * fetches that URL without following redirects to get the callback URI and delivers it to the
 * running activity as a new intent. signedIn performs the same OAuth exchange directly and saves
 * the tokens in the "Play" preferences, after which a tweet posts at once.
 */
package com.welrazo.android.bamboozle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TableRow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TweetTest extends AppTestCase {
	/**
	 * The text Play builds for the game that tweetTheGameTime plays through answerAll.
	 */
	private static final String TWEET = "@QuizMasterHQ - I answered 12 Bamboozle questions in 1 seconds , can you beat me? #Bamboozle";

	private List<String> statuses;
	private int posted;

	@Before
	public void finishAGame() throws Exception {
		createDatabase();
		// The Twitter server object is static in AppHost and made once, so its statuses list spans
		// every test. Tests compare against posted, its size at setup, instead of zero.
		statuses = AppHost.twitter.statuses;
		posted = statuses.size();
	}

	private void tweetTheGameTime() throws Exception {
		Play play = startGame(1);
		answerAll(play);
		// Choosing no on the leaderboard dialog first, then tapping the first child of the green
		// answer row, sends the tweet.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		((TableRow) play.findViewById(R.id.answerTable2GreenRow)).getChildAt(0).performClick();
		idle();
	}

	/** Opens the sign-in page as a browser would; the user signs in and it answers with the callback. */
	private static Uri signIn(String authorizationUrl) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(authorizationUrl).openConnection();
		// Redirects are not followed, so the Location header, the callback carrying the OAuth
		// verifier, can be read instead of fetched.
		page.setInstanceFollowRedirects(false);
		return Uri.parse(page.getHeaderField("Location"));
	}

	/** Tweets go over the network off the UI thread: runs the main thread until the toast that reports one. */
	private static String tweetToast() throws Exception {
		// Waits up to 500 × 10 ms, about five seconds. After that it returns whatever toast is
		// latest, so a wrong or missing toast shows up in the assertion.
		for (int wait = 0; (ShadowToast.getLatestToast() == null || !toastText().startsWith("Tweet")) && wait < 500; wait++) {
			Thread.sleep(10);
			idle();
		}
		return toastText();
	}

	private void saveTokens(String token, String secret) {
		// Tokens go in the "Play" preferences file, a different name from the "play" file that
		// holds the sound setting.
		app.getSharedPreferences("Play", 0).edit().putString("accessToken", token).putString("accessTokenSecret", secret).commit();
	}

	@Test
	public void withoutTokensTheSignInPageOpensAndItsCallbackSavesTheTokensAndPosts() throws Exception {
		tweetTheGameTime();
		Intent login = host.nextStartedActivity(5000);
		TwitterLogin twitterLogin = host.start(login);
		String authorizationUrl = login.getStringExtra("AUTH_URL");
		assertEquals(authorizationUrl, shadowOf((WebView) twitterLogin.findViewById(R.id.webview)).getLastLoadedUrl());

		Intent callback = new Intent(Intent.ACTION_VIEW, signIn(authorizationUrl));
		// The callback URI must resolve to TwitterLogin through the manifest, as a browser
		// redirect would.
		assertEquals(TwitterLogin.class.getName(), app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		@SuppressWarnings("unchecked")
		ActivityController<TwitterLogin> running = (ActivityController<TwitterLogin>) host.activities.get(host.activities.size() - 1);
		running.newIntent(callback);
		assertEquals("Tweet Posted", tweetToast());
		assertEquals(TWEET, statuses.get(statuses.size() - 1));
		assertTrue(twitterLogin.isFinishing());
		assertFalse(app.getSharedPreferences("Play", 0).getString("accessToken", "").isEmpty());
	}

	private void signedIn() throws Exception {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("consumer", "secret");
		RequestToken request = twitter.getOAuthRequestToken("bamboozle://twitter");
		AccessToken access = twitter.getOAuthAccessToken(request, signIn(request.getAuthorizationURL()).getQueryParameter("oauth_verifier"));
		saveTokens(access.getToken(), access.getTokenSecret());
	}

	@Test
	public void withSavedTokensTheTweetIsPostedAtOnce() throws Exception {
		signedIn();
		tweetTheGameTime();
		assertEquals("Tweet Posted", tweetToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(posted + 1, statuses.size());
		assertEquals(TWEET, statuses.get(posted));
	}

	@Test
	public void oneTweeterPostsASecondTime() throws Exception {
		signedIn();
		Play play = startGame(1);
		Tweeter tweeter = new Tweeter(play);
		assertTrue(tweeter.isAuthenticated());
		for (String status : new String[] { "first", "second" }) {
			// Clearing toasts makes the second wait see only the second post's toast, not the
			// first "Tweet Posted".
			ShadowToast.reset();
			tweeter.updateStatus(status, play, play.getLayoutInflater().inflate(R.layout.toast_progressing, null));
			assertEquals("Tweet Posted", tweetToast());
		}
		assertEquals(List.of("first", "second"), statuses.subList(posted, statuses.size()));
	}

	@Test
	public void aRefusedTweetShowsTheErrorAndPostsNothing() throws Exception {
		// A token the server never issued makes the post fail, so the error toast appears and the
		// status count stays put.
		saveTokens("token-not-issued", "secret");
		tweetTheGameTime();
		assertEquals("Tweet Error...Tweet not posted", tweetToast());
		assertEquals(posted, statuses.size());
	}
}
