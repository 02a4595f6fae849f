/*
 * Broadcast receiver that downloads an app-id list in the background and, if the list holds "333",
 * downloads a second list and posts a notification for each entry whose id differs. goAsync keeps
 * the broadcast alive until the background task calls finish.
 */
package dt.util.gamepu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

public class OpenTxt extends BroadcastReceiver {
	@SuppressLint("NewApi")
	public void onReceive(Context ctx, Intent intent) {
		// This policy applies to the thread running onReceive, while the downloads run on an
		// AsyncTask thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// finish is called after loadMsg returns, including on each of its early returns.
		final PendingResult result = goAsync();
		AsyncTask.execute(new Runnable() {
			public void run() {
				loadMsg(ctx, "333", Constants.URL_APP,Constants.URL_LINK);
				result.finish();
			}
		});
	}

	/**
	 * Stops at the first gate that fails: no network, an empty id list, no matching id, or an
	 * empty second list.
	 */
	private void loadMsg(Context ctx, String app_id, String url_app, String url) {
		if (!UtilTools.isNetworkAvailable(ctx)) {
			return;
		}
		String data, arritem[];
		String[] arr_data;
		data = UtilTools.downloadUrlToString(url_app);
		if (UtilTools.isStrNullOrEmpty(data)) {
			return;
		}
		boolean isnotification = false;
		arr_data = data.split(",");
		for (int i = 0; i < arr_data.length; i++) {
			if (!UtilTools.isStrNullOrEmpty(arr_data[i])) {
				Log.i("Kiem tra appid a:" + i, arr_data[i] + "=" + app_id);
				// Ids match ignoring case and surrounding spaces, so " 333 " counts as a match.
				if (arr_data[i].trim().equalsIgnoreCase(app_id)) {
					isnotification = true;
					Log.i("Kiem tra appid bang roi:", "");
					break;
				}
			}
		}
		if (!isnotification)
			return;
		// Notification number for generateNotification, starting at 1 and rising with each posted
		// entry, so three entries get 1, 2 and 3.
		int item = 1;
		Log.i("Kiem tra appid c:", "");
		data = UtilTools.downloadUrlToString(url);
		if (UtilTools.isStrNullOrEmpty(data)) {
			return;
		}
		arr_data = data.split(",");
		for (int i = 0; i < arr_data.length; i++) {
			if (!UtilTools.isStrNullOrEmpty(arr_data[i])) {
				// The app id is the first '#' field, and the whole split array goes to
				// generateNotification.
				arritem = arr_data[i].split("#");
				if (!arritem[0].equalsIgnoreCase(app_id)) {
					UtilTools.generateNotification(ctx, arritem, item);
					item++;
				}
			}
		}
	}

}
