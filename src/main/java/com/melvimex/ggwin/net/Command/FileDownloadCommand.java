/*
 * Downloads a URL to a local file on AsyncTask's thread pool and afterwards posts a TagEvent
 * carrying the file path on the EventBus. The copy uses a plain HttpURLConnection, so the OkHttp
 * client that Command builds plays no part.
 */
package com.melvimex.ggwin.net.Command;

import android.os.AsyncTask;

import com.melvimex.ggwin.events.TagEvent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class FileDownloadCommand extends Command {
    private final Command owner;
    private final String url;
    private final String filePath;

    public FileDownloadCommand(String url, String filePath) {
        super();
        this.url = url;
        this.filePath = filePath;
        this.owner = this;
    }

    public void startDownload() {
        // The thread pool executor lets several downloads run in parallel instead of queueing
        // behind AsyncTask's serial default.
        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, filePath);
    }

    /**
     * Static, so it holds no reference to the command; url and filePath arrive as execute
     * parameters.
     */
    static class DownloadTask extends AsyncTask<String, Void, Void> {
        private String url;
        private String filePath;

        /**
         * Expects params[0] as the URL and params[1] as the target path; on an IOException the
         * error is printed and the streams are closed.
         */
        protected Void downloadToFile(String... params) {
            url = params[0];
            filePath = params[1];

            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);

                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(filePath)) {
                    // Copies in 10 KiB chunks until read returns -1 at the end of the stream, so
                    // memory use does not grow with file size.
                    byte[] buffer = new byte[10240];
                    int length;
                    while ((length = input.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                }
                connection.disconnect();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void notifyCompleted(Void nothing) {
            EventBus.getDefault().post(new TagEvent(filePath));
        }

        @Override
        protected Void doInBackground(String... strings) {
            return downloadToFile(strings);
        }

        /**
         * Runs on the main thread after doInBackground; the event is posted even when the download
         * failed, because errors are only printed.
         */
        @Override
        protected void onPostExecute(Void nothing) {
            notifyCompleted(nothing);
        }
    }

}
