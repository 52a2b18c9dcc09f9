/*
 * Downloads and imports one or two SQL dumps from the server host on a background HandlerThread,
 * then reports the outcome. onStartCommand queues the main database name and, if one is given, an
 * extra database, each with a counter. The handler imports them in order through
 * QuranFiles.importSqlDump while a progress notification with a cancel action is shown. A failure
 * sets downloadOk false and finished true, so later messages only release their start id.
 * onDestroy sends a local broadcast with the outcome in every case; after success it also posts
 * the result, stores a downloaded flag and refreshes the database version on a separate thread.
 */
package inc.com.youbo.dailysupplicationsarabic.main.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.rentavia.ThemeDefinition;
import app.util.NotificationChannels;
import app.util.QuranFiles;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

public class DownloadDBService extends Service {

	private static final String MESSAGE_COUNTER = "MESSAGE_COUNTER";
	/**
	 * This message key has the same text as the intent extra for the main database name, but the
	 * two are used separately.
	 */
	private static final String MESSAGE_DB_FILENAME = "FILENAME_DB";

	private final class DbDownloadHandler extends Handler {
		private DbDownloadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// After a failure or destruction, queued messages only release their start id.
			if(!downloadOk || destroyed){
				DownloadDBService.this.stopSelfResult(msg.arg1);
				return;
			}
			showProgressNotification(getString(R.string.app_name), getString(R.string.service_download_db_notif_message));
			Bundle data = msg.getData();
			String filename = data.getString(MESSAGE_DB_FILENAME);
			int currentCounter = data.getInt(MESSAGE_COUNTER);
			String host = getString(R.string.server_host);
			// For example, the name "quran" gives host + "quran.sql", and the import is also given
			// "quran.sql" as its file name.
			String urlPathServer = host + filename + ".sql";
			downloadDatabase(urlPathServer, filename);

