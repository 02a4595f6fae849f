/*
 * Picks the exit-dialog promotion from text at Constants.URL_EXIT, or from a built-in list when
 * the download returns null, and holds it in MessExit and LinkExit for DialogExit. Entries are
 * comma-separated, each holding an id, a message and a link joined by '#'. One entry is chosen at
 * random. IsCheck blocks refetching while a message is held, and DialogExit clears it when the
 * activity closes.
 */
package dt.util.gameout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import dt.util.gamepu.Constants;
import dt.util.gamepu.UtilTools;

import one.touch.angryfruit.angryfruit;

public class LoadExit {
	/**
	 * Set only by DialogExit.CancelClick; while true, CancelClick here leaves the activity open.
	 */
	public static boolean ispa = false;
	public static boolean IsCheck = false;
	public static String MessExit = null;
	public static String LinkExit = null;

	@SuppressLint("NewApi")
	public static void regExit(Context ctx) {
		// Returns early when offline or when a message is already held, so the earlier values stay
		// in place.
		if (!UtilTools.isNetworkAvailable(ctx) || IsCheck)
			return;
		MessExit = null;
		LinkExit = null;
		String data;
		// Relaxes the thread policy so the blocking download raises no network-on-main-thread
		// error if this runs on the UI thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		data = UtilTools.downloadUrlToString(Constants.URL_EXIT);
		if (data == null) {
			data = "1#Download game Kingdom Quest - Lien Minh Dai Chien#market://details?id=com.examplestudio.kingdom,6#Download game Ninja Mobile - Ninja chem hoa qua 3#market://details?id=com.examplestudio.fruitchem,5#Download game Farm Line Quest - Line 98 trên nông trại#market://details?id=com.examplestudio.fruit,6#Download game Ninja Tappy - Game ninja hot#market://details?id=com.examplestudio.gvninjaone,7#Download game Tappy Amazon - Lai thuyen tren song Amazon#market://details?id=com.examplestudio.gvtwo,9#Download game Battle Air - Khong chien anh hung#market://details?id=com.examplestudio.eggfire,41#Download game Gold Ninja - Ninja dao mo#market://details?id=com.examplestudio.gvfour,42#Download game Fish Ball - Ban ca dai duong#market://details?id=com.examplestudio.gveight,43#Download game Ca lon nuot ca be- Ban dep nhat hien nay#market://details?id=com.examplestudio.gvnine,66#Download game Zombie - The walking dead Viet Nam#market://details?id=com.examplestudio.gvzombie";
		}
		if (!UtilTools.isStrNullOrEmpty(data)) {
			String[] arr_data = data.split(",");
			// Rounding Math.random() * n gives 0..n, where 0 and n each get half the weight of the
			// other values; with n = 10, folding 10 into 0 on the next line gives every index 0..9
			// an equal chance.
			int rdexit = (int) Math.round(Math.random() * arr_data.length);
			String[] flg = null;
			try {
				rdexit = rdexit == arr_data.length ? 0 : rdexit;
				flg = arr_data[rdexit].split("#");
				if (flg.length >= 3) {

					// An entry with id "333" leaves MessExit null, so the plain exit dialog is
					// shown.
					if (!flg[0].equalsIgnoreCase("333")) {
						MessExit = flg[1].trim();
						LinkExit = flg[2].trim();
						// An empty message clears both fields; a non-empty one sets IsCheck so
						// later calls keep this choice.
						if (UtilTools.isStrNullOrEmpty(MessExit)) {
							MessExit = null;
							LinkExit = null;
						} else {
							IsCheck = true;
						}

					}
				}
			} catch (Exception ex) {
				// Any parse failure leaves no promotion.
				MessExit = null;
				LinkExit = null;
			}
		}
	}

	/**
	 * Finishes the main activity unless DialogExit.CancelClick has set ispa.
	 */
	public static void CancelClick() {
		if (!ispa)
			angryfruit.act.finish();
	}

}
