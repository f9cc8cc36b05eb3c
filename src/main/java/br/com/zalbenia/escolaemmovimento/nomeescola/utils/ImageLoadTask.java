/*
 * Downloads an image file through Glide on an AsyncTask background thread and hands the file to an
 * ImageCallback on the UI thread. Start it with execute(url); only the first parameter is used.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageLoadTask extends AsyncTask {

    public interface ImageCallback {
        void onImageLoaded(File file);
    }

    private final Context context;
    private ImageCallback callback;

    public ImageLoadTask(Context context, ImageCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * downloadOnly(500, 500).get() blocks until the file is ready, so this must stay off the UI
     * thread. Any failure is swallowed and yields null.
     */
    protected File loadImage(String... urls) {
        String url = urls[0];

        File file = null;
        try {
            file = Glide.with(context).load(url).downloadOnly(500, 500).get();
        } catch (Exception e) {
        }

        return file;
    }

    /**
     * callback must not be null; it receives null when the download failed.
     */
    protected void deliverResult(File file) {
        callback.onImageLoaded(file);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadImage((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((File) o);
    }
}
