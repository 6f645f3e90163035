package co.id.nordenor.utangpiutang.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import co.id.nordenor.utangpiutang.R;

/**
 * Receives the due-date alarm set by AddHutang.scheduleReminder and shows its reminder as a
 * notification: the "event" extra as title, the "time" and "date" extras as text; each event has its
 * own notification, so reminders that fire together all show.
 */
public class AlarmBrodcast extends BroadcastReceiver {
    private static final String CHANNEL_ID = "pengingat";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.peringatan), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(intent.getStringExtra("event"))
                .setContentText(intent.getStringExtra("time") + " " + intent.getStringExtra("date"))
                .setAutoCancel(true);
        manager.notify(intent.getStringExtra("event").hashCode(), builder.build());
    }
}
