/*
 * Downloads one file into the border theme folder on a background thread and draws percentages in
 * a DownloadProgressView inside a Dialog passed in by the caller. Spaces in the URL are encoded,
 * and the body is copied to AppPaths.getBorderThemeFile(fileName). On a complete download,
 * onPostExecute hides the given view and sets DownloadDialog's static cancelText to a completion
 * label. On failure it shows a toast and passes the file to MediaUtils.deleteRecursively.
 * cancelDownload raises a flag that the copy loop checks and also cancels the AsyncTask.
 */
package com.elvitec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvitec.AppPaths;
import com.elvitec.DownloadDialog;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.view.DownloadProgressView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DialogDownloadTask extends AsyncTask<Void, String, Void> {

    Context context;
    Dialog dialog;
    DownloadProgressView progressView;
    String url;
    String fileName;
    View view;
    boolean cancelled;
    boolean finished;
    int position;
    /**
     * Cleared only by the catch in doInBackground; onPreExecute sets it back to true before the
     * run.
     */
    boolean succeeded = true;
    private ArrayList<FrameItem> items;

    public DialogDownloadTask(Context context, ArrayList<FrameItem> items, int position, final View view, Dialog dialog, DownloadProgressView progressView, String url, String fileName) {
        this.dialog = dialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.progressView = progressView;
        this.view = view;
        AppPaths.createAppDirectories();
        cancelled = false;
        finished = false;
        this.position = position;
        this.items = items;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Sets the flag and calls cancel(true), which may interrupt a blocking read. AsyncTask then
     * calls onCancelled instead of onPostExecute, so neither the completion branch nor the failure
     * branch runs for a cancelled download.
     */
    public void cancelDownload() {
        cancelled = true;
        cancel(true);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
        succeeded = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Encodes only spaces: for example, "a b.png" becomes "a%20b.png". Other characters
            // pass through unchanged.
            url = url.replace(" ", "%20");
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            // This connection only supplies the length, which is -1 when unknown; the bytes are
            // read through downloadUrl.openStream(), a second connection.
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(downloadUrl.openStream(), 8192);

            // Output stream to write file
            String outputPath = AppPaths.getBorderThemeFile(fileName);
            OutputStream output = new FileOutputStream(outputPath);

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            // The flag is checked after each read, so after a cancel at most one chunk is read and
            // never written.
            while ((count = input.read(data)) != -1) {
                if (cancelled) break;
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                if (lengthOfFile > 0) publishProgress("" + (int) ((total * 100) / lengthOfFile)); // the server may send no length

                // writing data to file
                output.write(data, 0, count);
            }

            // finished is set here, before the streams are flushed and closed, so a caller polling
            // isFinished can see true while the close is still pending.
            if (!cancelled) finished = true;
            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            if (cancelled) {
                File file = new File(outputPath);
                MediaUtils.deleteRecursively(file);
            }
        } catch (Exception e) {
            // Any failure lands here, such as a malformed URL, a network error or an unwritable
            // path; finished is still set unless a cancel came first.
            Log.e("Error: ", "" + e.getMessage());
            succeeded = false;
            if (!cancelled) finished = true;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // The string holds a whole percent, for example "50" after 512000 of 1024000 bytes.
        progressView.setProgress(Integer.parseInt(progress[0]));
    }


    @Override
    protected void onPostExecute(Void unused) {

        // Both flags are needed: finished is also true after an error, and only the pair together
        // means a complete file was written.
        if (succeeded && finished) {

            view.setVisibility(View.INVISIBLE);
            view.invalidate();

            // cancelText is a static field of DownloadDialog; the null check skips the label when
            // no view is stored there.
            if (DownloadDialog.cancelText != null) {
                DownloadDialog.cancelText.setText("OK Completed");
            }
        }

        // On failure, any file left at the border theme path is passed to deleteRecursively.
        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            String outputPath = AppPaths.getBorderThemeFile(fileName);
            File file = new File(outputPath);
            MediaUtils.deleteRecursively(file);
        }
    }
}
