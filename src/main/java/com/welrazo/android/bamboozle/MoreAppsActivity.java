/*
 * Hosts a WebView that loads a remote more-apps page, with a query string built from fixed filter
 * constants, and shows a spinner until the page reports full progress. onCreate requests the
 * window progress feature, sets the layout, sends a page-view hit to the Omniture tracker, turns
 * on JavaScript and DOM storage and then calls loadMoreAppsData. That method installs the chrome
 * client before starting the load, so it receives the progress reports of that load.
 */
package com.welrazo.android.bamboozle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.omniture.AppMeasurement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MoreAppsActivity extends Activity {
	protected WebView webview;
	private static final String TAG = "MoreApps";

	// Constants to be set by client
	private static final int webViewBackgroundColour = Color.BLACK;
	private static final String platformFilter = "Android";
	/**
	 * getURL skips any empty filter string, so only non-empty ones reach the query; the platform
	 * filter is appended unconditionally.
	 */
	private static final String categoryFilterList = "";
	private static final String companyFilterList = "";
	private static final String deviceFilterList = "";
	private static final String sortBy = "";
	private static final String theme = "a";
	private static final String siteURL = "https://apps.example/mobile/bamboozle/HTML/index.html";
	private static final boolean showFilter = false;
	private static final String excludeNameList = "";

	private AppMeasurement s;
	/**
	 * Builds the query from the constants: platform always comes first with "?", and each
	 * non-empty filter follows with "&". With the current values only platform and theme are set,
	 * giving the site URL plus "?platform=Android&theme=a". The values are inserted as they are,
	 * with no URL encoding.
	 */
	private static final String getURL() {
		//Attach filter parameters to the site URL
		StringBuilder buffer = new StringBuilder(siteURL);
		
		//Add filter platform
		buffer.append(String.format("?platform=%s", platformFilter));
		if (excludeNameList.length() > 0)			
			buffer.append(String.format("&name=%s", excludeNameList));		
		if (categoryFilterList.length() > 0)
			buffer.append(String.format("&category=%s", categoryFilterList));
		if (companyFilterList.length() > 0)
			buffer.append(String.format("&company=%s", companyFilterList));
		if (deviceFilterList.length() > 0)
			buffer.append(String.format("&device=%s", deviceFilterList));
		if (sortBy.length() > 0)
			buffer.append(String.format("&sortby=%s", sortBy));
		if (theme.length() > 0)
			buffer.append(String.format("&theme=%s", theme));
			
		String url = buffer.toString();
		Log.i(TAG, String.format("URL = %s", url));
		return url;
	}

	@Override
	public void onCreate(Bundle savedInstanceData) {
		super.onCreate(savedInstanceData);

		// requestFeature has to run before setContentView, because Android throws once content has
		// been added to the window.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.webviewhost);
		
		onPageLoad("Bamboozle More Apps");
		
		this.webview = (WebView) findViewById(R.id.webview);
		this.webview.getSettings().setJavaScriptEnabled(true);
		this.webview.getSettings().setDomStorageEnabled(true);
		this.webview.setBackgroundColor(webViewBackgroundColour);
		loadMoreAppsData();
		if (this.webview != null)
			this.webview.destroyDrawingCache();
	}

	private void loadMoreAppsData() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Because it cannot be cancelled, back does not close the spinner; only the progress
		// callback below dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		if (this.webview != null)
			this.webview.destroyDrawingCache();
		// The client is set before loadUrl so that it gets progress reports for this load from the
		// start.
		this.webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100, and only 100 closes the dialog; the isShowing check
				// avoids dismissing it again if 100 is reported more than once.
				if (progress == 100) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
				}
			}
		});

		this.webview.loadUrl(getURL());

	}
	
	/*
     * Omniture Tracker
     * We are tracking when user loads this page
     */
    public void onPageLoad(String pageName){
    	//Calendar and package information posted to Omniture.
    	List<String> weekday= new ArrayList<String>(7);
    	weekday.add(0,"Sunday");
    	weekday.add(1,"Monday");
    	weekday.add(2,"Tuesday");
    	weekday.add(3,"Wednesday");
    	weekday.add(4,"Thursday");
    	weekday.add(5,"Friday");
    	weekday.add(6,"Saturday");
    	
    	Date date = Calendar.getInstance().getTime();
    	
    	String device = Build.BRAND + " " + Build.DEVICE;
    	String systemVersion = Build.VERSION.RELEASE;
    	
   		this.s= new AppMeasurement(getApplication());
   		this.s.account= getResources().getString(R.string.tracking_account);
   		this.s.trackingServer = getResources().getString(R.string.tracking_server);
   		this.s.debugTracking = true;
   		this.s.ssl	= true;
        this.s.prop2=getResources().getString(R.string.app_version); 													
        this.s.pageName =  getResources().getString(R.string.omniture_pageName);
        this.s.prop1 = getResources().getString(R.string.omniture_prop1);
        // getHours gives the local hour, 0 to 23, so a hit at half past two in the afternoon logs
        // "14".
        this.s.prop3= date.getHours()+"";																				//Log time of the day.
		// Date.getDay returns 0 for Sunday to 6 for Saturday, the same order as the list, so
		// getDay 6 logs "Saturday".
		this.s.prop4=weekday.get(date.getDay())+"";																		//Log day of the week.
		this.s.prop6=pageName;																							//Log page name
		this.s.prop7=getResources().getString(R.string.app_name);														//Log application name.
		this.s.prop24= device;
		this.s.prop25= systemVersion;
   		this.s.currencyCode="GBP";
        
        this.s.track();
  	}
}
