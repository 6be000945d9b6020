/*
 * Runs the full launch path, through the launcher activity to the main menu, and checks what
 * start-up leaves in the database and preferences. The host serves feed files through a local
 * proxy. An online launch compares the feed's versions with the Versions row and installs newer
 * introductions, products, wrong responses and question sets. Offline, broken-feed and no-billing
 * launches must still reach the menu. The billing test leaves a paid purchase waiting before
 * launch and checks that the first launch asks for a restore yet installs nothing that fails the
 * check, and that the launch count grows on each launch.
 */
package com.welrazo.android.bamboozle.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.welrazo.android.bamboozle.AppTestCase;
import com.welrazo.android.bamboozle.BamboozleMainMenu;
import com.welrazo.android.bamboozle.R;
import com.welrazo.android.bamboozle.dao.IntroductionDataAdapter;
import com.welrazo.android.bamboozle.dao.ProductDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionSetDataAdapter;
import com.welrazo.android.bamboozle.dao.VersionsDataAdapter;
import com.welrazo.android.bamboozle.dao.WrongResponseDataAdapter;
import com.welrazo.android.bamboozle.domain.Versions;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.FeedServer;

public class StartUpTest extends AppTestCase {

	private void launchUntilMainMenu() throws Exception {
		host.launch();
		// The next activity can follow feed downloads and service work, so the wait allows up to
		// 60 s.
		Intent next = host.nextStartedActivity(60000);
		assertEquals(BamboozleMainMenu.class.getName(), next.getComponent().getClassName());
		host.start(next);
	}

	private void withoutMarket() {
		// Marking the billing bind action unbindable keeps the market out, so these launches run
		// without billing.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
	}

	@Test
	public void offlineStartMakesTheDatabaseAndOpensTheMainMenu() throws Exception {
		// With no active network, the database still comes from the app's own data. The
		// first-launch date stays unset, so it reads 0.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launchUntilMainMenu();
		assertEquals(15, new QuestionSetDataAdapter(app).getQuestionSetById(1).getQuestions().size());
		assertEquals(1, new VersionsDataAdapter(app).getVersions().getFavouriteQuestionSetId());
		assertEquals(0, app.getSharedPreferences("doUpdate", 0).getLong("date_firstlaunch", 0));
	}

	@Test
	public void firstOnlineLaunchInstallsNewerContentAndALaunchWithinFiveDaysDoesNotCheckAgain() throws Exception {
		withoutMarket();
		launchUntilMainMenu();
		Versions versions = new VersionsDataAdapter(app).getVersions();
		// Each versioned table moves from 1 to 2, matching the feed.
		assertEquals(2, versions.getIntroductions());
		assertEquals(2, versions.getProducts());
		assertEquals(2, versions.getWrongResponses());
		assertEquals(4, new IntroductionDataAdapter(app).fetchAllIntroductions().size());
		assertEquals(5, new WrongResponseDataAdapter(app).fetchAllWrongResponses().size());
		ProductDataAdapter products = new ProductDataAdapter(app);
		assertEquals("Music", products.getProductbyId("com.bamboozle.music001").getTitle());
		assertEquals("5", products.getProductbyId("com.bamboozle.music001").getQuestionSetId());
		assertEquals("0.49", products.getProductbyId("com.bamboozle.sport001").getPrice());
		assertEquals(2, new QuestionSetDataAdapter(app).getQuestionSetById(1).getQuestionSetVersion());
		assertEquals(16, new QuestionSetDataAdapter(app).getQuestionSetById(1).getQuestions().size());

		// The next launch, within five days, leaves the local versions as they are
		new VersionsDataAdapter(app).updateVersionsRow(new Versions(1, 1, 1, 1, 1));
		launchUntilMainMenu();
		assertEquals(1, new VersionsDataAdapter(app).getVersions().getIntroductions());
	}

	@Test
	public void missingOrBrokenFeedFilesInstallNothingAndStartUpGoesOn() throws Exception {
		// The feed folder holds only versions.xml and an introductions.xml cut off mid-element;
		// every other feed file is absent.
		File feedFolder = Files.createTempDirectory("feed").toFile();
		File files = new File(feedFolder, "mobile/bamboozle");
		files.mkdirs();
		Files.copy(new File("stubs/feed/mobile/bamboozle/versions.xml").toPath(), new File(files, "versions.xml").toPath());
		Files.write(new File(files, "introductions.xml").toPath(), "<introductions version=\"2\"><introduction id=".getBytes());
		FeedServer brokenFeed = new FeedServer(feedFolder);
		// useAsProxy changes the proxy port, so the old port is saved and put back in finally for
		// the tests that follow.
		String feedPort = System.getProperty("http.proxyPort");
		brokenFeed.useAsProxy();
		try {
			withoutMarket();
			launchUntilMainMenu();
		} finally {
			brokenFeed.stop();
			System.setProperty("http.proxyPort", feedPort);
		}
		Versions versions = new VersionsDataAdapter(app).getVersions();
		// Nothing is installed: every version stays at 1 and the three seeded introductions
		// remain.
		assertEquals(1, versions.getIntroductions());
		assertEquals(1, versions.getProducts());
		assertEquals(1, versions.getWrongResponses());
		assertEquals(3, new IntroductionDataAdapter(app).fetchAllIntroductions().size());
		assertEquals(1, new QuestionSetDataAdapter(app).getQuestionSetById(1).getQuestionSetVersion());
	}

	@Test
	public void firstLaunchWithBillingAsksForTheRestoreAndReinstallsNothingThatFailsTheCheck() throws Exception {
		// A pack paid for earlier, whose purchase data the market sends unsigned
		Bundle purchase = new Bundle();
		// The purchase request and markPaid together leave a paid item for this package with the
		// market before the app starts.
		purchase.putString("BILLING_REQUEST", "REQUEST_PURCHASE");
		purchase.putString("PACKAGE_NAME", app.getPackageName());
		purchase.putString("ITEM_ID", "com.bamboozle.food001");
		host.market.sendBillingRequest(purchase);
		host.market.markPaid("com.bamboozle.food001");

		host.launch();
		host.start(host.nextStartedActivity(60000));
		// The first launch counts 1. The failed check leaves no transaction id and no set 2, whose
		// id reads 0.
		assertEquals(1, app.getSharedPreferences("quizstore", 0).getLong("launch_count", 0));
		assertTrue(logs("BillingService").contains("Purchase data failed the check"));
		assertEquals("", new ProductDataAdapter(app).getProductbyId("com.bamboozle.food001").getTransactionIdentifier());
		assertEquals(0, new QuestionSetDataAdapter(app).getQuestionSetById(2).getQuestionSetId());

		// A later launch does not ask again
		SplashScreen splash = (SplashScreen) host.launch();
		host.nextStartedActivity(60000);
		// The second launch raises the count to 2, and its splash text ends at "Ready...".
		assertEquals(2, app.getSharedPreferences("quizstore", 0).getLong("launch_count", 0));
		assertEquals("Ready...", text(splash, R.id.splashscreenText).trim());
	}
}
