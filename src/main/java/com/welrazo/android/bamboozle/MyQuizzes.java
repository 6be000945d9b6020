/*
 * Lists every stored question set as a tappable table row and records a page view with an
 * analytics tracker. onCreate sends the tracking call, builds the two data adapters, removes the
 * ad area if the ad-free product has a transaction identifier, then fills the table. Tapping a row
 * opens Play for that set. Tapping a row's star saves that set as the favourite in the versions
 * record, clears the table and rebuilds it, so the star images reflect the new choice.
 */
package com.welrazo.android.bamboozle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.omniture.AppMeasurement;
import com.welrazo.android.bamboozle.dao.ProductDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionSetDataAdapter;
import com.welrazo.android.bamboozle.dao.VersionsDataAdapter;
import com.welrazo.android.bamboozle.domain.Product;
import com.welrazo.android.bamboozle.domain.QuestionSet;
import com.welrazo.android.bamboozle.domain.Versions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyQuizzes extends Activity{
	
	private QuestionSetDataAdapter					dbQuestionSetHelper;
	private VersionsDataAdapter						dbversionsHelper;
	private TableLayout								tableLayout;
	
	private AppMeasurement							s;
	

	/* (non-Java-doc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// The layout must be set before checkforAdFreeProduct and populateMyquizzes look up their
		// views by id.
		setContentView(R.layout.myquizzes);
		
		onPageLoad("Bamboozle My Quizzes");

		// Both adapters are created before populateMyquizzes runs, since it reads question sets
		// and the versions record through them.
		dbQuestionSetHelper = new QuestionSetDataAdapter(this);
		dbversionsHelper = new VersionsDataAdapter(this);
		
		checkforAdFreeProduct();
		populateMyquizzes();
	}
	
	// Check if a product has been purchased that requires an ad free screen
	    private void checkforAdFreeProduct() {

	    	Product thisProduct 	 = null;
	    	
	    	ProductDataAdapter dbproductHelper = new ProductDataAdapter(this);
	    				
			thisProduct = dbproductHelper.getProductbyId("com.bamboozle.adfree");
			
			// The ad area stays when no product is found or when the identifier is empty or one
			// character long; two or more characters count as a purchase.
			if(thisProduct != null && thisProduct.getTransactionIdentifier().length() > 1) {
				LinearLayout adLinearLayout = (LinearLayout)findViewById(R.id.myQuizzes_ad_layout);
		    	adLinearLayout.removeAllViews();
			} 
	    	
	    }
	    
	private void populateMyquizzes() {
		// The star listeners made in the loop share this one final versions object. Changing it
		// and repopulating makes populateMyquizzes read the record again.
		final Versions versions = dbversionsHelper.getVersions();

		List<QuestionSet> dbquestionSets = new ArrayList<QuestionSet>();
		
		tableLayout = (TableLayout)findViewById(R.id.myQuizzesTableId);

		// A single Drawable instance serves as the background of every row.
		Drawable d = getResources().getDrawable(R.drawable.bar2);
		
		TableRow.LayoutParams prams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);


		// If this list is empty, the loop adds no rows and the table stays blank.
		dbquestionSets = dbQuestionSetHelper.getAllQuestionSets();

		for (final QuestionSet questionSet : dbquestionSets) {

			final TableRow row = new TableRow(this);
			
			row.setBackgroundDrawable(d);

			row.setOrientation(TableRow.VERTICAL);
			
			// The row keeps its question set as its tag, and both click handlers read the set back
			// from the row.
			row.setTag(questionSet);
			
			row.setClickable(true);
			
			row.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
			
					final QuestionSet fetched = (QuestionSet)row.getTag();
						
				    // Starting a new Intent
			        Intent nextScreen = new Intent(MyQuizzes.this, Play.class);
			        
			        // Play receives the chosen set's id under the key "questionSetId".
			        nextScreen.putExtra("questionSetId", fetched.getQuestionSetId());

			        // Sending data to another Activity
			        startActivity(nextScreen);
				}
			});
			
			// Every row shows this same fixed expiry line under its title.
			String expiry = "Never expires ";
	
			TextView textView = new TextView(this);
	    	textView.setLayoutParams(prams);
	    	textView.setText(Html.fromHtml("<b><font color='white'>" + questionSet.getQuestionSetTitle() +"</font></b><br /><font color='yellow'>"+ expiry + "</font>"));
	    	
	    	ImageButton imageButton = new ImageButton(this);
	    	imageButton.setLayoutParams(prams);
	    	imageButton.setBackgroundColor(Color.TRANSPARENT);
	    	imageButton.setClickable(true);
	    	imageButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					
				final QuestionSet fetched = (QuestionSet)row.getTag();
						
					// Tapping the star of the current favourite does nothing. For example, if set
					// 3 is the favourite and the star of set 5 is tapped, the id becomes 5 and is
					// saved, and the rebuilt table shows star2 on set 5 and star1 on set 3.
					if (versions.getFavouriteQuestionSetId() != fetched.getQuestionSetId()) {
					    // update the version record with id
						versions.setFavouriteQuestionSetId(fetched.getQuestionSetId());
						dbversionsHelper.updateVersionsRow(versions);
						
						// populateMyquizzes only appends rows, so the old rows must be cleared
						// first or every set would appear twice.
						tableLayout.removeAllViews();
						
						populateMyquizzes();
					}
				}
			});
	    	
	    	// A row gets star2 when its id equals the saved favourite id, and star1 otherwise.
	    	if (versions.getFavouriteQuestionSetId() == questionSet.getQuestionSetId()) {
	    		imageButton.setImageResource(R.drawable.star2);
	    	} else {
	    		imageButton.setImageResource(R.drawable.star1);
	    	}
	    	
		    row.addView(textView);
		    row.addView(imageButton);
		    
			tableLayout.addView(row);
		}
	}
	
	// Create menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.optionmenu, menu);
	    return true;
	}

	// Handle option menu clicks
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		Intent nextScreen;
	    // Every branch returns true, including the default branch and the My Quizzes item, which
	    // starts no screen.
	    switch (item.getItemId()) {
	    case R.id.optionMenuHome:
	    	 // Starting a new Intent
	        nextScreen = new Intent(this, BamboozleMainMenu.class);
	        // Sending data to another Activity
	        startActivity(nextScreen);
	        return true;
	    case R.id.optionMenuMyQuizzes:
	    	// Don't need to do anything as already on page
	        return true;
	    case R.id.optionMenuHowToPlay:
	    	 // Starting a new Intent
	        nextScreen = new Intent(this, HowToPlay.class);
	        // Sending data to another Activity
	        startActivity(nextScreen);
	        return true;
	    case R.id.optionMenuInfo:
	    	 // Starting a new Intent
	        nextScreen = new Intent(this, Info.class);
	        // Sending data to another Activity
	        startActivity(nextScreen);
	        return true;
	    default:
	        return true;
	    }
	}
	
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that case returns false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
     }
    
    public void onPageLoad(String pageName) {

		// Day of week
		List<String> dowName = new ArrayList<String>(7);
		// The list is ordered to match Date.getDay, where 0 is Sunday, so the day number can be
		// used directly as the index.
		dowName.add(0, "Sunday");
		dowName.add(1, "Monday");
		dowName.add(2, "Tuesday");
		dowName.add(3, "Wednesday");
		dowName.add(4, "Thursday");
		dowName.add(5, "Friday");
		dowName.add(6, "Saturday");

		// Hour and dow of the day.
		final Calendar c = Calendar.getInstance();
		Date todaysDate = c.getTime();
		// The hour is in local time, from 0 to 23.
		int hour = todaysDate.getHours();
		
		// Device Information
		String device = Build.BRAND + " " + Build.DEVICE;
		String androidversion = Build.VERSION.RELEASE;
		
		// Create an AppMeasurement object.
		s = new AppMeasurement(getApplication());

		// Set the Report suite ID and tracking server account.
		s.account = getResources().getString(R.string.tracking_account);
		// The account and server names come from string resources, so changing them needs no code
		// edit.
		s.trackingServer = getResources().getString(R.string.tracking_server);

		// Set debug tracking to true while testing.
		// This should be set to false before deployment
		// If true, will tell you about errors in the logcat
		s.debugTracking = true;
		
		// Set to false if your report suite does not support SSL.
		s.ssl = true;
		 
		s.prop2					= getResources().getString(R.string.app_version);
	    s.pageName 				= getResources().getString(R.string.omniture_pageName);
	    s.prop1 				= getResources().getString(R.string.omniture_prop1);
	    s.prop2 				= getResources().getString(R.string.app_version);;
	    // Both values are sent as text. For example, hour 14 becomes "14", and getDay 2 gives
	    // "Tuesday".
	    s.prop3 				= hour+"";
	    s.prop4 				= dowName.get(todaysDate.getDay())+"";
	    // prop6 carries the caller's page name, which onCreate passes as "Bamboozle My Quizzes".
	    s.prop6 				= pageName; 
	    s.prop7 				= getResources().getString(R.string.app_name);;
		s.prop24          		= device;
		s.prop25          		= androidversion;
		s.currencyCode 			= "GBP"; // Currency Code
	    
		// Track
		s.track();

	}

}
