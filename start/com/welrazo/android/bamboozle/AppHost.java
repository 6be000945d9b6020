package com.welrazo.android.bamboozle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInMarket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import standin.FeedServer;
import standin.TwitterServer;

/**
 * Runs the app under Robolectric as Android would: the stand-ins of stubs/ serve (the feed server
 * and the Twitter API on 127.0.0.1, the market's billing service bound where the app binds it), the
 * manifest's launcher intent starts the app, and each service and activity that the app starts is
 * created in turn.
 */
public class AppHost {
	static FeedServer feed;
	static TwitterServer twitter;

	public final Application app = RuntimeEnvironment.getApplication();
	public final StandInMarket market = new StandInMarket(app);
	final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	public AppHost() throws IOException {
		if (feed == null) {
			feed = new FeedServer(new File("stubs/feed"));
			feed.useAsProxy();
			twitter = new TwitterServer();
			twitter.useAsTwitterApi();
		}
		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), market);
		shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);
	}

	/**
	 * Sends the manifest's launcher intent.
	 */
	public Activity launch() throws Exception {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Creates and resumes the activity that the intent names.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// The services started before the activity, and those that its onCreate starts, are
		// created before the screen goes on
		runServices();
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
		activities.add(controller);
		runServices();
		return controller.start().postCreate(null).resume().visible().get();
	}

	/**
	 * Runs the main thread, and the services the app starts, until the app starts an activity;
	 * returns its intent.
	 */
	public Intent nextStartedActivity(long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("The app started no activity");
	}

	@SuppressWarnings("unchecked")
	void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue; // the market's billing service, which the stand-in answers
			}
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			services.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
		}
	}

	public void close() {
		for (ActivityController<? extends Activity> controller : activities) {
			controller.close();
		}
		for (ServiceController<? extends Service> controller : services) {
			controller.destroy();
		}
	}
}
