/*
 * Checks the resource table and three screens with little logic. The R class fields must match the
 * packaged resources. HowToPlay must show its help text and close on its button. Info's feedback
 * link must start an email intent that carries device details. MoreAppsActivity must load its page
 * with platform and theme filters and hide its progress dialog once the page reports full
 * progress.
 */
package com.welrazo.android.bamboozle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;

public class ScreensTest extends AppTestCase {

	@Test
	public void everyFieldOfRNamesTheResourcePackagedUnderItsId() throws Exception {
		Resources resources = app.getResources();
		int packaged = 0;
		// Walks every nested R class by reflection. Each field's id is looked up in the packaged
		// resources, and a field that resolves must name itself back as package:type/name.
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				String name;
				try {
					name = resources.getResourceName(field.getInt(null));
				} catch (Resources.NotFoundException notPackaged) {
					// Only the leaderboard SDK's own resources, and art no screen shows, are left out
					assertFalse(field.getName(), type == R.layout.class && !field.getName().startsWith("of_"));
					continue;
				}
				assertEquals("com.welrazo.android.bamboozle:" + type.getSimpleName() + "/" + field.getName(), name);
				packaged++;
			}
		}
		// Exactly 100 fields resolve, so adding or dropping a packaged resource changes this
		// count.
		assertEquals(100, packaged);
	}

	@Test
	public void howToPlayShowsTheHelpTextAndCloses() throws Exception {
		HowToPlay help = host.start(new Intent(app, HowToPlay.class));
		assertEquals(app.getString(R.string.how_to_play_text), text(help, R.id.txtHowToPlay));
		help.findViewById(R.id.howtoPlayOnClosebutton).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void feedbackLinkStartsAnEmailWithTheDeviceDetails() throws Exception {
		Info info = host.start(new Intent(app, Info.class));
		assertEquals("Send us feedback", text(info, R.id.link));
		info.findViewById(R.id.link).performClick();
		Intent email = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@quizapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The email body must end with brand, device, OS release and the WebView user agent,
		// joined by a space and slashes.
		String agent = new WebView(info).getSettings().getUserAgentString();
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.endsWith(Build.BRAND + " " + Build.DEVICE + "/" + Build.VERSION.RELEASE + "/" + agent));
	}

	@Test
	public void moreAppsLoadsTheAppsPageWithItsFiltersAndSpinsUntilLoaded() throws Exception {
		MoreAppsActivity moreApps = host.start(new Intent(app, MoreAppsActivity.class));
		WebView page = moreApps.findViewById(R.id.webview);
		assertEquals("https://apps.example/mobile/bamboozle/HTML/index.html?platform=Android&theme=a",
				shadowOf(page).getLastLoadedUrl());
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		// Reporting progress 100 through the page's chrome client is what dismisses the dialog.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}
}
