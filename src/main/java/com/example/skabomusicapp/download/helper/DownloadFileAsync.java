package com.example.skabomusicapp.download.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads linkNaStream to the file path mesto_upisa on a background thread and reports progress
 * and the outcome to a DownloadCallback, keyed by idUbazi. The execute() arguments are ignored.
 */
public class DownloadFileAsync extends AsyncTask<String, String, String> {
    public int idUbazi = 0;
    public String linkNaStream = "";
    public Context context;
    String mesto_upisa = "";
    FileOutputStream output;

    public DownloadFileAsync(Context context, String linkForDownload, int idUbaziForDownload, String f_mesto_upisa) {
        this.context = context;
        this.linkNaStream = linkForDownload;
        idUbazi = idUbaziForDownload;
        mesto_upisa = f_mesto_upisa;
    }

    DownloadCallback downloadCallback;

    /**
     * Must be set before execute(): onProgressUpdate and onPostExecute call the callback without a
     * null check.
     */
    public void setCallback(DownloadCallback downloadCallbackF) {
        downloadCallback = downloadCallbackF;
    }

    /**
     * Before starting background thread
     * reset the progress
     **/
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        currentProgress = 0;
    }

    /**
     * Downloading file in background thread
     **/
    @Override
    protected String doInBackground(String... f_url) {
        // When the server sends no Content-Length, getContentLength() returns -1 and the
        // percentage below comes out negative. The long multiply keeps total * 100 from
        // overflowing for large files.
        int count;
        InputStream input = null;
        try {
            URL url = new URL(linkNaStream);
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lenghtOfFile = connection.getContentLength();

            // download the file
            File f = new File(mesto_upisa);
            output = new FileOutputStream(f);
            // The bytes are read from the same connection that gave the length above.
            input = new BufferedInputStream(connection.getInputStream());
            byte data[] = new byte[1024];

            long total = 0;

            // Each chunk is published before it is written, so the reported percentage can run one
            // chunk ahead of the file contents.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            return "uspeo";
        } catch (Exception e) {
            // the streams are closed so a failure partway leaks neither the file nor the socket
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception ex) {
            }
            File file = new File(mesto_upisa);
            //if error occurred , delete the partial file
            file.delete();
            return null;
        }
    }

    /**
     * Updating progress bar
     * publish progress update every 2 prcenta
     **/
    public int currentProgress = 0;

    @Override
    protected void onProgressUpdate(String... progress) {
        int percentage = Integer.parseInt(progress[0]);
        // Only forwards a value more than 2 points above the last one sent. For example, after 10,
        // the values 11 and 12 are dropped and 13 is sent.
        if (percentage > (currentProgress + 2)) {
            currentProgress = percentage;
            // setting progress percentage
            downloadCallback.downloadProgressChanged(idUbazi, Integer.parseInt(progress[0]));
        }
    }

    /**
     * After completing background task
     * report the result to the callback
     **/
    @Override
    protected void onPostExecute(String file_url) {
        // Only the marker "uspeo" counts as success. Null or any other value is reported as an
        // error and the target file is deleted.
        if (file_url != null) {
            if (file_url.equals("uspeo")) {
                downloadCallback.downloadProgressFinishedSuccsesfully(idUbazi);
            } else {
                downloadCallback.downloadProgressErrorocured(idUbazi);
                File file = new File(mesto_upisa);
                //if error occurred , delete the partial file
                file.delete();
            }

        } else {
            downloadCallback.downloadProgressErrorocured(idUbazi);
            File file = new File(mesto_upisa);
            //if error occurred , delete the partial file
            file.delete();
        }
    }

    public interface DownloadCallback {
        void downloadProgressFinishedSuccsesfully(int id);

        void downloadProgressErrorocured(int id);

        void downloadProgressChanged(int id, int progress);
    }

}
