/*
 * Points a MediaPlayer at a local file.
 */
package app.util;

import android.media.MediaPlayer;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaPlayerUtils {

	public static void setDataSourceFromFile(MediaPlayer mp, File f) throws IOException {
		// Up to API 15 it first tries the file-descriptor overload and falls back to the path on
		// any exception; newer versions pass the absolute path directly.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			try {
				@SuppressWarnings("IOResourceOpenedButNotSafelyClosed")
				FileInputStream fis = new FileInputStream(f);
				mp.setDataSource(fis.getFD(), 0, f.getTotalSpace());
			} catch (Exception e) {
				mp.setDataSource(f.getAbsolutePath());
			}
		} else {
			mp.setDataSource(f.getAbsolutePath());
		}
	}
}
