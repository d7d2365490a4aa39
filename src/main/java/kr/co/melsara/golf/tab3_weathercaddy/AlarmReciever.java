/*
 * Receives the reservation alarm broadcast and forwards its "key" and "alarmkey" extras to
 * AlarmDialogActivity. It does this by sending a one-shot PendingIntent for that activity from the
 * receiver's context.
 */
package kr.co.melsara.golf.tab3_weathercaddy;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReciever extends BroadcastReceiver {

    /**
     * Only broadcasts with exactly this action are handled; any other action is ignored.
     */
    final String ALARM_ACTION = "weathercaddy.RESERVE_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            String key = intent.getStringExtra("key");
            String alarmkey = intent.getStringExtra("alarmkey");

            if (action.equals(ALARM_ACTION)) {

                Intent mIntent = new Intent(context, AlarmDialogActivity.class);
                mIntent.putExtra("key", key);
                mIntent.putExtra("alarmkey", alarmkey);

                // FLAG_ONE_SHOT lets this PendingIntent be sent only once; request code 0 is used
                // for every alarm.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    // send() starts the activity; a cancelled PendingIntent is only logged, so the
                    // alarm shows no dialog.
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
