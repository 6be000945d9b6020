/*
 * Checks the in-app quiz store. It lists the packs not yet bought and starts a purchase intent on
 * tap. It also reacts to purchases the billing layer reports. The market the host binds sends
 * purchase data that fails the signature check, so verifiedPurchase goes around the check: it
 * places a VerifiedPurchase in BillingHelper.latestPurchases and posts to the store's transaction
 * handler, which records the order, installs the pack and refreshes the table. Other tests read
 * products and question sets back through the data adapters, play a bought pack, and check that
 * the ad-free product empties the ad layouts.
 */
package com.welrazo.android.bamboozle.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrazo.android.bamboozle.AppTestCase;
import com.welrazo.android.bamboozle.BamboozleMainMenu;
import com.welrazo.android.bamboozle.MyQuizzes;
import com.welrazo.android.bamboozle.Play;
import com.welrazo.android.bamboozle.R;
import com.welrazo.android.bamboozle.dao.ProductDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionSetDataAdapter;
import com.welrazo.android.bamboozle.domain.Product;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;

public class QuizStoreTest extends AppTestCase {

	@Before
	public void makeDatabase() throws Exception {
		createDatabase();
	}

	/**
	 * The store is reached from the main menu because a QuizStore started directly shows only the
	 * no-quizzes row.
	 */
	private QuizStore openStore() throws Exception {
		BamboozleMainMenu menu = host.start(new Intent(app, BamboozleMainMenu.class));
		menu.findViewById(R.id.quizStoreButton).performClick();
		return host.start(shadowOf(app).getNextStartedActivity());
	}

	/** The store's rows, one line each. */
	private static String[] rows(QuizStore store) {
		TableLayout table = store.findViewById(R.id.quizStoreTableId);
		String[] rows = new String[table.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows[i] = "";
			for (int j = 0; j < row.getChildCount(); j++) {
				// Cell texts are joined with their newlines turned into spaces, so each row
				// becomes one string holding title, description and price.
				rows[i] += ((TextView) row.getChildAt(j)).getText().toString().replace('\n', ' ');
			}
		}
		return rows;
	}

