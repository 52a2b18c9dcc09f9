package app.util;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class FileDownloader {

	/** downloads the audio files from internet. Returns an error message,
	 * or null when all files were downloaded */
	public static String downloadFiles(Context context, List<String> files, String pathOnServer, boolean toCache) {
		// get free space in MB
		StatFs stat = new StatFs(context.getFilesDir().getPath());
		// Free space of the internal files directory, in MB. For example, 500,000 free blocks of
		// 4096 bytes give about 1953 MB.
		double freeSpace;
		// The long-returning StatFs getters exist only from API 18.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			freeSpace = (double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
			freeSpace = freeSpace / 1024 / 1024;

		} else {
			//noinspection deprecation
			freeSpace = (double) stat.getAvailableBlocks() * stat.getBlockSize();
			freeSpace = freeSpace / 1024 / 1024;
		}

		int downloadedSize = 0;
		// Holds the latest file opened, so the catch block can delete a partial download. Files
		// finished earlier are kept.
		File outputFile = null;
		//Do the download
		try {
			for (String audioFileName : files) {
				// Null names are skipped.
				if (audioFileName != null) {
					File sdcardFile = toCache ?
							FileUtils.getAudioCacheDirectory(context) :
							new File(FileUtils.getAudioDirectory(context));
					
					// create the directory if not already there
					if (!sdcardFile.exists() || !sdcardFile.isDirectory())
						sdcardFile.mkdirs();

					URL url = new URL(pathOnServer + audioFileName);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);

					// connect
					urlConnection.connect();

					// Integer MB: files under 1 MB, and an unknown length of -1, add 0.
					int currentSize = urlConnection.getContentLength() / (1024 * 1024);
					// This is a running total across all files, so the check covers everything
					// downloaded so far plus this file.
					downloadedSize += currentSize;

					// keep at least 100MB of free space
					if (freeSpace - 100.0 <= downloadedSize) {
						urlConnection.disconnect();
						return context.getString(R.string.service_notification_no_memory);
					}

					outputFile = new File(sdcardFile.getPath(), audioFileName);

					FileOutputStream fileOutput = new FileOutputStream(outputFile);
					InputStream inputStream = urlConnection.getInputStream();

					int bufferLength;
					byte[] buffer = new byte[1024];

					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
					}
					// close the output stream when complete //
					fileOutput.close();
				}
			}
		} catch (Exception e) {
			// Check if we had started downloading the file - if yes, delete it
			if (outputFile != null && outputFile.exists())
				outputFile.delete();
			return context.getString(R.string.service_notification_connection_error);
		}
		
		return null;
	}
}
