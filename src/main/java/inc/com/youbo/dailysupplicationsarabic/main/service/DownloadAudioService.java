/*
 * Downloads audio files from the server host into app storage on a background HandlerThread, one
 * queued Message per file. onStartCommand chooses what to queue (one named file, a given list with
 * an optional subdirectory, or every audio file of every public supplication group) and numbers
 * each message with a running counter. The handler downloads the files in send order while a
 * progress notification with a cancel action is shown. The message whose counter equals
 * queuedCount finishes the batch. The downloadOk, finished and destroyed flags are written by both
 * the handler and the lifecycle callbacks: a failure makes the remaining messages skip, and
 * onDestroy uses the flags to choose between clearing notifications and posting the success
 * notice.
 */
package inc.com.youbo.dailysupplicationsarabic.main.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.rentavia.core.data.model.group.SupplicationGroup;
import app.rentavia.SupplicationCategory;
import app.rentavia.ThemeDefinition;
import app.util.FileUtils;
import app.util.NotificationChannels;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAudioService extends Service {

	/**
	 * Bundle keys for the per-file data passed from onStartCommand to the handler.
	 */
	private static final String MESSAGE_COUNTER = "MESSAGE_COUNTER";
	private static final String MESSAGE_AUDIO_FILENAME = "MESSAGE_AUDIO_FILENAME";
	private static final String MESSAGE_AUDIO_SUBDIR = "MESSAGE_AUDIO_SUBDIR";


	/**
	 * Runs on the worker thread's looper and handles one message at a time in send order, so
	 * downloads never overlap.
	 */
	private final class AudioDownloadHandler extends Handler {
		private AudioDownloadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once a download has failed or the service is destroyed, each remaining message only
			// releases its start id and downloads nothing.
			if(!downloadOk || destroyed){
				DownloadAudioService.this.stopSelfResult(msg.arg1);
				return;
			}
			// The notification is re-posted for every file under the same id, so it updates in
			// place rather than stacking.
			showProgressNotification(getString(R.string.app_name), getString(R.string.service_download_notif_message));
			Bundle data = msg.getData();
			String filename = data.getString(MESSAGE_AUDIO_FILENAME);
			int currentCounter = data.getInt(MESSAGE_COUNTER);
			String subdir = data.getString(MESSAGE_AUDIO_SUBDIR);
			String host = getString(R.string.server_host);
			// A subdirectory goes between host and name; for example, subdir "morning" with
			// "a.mp3" gives host + "morning/a.mp3".
			if(subdir != null){
				String urlPathServer = host + subdir + "/" + filename;
				downloadFileInSubdir(urlPathServer, filename, subdir);
			}else{
				String urlPathServer = host + filename;
				downloadFile(urlPathServer, filename);
			}

			// onStartCommand resets queuedCount on every start, so the latest request decides
			// which counter ends the batch. stopSelfResult stops the service only if arg1 is the
			// most recent start id.
			if (currentCounter == queuedCount) {
				finished = true;
				DownloadAudioService.this.stopSelfResult(msg.arg1);
			}
		}
	}
	
	/**
	 * Set true in onCreate and cleared by a failed download. It is never set back to true while
	 * this instance lives.
	 */
	private boolean downloadOk;
    private boolean destroyed = false;
    /**
     * True once the last queued file was handled or a download failed. onDestroy reads it to tell
     * completion from an early stop.
     */
    private boolean finished = false;
    private int queuedCount = 0;
    private NotificationManager notificationManager;

    /**
     * -1 means no theme colour was found, so notifications keep the default colour.
     */
    private int notificationColor = -1;

    private AudioDownloadHandler handler;
	
	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The looper of this thread receives the handler's messages, so network and file work stay
		// off the main thread.
		HandlerThread thread = new HandlerThread("DownloadService", 1);
		thread.start();

		Looper serviceLooper = thread.getLooper();
		handler = new AudioDownloadHandler(serviceLooper);
		downloadOk = true;

		// If the screen-theme preference is unset, empty or unknown, notificationColor stays -1.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DownloadAudioService.this);
		String screenTheme = prefs.getString(getString(R.string.key_themes_screen), null);
		if (!TextUtils.isEmpty(screenTheme)) {
			ThemeDefinition theme = ThemeDefinition.fromPreferenceValue(screenTheme, getResources());
			if (theme != null) {
				notificationColor = ContextCompat.getColor(DownloadAudioService.this, theme.getColorRes());
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// If the service is not finished, it was stopped before the last file, for example by
		// stopService from the cancel action, and both notifications are cleared. When a finished
		// batch failed, the error notice posted at failure time is left in place.
		if(!finished){
            cancelProgressNotification();
            cancelResultNotification();
        }else{
            if(downloadOk){
				showFinalNotification(getString(R.string.app_name), getString(R.string.service_download_success));
            }
		}
        // Any messages still queued after this see destroyed and exit without downloading.
        destroyed = true;
	}
	

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts this START_STICKY service; nothing is
		// queued then.
		if(intent != null && !destroyed){
			boolean downloadOnlyOne = intent.getBooleanExtra("INTENT_DOWNLOAD_ONLY_ONE_FILE", false);
			// Force defaults to true, so files that already exist are downloaded again unless the
			// caller passes false.
			boolean downloadForced = intent.getBooleanExtra("INTENT_DOWNLOAD_FORCE_DOWNLOAD", true);
			queuedCount = 0;
			// Single-file mode skips the existence check and queues only the first array element.
			// Without the list extra, the filename is null.
			if(downloadOnlyOne){
				++queuedCount;
				Message msg = handler.obtainMessage();
				msg.arg1 = startId;
				Bundle b = new Bundle();
				String[] listFilesAudios = intent.getStringArrayExtra("INTENT_DOWNLOAD_LIST_FILES");
				if(listFilesAudios != null){
					b.putString(MESSAGE_AUDIO_FILENAME, listFilesAudios[0]);
				}
				b.putInt(MESSAGE_COUNTER, queuedCount);
				msg.setData(b);
				handler.sendMessage(msg);
			}else{
				// Either extra selects list mode. The empty-subdirectory extra alone leaves
				// subDirectory null, so files go to the root audio directory. The list extra is
				// iterated directly and must be present.
				if(intent.hasExtra("INTENT_DOWNLOAD_SUB_DIRECTORY") || intent.hasExtra("INTENT_DOWNLOAD_EMPTY_SUB_DIRECTORY")){
					String subDirectory = null;
					if(intent.hasExtra("INTENT_DOWNLOAD_SUB_DIRECTORY")){
						subDirectory = intent.getStringExtra("INTENT_DOWNLOAD_SUB_DIRECTORY");				
					}
					String[] listFilesAudios = intent.getStringArrayExtra("INTENT_DOWNLOAD_LIST_FILES");

					for (String listFilesAudio : listFilesAudios) {
						boolean exists;
						if (subDirectory == null) {
							exists = FileUtils.audioFileExists(this, listFilesAudio);
						} else {
							exists = FileUtils.audioFileExistsIn(this, listFilesAudio, subDirectory);
						}
						// Example: with force false and three files, one of them already present,
						// queuedCount ends at 2 and the second queued message closes the batch.
						if (!exists || downloadForced) {
							++queuedCount;
							Message msg = handler.obtainMessage();
							msg.arg1 = startId;
							Bundle b = new Bundle();
							b.putString(MESSAGE_AUDIO_FILENAME, listFilesAudio);
							if (subDirectory != null) {
								b.putString(MESSAGE_AUDIO_SUBDIR, subDirectory);
							}
							b.putInt(MESSAGE_COUNTER, queuedCount);
							msg.setData(b);
							handler.sendMessage(msg);

						}
					}
				}else{
					// With no directory extra, every group of every public category contributes
					// its audio array resource; empty entries are skipped.
					SupplicationCategory[]  rentavia = SupplicationCategory.getPublicValues();
					for (SupplicationCategory category : rentavia) {
						SupplicationGroup[] groups = category.getItems();
						for (SupplicationGroup group : groups) {
							int nameId = group.getAudioFilesArrayRes();
							String[] listFilesAudios = getResources().getStringArray(nameId);
							for (String listFilesAudio : listFilesAudios) {
								if (!TextUtils.isEmpty(listFilesAudio) && (!FileUtils.audioFileExists(this, listFilesAudio)
										|| downloadForced)) {
									++queuedCount;
									Message msg = handler.obtainMessage();
									msg.arg1 = startId;
									Bundle b = new Bundle();
									b.putString(MESSAGE_AUDIO_FILENAME, listFilesAudio);
									b.putInt(MESSAGE_COUNTER, queuedCount);
									msg.setData(b);
									handler.sendMessage(msg);
								}
							}
						}
					}
				}
			}
		}
		return START_STICKY;
	}

    // Show the final notification once the downloads end.
    void showFinalNotification(String title, String text) {
        // The progress notification is removed first, so only the result remains visible.
        cancelProgressNotification();
        // The result can be dismissed and times out after 180000 ms, which is three minutes.
        postNotification(title, text, false, false, 85488, PendingIntent.FLAG_CANCEL_CURRENT, true);
    }

    void showProgressNotification(String title, String text) {
        // notclosable disables auto-cancel, and a cancel action is attached under id 85470.
        postNotification(title, text, true, true, 85470, PendingIntent.FLAG_UPDATE_CURRENT, false);
    }

    /**
     * The content intent opens MainActivity with request code notePendingCode-1 (85469 for
     * progress, 85487 for the result), so the two notifications keep separate PendingIntents.
     */
    void postNotification(String title, String text, boolean notclosable, boolean cancelable, int notePendingCode, int flags, boolean fromTimeout){

        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getBaseContext(), notePendingCode-1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        // The download channel is set up before every post because the builder refers to its id.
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
            // The receiver reads this key and cancels the id, so the action clears this
            // notification and stops this service.
            cancelDownloadIntent.putExtra("NOTIF_DOWNLOAD_NAME", notePendingCode);
            PendingIntent cancelPI = PendingIntent.getBroadcast(
                    this, 86470, cancelDownloadIntent, 0);
            // add close action to a notification
            builder.addAction(R.drawable.ic_close_notif, getString(R.string.dialog_preference_cancel), cancelPI);
        }

        if (notificationColor != -1) {
			builder.setColor(notificationColor);
		}
        notificationManager.notify(notePendingCode, builder.build());
    }

    // cancel notification if necessary
    void cancelProgressNotification() {
        notificationManager.cancel(85470);
    }

    // final notification cancel
    void cancelResultNotification() {
        notificationManager.cancel(85488);
    }

	/**
	 * A null subdirectory selects the root audio directory.
	 */
	public void downloadFile(String url, String filename) {
		downloadFileInSubdir(url, filename, null);
	}

	public void downloadFileInSubdir(String url, String filename, String subdir) {
        // Free space on the internal files directory in MiB is blocks × block size / 1048576; for
        // example, 2,000,000 blocks of 4096 bytes gives 7812.5.
        StatFs fs = new StatFs(getFilesDir().getPath());

		double sdAvailSize = 0;
		// The long-returning StatFs methods exist from API 18 on; older versions use the int ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			sdAvailSize = (double)fs.getAvailableBlocksLong()
		            * (double)fs.getBlockSizeLong();
		} else {
			sdAvailSize = (double)fs.getAvailableBlocks()
		            * (double)fs.getBlockSize();
		}
		//One binary megabyte equals 1,048,576 bytes
		//One decimal megabyte equals 1,000,000 bytes
		sdAvailSize = sdAvailSize / 1048576;

		File outputFile = null;

		try {
            File audioDir;
			if(subdir != null){
                audioDir = new File(FileUtils.getAudioFilePath(this, subdir));
			}else{
                audioDir = new File(FileUtils.getAudioDirectory(this));
			}
			// Creates the target directory and any missing parents.
			if (!(audioDir.exists() && audioDir.isDirectory()))
				audioDir.mkdirs();

			// Download File
            URL urlObj = new URL(url);
            HttpURLConnection conection = (HttpURLConnection) urlObj.openConnection();
            conection.setRequestMethod("GET");
            conection.setDoOutput(false);
            conection.connect();
			// stop if there is not enough free space for the file
            int contentLength = conection.getContentLength();
			// Free space must exceed the file size by more than 100 MiB, and the size is rounded
			// down to whole MiB. For example, 5,000,000 bytes counts as 4, so 104 MiB free gives 4
			// <= 4 and the download stops. An unknown length (-1) counts as 0.
			if (sdAvailSize- 100  <= contentLength/1048576) {
				showFinalNotification(getString(R.string.app_name), getString(R.string.service_notification_no_memory));
                conection.disconnect();
				// These flags make later messages skip and stop onDestroy from posting the success
				// notice.
				downloadOk = false;
				finished = true;
				return;
			}
			
			// An existing file with the same name is overwritten, because FileOutputStream
			// truncates it.
			outputFile = new File(audioDir.getPath(), filename);
			FileOutputStream fileOutput = new FileOutputStream(outputFile);
			
			// Read bytes to the Buffer until there is nothing more to read.
			InputStream inputStream = conection.getInputStream();
			
	         byte[] buffer = new byte[1024];
	         int bufferLength = 0; //used to store a temporary size of the buffer
	         
	         while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
	        	fileOutput.write(buffer, 0, bufferLength);
	         }
            //close the output stream when complete //
            fileOutput.close();
            //Errors with the connection (dns resolution, no route to host, etc)
		} catch (Exception e) {
			// Any exception (URL, network or I/O) fails the whole batch. A partial file is
			// deleted; if the failure came before outputFile was assigned, it is still null and
			// nothing is deleted.
			showFinalNotification(getString(R.string.app_name), getString(R.string.service_notification_connection_error));
			downloadOk = false;
			finished = true;
			if(outputFile != null && outputFile.exists()){
				outputFile.delete();
			}
		}
    }
}
