package com.welrazo.android.bamboozle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.omniture.AppMeasurement;
import com.openfeint.api.ui.Dashboard;
import com.welrazo.android.bamboozle.billing.BillingService;
import com.welrazo.android.bamboozle.billing.QuizStore;
import com.welrazo.android.bamboozle.dao.ProductDataAdapter;
import com.welrazo.android.bamboozle.dao.VersionsDataAdapter;
import com.welrazo.android.bamboozle.domain.Product;
import com.welrazo.android.bamboozle.domain.Versions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main menu screen. It shows a first-launch hint, hides the ad bar once the ad-free product is
 * stored as bought, and opens the other screens.
 */
public class BamboozleMainMenu extends Activity {
    private AppMeasurement s;
    /**
     * Created with the activity on the main thread, so Runnables posted to it from the Timer
     * thread run on the main thread, where views and dialogs may be touched.
     */
    final Handler handler = new Handler();
    
    /**
     * Timer runs its tasks on its own background thread, not the UI thread.
     */
    Timer t = new Timer();
    
    TimerTask mTimerTask;
    /**
     * Counts ticks of the OpenFeint prompt task. It is only read and changed inside handler-posted
     * Runnables, so always on the main thread.
     */
    private int nCounter = 0 ;
    /**
     * Stays false while the prompt countdown is running; onKeyDown swallows Back during that time.
     */
    boolean timerTaskEnded = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Must come after setContentView because it looks up home_ad_layout.
        checkforAdFreeProduct();
        
        // Initialise AppRater
        AppRater.app_launched(this);
        
        // Runs after AppRater.app_launched, so it reads launch_count from the "apprater"
        // preferences as that call leaves it.
        moreMenuOptionsPopUp();
        
