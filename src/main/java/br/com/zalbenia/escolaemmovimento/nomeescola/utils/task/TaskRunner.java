/*
 * Runs compute() of the first BackgroundTask passed to execute on AsyncTask's worker thread, then
 * passes its result to deliver() on the main thread.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.task;

import android.os.AsyncTask;

public class TaskRunner extends AsyncTask<BackgroundTask, Integer, Object> {

    private BackgroundTask callback;

    protected Object computeInBackground(BackgroundTask... params)
    {
        // Only the first task is used, and this field carries it to onPostExecute.
        this.callback = params[0];
        return callback.compute();
    }

    @Override
    protected Object doInBackground(BackgroundTask... objects)
    {
        return computeInBackground(objects);
    }

    @Override protected void onPostExecute(Object result)
    {
        callback.deliver(result);
    }
}
