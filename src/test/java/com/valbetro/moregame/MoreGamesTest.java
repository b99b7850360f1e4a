/*
 * Tests the more-games screen. One test opens it from the game against an HTTPS server run as a
 * separate python process through the JVM's proxy, checking the files copied to external storage,
 * the list and the retry of a failed download. The others check which links a row gets for each
 * channel and installed store app, and call parseVersionXml and isInsideFolder through reflection.
 */
package com.valbetro.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.valbetro.TribalWarsTD.Defence3D;
import com.valbetro.TribalWarsTD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;

/** The more-games list. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {

	/** Opens More Games from the game and waits for its list. */
	private static ListView open(Defence3D game) throws InterruptedException {
		// moreGame only records the started intent, so the activity is built from it here.
		game.moreGame();
		Intent opened = shadowOf(game).getNextStartedActivity();
		ListView list = (ListView) Robolectric.buildActivity(MoreIdealGameActivity.class, opened).setup().get()
				.findViewById(R.id.listViewGame);
		// Polls the static taskRunning flag up to 600 times 50 ms, 30 seconds in all, idling the
		// main looper each time so the task's main-thread steps run.
		for (int i = 0; i < 600 && (Boolean) ReflectionHelpers.getStaticField(MoreIdealGameActivity.class, "taskRunning"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	/** In French, while the server has English only. */
	@Test
	@Config(qualifiers = "fr")
	public void theGameOpensTheListUpdatedFromS3WithoutItselfAndATapOpensTheStore() throws Exception {
		// The temporary folder is the server's root; served mirrors the path the game asks for.
		File s3 = Files.createTempDirectory("s3").toFile();
		File served = new File(s3, "valbetro.moregame/google/moregame/en");
		served.mkdirs();
		// Lists one file, game.xml at version 2, under the id "all".
		String version = "<files><f id=\"all\" n=\"game.xml\" v=\"2\"/></files>";
		Files.write(new File(served, "version.xml").toPath(), version.getBytes("UTF-8"));
		Files.write(new File(served, "game.xml").toPath(), ("<games><game id=\"AngerBC\" package=\"com.valbetro.TribalWarsTD\"/>"
				+ "<game id=\"SkyFort\" package=\"com.valbetro.skyfort\"/></games>").getBytes("UTF-8"));
		File requests = new File(s3, "requests.log");
		// The server prints its port as the first line of stdout, which is read below. Its stderr
		// goes to requests.log, whose length shows whether any request came in.
		Process server = new ProcessBuilder("python3", "stubs/s3/s3.py", s3.getPath(), "target/s3/s3.pem")
				.redirectError(requests).start();
		try {
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
			// External storage is mounted so the game copies the fetched files onto it.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Robolectric lists an asset folder with all the files below it, where Android lists its
			// children: the folders that copyFileOrDir makes on the way down are made here.
			File card = new File(Environment.getExternalStorageDirectory(), "idd/moregame/en");
			card.mkdirs();
			Defence3D game = Robolectric.buildActivity(Defence3D.class).setup().get();
			ListView list = open(game);
			// The device is French, yet the card ends up with the English version.xml the server
			// holds.
			assertEquals(version, new String(Files.readAllBytes(new File(card, "version.xml").toPath()), "UTF-8"));
			assertTrue(list.isEnabled());
			// Two games are listed, and the one with this app's package is dropped, leaving one
			// row.
			assertEquals(1, list.getAdapter().getCount());

			View row = list.getAdapter().getView(0, null, list);
			row.findViewById(R.id.game_pic).performClick();
			Intent store = shadowOf((Activity) list.getContext()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("https://play.google.com/store/apps/details?id=com.valbetro.skyfort", store.getDataString());

			// A second open with an unchanged version leaves the log length the same, so no
			// request reaches the server.
			long asked = requests.length();
			assertEquals(1, open(game).getAdapter().getCount());
			assertEquals(asked, requests.length());

			// a file that fails to come is asked for again at the next update
			Files.write(new File(served, "version.xml").toPath(), "<files><f id=\"all\" n=\"new.png\" v=\"1\"/></files>".getBytes("UTF-8"));
			// Clearing the appmoregame preferences lets the next open run an update. The first
			// open asks for new.png before it exists; the second must fetch it.
			game.getSharedPreferences("appmoregame", 0).edit().clear().commit();
			open(game);
			Files.write(new File(served, "new.png").toPath(), new byte[] {1});
			game.getSharedPreferences("appmoregame", 0).edit().clear().commit();
			open(game);
			assertEquals(1, new File(card, "new.png").length());
		} finally {
			// Runs even when an assertion fails, so the server process and the proxy settings
			// never outlive the test.
			server.destroy();
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/**
	 * specifyUrl is keyed by "google", the channel the adapter is given in the first two cases.
	 */
	private static GameInfo game(String specifyUrl, String commonUrl, String channel) {
		GameInfo info = new GameInfo();
		info.packagename = "com.example.game";
		info.commonUrl = commonUrl;
		info.specifyChannel = channel;
		if (specifyUrl != null)
			info.specifyUrl.put("google", specifyUrl);
		return info;
	}

	/** The store link and the fallback link of a row. */
	private static String links(Activity activity, String fromApps, GameInfo info) {
		// "AngerBC" is the adapter's own game id and fromApps its channel. The row's picture holds
		// the store link under the game_pic tag and the fallback link under the game_desc tag.
		MoreGameAdapter adapter = new MoreGameAdapter(activity, null, "AngerBC", fromApps);
		adapter.mMoreGames.add(info);
		View pic = adapter.getView(0, null, null).findViewById(R.id.game_pic);
		return pic.getTag(R.id.game_pic) + " " + pic.getTag(R.id.game_desc);
	}

	private static void install(Activity activity, String packageName) {
		PackageInfo store = new PackageInfo();
		store.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(store);
	}

	@Test
	public void theLinkIsChosenBySpecifyUrlCommonUrlThenChannelAndInstalledStore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A specifyUrl for the adapter's channel wins over commonUrl, and either one leaves the
		// fallback empty.
		assertEquals("market://a ", links(activity, "google", game("market://a", "http://b", "amazon")));
		assertEquals("http://b ", links(activity, "google", game(null, "http://b", "amazon")));
		// With commonUrl empty, the game's own channel chooses the store. With no store app
		// installed, the web link fills both tags.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game "
				+ "https://play.google.com/store/apps/details?id=com.example.game",
				links(activity, "amazon", game(null, "", "google")));
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.example.game "
				+ "http://www.amazon.com/gp/mas/dl/android?p=com.example.game",
				links(activity, "google", game(null, "", "amazon")));
		// an unknown channel falls back to the apps name
		assertEquals("http://www.samsungapps.com/appquery/appDetail.as?appId=com.example.game "
				+ "http://www.samsungapps.com/appquery/appDetail.as?appId=com.example.game",
				links(activity, "samsung", game(null, "", "nokia")));
		// An empty channel with an unknown apps name ends at the first store's web link.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game "
				+ "https://play.google.com/store/apps/details?id=com.example.game",
				links(activity, "nokia", game(null, "", "")));

		// Once the store apps are installed, the store tag switches to each app's own link scheme
		// while the fallback keeps the web link.
		install(activity, "com.android.vending");
		install(activity, "com.amazon.venezia");
		install(activity, "com.sec.android.app.samsungapps");
		assertEquals("market://details?id=com.example.game https://play.google.com/store/apps/details?id=com.example.game",
				links(activity, "amazon", game(null, "", "google")));
		assertEquals("amzn://apps/android?p=com.example.game http://www.amazon.com/gp/mas/dl/android?p=com.example.game",
				links(activity, "google", game(null, "", "amazon")));
		assertEquals("samsungapps://ProductDetail/com.example.game "
				+ "http://www.samsungapps.com/appquery/appDetail.as?appId=com.example.game",
				links(activity, "google", game(null, "", "samsung")));
	}

	@Test
	public void versionXmlSkipsItsOwnAndBadEntriesAndNoFileClimbsOutOfTheFolder() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MoreGameAdapter adapter = new MoreGameAdapter(activity, null, "AngerBC", "google");
		File folder = Files.createTempDirectory("moregame").toFile();
		File xml = new File(folder, "version.xml");
		Files.write(xml.toPath(), ("<files><f id=\"AngerBC\" n=\"self.png\" v=\"1\"/><f id=\"a\" n=\"bad.png\" v=\"x\"/>"
				+ "<f id=\"a\" n=\"\" v=\"2\"/><f id=\"b\" n=\"good.png\" v=\"3\"/></files>").getBytes("UTF-8"));
		ArrayList<VersionInfo> versions = new ArrayList<VersionInfo>();
		// The entry with the adapter's own id, the one with a non-numeric version and the one with
		// an empty name are skipped. Only good.png is kept, with its version read as the number 3.
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(adapter, "parseVersionXml",
				ClassParameter.from(ArrayList.class, versions), ClassParameter.from(String.class, xml.getPath())));
		assertEquals(1, versions.size());
		assertEquals("good.png", versions.get(0).fileName);
		assertEquals(3, versions.get(0).version);

		assertTrue(inside(adapter, folder, "icons/good.png"));
		assertFalse(inside(adapter, folder, "../../evil.png"));
	}

	private static boolean inside(MoreGameAdapter adapter, File folder, String name) {
		// The path is joined as a plain string, so ".." stays in it unresolved when isInsideFolder
		// checks it.
		return ReflectionHelpers.callInstanceMethod(adapter, "isInsideFolder", ClassParameter.from(File.class, folder),
				ClassParameter.from(File.class, new File(folder.getPath() + "/" + name)));
	}
}
