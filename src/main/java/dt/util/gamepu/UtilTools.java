/*
 * Static helpers for the game's network and promotion work: a connectivity check, a blocking text
 * download that turns every failure into null, notifications that open a link, and a store-page
 * launcher. generateNotification expects an item of at least three parts, with the title at index
 * 1 and the link at index 2.
 */
package dt.util.gamepu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UtilTools {
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static String downloadUrlToString(String url) {
		try {
			URLConnection conn = new URL(url).openConnection();
			// Connect and each read may wait up to 10 seconds, so a stalled server holds the
			// caller that long per step.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
				// The bytes are gathered whole before decoding, so a UTF-8 character split across
				// two reads still decodes intact.
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			// Any failure, including an HTTP error such as 404, gives null rather than an
			// exception.
			return null;
		}
	}

	public static boolean isStrNullOrEmpty(String s) {
		// A string of only whitespace also counts as empty.
		return s == null || s.trim().length() == 0;
	}

	public static void generateNotification(Context ctx, String[] item, int id) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification must have a channel; creating the same id again still leaves
		// a single channel.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("games", "Games",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, "games");
		} else {
			builder = new Notification.Builder(ctx);
		}
		// An item with fewer than three parts throws ArrayIndexOutOfBoundsException here.
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(item[2].trim()));
		builder.setSmallIcon(ctx.getApplicationInfo().icon).setContentTitle(item[1].trim()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(ctx, id, open, PendingIntent.FLAG_IMMUTABLE));
		nm.notify(id, builder.build());
	}

	public static void postPa(Activity act) {
		try {
			if (isNetworkAvailable(act)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Offline, nothing opens; if no app can handle the store link, the exception from
				// startActivity is swallowed.
				intent.setData(Uri.parse("market://details?id=" + act.getPackageName()));
				act.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
}
