/*
 * Lets the user choose which surahs' recitation audio to download for a chosen reciter, and delete
 * surahs already on the device. On first creation it scans storage through QuranFiles; after a
 * restart it restores its maps from the saved Bundle instead. The list adapter reads three maps
 * keyed by zero-based list position: download state, file size and the current selection.
 * Downloads and deletions run in AsyncTasks. Starting one first asks any earlier task of the same
 * kind to cancel, and a finished task usually clears the selection, which rescans storage and
 * rebuilds the list.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FileUtils;
import app.util.QuranFiles;
import app.util.ViewHolderUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;

public class QuranAudioDownloadActivity extends StartupActivity {

    /**
     * Zero-based position to whether that surah counts as downloaded. After each scan every
     * position has an entry, because the adapter unboxes it without a null check.
     */
    private HashMap<Integer, Boolean> downloadStates;
    /**
     * Selected positions, used as a set: key and value are always the same position.
     */
    private HashMap<Integer, Integer> toDownload;
    /**
     * Holds sizes only for downloaded positions, so the adapter shows a size suffix only when a
     * key is present.
     */
    private HashMap<Integer, Long> fileSizes;

    /**
     * Keyed by one-based surah number, unlike the position-keyed maps above.
     */
    private SparseIntArray suratAyaCounts;
    private String suratNameFormat;
    private String suratWithSizeFormat;
    private NumberFormat numberFormat;

    /**
     * Scroll state of the list, kept across each adapter rebuild in reloadList.
     */
    private Parcelable listState;
    private DownloadTask downloadAllTask;
    private DeleteTask deleteFilesTask;

    private String[] suratNames;
    private RecyclerView suratsList;
    private RecyclerView.LayoutManager layoutManager = null;

    private String reciterKey;
    private String serverHost;

    private int reciterIndex;
    /**
     * Number of downloaded surahs found by the last scan. Together with the selection size, it
     * drives the select-all toggle.
     */
    private int downloadedCounter;

    private ArrayAdapter reciterAdapter;
    private AdapterView.OnItemSelectedListener reciterSelectedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_quran_activity);

        setActionBarElevation();
        setTitle(R.string.category_audio);

        suratsList = findViewById(R.id.surats_download_state);
        layoutManager = new LinearLayoutManager(this);

        Resources resources = getResources();
        serverHost = getString(R.string.server_host);
        suratNames = resources.getStringArray(R.array.surat_arabic_names);

        String[] reciterNames = getResources().getStringArray(R.array.reciters_quran);
        String[] reciters = getResources().getStringArray(R.array.reciters_quran_keys);
        int[] ayaCounts = getResources().getIntArray(R.array.surat_ayas_nb);

        suratAyaCounts = new SparseIntArray();
        // Resource index 0 is stored under key 1, index 1 under key 2, and so on.
        for (int surat = 0; surat < ayaCounts.length; surat++) {
            suratAyaCounts.put(surat + 1, ayaCounts[surat]);
        }

        suratNameFormat = getString(R.string.surat_name_placeholder);
        suratWithSizeFormat = getString(R.string.parenthesis_string);

        numberFormat = NumberFormat.getInstance();

        // A restore skips the storage scan, so the list shows the saved maps. The reciter key is
        // worked out again from the saved index.
        if (savedInstanceState == null) {
            toDownload = new HashMap<>();

            reciterIndex = 0;
            reciterKey = reciters[reciterIndex];

            loadDownloadState();
        } else {
            toDownload = (HashMap<Integer, Integer>) savedInstanceState
                    .getSerializable("TO_DOWNLOAD");
            downloadStates = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable("DOWNLOAD");
            fileSizes = (HashMap<Integer, Long>) savedInstanceState.getSerializable("MAP_SIZES");

            reciterIndex = savedInstanceState.getInt("RECITER_INDEX");
            reciterKey = reciters[reciterIndex];

            downloadedCounter = savedInstanceState.getInt("DOWNLOADED_COUNTER");
        }

        // getView replaces the collapsed spinner's text with one fixed white label, whatever
        // reciter is chosen. The drop-down uses its own layout, so it still lists the reciter
        // names.
        reciterAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                reciterNames) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView selectedItemView = view.findViewById(android.R.id.text1);

                selectedItemView.setText(R.string.reciter_quran_text);
                selectedItemView.setTextColor(Color.WHITE);

                return view;
            }
        };
        reciterAdapter.setDropDownViewResource(R.layout.select_dialog_singlechoice_item);

        reciterSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the reciter that is already current does nothing. Switching reciters
                // drops the selection and rescans storage for the new reciter's files.
                if (position != reciterIndex) {
                    reciterIndex = position;
                    reciterKey = reciters[reciterIndex];
                    clearSelection(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        };

        setupRecycler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quran_download_menu, menu);

        Spinner reciterSpinner = (Spinner) menu.findItem(R.id.reciters).getActionView();
        reciterSpinner.setAdapter(reciterAdapter);
        // The selection is set before the listener is attached, and the index guard above also
        // ignores a repeat of the current reciter.
        reciterSpinner.setSelection(reciterIndex);
        reciterSpinner.setOnItemSelectedListener(reciterSelectedListener);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Only requests cancellation. The background loops notice it between files.
        cancelDownloadTask();
        cancelDeleteTask();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:
                // With nothing selected, the button does nothing.
                if (toDownload.size() > 0) {
                    startDownload();
                }

                return true;
            case R.id.select_all:
                // Works as a toggle. While selected plus downloaded stays below 114, every
                // position not yet downloaded is added. Otherwise the selection is cleared. For
                // example, 100 downloaded and 14 selected gives 114, so the next press clears.
                if ((toDownload.size() + downloadedCounter) < 114) {
                    for (int suratKey : downloadStates.keySet()) {
                        if (!downloadStates.get(suratKey)) {
                            // Adding a position that is already selected changes nothing, because
                            // key and value are equal.
                            toDownload.put(suratKey, suratKey);
                        }
                    }
                    refreshList(true);
                } else {
                    clearSelection(true);
                }

                return true;
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The maps are stored as Serializable and read back in onCreate with unchecked casts.
        outState.putSerializable("TO_DOWNLOAD", toDownload);
        outState.putSerializable("DOWNLOAD", downloadStates);
        outState.putSerializable("MAP_SIZES", fileSizes);

        outState.putInt("RECITER_INDEX", reciterIndex);
        outState.putInt("DOWNLOADED_COUNTER", downloadedCounter);
    }

    /**
     * Rebuilds both state maps and the counter from scratch for the current reciterKey, so it must
     * run after any reciter change.
     */
    private void loadDownloadState() {
        downloadedCounter = 0;

        downloadStates = new HashMap<>();
        fileSizes = new HashMap<>();

        for (int i = 0; i < suratAyaCounts.size(); i++) {
            int surat = suratAyaCounts.keyAt(i);
            String[] names = QuranFiles.audioFileNames(surat, suratAyaCounts.get(surat));
            long size = QuranFiles.audioSizeOf(this, names, reciterKey);
            // Any size other than -1 from audioSizeOf counts as downloaded, and that size is shown
            // in the list.
            boolean downloaded = size != -1;

            // Maps are keyed by zero-based list position
            downloadStates.put(surat - 1, downloaded);
            if (downloaded) {
                fileSizes.put(surat - 1, size);
            }

            if (downloaded) {
                downloadedCounter++;
            }
        }
    }

    private void startDownload() {
        // The old task is only asked to cancel. It is not awaited before the new one starts.
        cancelDownloadTask();

        downloadAllTask = new DownloadTask();
        downloadAllTask.execute();
    }

    /**
     * Takes a zero-based position. DeleteTask converts it to a surah number.
     */
    private void deleteSuratFiles(int surat) {
        cancelDeleteTask();

        deleteFilesTask = new DeleteTask(surat);
        deleteFilesTask.execute();
    }

    private void cancelDeleteTask() {
        if (deleteFilesTask != null) {
            deleteFilesTask.cancel(true);
        }
    }

    private void cancelDownloadTask() {
        if (downloadAllTask != null) {
            downloadAllTask.cancel(true);
        }
    }

    private void setupRecycler() {
        suratsList.setLayoutManager(layoutManager);
        suratsList.setAdapter(new SuratAdapter());
    }

    private void clearSelection(boolean reload) {
        // A new empty map replaces the old one, so nothing from the previous selection stays
        // checked after the rebuild.
        toDownload = new HashMap<>();

        reloadList(reload);
    }

    private void refreshList(boolean reload) {
        reloadList(reload);
    }

    /**
     * Both branches rescan storage and install a fresh adapter. With reload set, the layout
     * manager's scroll state is saved first and restored after, so the list keeps its place.
     */
    private void reloadList(boolean reload) {
        loadDownloadState();

        if (reload) {
            if (layoutManager != null) {
                listState = layoutManager.onSaveInstanceState();
            }
            setupRecycler();
            if (listState != null && layoutManager != null) {
                layoutManager.onRestoreInstanceState(listState);
            }
        } else {
            setupRecycler();
        }
    }

    /**
     * The base class's progress-cancel hook. It stops whichever tasks are running.
     */
    @Override
    void onProgressCancelled() {
        cancelDownloadTask();
        cancelDeleteTask();
    }

    class SuratAdapter extends RecyclerView.Adapter<SuratAdapter.SuratViewHolder> {

        @Override
        public void onBindViewHolder(SuratViewHolder holder, int position) {
            // Position 0 is shown as the localized number 1.
            String numberString = numberFormat.format(position + 1);

            String suratName = suratNames[position];
            String name = String.format(suratNameFormat, numberString, suratName);

            if (fileSizes.containsKey(position)) {
                name = String.format(suratWithSizeFormat, name,
                        FileUtils.formatFileSize(fileSizes.get(position)));
            }

            holder.titleView.setText(name);

            // A downloaded row shows the delete icon and hides the checkbox. Other rows do the
            // reverse.
            boolean isDownloaded = downloadStates.get(position);
            holder.deleteIcon.setVisibility(isDownloaded ? View.VISIBLE : View.INVISIBLE);
            holder.downloadCheck.setVisibility(isDownloaded ? View.INVISIBLE : View.VISIBLE);
            holder.downloadCheck.setChecked(toDownload.containsKey(position));
        }

        @Override
        public int getItemCount() {
            return suratNames.length;
        }

        @Override
        public SuratViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.surat_download_item_layout, parent, false);
            return new SuratViewHolder(view);
        }

        class SuratViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView deleteIcon;
            CheckBox downloadCheck;

            /**
             * Listeners are attached once per holder. Because holders are reused for different
             * rows, each listener looks up its position at click time.
             */
            SuratViewHolder(View view) {
                super(view);
                final RecyclerView.ViewHolder holder = this;

                titleView = view.findViewById(R.id.surat_name);

                deleteIcon = view.findViewById(R.id.download_delete);
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = ViewHolderUtils.getSafePosition(holder);
                        deleteSuratFiles(position);
                    }
                });

                downloadCheck = view.findViewById(R.id.download_check);
                downloadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int position = ViewHolderUtils.getSafePosition(holder);

                        if (isChecked) {
                            toDownload.put(position, position);
                        } else {
                            toDownload.remove(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Deletes each ayah file of one surah from the current reciter's audio directory. The result
     * is always null, so onPostExecute does not tell success from failure.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        private int suratIndex;

        DeleteTask(int surat) {
            suratIndex = surat;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Position 0 becomes surah 1, which is the key suratAyaCounts uses.
            int surat = suratIndex + 1;

            for (String fileName : QuranFiles.audioFileNames(surat, suratAyaCounts.get(surat))) {
                // Cancellation is checked before each file, so a cancelled task stops partway
                // through the surah.
                if (!isCancelled()) {
                    File file = new File(FileUtils.getAudioFilePath(QuranAudioDownloadActivity.this,
                            reciterKey), fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean param) {
            // Rescans storage so the row switches back to a checkbox. AsyncTask does not call
            // onPostExecute for a cancelled task.
            clearSelection(true);
        }
    }

    /**
     * Downloads every ayah file of each selected surah in turn. Progress is published as surah
     * index, percent of that surah's files and total surahs.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, String> {

        private String progressFormat;

        DownloadTask() {
            progressFormat = getString(R.string.download_quran_audio_files_placeholder);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Iteration follows HashMap order, not necessarily surah order. The same selection map
            // is read on this background thread.
            int filesToDownload = toDownload.size();
            int downloadIndex = 1;

            for (int surat : toDownload.keySet()) {
                String[] names = QuranFiles.audioFileNames(surat + 1, suratAyaCounts.get(surat + 1));
                int fileNameLength = names.length;

                for (int j = 0; j < fileNameLength; j++) {
                    if (!isCancelled()) {
                        String errorMessage;

                        // The URL is serverHost, then reciterKey, a slash and the file name. A
                        // non-null result is an error message and stops the whole task.
                        errorMessage = QuranFiles.downloadFileToDefault(QuranAudioDownloadActivity.this, reciterKey, serverHost
                                + reciterKey
                                + "/"
                                + names[j], names[j]);

                        if (errorMessage != null) {
                            return errorMessage;
                        }
                    } else {
                        return null;
                    }

                    // Integer percent within the current surah. For example, with 7 files,
                    // finishing the third gives 300 / 7 = 42.
                    int percentProgress = ((j + 1) * 100) / fileNameLength;

                    publishProgress(downloadIndex, percentProgress, filesToDownload);
                }

                // Counts surahs, not files, so the message reads like "surah 2 of 5".
                downloadIndex++;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Opens the dialog with surah 1 of n at 0 percent before any file is fetched.
            startCancellableProgressDialog(getString(R.string.service_download_notif_message),
                    formatProgress(1, 0, toDownload.size()), false);
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            int downloadIndex = params[0];
            int progressPercent = params[1];
            int filesToDownload = params[2];

            setProgressMessage(formatProgress(downloadIndex, progressPercent, filesToDownload));
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            // Only success clears the selection and rescans. On an error, the list keeps its old
            // state until the next reload, even for files fetched before the failure.
            if (errorMessage == null) {
                clearSelection(true);
                dismissProgressDialog();
            } else {
                dismissProgressDialog();
                showAlertDialog(getString(R.string.download_all_files_title), errorMessage, true, true);
            }
        }

        /**
         * The placeholder receives the localized surah index, total and percent, in that order.
         */
        private String formatProgress(int downloadIndex, int progressPercent, int filesToDownload) {
            return String.format(
                    progressFormat,
                    numberFormat.format(downloadIndex),
                    numberFormat.format(filesToDownload),
                    numberFormat.format(progressPercent));
        }
    }
}
