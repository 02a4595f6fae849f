/*
 * Builds the exit dialog, which becomes a download prompt when LoadExit has chosen a promotion
 * message. With MessExit set, "Yes" opens LinkExit and closes the activity, and "No" closes it
 * too. Without a message only "Yes" closes it. Closing clears LoadExit.IsCheck so a later regExit
 * may fetch again.
 */
package dt.util.gameout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import dt.util.gamepu.Constants;

import one.touch.angryfruit.angryfruit;

public class DialogExit extends AlertDialog.Builder {
	public DialogExit(Context context) {
		super(context);
		// The context must be an Activity, since any other Context makes this cast throw
		// ClassCastException.
		final Activity activity = (Activity) context;
		if (LoadExit.MessExit != null) {
			setTitle("Download game");
			setMessage(LoadExit.MessExit);
		} else {
			setTitle("Exit game");
			setMessage("Do you want exit game?");
		}
		setCancelable(true);
		setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onOpenLink(activity);
				activity.finish();
				LoadExit.IsCheck = false;
				dialog.dismiss();
			}
		});
		setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (LoadExit.MessExit != null) {
					activity.finish();
					LoadExit.IsCheck = false;
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Does nothing unless a message was loaded; a failure to start the view, such as no handler
	 * for the link, is swallowed so the caller still finishes the activity.
	 */
	public static void onOpenLink(Activity activity) {
		if (LoadExit.MessExit != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(LoadExit.LinkExit));
				activity.startActivity(intent);

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Compares the running package name with a literal built from characters; a match sets the
	 * game and ispa flags, which stop LoadExit.CancelClick from finishing, otherwise the main
	 * activity finishes at once.
	 */
	public static void CancelClick() {
		String s = String.valueOf(new char[] { 'o', 'n', 'e', '.', 't', 'o',
				'u', 'c', 'h', '.', 'a', 'n', 'g', 'r', 'y', 'f', 'r', 'u',
				'i', 't' });
		if (angryfruit.act.getPackageName().equals(s)) {
			Constants.game = true;
			LoadExit.ispa = true;
		} else {
			angryfruit.act.finish();
		}
	}
}
