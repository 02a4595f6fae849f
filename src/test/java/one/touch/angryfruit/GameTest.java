/*
 * Runs the game activity under Robolectric and checks its startup, exit dialog, banner, sharing,
 * store links, package check and alarm-driven notifications. Before each test an HttpServer on a
 * free local port serves the exit, app and link lists from the lists map, and the Constants
 * addresses are repointed at it, so any list left out answers 404. Static state in LoadExit and
 * Constants is reset first because it outlives each activity. Tests wait for background work with
 * settle and for main-thread work by idling the main looper, and gate can hold back every server
 * response.
 */
package one.touch.angryfruit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import dt.util.gameout.DialogExit;
import dt.util.gameout.LoadExit;
import dt.util.gamepu.Constants;
import dt.util.gamepu.OpenTxt;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The game's jobs, driven the way the native game and the system call them; the studio's lists come from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private static final String FRUIT_TWO = "market://details?id=fruit.two";
	private static final String STORE = "https://play.google.com/store/apps/details?id=one.touch.angryfruit";
	/**
	 * Maps a request path to the body served; a path with no entry answers 404.
	 */
	private final Map<String, String> lists = new HashMap<>();
	private HttpServer server;
	private angryfruit game;
	/**
	 * A count of zero lets responses through at once; a test sets it to one to stall every request
	 * until countDown or five seconds pass, and volatile makes the new latch visible to the server
	 * thread.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0);

	@Before
	public void serveLists() throws Exception {
		// Port 0 picks a free port, which is read back below to build the addresses.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// The wait is capped at five seconds, so a test that never calls countDown is
				// slowed but does not hang.
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			String body = lists.get(exchange.getRequestURI().getPath());
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			// For 404, a length of -1 means no body follows; for 200 it is the byte count, not the
			// char count.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		Constants.URL_EXIT = host + "/exit";
		Constants.URL_APP = host + "/app";
		Constants.URL_LINK = host + "/link";
		// These statics survive from test to test in one JVM, so each test starts with no promo
		// and no check done.
		LoadExit.IsCheck = LoadExit.ispa = Constants.game = false;
		LoadExit.MessExit = LoadExit.LinkExit = null;
		// Default exit list of one entry, whose second and third '#' fields are the message and
		// link the tests expect.
		lists.put("/exit", "5#Play Fruit Two#" + FRUIT_TWO);
	}

	@After
	public void stopServer() {
		// stop(0) shuts the server down without waiting for exchanges still in progress.
		server.stop(0);
	}

	private void start() {
		game = Robolectric.buildActivity(angryfruit.class).setup().get();
		settle();
	}

	private static void settle() {
		// Queues an empty task behind everything on AsyncTask's serial executor and waits for it,
		// so tasks queued there earlier have finished.
		CompletableFuture.runAsync(() -> {}, AsyncTask.SERIAL_EXECUTOR).join();
	}

	private <T> T service(String name) {
		// Unchecked cast; the caller's declared type picks T.
		return (T) game.getApplicationContext().getSystemService(name);
	}

	private Intent started() {
		// Takes the next intent the activity started, or null if there is none.
		return shadowOf(game).getNextStartedActivity();
	}

	private AlertDialog exitDialog() {
		angryfruit.addExit();
		// angryfruit builds the dialog itself, so the shadow's latest dialog is the one just
		// built.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Button handlers may post work to the main looper, so it is drained before any assertion.
		shadowOf(getMainLooper()).idle();
	}

	private ShadowNotificationManager notificationsAfterAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
		// Fires the alarm scheduled at start, then runs queued main-thread work and waits for
		// executor tasks, so whatever the broadcast started has finished.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(getMainLooper()).idle();
		settle();
		return shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void startShowsGameSchedulesAlarmAndPicksExitPromo() {
		long now = SystemClock.elapsedRealtime();
		start();
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(game, angryfruit.act);
		assertSame(game, angryfruit.context);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) service(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// Both the first trigger and the period must be 7200 s, two hours; one second of slack
		// covers the time spent inside start.
		assertEquals(now + 7200000L, alarm.triggerAtTime, 1000);
		assertEquals(7200000L, alarm.interval);
		assertEquals(OpenTxt.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The promo comes from the default exit list served in serveLists.
		assertEquals("Play Fruit Two", LoadExit.MessExit);
		assertEquals(FRUIT_TWO, LoadExit.LinkExit);
	}

	@Test
	public void exitDialogOffersPromoAndYesOpensItAndFinishes() {
		start();
		AlertDialog dialog = exitDialog();
		assertEquals("Download game", shadowOf(dialog).getTitle());
		assertEquals("Play Fruit Two", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Yes must open the promo link and also finish the game.
		assertEquals(FRUIT_TWO, started().getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void offlineNoPromoPlainExitDialogAndNothingOpens() {
		// Reporting no active network makes the connectivity check read offline.
		shadowOf((ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		start();
		assertNull(LoadExit.MessExit);
		AlertDialog dialog = exitDialog();
		assertEquals("Exit game", shadowOf(dialog).getTitle());
		assertEquals("Do you want exit game?", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
		// While offline, rating, more games and sharing must start nothing, and the alarm must
		// post no notification.
		angryfruit.postPa();
		angryfruit.postRa();
		angryfruit.postMessageToFB();
		assertNull(started());
		assertEquals(0, notificationsAfterAlarm().size());
	}

	@Test
	public void failedExitListDownloadUsesBuiltInList() {
		// Every list now answers 404, yet the test still expects a promo, taken from a built-in
		// list whose links share one store prefix.
		lists.clear();
		start();
		assertTrue(LoadExit.LinkExit.startsWith("market://details?id=com.examplestudio."));
		assertNotNull(LoadExit.MessExit);
	}

	@Test
	public void bannerSitsAtBottomCentreAndComesAndGoes() throws Exception {
		start();
		// addAds is private, static and takes no arguments, so reflection reaches it and invokes
		// it with a null target.
		Method addAds = angryfruit.class.getDeclaredMethod("addAds");
		addAds.setAccessible(true);
		addAds.invoke(null);
		ViewGroup content = game.findViewById(android.R.id.content);
		// The overlay is at index 1 because the game view sits at index 0.
		RelativeLayout overlay = (RelativeLayout) content.getChildAt(1);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
		AdView ad = (AdView) overlay.getChildAt(0);
		int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		assertNotNull(ad.request);
		// Removing must detach and pause the same banner that adding then reattaches.
		angryfruit.removeAds();
		assertNull(ad.getParent());
		assertTrue(ad.paused);
		addAds.invoke(null);
		assertNotNull(ad.getParent());
	}

	@Test
	public void alarmPostsANotificationForEachOtherGame() {
		// Notifications appear only when the app list holds 333; the link entry numbered 333 is
		// skipped, and the other two get ids 1 and 2 in list order.
		lists.put("/app", "12,333");
		lists.put("/link", "333#This game#market://self,7#Try Fruit Two#" + FRUIT_TWO + ",8#Try Ninja#http://ninja.example/");
		start();
		ShadowNotificationManager notifications = notificationsAfterAlarm();
		assertEquals(2, notifications.size());
		assertEquals("Try Ninja", shadowOf(notifications.getNotification(2)).getContentTitle());
		assertEquals(FRUIT_TWO, shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void appListWithout333PostsNoNotification() {
		// A valid link list still gives no notification when 333 is missing from the app list.
		lists.put("/app", "12,34");
		lists.put("/link", "7#Try Fruit Two#" + FRUIT_TWO);
		start();
		assertEquals(0, notificationsAfterAlarm().size());
	}

	@Test
	public void stalledListsHoldUpNeitherStartNorAlarm() {
		// Holds every response back, so start and the broadcast must return while their downloads
		// still wait.
		gate = new CountDownLatch(1);
		lists.put("/app", "333");
		lists.put("/link", "7#Try Fruit Two#" + FRUIT_TWO);
		// Built directly instead of through start, because settle would block on the held
		// downloads.
		game = Robolectric.buildActivity(angryfruit.class).setup().get();
		// Sends the same broadcast the alarm would send, without waiting two hours.
		game.sendBroadcast(new Intent(game, OpenTxt.class));
		shadowOf(getMainLooper()).idle();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE));
		assertEquals(0, notifications.size());
		assertNull(LoadExit.MessExit);
		// Releasing the gate lets the exit list and the alarm's lists finish, which gives one
		// notification for entry 7.
		gate.countDown();
		settle();
		assertEquals(FRUIT_TWO, LoadExit.LinkExit);
		assertEquals(1, notifications.size());
	}

	@Test
	public void rateOpensOwnStorePage() {
		start();
		angryfruit.postPa();
		// Expects the store page of the game's own package.
		assertEquals("market://details?id=one.touch.angryfruit", started().getDataString());
	}

	@Test
	public void moreGamesOpensStudioHome() {
		start();
		angryfruit.postRa();
		assertEquals("http://home.examplestudio.example/", started().getDataString());
	}

	@Test
	public void shareScoreUsesFacebookAppElseSharerPage() {
		start();
		angryfruit.postMessageToFB();
		// With no app handling a text ACTION_SEND, the share falls back to the sharer web page
		// with the store link as its u parameter.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + STORE, started().getDataString());
		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		// Registers a Facebook app for text sends; sharing then targets that package, with the
		// score as subject and the store link as text.
		shadowOf(game.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
		angryfruit.postMessageToFB();
		Intent shared = started();
		assertEquals("com.facebook.katana", shared.getPackage());
		assertEquals("Best score 103", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(STORE, shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void packageCheckKeepsTheRealGameRunning() {
		start();
		// Both cancel handlers run the package check; under the game's own package it sets both
		// flags and finishes nothing.
		DialogExit.CancelClick();
		LoadExit.CancelClick();
		assertTrue(Constants.game && LoadExit.ispa);
		assertFalse(game.isFinishing());
	}

	@Test
	public void packageCheckFinishesACopyUnderAnotherPackage() {
		start();
		// Swaps the static activity for one that reports a different package name.
		angryfruit.act = Robolectric.buildActivity(Copy.class).setup().get();
		DialogExit.CancelClick();
		assertFalse(LoadExit.ispa);
		assertTrue(angryfruit.act.isFinishing());
	}

	/**
	 * An activity whose getPackageName differs from the game's, used to trigger the package check.
	 */
	public static class Copy extends Activity {
		@Override
		public String getPackageName() {
			return "com.copy.fruit";
		}
	}
}
