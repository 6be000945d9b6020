/*
 * Shows the info screen with a blue, underlined feedback link and the shared options menu, and
 * sends one page-view hit to the Omniture tracker on creation. Menu choices each start another
 * screen with a plain Intent. sendFeedback builds a plain-text send intent to a single feedback
 * address, whose body ends with the device brand and name, the OS release and the WebView
 * user-agent string, so the message carries those details. onPageLoad repeats the tracking setup
 * used by the other screens.
 */
package com.welrazo.android.bamboozle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.omniture.AppMeasurement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Info extends Activity {
	private AppMeasurement s;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		//Feedback link - launches an email client
		TextView linkText = (TextView) findViewById(R.id.link);
		// Html.fromHtml turns the font and u tags into spans, which is what makes the text show
		// blue and underlined.
		linkText.setText(Html.fromHtml("<font color='blue'><u>Send us feedback</u></font>"));
		
		onPageLoad("Bamboozle Info");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Use menu file
		inflater.inflate(R.menu.optionmenu, menu);
		return true;
	}    

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch starts a new activity; an item id with no case here does nothing but still
		// returns true, so the event counts as handled.
		switch (item.getItemId()) {
		case R.id.optionMenuHome:
			Intent homeIntent = new Intent(this, BamboozleMainMenu.class);
			startActivity(homeIntent);
			break;
		case R.id.optionMenuMyQuizzes:
			Intent myQuizzesIntent = new Intent(this,
					MyQuizzes.class);
			startActivity(myQuizzesIntent);
			break;
		case R.id.optionMenuHowToPlay:
			Intent howToPlayIntent = new Intent(this,
					HowToPlay.class);
			startActivity(howToPlayIntent);
			break;
		}
		return true;
	}
	
	/**
	 * True only when an active network exists and is connected or connecting; with no active
	 * network getActiveNetworkInfo gives null, and the result is false.
	 */
	public boolean isOnline()
    {
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      
          return (( netInfo!= null) && (netInfo.isConnectedOrConnecting()));  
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
        this.s.prop3= date.getHours()+"";																				//Log time of the day.
		// Date.getDay runs 0 for Sunday to 6 for Saturday, matching the list indexes; a Friday
		// gives 5 and "Friday".
		this.s.prop4=weekday.get(date.getDay())+"";																		//Log day of the week.
		this.s.prop6=pageName;																							//Log page name
		this.s.prop7=getResources().getString(R.string.app_name);														//Log application name.
		this.s.prop24= device;
		this.s.prop25= systemVersion;
   		this.s.currencyCode="GBP";
        
        this.s.track();
  	}
    
    
    public void sendFeedback(View view){
    	// The trailing slashes separate the fields in the body footer: brand "b", device "d" and
    	// release "4.0" give "b d/4.0/" followed by the user agent.
    	String device = Build.BRAND + " " + Build.DEVICE + "/";
    	String systemVersion = Build.VERSION.RELEASE + "/";
    	
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
    	//Initialize webview to retrieve the user agent string
		WebView wv = new WebView(Info.this);
    	// This WebView is created only to read the default user agent string, and destroyed once it
    	// has. It has to be created on the main thread, which is where view click handlers run.
    	String userAgentInfo = wv.getSettings().getUserAgentString();
    	wv.destroy();
    	
    	String aEmailList[] = { "feedback@quizapp.example" };
		// EXTRA_EMAIL takes an array of recipients, here holding one address.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bamboozle Android ");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		// Putting EXTRA_TEXT again under the same key replaces the empty string set just before.
		// The body starts with two line breaks and a dashed rule, leaving room for the user's
		// message above the device details.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, android.text.Html.fromHtml("<br /><br />----------------------------------" +
				"<br />" + device + systemVersion +userAgentInfo));
		// With text/plain, any app that accepts plain-text sends can offer to handle it; if no app
		// can, startActivity throws ActivityNotFoundException.
		emailIntent.setType("text/plain");
		startActivity(emailIntent);
    }
    
}