			// The message carrying the highest counter from the latest start closes the batch.
			if (currentCounter == queuedCount) {
				finished = true;
				DownloadDBService.this.stopSelfResult(msg.arg1);
			}
		}
	}
	
	private boolean downloadOk;
    private boolean destroyed = false;
    private boolean finished = false;
    private int queuedCount = 0;
    private NotificationManager notificationManager;

	private int notificationColor = -1;

	private DbDownloadHandler handler;

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		HandlerThread thread = new HandlerThread("DownloadService", 1);
		thread.start();

		Looper serviceLooper = thread.getLooper();
		handler = new DbDownloadHandler(serviceLooper);

		downloadOk = true;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DownloadDBService.this);
		String screenTheme = prefs.getString(getString(R.string.key_themes_screen), null);
		if (!TextUtils.isEmpty(screenTheme)) {
			ThemeDefinition theme = ThemeDefinition.fromPreferenceValue(screenTheme, getResources());
			if (theme != null) {
				notificationColor = ContextCompat.getColor(DownloadDBService.this, theme.getColorRes());
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The service was stopped before the last import, for example by the cancel action, so
		// notifications are cleared and failure is broadcast.
		if(!finished){
            cancelProgressNotification();
            cancelResultNotification();

			broadcastDownloadResult(false);
        }else{
			if(downloadOk){
				showResultNotification(getString(R.string.app_name), getString(R.string.service_download_db_success));
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				// commit writes synchronously, so the flag is stored before the refresh thread
				// starts and the success broadcast goes out.
				preferences.edit().putBoolean("PREF_QURAN_DOWNLOADED", true).commit();

				// The version refresh runs on its own thread and is not awaited.
				new Thread(new Runnable() {
					@Override
					public void run() {
						QuranFiles.refreshDbVersion(preferences, DownloadDBService.this);
					}
				}).start();
				broadcastDownloadResult(true);
			}else{
				broadcastDownloadResult(false);
			}
		}
        destroyed = true;
	}
	
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && !destroyed){
			// queuedCount is reset to 1 on every start, and the main database message is always
			// queued.
			queuedCount = 1;
			String dbName = intent.getStringExtra("FILENAME_DB");
			Bundle b = new Bundle();
			b.putString(MESSAGE_DB_FILENAME, dbName);
			b.putInt(MESSAGE_COUNTER, queuedCount);
			Message msg = handler.obtainMessage();
			msg.arg1 = startId;
			msg.setData(b);
			handler.sendMessage(msg);

			// The optional second database gets counter 2, so its message closes the batch.
			if(intent.hasExtra("EXTRA_FILENAME_DB")){
				dbName = intent.getStringExtra("EXTRA_FILENAME_DB");
				b = new Bundle();
				b.putString(MESSAGE_DB_FILENAME, dbName);
				++queuedCount;
				b.putInt(MESSAGE_COUNTER, queuedCount);
				msg = handler.obtainMessage();
				msg.arg1 = startId;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
		return START_STICKY;
	}

	private void downloadDatabase(String url, String filename) {
        // The result has three states: null is reported as lack of space, FALSE as a connection
        // error, and TRUE leaves the flags untouched.
        Boolean importResult = QuranFiles.importSqlDump(this, url, filename + ".sql");
        if (importResult == null) {
            showResultNotification(getString(R.string.app_name), getString(R.string.service_notification_no_memory));
			downloadOk = false;
			finished = true;
        } else if (Boolean.FALSE.equals(importResult)) {
			showResultNotification(getString(R.string.app_name), getString(R.string.servicedownload_db_notification_connection_error));
            downloadOk = false;
            finished = true;
        }
    }

	// Show a notification while this service is running.
	void showProgressNotification(String title, String text) {
		// Ongoing progress notification under id 15470, with a cancel action.
		postNotification(title, text, true, true, 15470, PendingIntent.FLAG_UPDATE_CURRENT, false);
	}

	// cancel notification if necessary
	void cancelProgressNotification() {
		notificationManager.cancel(15470);
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this process for the
	 * action get the status.
	 */
	private void broadcastDownloadResult(boolean success) {
		Intent intent = new Intent("LOCAL_INTENT_DOWNLOAD_SUCCESS");
		intent.putExtra("QURAN_DOWNLOAD_SUCCESS_STATUS", success);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * This uses id 85488, the same id as the audio service's result notification, so either result
	 * replaces the other.
	 */
	void showResultNotification(String title, String text) {
		cancelProgressNotification();
		postNotification(title, text, false, false, 85488, PendingIntent.FLAG_CANCEL_CURRENT, true);
	}

	/**
	 * The content intent uses request code notePendingCode-1 (15469 for progress, 85487 for the
	 * result).
	 */
	void postNotification(String title, String text, boolean notclosable, boolean cancelable, int notePendingCode, int flags, boolean fromTimeout){

		Intent notificationIntent = new Intent(this, MainActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				getBaseContext(), notePendingCode-1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);


		NotificationChannels.createDownloadChannel(this, notificationManager);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
				NotificationChannels.getDownloadChannelId())
				.setSmallIcon(R.drawable.ic_icon_notif)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentText(text).setAutoCancel(!notclosable);

		if (fromTimeout) {
			builder.setTimeoutAfter(180000L);
		}

		builder.setContentIntent(pendingIntent);

		if(cancelable){
			// cancel download action
			Intent cancelDownloadIntent = new Intent(this, CancelServiceReceiver.class);
			// This key makes CancelServiceReceiver stop DownloadDBService and cancel this id.
			cancelDownloadIntent.putExtra("NOTIF_DOWNLOAD_DB_NAME", notePendingCode);
			PendingIntent cancelPI = PendingIntent.getBroadcast(
					this, 16470, cancelDownloadIntent, 0);
			// add close action to a notification
			builder.addAction(R.drawable.ic_close_notif, getString(R.string.dialog_preference_cancel), cancelPI);
		}

		if (notificationColor != -1) {
			builder.setColor(notificationColor);
		}
		notificationManager.notify(notePendingCode, builder.build());
	}

	// final notification cancel
	void cancelResultNotification() {
		notificationManager.cancel(85488);
	}

}
