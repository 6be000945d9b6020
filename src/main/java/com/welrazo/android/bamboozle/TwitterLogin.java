package com.welrazo.android.bamboozle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterLogin extends Activity {
	private WebView webView;
	private String authURL = "";
	private String status = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		authURL = getIntent().getStringExtra("AUTH_URL");
		status = getIntent().getStringExtra("STATUS");
		
		setContentView(R.layout.webviewhost);
		webView = (WebView) findViewById(R.id.webview);
		
		/*
		 * the dialog for the  loading page 
		 */
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("Loading");
		pd.show();
		/*
		 * set the webview's WebChromeClient to a custom WebChromeClient so we can customize our progress bar
		 */
		webView.setWebChromeClient(new WebChromeClient() {
			 public void onProgressChanged(WebView view, int progress) {
				 super.onProgressChanged(view, progress);
				 if (progress == 100 && pd.isShowing())
				 {
					 pd.dismiss();
				 }
			 }
		 });
		 webView.loadUrl(authURL);

	}
	
    @Override
    public void onNewIntent(Intent intent)
    { 	
    	final Twitter twitter = Tweeter.getTwitter();
    	final String oauthVerifier = intent.getData().getQueryParameter("oauth_verifier");
    	super.onNewIntent(intent);
    	// The token exchange and the post go over the network, so they run off the UI thread; the
    	// toast and finish() come back to it.
    	new Thread(new Runnable() {
    		public void run() {
    	if (oauthVerifier != null) {
	    	try {
	    		AccessToken at = twitter.getOAuthAccessToken(oauthVerifier);
	    		Tweeter.saveAccessTokens(at.getToken(), at.getTokenSecret());
	    		twitter.updateStatus(status);
	    		showToast("Tweet Posted");
    		} catch (TwitterException e) {
    			showToast("Tweet Error");
    			e.printStackTrace();
    		}
    	}
    	runOnUiThread(new Runnable() {
    		public void run() {
    	finish();
    		}
    	});
    		}
    	}).start();
    }

    private void showToast(final String text) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			Toast.makeText(TwitterLogin.this, text, 3).show();
    		}
    	});
    }

}