	/** Hands a purchase that passed the check to the store's handler, and waits for the install. */
	private static void verifiedPurchase(QuizStore store, String productId) throws Exception {
		// The static purchases list is filled before the message is sent, so the handler finds
		// this purchase when it runs.
		BillingHelper.latestPurchases = Arrays.asList(new BillingSecurity.VerifiedPurchase(0, null, productId, "order-7"));
		store.mTransactionHandler.sendEmptyMessage(0);
		idle();
		// Installing shows a progress dialog; the loop polls up to 500 × 10 ms until it closes.
		for (int wait = 0; ShadowProgressDialog.getLatestDialog().isShowing() && wait < 500; wait++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void theStoreListsThePacksNotYetBoughtWithTitleDescriptionAndPrice() throws Exception {
		String[] rows = rows(openStore());
		// Four packs are not yet bought, with the ad-free product first and the food pack second.
		assertEquals(4, rows.length);
		assertTrue(rows[0], rows[0].startsWith("Ad Free Removes the adverts from every screen"));
		assertTrue(rows[0], rows[0].endsWith("\u00a30.69"));
		assertTrue(rows[1], rows[1].startsWith("Food and Drink "));
	}

	@Test
	public void withoutBillingTheStoreSaysThereAreNoQuizzes() throws Exception {
		QuizStore store = host.start(new Intent(app, QuizStore.class));
		assertEquals(app.getString(R.string.quiz_store_no_quizz_text), rows(store)[0]);
	}

	@Test
	public void aTapAsksTheMarketToBuyAndUnpaidOrUncheckedPurchasesChangeNothing() throws Exception {
		QuizStore store = openStore();
		((TableLayout) store.findViewById(R.id.quizStoreTableId)).getChildAt(1).performClick();
		Intent purchaseScreen = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending.billing.PURCHASE", purchaseScreen.getAction());
		// Row 1 is the food pack, so the purchase intent names its product id.
		assertEquals("com.bamboozle.food001", purchaseScreen.getStringExtra("ITEM_ID"));
		idle();

		host.market.markPaid("com.bamboozle.food001");
		idle();
		idle();
		assertTrue(logs("BillingService").contains("Purchase data failed the check"));
		// The failed check leaves the transaction id empty and the store still lists four packs.
		assertEquals("", new ProductDataAdapter(app).getProductbyId("com.bamboozle.food001").getTransactionIdentifier());
		assertEquals(4, rows(store).length);
	}

	@Test
	public void aVerifiedPurchaseIsRecordedAndItsPackInstalledAndPlayed() throws Exception {
		QuizStore store = openStore();
		verifiedPurchase(store, "com.bamboozle.food001");
		assertEquals("order-7", new ProductDataAdapter(app).getProductbyId("com.bamboozle.food001").getTransactionIdentifier());
		// The pack installs as question set 2 with 14 questions, and its row leaves the store: 4
		// rows become 3.
		assertEquals(14, new QuestionSetDataAdapter(app).getQuestionSetById(2).getQuestions().size());
		assertEquals(3, rows(store).length);

		MyQuizzes myQuizzes = host.start(new Intent(app, MyQuizzes.class));
		TableLayout table = myQuizzes.findViewById(R.id.myQuizzesTableId);
		// Row 1 of My Quizzes is the new pack, so the question shown must be one of set 2's.
		table.getChildAt(1).performClick();
		Play play = countDown(host.start(shadowOf(app).getNextStartedActivity()));
		String shown = text(play, R.id.playQuestionTextView);
		assertTrue(shown, new QuestionSetDataAdapter(app).getQuestionSetById(2).getQuestions().stream()
				.anyMatch(question -> question.getQuestionText().equals(shown)));
	}

	@Test
	public void aPacksExpiryAndAnAfternoonPurchaseTimeReadBackAsSavedInAnyLanguageAndTimeZone() throws Exception {
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		// A German locale and the New York zone are set together so stored dates are checked
		// against both defaults; finally restores both for later tests.
		Locale.setDefault(Locale.GERMANY);
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			verifiedPurchase(openStore(), "com.bamboozle.food001");
			assertEquals(Date.from(Instant.parse("2030-12-31T11:59:59Z")), new QuestionSetDataAdapter(app).getQuestionSetById(2).getExpiresAt());

			ProductDataAdapter products = new ProductDataAdapter(app);
			Product food = products.getProductbyId("com.bamboozle.food001");
			Date afternoon = Date.from(Instant.parse("2013-01-07T20:05:00Z"));
			food.setPurchasedAt(afternoon);
			products.updateProductRow(food);
			assertEquals(afternoon, products.getProductbyId("com.bamboozle.food001").getPurchasedAt());
		} finally {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aPackThatCannotBeFetchedInstallsNothing() throws Exception {
		ProductDataAdapter products = new ProductDataAdapter(app);
		Product food = products.getProductbyId("com.bamboozle.food001");
		// Pointing the product at set 99 makes the fetch fail, so the install toast reports the
		// failure and set 99 stays empty.
		food.setQuestionSetId("99");
		products.updateProductRow(food);
		verifiedPurchase(openStore(), "com.bamboozle.food001");
		assertEquals("Unable to install product... please check network availability ", toastText());
		assertEquals(0, new QuestionSetDataAdapter(app).getQuestionSetById(99).getQuestions().size());
	}

	@Test
	public void aVerifiedAdFreePurchaseHidesTheAdsOnTheMenuMyQuizzesAndTheGame() throws Exception {
		verifiedPurchase(openStore(), "com.bamboozle.adfree");
		BamboozleMainMenu menu = host.start(new Intent(app, BamboozleMainMenu.class));
		// Each screen's ad layout has no children after the ad-free purchase.
		assertEquals(0, ((LinearLayout) menu.findViewById(R.id.home_ad_layout)).getChildCount());
		MyQuizzes myQuizzes = host.start(new Intent(app, MyQuizzes.class));
		assertEquals(0, ((LinearLayout) myQuizzes.findViewById(R.id.myQuizzes_ad_layout)).getChildCount());
		Play play = host.start(new Intent(app, Play.class).putExtra("questionSetId", 1));
		assertEquals(0, ((LinearLayout) play.findViewById(R.id.play_ad_layout)).getChildCount());
	}
}
