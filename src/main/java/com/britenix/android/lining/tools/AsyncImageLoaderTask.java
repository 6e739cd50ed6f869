/*
 * Downloads one image over HTTP on a background thread and, back on the UI thread, sets it as the
 * background of whichever descendant of a given view carries a given tag. The constructor records
 * the view and tag, doInBackground fetches and decodes the first URL argument, and onPostExecute
 * applies the result only if the tagged view is still found.
 */
package com.britenix.android.lining.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageLoaderTask extends AsyncTask<String, Integer, BitmapDrawable> {
    String imageURL;
    Activity activity = null;
    BitmapDrawable hoursePic;
    BitmapDrawable drawable = null;
    Bitmap bitmap, Pic_temp, pic_frame, picmap, temppic, newb;
    Canvas canvas;
    String SDPath;
    File file;
    File picPath;
    String picName, picNameNoExtre;
    BufferedOutputStream bos;
    String filePath;
    String tag;
    View view;

    public AsyncImageLoaderTask(Context context, View view, String tag) {
        SDPath = Environment.getExternalStorageDirectory().getPath();
        filePath = SDPath + "/" + "meshow/index/";
        // The cast throws ClassCastException unless the context passed in is an Activity.
        activity = (Activity) context;
        this.view = view;
        this.tag = tag;
        Log.e("tag", tag);
        Log.e("view2", view + "");
    }

    @Override
    protected BitmapDrawable doInBackground(String... strings) {
        HttpURLConnection conn = null;
        try {
            // Only the first argument is read; a malformed URL raises MalformedURLException, which
            // is an IOException, so it is caught below and the method returns null.
            URL path = new URL(strings[0]);
            imageURL = strings[0];
            conn = (HttpURLConnection) path.openConnection();
            conn.connect();
            InputStream str = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(str);
            str.close();
            drawable = new BitmapDrawable(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // conn stays null if building the URL or opening the connection fails, hence the check
            // before disconnecting.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return drawable;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(BitmapDrawable bitmapDrawable) {
        super.onPostExecute(bitmapDrawable);
        // The view is looked up by tag again after the download, so the result is dropped when no
        // descendant still holds that tag, for example a reused row that has been retagged for
        // another image.
        if (bitmapDrawable != null && view.findViewWithTag(tag) != null) {
            view.findViewWithTag(tag).destroyDrawingCache();
            view.findViewWithTag(tag).setBackgroundDrawable(null);
            view.findViewWithTag(tag).setBackgroundDrawable(bitmapDrawable);
            drawable = null;
            hoursePic = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
