/*
 * Downloads one URL into the effect video path on a background thread, with percent progress in a
 * ProgressDialog passed in by the caller, then hides a given view and shows a toast once the copy
 * completes. The constructor makes sure the directories exist, and onPreExecute shows the dialog.
 * doInBackground writes to AppPaths.getEffectVideoFile(fileName) and publishes progress.
 * onPostExecute dismisses the dialog before choosing between the failure path and the completion
 * path. cancel() only raises a flag that the copy loop reads, so the task still reaches
 * onPostExecute.
 */
package com.elvitec.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvitec.AppPaths;
import com.elvitec.bitmaputil.MediaUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<Void, String, Void> {

    Context context;
    ProgressDialog progressDialog;
    String url;
    String fileName;
    boolean succeeded = true;
    /**
     * True after a normal end or after an error, unless a cancel came first; stays false after a
     * cancel.
     */
    boolean finished;
    boolean cancelled;
    View view;

    public FileDownloadTask(Context context, final View view, ProgressDialog progressDialog, String url, String fileName) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.view = view;
        AppPaths.createAppDirectories();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Only sets the flag; the AsyncTask keeps running until the loop's next check, after its next
     * read.
     */
    public void cancel() {
        cancelled = true;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        succeeded = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            // getContentLength returns -1 when the length is unknown; the data itself comes from
            // url.openStream(), a second connection to the same URL.
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // Output stream to write file
            String outputPath = AppPaths.getEffectVideoFile(fileName);
            OutputStream output = new FileOutputStream(outputPath);

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            // Reads up to 1024 bytes per pass; after a cancel at most one chunk is read and not
            // written.
            while ((count = input.read(data)) != -1) {
                if (cancelled) break;
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                if (lengthOfFile > 0) publishProgress("" + (int) ((total * 100) / lengthOfFile)); // the server may send no length

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // A cancel leaves finished false and passes the partial file to deleteRecursively.
            if (!cancelled) finished = true;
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
        // Runs on the UI thread with a whole percent, for example "25" after 256000 of 1024000
        // bytes.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void unused) {
        // The dialog is dismissed first on every outcome, and any exception from dismiss is
        // ignored.
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            this.progressDialog = null;
        }

        // succeeded is tested before finished, because finished is also true after an error.
        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            File file = new File(AppPaths.getEffectVideoFile(fileName));
            MediaUtils.deleteRecursively(file);
        } else if (finished) { // not when cancelled: its file is gone
            view.setVisibility(View.INVISIBLE);
            Toast.makeText(context, "Download complete", Toast.LENGTH_SHORT).show();
        }
    }
}
