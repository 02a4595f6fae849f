/*
 * Main Cocos2d-x activity for the game. onCreate stores the instance in the static act and context
 * fields, schedules RegPull's alarm and starts LoadExit's fetch. The static helpers for ads, the
 * exit dialog, the home link and sharing use those fields, so they need onCreate to have run
 * first. The ad and dialog helpers post their view work to the UI thread.
 */
package one.touch.angryfruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import dt.util.gameout.DialogExit;
import dt.util.gameout.LoadExit;
import dt.util.gamepu.RegPull;
import dt.util.gamepu.UtilTools;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class angryfruit extends Cocos2dxActivity {
	/**
	 * Set from getContext() in onCreate; postRa and postMessageToFB use it for network checks, the
	 * package name and starting intents.
	 */
	public static Context context;
	static {
		// Runs on class load, before onCreate, so the native game library is loaded before the
		// Cocos2dx base activity starts.
		System.loadLibrary("cocos2dcpp");
	}
	public static Activity act;
	private static AdView adView = null;
	private static RelativeLayout adLayout = null;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		act = this;
		context = getContext();
		RegPull.regAlarm(getApplicationContext(), 7200, 7200);
		// Runs the exit-message download off the UI thread so onCreate does not wait on the
		// network.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				LoadExit.regExit(getApplicationContext());
			}
		});
	}

	/**
	 * Keeps one AdView across calls: an attached banner is first detached and adLayout dropped,
	 * then a new full-screen RelativeLayout is added to the content view and the banner placed in
	 * it. With vertical "2" and horizontal "1" it sits bottom-centred.
	 */
	private static void addAds() {

		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adView != null && adLayout != null) {
					adLayout.removeView(adView);
					adView.resume();
					adLayout = null;
				}
				// "0" = top/left, "1" = center, otherwise bottom/right
				String vertical, horizontal;
				vertical = "2";
				horizontal = "1";
				String adsUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

				if (adView == null) {
					adView = new AdView(act);
					adView.setAdUnitId(adsUnitId);
					adView.setAdSize(AdSize.BANNER);

				}
				if (adLayout == null) {
					adLayout = new RelativeLayout(act);
				}
				// Each call adds another overlay layout to the activity's content.
				act.addContentView(adLayout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				if (vertical.equals("0")) {

					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				} else if (vertical.equals("1")) {
					params.addRule(RelativeLayout.CENTER_VERTICAL);

				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				if (horizontal.equals("0")) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if (horizontal.equals("1")) {
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);

				} else {

					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}

				adLayout.addView(adView, params);
				adView.loadAd(new AdRequest.Builder().build());

			}
		});

	}

	/**
	 * Detaches and pauses the banner; a second call does nothing because adLayout is already null,
	 * and the next addAds builds a new container.
	 */
	public static void removeAds() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null && adLayout != null) {
					adLayout.removeView(adView);
					adView.pause();
					adLayout = null;
				}
			}
		});

	}

	public static void addExit() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new DialogExit(act).show();
			}
		});

	}

	public static void postPa() {
		UtilTools.postPa(act);
	}

	/**
	 * Opens the home page only when online; a failure to start the view, such as no browser, is
	 * ignored.
	 */
	public static void postRa() {
		try {
			if (UtilTools.isNetworkAvailable(context)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://home.examplestudio.example/"));
				act.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shares a Play store link. The intent is pinned to the first text/plain ACTION_SEND handler
	 * whose package starts with "com.facebook". If there is none, the Facebook web sharer URL
	 * opens in a viewer instead. The score is fixed, so the subject always reads "Best score 103".
	 */
	public static void postMessageToFB() {
		if (UtilTools.isNetworkAvailable(context)) {
			int score = 103;
			String txtToShare = "Best score " + score;
			String urlToShare = "https://play.google.com/store/apps/details?id="
					+ context.getPackageName();
			String sharerUrl = "";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, txtToShare);
			intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
			boolean facebookAppFound = false;
			List<ResolveInfo> matches = context.getPackageManager()
					.queryIntentActivities(intent, 0);
			for (ResolveInfo info : matches) {
				if (info.activityInfo.packageName.toLowerCase().startsWith(
						"com.facebook")) {
					intent.setPackage(info.activityInfo.packageName);
					facebookAppFound = true;
					break;
				}
			}
			if (!facebookAppFound) {
				sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
						+ urlToShare;
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
			}
			context.startActivity(intent);
		}
	}
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

}
