/*
 * Schedules a repeating broadcast to OpenTxt through the alarm service, with the first delay and
 * the period given in seconds.
 */
package dt.util.gamepu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class RegPull {
	public static void regAlarm(Context ctx, int firstSeconds, int intervalSeconds) {
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, OpenTxt.class),
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME alarms do not wake the device, and the 1000L makes each product a long,
		// so 7200 seconds becomes 7200000 ms with no int overflow.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + firstSeconds * 1000L,
				intervalSeconds * 1000L, pi);
	}
}
