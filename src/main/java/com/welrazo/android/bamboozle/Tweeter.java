package com.welrazo.android.bamboozle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Every field is static, so all instances share the client, preferences and activity of the most
 * recently constructed Tweeter.
 */
public class Tweeter
{
    private static final String CALLBACK_URL = "bamboozle://twitter";
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    private static Context mContext;
    private static Twitter mTwitter;
    private static Activity mActivity;
    private static SharedPreferences mPrefs;
    private static SharedPreferences.Editor mPrefsEdit;
    private static String mAccessToken;
    private static String mAccessTokenSecret;
    public static Twitter getTwitter(){
    	return mTwitter;
    }

    /**
     * Requires a Tweeter to have been constructed first, since the preference editor is set up
     * only there. commit() writes synchronously.
     */
    public static void saveAccessTokens(String token, String tokenSecret)
    {
    	mAccessToken = token;
        mAccessTokenSecret = tokenSecret;
        mPrefsEdit.putString("accessToken",  token);
        mPrefsEdit.putString("accessTokenSecret", tokenSecret);
        mPrefsEdit.commit();
    }

    public static void loadAccessTokens()
    {
    	// Missing keys load as empty strings, which isAuthenticated treats as signed out.
    	mAccessToken = mPrefs.getString("accessToken", "");
    	mAccessTokenSecret = mPrefs.getString("accessTokenSecret", "");
    }

    public boolean isAuthenticated()
    {
            loadAccessTokens();
            // Reloads from preferences on every call, so tokens saved elsewhere are picked up.
            // Both token and secret must be non-empty.
            return !"".equals(mAccessToken) && !"".equals(mAccessTokenSecret);
    }


    public void updateStatus(final String status, final Context mContext, final View layout)
    {
    	// The consumer credentials were set when the client was made. The access token comes from
    	// the last load or save.
    	mTwitter.setOAuthAccessToken(new AccessToken(mAccessToken, mAccessTokenSecret));
    	// The post goes over the network, so it runs off the UI thread.
    	new Thread(new Runnable() {
    		public void run() {
    	try {
    		mTwitter.updateStatus(status);
            tweetStatusPopUp("Tweet Posted", mContext, layout);
            
        } catch (TwitterException e) {
        	tweetStatusPopUp("Tweet Error...Tweet not posted", mContext, layout);
            e.printStackTrace();
        }
    		}
    	}).start();
    }

  	//constructor
    public Tweeter(Activity activity)
    {
            mActivity = activity;
            mContext = activity.getBaseContext();
            // getPreferences is private to this activity, so tokens saved through one activity are
            // not visible from another.
            mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
            mPrefsEdit = mPrefs.edit();
            mTwitter = new TwitterFactory().getInstance();
            // Set once per client: twitter4j refuses a second consumer key pair.
            mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
    }


    public void authenticateUpdateStatus(final String status, final Context mContext, final View layout)
    {
    	// The request token comes over the network, so it is fetched off the UI thread, and the
    	// sign-in screen is started back on it.
    	new Thread(new Runnable() {
    		public void run() {
            try {
                    // The request token is tied to the callback URI. The launching activity's
                    // onActivityResult must match request code 2501.
                    RequestToken requestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
                    final Intent i = new Intent(mContext, TwitterLogin.class);
                    i.putExtra("AUTH_URL", requestToken.getAuthorizationURL());
                    i.putExtra("STATUS", status);
                    mActivity.runOnUiThread(new Runnable() {
                    	public void run() {
                    		mActivity.startActivityForResult(i, 2501);
                    	}
                    });

            } catch (TwitterException e) {
            	String toastText = "Tweet Error...Tweet not posted";
            	tweetStatusPopUp(toastText, mContext, layout);
            	e.printStackTrace();
            }
    		}
    	}).start();
    }
    
    /**
     * The layout must contain progressBartext. The same view is reused as the toast's content,
     * which is shown on the UI thread.
     */
    private void tweetStatusPopUp(final String toastText, final Context mContext, final View layout) {
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    	TextView text = (TextView) layout.findViewById(R.id.progressBartext);
		 
		text.setText(Html.fromHtml("<br /><font color='white'><b>" + toastText + "</b></font>"));
		 
		//Create toast with gravity
		
		Toast toast = new Toast(mContext.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
    		}
    	});
    }
}
