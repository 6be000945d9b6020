/*
 * Shows the how-to-play screen and sends one page-view hit to the Omniture tracker when it is
 * created. The close button's handler finishes the activity, which returns to whichever screen
 * started it. onPageLoad fills a fresh AppMeasurement with account, app and device details, the
 * local hour and weekday, and the given page name, then calls track.
 */
package com.welrazo.android.bamboozle;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.omniture.AppMeasurement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HowToPlay extends Activity {
	private AppMeasurement s;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtoplay);
		onPageLoad("Bamboozle How to Play");
	}

	public void onCloseClick(View v) {
		//Close the How to Play option
		finish();
	}
	
	/*
     * Omniture Tracker
     * We are tracking when user loads this page
     */
    public void onPageLoad(String pageName){
    	//Calendar and package information posted to Omniture.
    	List<String> weekday= new ArrayList<String>(7);
    	// Index order matters: Date.getDay returns 0 for Sunday through 6 for Saturday, so a
    	// Wednesday gives getDay 3 and looks up "Wednesday".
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
    	
   		// A new tracker object is built on every call, so nothing carries over between page views.
   		this.s= new AppMeasurement(getApplication());
   		this.s.account= getResources().getString(R.string.tracking_account);
   		this.s.trackingServer = getResources().getString(R.string.tracking_server);
   		this.s.debugTracking = true;
   		this.s.ssl	= true;
        this.s.prop2=getResources().getString(R.string.app_version); 													
        this.s.pageName =  getResources().getString(R.string.omniture_pageName);
        this.s.prop1 = getResources().getString(R.string.omniture_prop1);
        this.s.prop3= date.getHours()+"";																				//Log time of the day.
		this.s.prop4=weekday.get(date.getDay())+"";																		//Log day of the week.
		this.s.prop6=pageName;																							//Log page name
		this.s.prop7=getResources().getString(R.string.app_name);														//Log application name.
		this.s.prop24= device;
		this.s.prop25= systemVersion;
   		this.s.currencyCode="GBP";
        
        this.s.track();
  	}
}
