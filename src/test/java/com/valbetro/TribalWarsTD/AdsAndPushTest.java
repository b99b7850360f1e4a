/*
 * Covers the banner, the cached interstitial and push registration as Defence3D drives them at
 * start. The push tests run a local HttpServer and point the JVM's HTTP proxy at it, so the game's
 * register POST is recorded as one line in the requests queue. The @After method clears the proxy
 * and stops the server. Work the game posts to the main thread runs only when a test idles the
 * main looper.
 */
package com.valbetro.TribalWarsTD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Banner, interstitial and push registration. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPushTest {
	private HttpServer server;
	/**
	 * Filled on the server's thread and read on the test thread, so a blocking queue lets
	 * awaitRequest wait for the game's request.
	 */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

	/** A push server on this machine answering status; the JVM's HTTP proxy points at it. */
	private void startPushServer(final int status) throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// Reads the whole body, so the recorded line is "METHOD URI body", the format the
			// tests compare against.
			for (int b; (b = in.read()) != -1;)
				body.write(b);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			// A length of -1 sends no response body; only the status tells the game the outcome.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		// Because the request goes through a proxy, its request line carries the absolute URL.
		// That is why the recorded URI includes scheme and host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopPushServer() {
		// Clearing the proxy keeps later tests in the same JVM from routing through a stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.stop(0);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Installs the package that GCMRegistrar.checkDevice looks for. A non-null id is written to
	 * the preferences file and key that getRegistrationId reads.
	 */
	private static void installPushApp(String storedId) {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app().getPackageManager()).installPackage(gsf);
		if (storedId != null)
			app().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
					.putString("regId", storedId).commit();
	}

	@Test
	public void bannerShowsAnimatedOnlyWithANetworkAndHidesOnRequest() {
		Defence3D game = Robolectric.buildActivity(Defence3D.class).setup().get();
		View banner = game.findViewById(R.id.adView);
		game.showAD(true);
		// showAD works through the main looper, so the visibility is checked only after idling it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, shadowOf(banner).getAnimations().size());

		game.showAD(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());

		ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, showAD(true) leaves the banner GONE.
		shadowOf(network).setActiveNetworkInfo(null);
		game.showAD(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void interstitialIsCachedShownRecachedAndRetriedAfterAFailedLoad() {
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class).setup();
		Defence3D game = controller.get();
		// The shared instance is a singleton, so this is the same object the game configured at
		// start.
		ChartBoost chartBoost = ChartBoost.getSharedChartBoost(game);
		assertTrue(chartBoost.hasCachedInterstitial());

		// Showing uses up the cached interstitial. The close callback then leads to a new cache,
		// which is in place only once the looper idles.
		game.ShowChartBoostAD(1);
		assertFalse(chartBoost.hasCachedInterstitial());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chartBoost.hasCachedInterstitial());

		// Calls the game delegate's failure callback directly by reflection, as if a load had
		// failed.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(game, "chartBoostDelegate"),
				"didFailToLoadInterstitial");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((Boolean) ReflectionHelpers.getField(game, "mNeedCacheChartBoost"));
		// The resume clears the retry flag that the failed load set.
		controller.pause().resume();
		assertFalse((Boolean) ReflectionHelpers.getField(game, "mNeedCacheChartBoost"));
	}

	private static String awaitRequest(BlockingQueue<String> requests) throws InterruptedException {
		// Waits up to 20 seconds, because the game posts from a background thread. It then idles
		// the main looper so the game's follow-up to the response runs.
		String request = requests.poll(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return request;
	}

	@Test
	public void aStoredIdIsSentToThePushServerAndUnregisteredWhenRefused() throws Exception {
		// With an id already stored, the game sends that id to the push server instead of asking
		// for a new registration.
		installPushApp("device-7");
		startPushServer(200);
		Robolectric.buildActivity(Defence3D.class).setup();
		assertEquals("POST http://push-server.example/register platform=android&gameName=TD3D_GarsaRio&regId=device-7", awaitRequest(requests));
		assertEquals("device-7", GCMRegistrar.getRegistrationId(app()));

		stopPushServer();
		// A 500 answer makes the game unregister: the stored id is cleared and an UNREGISTER
		// intent is started.
		startPushServer(500);
		Robolectric.buildActivity(Defence3D.class).setup();
		assertNotNull(awaitRequest(requests));
		// The id is cleared off the test thread, so this polls up to 100 times 50 ms, 5 seconds in
		// all.
		for (int i = 0; i < 100 && GCMRegistrar.getRegistrationId(app()).length() > 0; i++)
			Thread.sleep(50);
		assertEquals("", GCMRegistrar.getRegistrationId(app()));
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void withoutAStoredIdRegistrationIsAskedForAndWithoutThePushAppNothingIsSent() throws Exception {
		startPushServer(200);
		// Without the push service package nothing is started, since the device check fails.
		Robolectric.buildActivity(Defence3D.class).setup();
		assertNull(shadowOf(app()).getNextStartedService());

		installPushApp(null);
		Robolectric.buildActivity(Defence3D.class).setup();
		Intent register = shadowOf(app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
		// Asking for registration posts nothing to the server while there is no id yet.
		assertTrue(requests.isEmpty());
	}

	@Test
	public void serverUtilitiesFailsOnARefusalAndOnAnIoError() throws Exception {
		startPushServer(403);
		assertFalse(ServerUtilities.register(app(), "device-7"));
		// With the server stopped and the proxy cleared the request cannot complete, so register
		// reports false here as well as on the 403.
		stopPushServer();
		assertFalse(ServerUtilities.register(app(), "device-7"));
	}
}
