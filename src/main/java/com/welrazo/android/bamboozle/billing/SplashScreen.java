package com.welrazo.android.bamboozle.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.welrazo.android.bamboozle.BamboozleMainMenu;
import com.welrazo.android.bamboozle.R;
import com.welrazo.android.bamboozle.dao.BamboozleDatabaseHelper;
import com.welrazo.android.bamboozle.dao.IntroductionDataAdapter;
import com.welrazo.android.bamboozle.dao.ProductDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionSetDataAdapter;
import com.welrazo.android.bamboozle.dao.VersionsDataAdapter;
import com.welrazo.android.bamboozle.dao.WrongResponseDataAdapter;
import com.welrazo.android.bamboozle.domain.Introduction;
import com.welrazo.android.bamboozle.domain.Product;
import com.welrazo.android.bamboozle.domain.Question;
import com.welrazo.android.bamboozle.domain.QuestionSet;
import com.welrazo.android.bamboozle.domain.Versions;
import com.welrazo.android.bamboozle.domain.WrongResponse;
import com.welrazo.android.bamboozle.xmlparsers.IntroductionHandler;
import com.welrazo.android.bamboozle.xmlparsers.ProductDetailsHandler;
import com.welrazo.android.bamboozle.xmlparsers.ProductHandler;
import com.welrazo.android.bamboozle.xmlparsers.QuestionSetHandler;
import com.welrazo.android.bamboozle.xmlparsers.VersionsHandler;
import com.welrazo.android.bamboozle.xmlparsers.WrongResponseHandler;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This is the screen which is displayed when the game starts up.
 */
public class SplashScreen extends Activity {

	private ProductDataAdapter dbProductHelper;
	private QuestionDataAdapter dbQuestionHelper;
	private QuestionSetDataAdapter dbQuestionSetHelper;

	TextView text;
	String updatedText = "Loading please wait...";
	private boolean restoringQuestionSet = false;
	private boolean reInstallRequired = false;

	// List of Purchased Products
	final List<BillingSecurity.VerifiedPurchase> authPurchased = new ArrayList<BillingSecurity.VerifiedPurchase>();

	private static final int DAYS_UNTIL_PROMPT = 5;

	private Handler mHandler = new Handler();
	private int reinstallCounter = 0;