        onPageLoad("Bamboozle MainMenu");
        
    }

	/**
	 * Before Rater pops up - we want to show the users a notification about more menu options
	 * This method looks up the Rater launch counter and triggers the notification
	 * and the OpenFeint prompt timer
	 */
	private void moreMenuOptionsPopUp() {
        // initialise shared preferences
        SharedPreferences prefs = getSharedPreferences("apprater", 0);
        // retrieve the shared preferences
        long launch_count = prefs.getLong("launch_count", 0);
        // Only an exact count of 1 shows the hint; 0 or any later count shows nothing.
        if (launch_count == 1) {
        	 // Get LayoutInflater object.
            LayoutInflater inflater = getLayoutInflater();
            // Inflate the Layout
            View layout = inflater.inflate(R.layout.toast_layout,
                                           (ViewGroup) findViewById(R.id.toast_layout_root));

            ImageView image = (ImageView) layout.findViewById(R.id.icon);
            image.setImageResource(R.drawable.bambericon);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText("Bamber says: Access more menu options by clicking on Menu!");

            // Toast...
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();  
    	}
        
        if (launch_count == 1) {
        	 // Get LayoutInflater object.
            LayoutInflater inflater = getLayoutInflater();
            // Inflate the Layout
            View layout = inflater.inflate(R.layout.toast_layout,
                                           (ViewGroup) findViewById(R.id.toast_layout_root));

            ImageView image = (ImageView) layout.findViewById(R.id.icon);
            image.setImageResource(R.drawable.bambericon);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText("Bamber says: Access more menu options by clicking on Menu!");

            // Toast...
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();  
    	}
    	
        /**
         * OpenFeint popup - started on the same launch as the notification above,
         * using the launch count stored in Shared Preferences
         */
		if(launch_count == 1){
			// start the timer that presents the OpenFeint popup once it has run out
			doTimerTask();
			// Setting the flag after scheduling is fine: ticks are posted to the main thread,
			// which is still inside onCreate, so no tick can run before this line.
			timerTaskEnded = false;
		}
    }
    
    /**
     * Do timer prompt for open feint registration
     */
    public void doTimerTask()
    {
        // A new TimerTask is needed each call, since a TimerTask that was scheduled once cannot be
        // scheduled again.
        mTimerTask = new TimerTask() { //re-initialize each time

            @Override
            public void run()
            {
            	// This runs on the Timer thread, so the work is handed to the main thread, where
            	// the dialog has to be built.
            	handler.post(new Runnable()
            	{
            		@Override
            		public void run() 
            		{
            			//update timer and when it ends present the alert
                    	if (nCounter == 8){
                    		
                    		//if counter has ended - cancel the timerTask
                    		mTimerTask.cancel();
                    		// Lets Back through onKeyDown again now that the prompt is about to
                    		// appear.
                    		timerTaskEnded = true;
                    		
                    		 //When the timer has ended ask the user whether to enable OpenFeint
                    		 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    		     @Override
                    		     public void onClick(DialogInterface dialog, int which) {
                    		         switch (which){
                    		         // Yes leaves "postscore" unchanged, so onLeaderboardClick
                    		         // keeps its default of true.
                    		         case DialogInterface.BUTTON_POSITIVE:
                    		             //Yes button clicked - send off to open feint leaderboard
                    		             Dashboard.openLeaderboards();
                    		             break;
          
                    		         // Storing postscore=false makes onLeaderboardClick ask again
                    		         // before opening the leaderboard.
                    		         case DialogInterface.BUTTON_NEGATIVE:
                    		        	//No button clicked - set in shared preferences to not post scores to OpenFeint
                    		        	SharedPreferences prefs = getSharedPreferences("openfeint", 0);

                    		 	        // step 2: get an editor 
                    		 	        SharedPreferences.Editor editor = prefs.edit();

                    		 	        if (editor != null) {

                    		 	            // step 3: store your data
                    		 	        	editor.putBoolean("postscore", false);

                    		 	            // step 4: commit your data
                    		 	            editor.commit();
                    		 	        } 
                    		             break;
                    		         }
                    		     }
                    		 };

                    		 // Built on the activity, not the application context, because an
                    		 // AlertDialog needs an activity window.
                    		 AlertDialog.Builder builder = new AlertDialog.Builder(BamboozleMainMenu.this);
                    		 builder.setMessage("Would you like to enable OpenFeint?").setPositiveButton("Yes", dialogClickListener)
                    		     .setNegativeButton("No", dialogClickListener).show();
                    	}  
                    		// Incremented after the check, so the 9th tick sees 8. The first tick
                    		// comes at 500 ms and then every 1000 ms, so the dialog appears about
                    		// 500 + 8*1000 = 8500 ms after scheduling.
                    		nCounter++ ;
	            	}
	            });
	        }
	     };

	    // first run after 500ms, then every second
	    t.schedule(mTimerTask, 500, 1000);

	}
	
	/**
	 * Check the transaction id on the product table - if so remove share/advert view
	 * 
	 */
	private void checkforAdFreeProduct() {
		  /*
	     Check for Ad Free product to either show or hide Ads
	     */
	    ProductDataAdapter dbHelper = new ProductDataAdapter(this);							
	    
	    // Ad-free state comes only from the local product table, not from a billing query.
	    Product product = dbHelper.getProductbyId("com.bamboozle.adfree");
	    
	    //If the transaction identifier is there and the length of the string is larger than 1 - then this is a valid transactionId
	    //This means the product has already been purchased so dont show sharing bar otherwise show
	    if(product != null && product.getTransactionIdentifier().length()>1){
	    	// Reached only when a stored transaction identifier is longer than one character; an
	    	// empty or one-character id keeps the ads. The layout itself stays, just emptied.
	    	LinearLayout adLinearLayout = (LinearLayout) findViewById(R.id.home_ad_layout);
	    	adLinearLayout.removeAllViews();
	    }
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
        	// optionMenuHome, which Info handles, has no case here. Any id not listed still
        	// returns true.
        	switch (item.getItemId()) {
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
                case R.id.optionMenuInfo:
                        Intent infoIntent = new Intent(this, Info.class);
                        startActivity(infoIntent);
                        break;
                }
                return true;
        }
    
    public void onPlayNowClick(View v) {
        // Play the favourite question set
        VersionsDataAdapter dbversionsHelper = new VersionsDataAdapter(this);
        // Play receives the favourite question set from the versions table as the int extra
        // "questionSetId".
        Versions localVerions = dbversionsHelper.getVersions();
        int questionSetId = localVerions.getFavouriteQuestionSetId();

        Intent playIntent = new Intent(this, Play.class);
        playIntent.putExtra("questionSetId", questionSetId);
        startActivity(playIntent);
    }
    
    public void onQuizStoreClick(View v){
		// Show the store with the quizzes to purchase.
    	Intent quizStoreIntent = new Intent(this, QuizStore.class);
    			//Before we start the activity - check the network connection
    			//If it is - start the billing service - otherwise just show what we have
    			if(isOnline()){
    				 // The billing service starts only when a network is connected or connecting.
    				 // The store opens either way.
    				 startService(new Intent(this, BillingService.class));
    			}
    	startActivity(quizStoreIntent);
	}
    
    public void onLeaderboardClick(View v){
    	SharedPreferences prefs = getSharedPreferences("openfeint", 0);
		
		// Defaults to true, so a user who was never asked goes straight to the leaderboard.
		Boolean postscore = prefs.getBoolean("postscore", true);
		
		if(postscore==true){
			 //Scores are posted - show the OpenFeint leaderboard
			 //with no dialog
			 Dashboard.openLeaderboards();
		}else{
			//User has previously answered No - ask again whether to upload the score to OpenFeint.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
			         // Both answers open the leaderboard; they differ only in the stored
			         // "postscore" value.
			         switch (which){
			         case DialogInterface.BUTTON_POSITIVE:
			        	 SharedPreferences prefs = getSharedPreferences("openfeint", 0);
        		 	        
        		 	        // step 2: get an editor 
        		 	        SharedPreferences.Editor editor = prefs.edit();
        		 	        if (editor != null) {
        		 	            // step 3: store your data
        		 	        	editor.putBoolean("postscore", true);
        		 	            // step 4: commit your data
        		 	            editor.commit();
        		 	        }
			             //Yes button clicked - send off to open feint leaderboard
			             Dashboard.openLeaderboards();
			             break;

			         case DialogInterface.BUTTON_NEGATIVE:
			        	 SharedPreferences prefs2 = getSharedPreferences("openfeint", 0);
			        	 // step 2: get an editor 
       		 	        SharedPreferences.Editor editor2 = prefs2.edit();

       		 	        if (editor2 != null) {

       		 	            // step 3: store your data
       		 	            editor2.putBoolean("postscore", false);

       		 	            // step 4: commit your data
       		 	            editor2.commit();
       		 	        }
       		        //No button clicked - still send off to open feint leaderboard
       				 Dashboard.openLeaderboards();
       				 break;
			         }
			     }
			 };

			 AlertDialog.Builder builder = new AlertDialog.Builder(BamboozleMainMenu.this);
			 builder.setMessage("Would you like to upload score to OpenFeint?")
			     .setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
		}
    }
    
    public void onMoreAppsClick(View v){
    	Intent moreAppsIntent = new Intent(this, MoreAppsActivity.class);
    	startActivity(moreAppsIntent);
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
    	
    	// Sunday 0 to Saturday 6 from getDay match the list indices above. For example, Wednesday
    	// at 14:05 local time logs prop3 "14" and prop4 "Wednesday".
    	Date date = Calendar.getInstance().getTime();
    	
    	String device = Build.BRAND + " " + Build.DEVICE;
    	String systemVersion = Build.VERSION.RELEASE;
    	
   		// Each call builds a new AppMeasurement and replaces the one held in s.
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
    
    /**
     * Check if user is online or offline
     * 
     * @return true if a network is connected or connecting
     */
    public boolean isOnline()
    {
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      
          // No active network gives null, which counts as offline.
          return (( netInfo!= null) && (netInfo.isConnectedOrConnecting()));  
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the prompt countdown has been scheduled and has not yet reached
        // the dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&((mTimerTask != null && !timerTaskEnded ))) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        // The prompt countdown belongs to this activity: it stops here, with any tick already
        // posted, so no dialog is built on a destroyed activity.
        t.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
