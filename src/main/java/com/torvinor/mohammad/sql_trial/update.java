/*
 * Downloads an image on a background AsyncTask when the button is pressed, writes it to a file on
 * external storage and then shows that file in the ImageView. onPreExecute opens managed dialog 0,
 * which is built in onCreateDialog. downloadFile publishes percentages that onProgressUpdate
 * passes to that dialog. onPostExecute closes the dialog and loads the image from the same file
 * path.
 */
package com.torvinor.mohammad.sql_trial;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torvinor.mohammad.drug_dosage_demo.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class update extends Activity {

    // Progress Dialog
    private ProgressDialog progressDialog ;

    // File url to download
    private static String imageUrl = "http://api.androidhive.info/progressdialog/hive.jpg";

    Button button;
    ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        button = (Button)findViewById(R.id.btnProgressBar);
        imageView = (ImageView)findViewById(R.id.my_image);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can run only once, so each press creates a new task for
                // the fixed image address.
                new DownloadTask().execute(imageUrl);
            }
        });
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the only id handled here. showDialog(0) in onPreExecute and dismissDialog(0) in
        // showDownloadedImage both refer to it, and the Activity keeps the created dialog for
        // later calls with that id.
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading file. Please wait...");
                progressDialog.setIndeterminate(false);
                // A maximum of 100 lets the percentages published by downloadFile be passed
                // straight to setProgress.
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Runs on the background thread through doInBackground and always returns null. Any
         * exception is logged and ends the copy, after which onPostExecute still runs and tries to
         * show whatever file exists.
         */
        protected String downloadFile(String... aurl){
            int count;
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // This may be -1 when the server sends no length, which the check inside the loop
                // guards against.
                int lenghtOfFile = conexion.getContentLength();

                // Bytes are read through a second stream from url.openStream with an 8192-byte
                // buffer.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The file is written to the external storage directory, where showDownloadedImage
                // reads it back.
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()+"/downloadedfile.jpg");

                byte data[] = new byte[1024];

                long total = 0;

                // read returns -1 at the end of the stream, and each pass writes exactly the count
                // bytes just read.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage of bytes received, for example 512 of 2048 gives 25. No progress is
                    // shown when getContentLength gives -1 (unknown) or 0.
                    if (lenghtOfFile > 0)
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }

                // The file is flushed and closed only when the whole copy succeeds.
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;

        }


        /**
         * Runs on the UI thread through onProgressUpdate and turns the published percentage text
         * back into an int for the bar.
         */
        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the UI thread after the download, closes the progress dialog and decodes the
         * image from the path that downloadFile wrote.
         */
        protected void showDownloadedImage(String s){
            dismissDialog(0);
            String file = Environment.getExternalStorageDirectory().toString()+"/downloadedfile.jpg";
            imageView.setImageDrawable(Drawable.createFromPath(file));

        }

        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(String o) {
            showDownloadedImage(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the progress dialog on the UI thread before the background download begins.
            showDialog(0);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }
    }
}
