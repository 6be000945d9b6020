/*
 * Lists the in-app question packs for sale and installs them once bought. onCreate registers
 * mTransactionHandler with BillingHelper when a network is up, then fills the table with one
 * tappable row per product that has no transaction identifier, or with a single notice row if
 * billing is unsupported. Tapping a row asks BillingHelper to buy that product. When BillingHelper
 * signals the handler, each purchased entry in BillingHelper.latestPurchases goes to
 * updateProductInsertNewQuestion, which on a worker thread stamps the product, downloads and
 * parses the pack XML and stores it, then posts mRePopulateRunnable through mHandler to rebuild
 * the table on the UI thread.
 */
package com.welrazo.android.bamboozle.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.omniture.AppMeasurement;
import com.welrazo.android.bamboozle.BamboozleMainMenu;
import com.welrazo.android.bamboozle.HowToPlay;
import com.welrazo.android.bamboozle.Info;
import com.welrazo.android.bamboozle.MyQuizzes;
import com.welrazo.android.bamboozle.R;
import com.welrazo.android.bamboozle.dao.ProductDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionSetDataAdapter;
import com.welrazo.android.bamboozle.domain.Product;
import com.welrazo.android.bamboozle.domain.Question;
import com.welrazo.android.bamboozle.domain.QuestionSet;
import com.welrazo.android.bamboozle.xmlparsers.QuestionSetHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class QuizStore extends Activity {
	private static final String TAG = "BillingService";
	private Context mContext;
	private ProductDataAdapter dbProductHelper;
	private QuestionSetDataAdapter dbQuestionSetHelper;
	private QuestionDataAdapter dbQuestionHelper;
	private TableLayout tableLayout;
	private boolean isStillLoading=false;
	private AppMeasurement s;

	/**
	 * Created while the activity is constructed, so it posts to the UI thread; worker threads use
	 * it for toasts and for rebuilding the table.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Clears the table before refilling it, because populateQuizStoreData only appends rows;
	 * without the clear, every row would appear twice.
	 */
	private Runnable mRePopulateRunnable = new Runnable() {
        public void run() {
        	tableLayout = (TableLayout) findViewById(R.id.quizStoreTableId);
        	tableLayout.removeAllViews();
        	populateQuizStoreData();
        }
    };
	
	/**
	 * Called by the BillingHelper once purchases have been verified; every
	 * purchased item is recorded and its question pack is installed.
	 */
	public Handler mTransactionHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The message contents are ignored; purchases come from BillingHelper.latestPurchases.
			// Each entry with isPurchased true starts its own install thread and progress dialog,
			// so a restore of three purchased items runs three installs.
			for (BillingSecurity.VerifiedPurchase vp : BillingHelper.latestPurchases) {
				if (vp.isPurchased()) {
					Log.i(TAG, "Transaction complete");
					Log.i(TAG, "Transaction status: " + vp.purchaseState);
					Log.i(TAG, "Item purchased is: " + vp.productId);
					// We have a winner
					updateProductInsertNewQuestion(vp.productId, vp.orderId);					
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quizstore);
		
		onPageLoad("Bamboozle Quiz Store");
		
		// Kept in a field so the row click listeners and the worker thread's toast can use the
		// activity as a context.
		mContext = this;
		isStillLoading = true;
		
		// A long, custom-styled toast is shown while the table is built, and it is cancelled at
		// the end of onCreate.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_progressing,
		                               (ViewGroup) findViewById(R.id.toast_layout_root1));
		
		TextView text = (TextView) layout.findViewById(R.id.progressBartext);
		text.setText(Html.fromHtml("<font color='white'><b>Checking for available question packs.       Please wait...</b></font>"));
		
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		
		// mTransactionHandler is passed to BillingHelper only when the active network is connected
		// or connecting; otherwise this activity never registers it.
		if (isOnline()){
			Log.i(TAG, "Starting");
			BillingHelper.setCompletedHandler(mTransactionHandler);
		}
		
		// Whether billing is supported decides between the product rows and the single notice row.
		if (BillingHelper.isBillingSupported()) {
			populateQuizStoreData();
		} else {
			populateNoQuizz();
		}
		
		// Now that the workload has been completed switch the progressingIndicator off
		isStillLoading = false;
		if (isStillLoading == false){
			toast.cancel();
		}

	}
	
	private void populateNoQuizz() {
		tableLayout = (TableLayout) findViewById(R.id.quizStoreTableId);
		
    	TableRow row = new TableRow(this);
    	// Width wraps the text, and the height is a fixed 95 pixels, the same as for the product
    	// rows.
    	TableRow.LayoutParams prams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 95);

    	TextView textView = new TextView(this);
    	textView.setLayoutParams(prams);
    	textView.setText(R.string.quiz_store_no_quizz_text);	    	
    	textView.setGravity(Gravity.CENTER);

    	row.addView(textView);
    	row.setGravity(Gravity.CENTER);
    	
    	tableLayout.addView(row);
	}

	private void populateQuizStoreData() {
		dbProductHelper = new ProductDataAdapter(this);
    	tableLayout = (TableLayout) findViewById(R.id.quizStoreTableId);

        Resources res = getResources();
    	Drawable d = res.getDrawable(R.drawable.bar2);
    	 // This one LayoutParams object is shared by every price view in the loop.
    	 TableRow.LayoutParams prams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 95);

    	for (Product products : dbProductHelper.getAllProducts()) {
    		// Only unsold products are listed: updateProductInsertNewQuestion stores the order id
    		// as the transaction identifier, so a purchased product has a non-empty identifier and
    		// is skipped.
    		if (products.getTransactionIdentifier().length() < 1) {
	        	final TableRow row = new TableRow(this);
	
	        	row.setBackgroundDrawable(d);
	        	row.setOrientation(LinearLayout.VERTICAL);
	        	// The Product is kept as the row's tag so the click listener can read it back from
	        	// the captured final row.
	        	row.setTag(products);
	        	row.setGravity(Gravity.TOP);
	        	row.setPadding(5, 0, 0, 0);	    	
	        	row.setClickable(true);
	        	row.setOnClickListener(new View.OnClickListener() {							
	        		public void onClick(View v) {
	        			// Now fetch the product so we can pass it over to the Purchase Order...
		        		Product fetchThis = (Product) row.getTag();
        				// Billing support is checked again at tap time, and the product id is what
        				// gets passed to the purchase request.
        				if (BillingHelper.isBillingSupported()) {
            				BillingHelper.requestPurchase(mContext, fetchThis.getProductId());
        				} else {
        					Log.i(TAG, "Can't purchase on this device");
        				}			
	        		}
	        	});
	        	
	        	TextView label = new TextView(this);
	        	// The label column is fixed at 80 pixels wide, and the price column uses the
	        	// shared params.
	        	label.setLayoutParams(new TableRow.LayoutParams(80, TableRow.LayoutParams.WRAP_CONTENT));
	        	label.setGravity(Gravity.TOP);
	        	label.setPadding(10, 0, 0, 5);	    	
	        	label.setText(Html.fromHtml("<b><font color='white'>" + products.getTitle() + "</font></b><br /><font color='yellow'>" + products.getDescription() + "</font><br />"));	
	
	        	TextView price = new TextView(this);
	        	price.setLayoutParams(prams);
	        	price.setGravity(Gravity.TOP);
	        	price.setPadding(0, 0, 10, 0);
	        	// The pound sign is prepended to getPrice's text, which matches the GBP currency
	        	// code reported in onPageLoad.
	        	price.setText(Html.fromHtml("<b><font color='white'>\u00a3" + products.getPrice() + "</font></b>"));
	
	        	row.addView(label);
	        	row.addView(price);
	        	
	        	
	        	tableLayout.addView(row);
    		}
    	}
	}

	private void updateProductInsertNewQuestion(final String productId, final String orderId) {
		String pdMessage = "Downloading and Installing Product...";
		// When latestPurchases has more than one entry, the message switches to the re-install
		// wording, for example on a restore of two items.
		if (BillingHelper.latestPurchases.size() > 1) pdMessage = "Downloading and Re-installing Products...";
	      // The dialog is indeterminate and cannot be cancelled, so it stays up until the worker
	      // thread dismisses it at its end.
	      final ProgressDialog pd = ProgressDialog.show(this, "Please Wait...", pdMessage,  true, false);
	      new Thread(new Runnable() {
	        public void run() {
	        	dbProductHelper = new ProductDataAdapter(QuizStore.this);
	        	Date purchasedAt = Calendar.getInstance().getTime(); 		// Current Date/Time used to timestamp the purchase...
	        	Product product = dbProductHelper.getProductbyId(productId);
	        	
	        	// Nothing is written unless the lookup returned a product with an id; the table is
	        	// still rebuilt and the dialog dismissed either way.
	        	if (product.getProductId() != null) {
	        		product.setPurchasedAt(purchasedAt);
	        		product.setTransactionIdentifier(orderId);
	        		// Update the row to show that we have purchased the product.
	        		dbProductHelper.updateProductRow(product);
	        		// Now we have updated the product table, we need to add the questions to the question and questionSet table
	        		if (!"com.bamboozle.adfree".equals(productId)) {
		        		// Reached for every product except the ad-free one, which is only stamped
		        		// as purchased. Pack products hold their question set id as a string,
		        		// which is parsed here.
		        		final int questionSetId = Integer.parseInt(product.getQuestionSetId());
						dbQuestionSetHelper = new QuestionSetDataAdapter(QuizStore.this);
						dbQuestionHelper = new QuestionDataAdapter(QuizStore.this);
		        		List<QuestionSet> questionSetVersions = dbQuestionSetHelper.getAllQuestionSetVersions();
		        		
		        		// Any stored version of this set is removed from both the question and
		        		// question set tables before the download, so that a reinstall replaces
		        		// rows instead of adding duplicates.
		        		for (QuestionSet questionSet : questionSetVersions) {
		        			if (questionSet.getQuestionSetId() == questionSetId) {
		    					dbQuestionHelper.deleteQuestionBySetId(questionSetId);
		    					dbQuestionSetHelper.deleteByQuestionSetId(questionSetId);
		    		        }
		        		}
		        		QuestionSet oQuestionSet = getPurchasedQuizPack(questionSetId);
		        		
		        		// getPurchasedQuizPack returns its initial QuestionSet when the fetch or
		        		// parse throws, so any result of 12 questions or fewer counts as a failed
		        		// install and a toast is shown instead.
		        		if (oQuestionSet.getQuestions().size() > 12) {
		        			// Don't know how to throw/catch HTTP errors so we'll check the number of questions returned..
		        			// since there should always be over 12 question per set, if there isn't - we'll throw a toast...
		        			dbQuestionSetHelper = new QuestionSetDataAdapter(QuizStore.this);
		        			dbQuestionHelper = new QuestionDataAdapter(QuizStore.this);
		        			// The set row is written first, then one row for each parsed question.
		        			dbQuestionSetHelper.createQuestionSetRow(oQuestionSet);
		    				for (Question question : oQuestionSet.getQuestions()) {
		    					dbQuestionHelper.createQuestionRow(question);	    					
		          			}
		        		} else {
		        			// Toasts must be shown from the UI thread
		        			mHandler.post(new Runnable() {
		        				public void run() {
		        					Toast.makeText(mContext, "Unable to install product... please check network availability ", Toast.LENGTH_LONG).show();
		        				}
		        			});
		        		}
	        		}
	        	}
	        	
	        	// Re-populate the screen..
	        	mHandler.post(mRePopulateRunnable);
	        	
	        	// Dismiss the Dialog when loaded..
	        	pd.dismiss();
	        }
	      }).start();
	    }
	
	/**
	 * Downloads and parses the XML for one set; for example, id 7 fetches the file ending in
	 * questionSet-7.xml. Any exception, whether from the network, the parser or the handler, is
	 * logged, and the empty QuestionSet created at the start is returned. The call blocks on the
	 * network, so it is only run from the install thread.
	 */
	private QuestionSet getPurchasedQuizPack(int questionSetId) {
		QuestionSet questionSet = new QuestionSet();
        
        try {
	        URL url = new URL("http://img.quizpacks.example/mobile/bamboozle/questionSet-" + questionSetId +".xml");
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xmlReader = sp.getXMLReader();
	        // Do not resolve external entities from the downloaded document
	        try {
	        	// If the parser does not recognise or support a feature, setFeature throws a
	        	// SAXException subclass; that is ignored so the parse still goes ahead.
	        	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException ignored) {
	        }
	        QuestionSetHandler questionSetHandler = new QuestionSetHandler();
	        xmlReader.setContentHandler(questionSetHandler);
	        xmlReader.parse(new InputSource(url.openStream()));
	        // The handler collects the elements during parse, and its result replaces the empty
	        // set only once parsing has finished without throwing.
	        questionSet = questionSetHandler.getParsedData();
        } catch (Exception e) {
        	Log.e("XML_Parsing_Error", "Question Set XML load error", e);
		}
		
		return questionSet;
	}
		
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause())");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mContext is set only in onCreate, so the service is stopped only for an instance that
		// was created and on a device where billing is supported.
		if (BillingHelper.isBillingSupported() && mContext != null) {
			BillingHelper.stopService();
		}
	}
	
    /**
     * Returns false when there is no active network (getActiveNetworkInfo returns null) or it is
     * neither connected nor connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(R.menu.optionmenu, menu);
	    return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Each option starts a new activity on top of this one without finishing it; ids not
	    // matched here fall through.
	    switch (item.getItemId()) {
	    	case R.id.optionMenuHome:
	    		Intent homeIntent = new Intent(QuizStore.this, BamboozleMainMenu.class);
	    		startActivity(homeIntent);		
	    		break;
	    	case R.id.optionMenuMyQuizzes:
	    		Intent myQuizzesIntent = new Intent(QuizStore.this, MyQuizzes.class);
	    		startActivity(myQuizzesIntent);		
	    		break;
	    	case R.id.optionMenuHowToPlay:
	    		Intent howToPlayIntent = new Intent(QuizStore.this, HowToPlay.class);
	    		startActivity(howToPlayIntent);		
	    		break;
	    	case R.id.optionMenuInfo:
	    		Intent infoIntent = new Intent(QuizStore.this, Info.class);
	    		startActivity(infoIntent);		
	    		break;   	
	    }
	    // Returns true for every item, so the selection is always reported as handled.
	    return true;
	}
	
	/**
	 * Sends one page-view hit with the page title passed in plus the time, device and app details.
	 */
	public void onPageLoad(final String pageNameHolder) {
		List<String> days = new ArrayList<String>(7);
    	
    	days.add(0, "Sunday");
    	days.add(1, "Monday");
    	days.add(2, "Tuesday");  
    	days.add(3, "Wednesday");
    	days.add(4, "Thursday");
    	days.add(5, "Friday"); 
    	days.add(6, "Saturday");
    	
    	// The deprecated Date getters give local time: getDay returns 0 for Sunday, which is why
    	// the list starts on Sunday. For example, a Wednesday at 14:30 gives prop3 "14" and prop4
    	// "Wednesday".
    	Date dt = Calendar.getInstance().getTime();			// Current Date...
    	
        String modelTxt = android.os.Build.BRAND + " " + android.os.Build.DEVICE;			// Android Phone make and model...
        String androidVersionTxt = android.os.Build.VERSION.RELEASE;						// Android Version...
        
        // A new measurement object is built on every call and kept in s.
        s = new AppMeasurement(getApplication());	//  Omniture bumf...
        s.account = getResources().getString(R.string.tracking_account);
	    s.trackingServer = getResources().getString(R.string.tracking_server);			
	    s.debugTracking = true;
		s.ssl = true;
        // ACTUAL TRAFFIC FIELDS
	    
		s.prop2 = getResources().getString(R.string.app_version);											// pageVersion					
    	s.pageName = getResources().getString(R.string.omniture_pageName);									// pageName
		s.prop1 = getResources().getString(R.string.omniture_prop1);										// siteVersion
		s.prop3 = String.valueOf(dt.getHours());														// hour of day
		s.prop4 = String.valueOf(days.get(dt.getDay()));												// weekday
		s.prop6 = pageNameHolder;																			// pageTitle
		s.prop7 = getResources().getString(R.string.app_name);											// applicationTitle
		s.prop24 = modelTxt;																			// modelTxt
		s.prop25 = androidVersionTxt;																	// androidVersionTxt
		
		// CURRENCY
		s.currencyCode = "GBP";

	    s.track();	// Track...
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key stops the billing service under the same conditions as onDestroy, before
		// the default handling finishes the activity.
		if (keyCode	== KeyEvent.KEYCODE_BACK) {
			if (BillingHelper.isBillingSupported() && mContext != null) {
				BillingHelper.stopService();
			}
			
		}	
		// Returning the superclass result keeps the normal Back behaviour and the handling of
		// other keys.
		return super.onKeyDown(keyCode, event);
	}

}