	private Runnable mWaitRunnable = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			text.setText(Html.fromHtml("<br /><font color='white'><b>" + updatedText +"</b></font>"));
		}
	};
	
	private Runnable mReInstallUpdate = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			text.setText(Html.fromHtml("<font color='white'><b>" + updatedText +"</b></font>"));
		}
	};
	
	// Receives the completed restore transactions from BillingHelper
	public Handler mOnLoadTransactionHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			reInstallRequired = true;
			// Collect the restored purchases
			for (BillingSecurity.VerifiedPurchase verifiedPurchase : BillingHelper.latestPurchases) {
				if (verifiedPurchase.isPurchased()) {
					authPurchased.add(verifiedPurchase);	
				}
			}
			reInstallRequired = false;
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		text = (TextView)findViewById(R.id.splashscreenText);
		text.setText(Html.fromHtml("<br /><font color='white'><b>" + updatedText +"</b></font>"));
		

    	// Start Billing Service
    	if (isOnline()) startService(new Intent(this, BillingService.class));
    	        
        final SplashScreen screen = this;
        
		// Let's show off our splash screen and run our loader code
        Thread splashThread = new Thread() {
           @Override
           public void run() {
              try {
	    			// Check database has been created and create if not
		    		checkDatabaseStatus();
		    		
		          	// Check for Updates only once every five days
		    		if (isOnline()) {
			    		
			    		SharedPreferences quizstore = getSharedPreferences("doUpdate", 0);
			    		SharedPreferences.Editor editor = quizstore.edit();
			    		
			    		// Get time of first launch
			    		Long date_firstLaunch = quizstore.getLong("date_firstlaunch", 0);
			    		// If it has never been launched
			    		if (date_firstLaunch == 0) {
			    			date_firstLaunch = System.currentTimeMillis();
			    			editor.putLong("date_firstlaunch", date_firstLaunch);
			    			editor.commit();
			    			checkAndInstallUpdates();
			    		}
			    		// Check for updates at intervals
			    		if (System.currentTimeMillis() >= date_firstLaunch + 
			    				(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
			    			 // Do Check and set new next time round
	    					 editor.putLong("date_firstlaunch", System.currentTimeMillis());
	    					 editor.commit();
			    			 // Code to check for and run any updates
			    			 checkAndInstallUpdates();
			    		}
		    		}
		    		
		    		// Do onLoad Transaction Restore
		    		if (BillingHelper.isBillingSupported()) {
		    			BillingHelper.setCompletedHandler(mOnLoadTransactionHandler);
		    			restoreTransaction();
		    		}
		    		// Check again if there is a re-install needed
		    		if (restoringQuestionSet) {
						try {
		    				Thread.sleep(10000);
		    			} catch (InterruptedException e) {
		    				e.printStackTrace();
		    			}
					}
              } finally {
            	  // Wait for the re-installs
            	  while (reInstallRequired) {}
	    			if (restoringQuestionSet) {
						try {
		    				Thread.sleep(10000);
		    			} catch (InterruptedException e) {
		    				e.printStackTrace();
		    			}
					}
	    			while (reInstallRequired) {}
	    			if (BillingHelper.isBillingSupported() && screen != null) BillingHelper.stopService();
	    			if (restoringQuestionSet) {
	    				// Let's perform purchased items re-install
	    				doProductReInstall();
	    			}
                    // Close the Splash Screen
                    finish();
                    // Start the Main Application
                   	Intent intent = new Intent();
                   	intent.setClass(screen, BamboozleMainMenu.class);
                   	startActivity(intent);
              }
           }
        };
        splashThread.start();
	}
	
	private void restoreTransaction() {
		// Check if you are in the first launch of the app
		SharedPreferences quizstore = getSharedPreferences("quizstore", 0);
		SharedPreferences.Editor editor = quizstore.edit();
		long launch_count = quizstore.getLong("launch_count", 0);
		launch_count++;
		editor.putLong("launch_count", launch_count);
		editor.commit();
		if (launch_count == 1) {
	    	// Process restore transaction
			updatedText = "Please wait...checking for purchased Quizzes";
	    	mHandler.post(mReInstallUpdate);
	    	
	    	// 1. Request Restore Information
	    	Long nonce = BillingSecurity.generateNonce();
	    	restoringQuestionSet = true;
	    	BillingHelper.restoreTransactionInformation(nonce);
		} else {
			updatedText = "Ready...";	
	    	mHandler.post(mWaitRunnable);
			restoringQuestionSet = false;
		}
	}
	
	private void doProductReInstall() {
	 	List<String> productIds = new ArrayList<String>();
		productIds.add("com.bamboozle.adfree");
    	productIds.add("com.bamboozle.food001");
    	productIds.add("com.bamboozle.tv001");
    	productIds.add("com.bamboozle.sport001");
		
		// Re-install each purchased product, one at a time
		int i=0;
		Thread[] tDownload = new Thread[authPurchased.size()];
		while (i<authPurchased.size()) {
			final int index = i;
			reinstallCounter++;
			tDownload[i] = new Thread(new Runnable() { 
				public void run()  
				{ 
					updateProductInsertNewQuestion(authPurchased.get(index).productId, authPurchased.get(index).orderId);	 			 
				} 
			});

			tDownload[i].start();   

			try { 
				tDownload[i].join();  					 
			} catch (InterruptedException e) {
			} 
			i++;
		}
    	reInstallRequired = false;
	}
	
	private void updateProductInsertNewQuestion(String productId, String orderId) {
		// Mark the purchased product as bought and re-install its question set
		updatedText = "Please wait...Re-installing purchased quiz " + reinstallCounter + " of " + authPurchased.size();
    	mHandler.post(mReInstallUpdate);
		dbProductHelper = new ProductDataAdapter(this);
		Date date = Calendar.getInstance().getTime();
		// Does This Product exist in local database
		Product product = dbProductHelper.getProductbyId(productId);
		if (product.getProductId() != null) {

				// It exists - so now update the values in it.
				product.setPurchasedAt(date);
				product.setTransactionIdentifier(orderId);
				dbProductHelper.updateProductRow(product);
				
				// Let's check if a non AdFree Product - and then install the associated question set
				if (!"com.bamboozle.adfree".equals(productId)) {
					
					// Let's get associated Question Set ID
					int questionSetId = Integer.parseInt(product.getQuestionSetId());
					
					// Let delete any previous versions of question and question set
					dbQuestionSetHelper = new QuestionSetDataAdapter(this);
					dbQuestionHelper = new QuestionDataAdapter(this);
					List<QuestionSet> localQuestionSetVersions = dbQuestionSetHelper.getAllQuestionSetVersions();
					for (QuestionSet localQuestionSet : localQuestionSetVersions) {
						if (localQuestionSet.getQuestionSetId() == questionSetId) {
							dbQuestionHelper.deleteQuestionBySetId(questionSetId);
							dbQuestionSetHelper.deleteByQuestionSetId(questionSetId);
						}
					}

					// Let's download and install questionSet
					QuestionSet downloadedQuestionSet = insertQuestionSetData(questionSetId);
					if (downloadedQuestionSet.getQuestions().size() > 12) {
						// Insert the latest questions and data
						dbQuestionSetHelper = new QuestionSetDataAdapter(this);
						dbQuestionHelper = new QuestionDataAdapter(this);
						dbQuestionSetHelper.createQuestionSetRow(downloadedQuestionSet);
						for (Question question : downloadedQuestionSet.getQuestions()) {
							dbQuestionHelper.createQuestionRow(question);
						}
						updatedText = "Purchased quiz Re-installed!";
						mHandler.post(mReInstallUpdate);
					} else {
						// Reset your counter so user sees re-install failed but can
						// try again
						SharedPreferences quizstore = getSharedPreferences("quizstore", 0);
						SharedPreferences.Editor editor = quizstore.edit();
						editor.putLong("launch_count", 0);
						editor.commit();
						restoringQuestionSet = false;
						updatedText = "Please wait...Unable to re-install product... please check network availability ...";
						mHandler.post(mReInstallUpdate);
					}
				}	
		}
	}
	
	public void checkDatabaseStatus() {
		// Create or upgrade the local database
		BamboozleDatabaseHelper myDbHelper = new BamboozleDatabaseHelper(this);
		try {
			myDbHelper.doDatabaseCreateUpgrade();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
	}
	
	protected void checkAndInstallUpdates() {
		text = (TextView)findViewById(R.id.splashscreenText);
		// Load Local Versions and check for Updates if Network Available
		updatedText = "Checking for updates...";
		mHandler.post(mWaitRunnable);
		
		// Check for updates on Version
		Versions downloadedVersions = downloadVersionsXML();
		if (!(downloadedVersions == null)) {
			// There is something in the file
			VersionsDataAdapter dbversionsHelper = new VersionsDataAdapter(this);
			QuestionSetDataAdapter dbQuestionSetHelper = new QuestionSetDataAdapter(this);
			Versions localVerions = dbversionsHelper.getVersions();
			QuestionSet downloadedQuestionSet;
			
			// Load Introductions
			if (downloadedVersions.getIntroductions() > localVerions.getIntroductions()) {
				// Download Introductions
				updatedText = "Installing updates...";
				mHandler.post(mWaitRunnable);
				List<Introduction> introductions = downloadIntroductionsXML();
				if (introductions.size() > 1) {
					IntroductionDataAdapter dbIntroductionHelper = new IntroductionDataAdapter(this);
					dbIntroductionHelper.deleteAll();
					for (Introduction introduction : introductions) {
						dbIntroductionHelper.createIntroductionRow(introduction);
					}
					// Check local database saved successfully
					if (downloadedVersions.getIntroductions() > localVerions.getIntroductions()) {
						// Update Local Database Introductions Version
						localVerions.setIntroductions(downloadedVersions.getIntroductions());
						// Update Versions Row in DB
						dbversionsHelper.updateVersionsRow(localVerions);
						localVerions = dbversionsHelper.getVersions();
					}
				}
			}
			
			// Load Products and Product Details
			if (downloadedVersions.getProducts() > localVerions.getProducts()) {
				List<Product> downloadedProducts = downloadProductsXML();
				List<Product> downloadedProductDetails = downloadProductDetailsXML();
				if (downloadedProducts.size() > 1 && downloadedProductDetails.size() > 1) {
					updatedText = "Installing updates...";
					mHandler.post(mWaitRunnable);
					ProductDataAdapter dbProductHelper = new ProductDataAdapter(this);
					for (Product downloadedProduct : downloadedProducts) {
						Product localProduct = dbProductHelper.getProductbyId(downloadedProduct.getProductId());
						if (localProduct.getProductId() != null) {
							// It exists - so now update the values in it.
							// iterate through product details
							for (Product productDetail : downloadedProductDetails) {
								if (localProduct.getProductId().equals(productDetail.getProductId())) {
									// We have a matching product
									localProduct.setQuestionSetId(downloadedProduct.getQuestionSetId());
									localProduct.setTitle(productDetail.getTitle());
									localProduct.setDescription(productDetail.getDescription());
									localProduct.setPrice(productDetail.getPrice());
									dbProductHelper.updateProductRow(localProduct);
								}
							}
						} else {
							// We need to insert the products
							// iterate through product details
							for (Product productDetail : downloadedProductDetails) {
								if (downloadedProduct.getProductId().trim().equalsIgnoreCase(productDetail.getProductId().trim())) {
									// We have a matching product
									downloadedProduct.setTitle(productDetail.getTitle());
									downloadedProduct.setDescription(productDetail.getDescription());
									downloadedProduct.setPrice(productDetail.getPrice());
								}
							}
							// We need to insert the new row
							dbProductHelper.createProductRow(downloadedProduct);
						}
					}
					// We need to check if local database setting ok.
					if (downloadedVersions.getProducts() > localVerions.getProducts()) {
						// Update Local Database with Versions files details
						localVerions.setProducts(downloadedVersions.getProducts());
						// Update Versions Row in DB
						dbversionsHelper.updateVersionsRow(localVerions);
						localVerions = dbversionsHelper.getVersions();
					}
				}
			}
			
			// Load Wrong Responses
			if (downloadedVersions.getWrongResponses() > localVerions.getWrongResponses()) {
				// Download Wrong Responses
				updatedText = "Installing updates...";
				mHandler.post(mWaitRunnable);
				List<WrongResponse> wrongResponses = downloadWrongResponsesXML();
				if (wrongResponses.size() > 1) {
					WrongResponseDataAdapter dbWrongResponseHelper = new WrongResponseDataAdapter(this);
					dbWrongResponseHelper.deleteAll();
					for (WrongResponse wrongResponse : wrongResponses) {
						dbWrongResponseHelper.createWrongResponseRow(wrongResponse);
					}
					// Check local database saved successfully
					if (downloadedVersions.getWrongResponses() > localVerions.getWrongResponses()) {
						// Update Local Database Wrong Responses Version
						localVerions.setWrongResponses(downloadedVersions.getWrongResponses());
						// Update Versions Row in DB
						dbversionsHelper.updateVersionsRow(localVerions);
						localVerions = dbversionsHelper.getVersions();
					}
				}
			}
			
			// Check the Question Set Versions to be sure they are up to date
			List<QuestionSet> localQuestionSetVersions = dbQuestionSetHelper.getAllQuestionSetVersions();
			// iterate through downloaded Questions Set versions
			for (QuestionSet downloadedQuestionSetVersion : downloadedVersions.getQuestionSets()) {
				// iterate through local Questions Set versions
				for (QuestionSet localQuestionSet : localQuestionSetVersions) {
					if (localQuestionSet.getQuestionSetId() == downloadedQuestionSetVersion.getQuestionSetId()
							&& downloadedQuestionSetVersion.getQuestionSetVersion() > localQuestionSet.getQuestionSetVersion()) {
					// We have an update to perform
					updatedText = "Installing updates...";
					mHandler.post(mWaitRunnable);
					downloadedQuestionSet = insertQuestionSetData(localQuestionSet.getQuestionSetId());
					if (downloadedQuestionSet.getQuestions().size() > 12) {
						// Replace the question set and its questions - not the products themselves
						QuestionDataAdapter dbQuestionHelper = new QuestionDataAdapter(this);
						// Need to delete all the questions first
						dbQuestionHelper.deleteQuestionBySetId(localQuestionSet.getQuestionSetId());
						// Now delete the question sets
						dbQuestionSetHelper.deleteByQuestionSetId(localQuestionSet.getQuestionSetId());
						// Insert the latest questions and data
						dbQuestionSetHelper.createQuestionSetRow(downloadedQuestionSet);
						for (Question question : downloadedQuestionSet.getQuestions()) {
							dbQuestionHelper.createQuestionRow(question);
						}
					}
					}
				}
			}
		}
		if (!BillingHelper.isBillingSupported()) {
			updatedText = "Ready...";
			mHandler.post(mWaitRunnable);
		}
	}
	
	
	public Versions downloadVersionsXML() {
		// Open an Input Stream to the WEB XML
		Versions myVersions = new Versions();
	    if (isOnline()) {
				try {
				    URL url = new URL("http://quizfeed.example/mobile/bamboozle/versions.xml");
				    XMLReader xr = newXmlReader();
				    VersionsHandler versionsHandler = new VersionsHandler();
				    xr.setContentHandler(versionsHandler);
				    xr.parse(new InputSource(url.openStream()));
				    myVersions = versionsHandler.getParsedData();
				} catch (Exception e) {
					Log.e("XML_Parsing_Error", "Versions XML load error", e);
				}
			}
	    return myVersions;
	}
	
	public List<Introduction> downloadIntroductionsXML() {
		// Open an Input Stream to the WEB XML
		List<Introduction> introductions = new ArrayList<Introduction>();
	    if (isOnline()) {
	    		updatedText = "Downloading updates...";
				mHandler.post(mWaitRunnable);
				try {
				    URL url = new URL("http://quizfeed.example/mobile/bamboozle/introductions.xml");
				    XMLReader xr = newXmlReader();
				    IntroductionHandler introductionHandler = new IntroductionHandler();
				    xr.setContentHandler(introductionHandler);
				    xr.parse(new InputSource(url.openStream()));
				    introductions = introductionHandler.getParsedData();
				} catch (Exception e) {
					Log.e("XML_Parsing_Error", "Introductions XML load error", e);
				}
			}
	    return introductions;
	}
	
	public List<WrongResponse> downloadWrongResponsesXML() {
		// Open an Input Stream to the WEB XML
		List<WrongResponse> wrongResponses = new ArrayList<WrongResponse>();
	    if (isOnline()) {
	    		updatedText = "Downloading updates...";
				mHandler.post(mWaitRunnable);
				try {
				    URL url = new URL("http://quizfeed.example/mobile/bamboozle/wrong.xml");
				    XMLReader xr = newXmlReader();
				    WrongResponseHandler wrongResponseHandler = new WrongResponseHandler();
				    xr.setContentHandler(wrongResponseHandler);
				    xr.parse(new InputSource(url.openStream()));
				    wrongResponses = wrongResponseHandler.getParsedData();
				} catch (Exception e) {
					Log.e("XML_Parsing_Error", "Wrong Responses XML load error", e);
				}
			}
	    return wrongResponses;
	}
	
	public List<Product> downloadProductsXML() {
		// Open an Input Stream to the WEB XML
		List<Product> products = new ArrayList<Product>();
		if (isOnline()) {
				updatedText = "Downloading updates...";
				mHandler.post(mWaitRunnable);
				try {
				    URL url = new URL("http://quizfeed.example/mobile/bamboozle/products.xml");
				    XMLReader xr = newXmlReader();
				    ProductHandler productHandler = new ProductHandler();
				    xr.setContentHandler(productHandler);
				    xr.parse(new InputSource(url.openStream()));
				    products = productHandler.getParsedData();
				} catch (Exception e) {
					Log.e("XML_Parsing_Error", "Products XML load error", e);
				}
			}
	    return products;
	}
	
	public List<Product> downloadProductDetailsXML() {
		// Open an Input Stream to the WEB XML
		List<Product> products = new ArrayList<Product>();
		if (isOnline()) {
				updatedText = "Downloading updates...";
				mHandler.post(mWaitRunnable);
				try {
				    URL url = new URL("http://quizfeed.example/mobile/bamboozle/productdetail.xml");
				    XMLReader xr = newXmlReader();
				    ProductDetailsHandler productDetailsHandler = new ProductDetailsHandler();
				    xr.setContentHandler(productDetailsHandler);
				    xr.parse(new InputSource(url.openStream()));
				    products = productDetailsHandler.getParsedData();
				} catch (Exception e) {
					Log.e("XML_Parsing_Error", "Product Details XML load error", e);
				}
			}
	    return products;
	}
	
    public QuestionSet insertQuestionSetData(int questionSetId) {
		// Open an Input Stream to the WEB XML
    	QuestionSet questionSet = new QuestionSet();
		if (isOnline()) {
				try {
			        URL url = new URL("http://quizfeed.example/mobile/bamboozle/questionSet-" + questionSetId + ".xml");
			        XMLReader xmlReader = newXmlReader();
			        QuestionSetHandler handler = new QuestionSetHandler();
			        xmlReader.setContentHandler(handler);
			        xmlReader.parse(new InputSource(url.openStream()));	        
			        questionSet = handler.getParsedData();
	        	} catch (Exception e) {
	        		Log.e("XML_Parsing_Error", "Question Set XML load error", e);
	        	}
            }
          return questionSet;
    }
    
    /**
     * The feed handlers match on localName, so every reader is namespace aware.
     */
    private XMLReader newXmlReader() throws ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        return spf.newSAXParser().getXMLReader();
    }
    
    public boolean isOnline() {
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
	public void onBackPressed() {
		// Ignore the back key while loading
	    return;
	}

}
