/*
 * Handles the cancel action on the download and player notifications. Each of three int extras
 * that is present (audio download, database download, player) names a notification id; that
 * notification is cancelled and the matching service is stopped.
 */
package inc.com.youbo.dailysupplicationsarabic.main.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CancelServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // calcel the maximum number of possible notificatons: 3
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // -1 marks an absent extra. DownloadAudioService stores its progress notification id under
        // this key. The three keys are checked separately, so one intent could stop several
        // services.
        int id = intent.getIntExtra("NOTIF_DOWNLOAD_NAME", -1);
        if(id != -1){
            if (notificationManager != null) {
                notificationManager.cancel(id);
            }
            Intent downloadIntent = new Intent(context, DownloadAudioService.class);
            context.stopService(downloadIntent);
        }
        // DownloadDBService stores its progress notification id under this key.
        id = intent.getIntExtra("NOTIF_DOWNLOAD_DB_NAME", -1);
        if(id != -1){
            if (notificationManager != null) {
                notificationManager.cancel(id);
            }
            Intent downloadIntent = new Intent(context, DownloadDBService.class);
            context.stopService(downloadIntent);
        }
        id = intent.getIntExtra("NOTIF_PLAYER_NAME", -1);
        if(id != -1){
            if (notificationManager != null) {
                notificationManager.cancel(id);
            }
            Intent downloadIntent = new Intent(context, PlayerService.class);
            context.stopService(downloadIntent);
        }
    }
}
