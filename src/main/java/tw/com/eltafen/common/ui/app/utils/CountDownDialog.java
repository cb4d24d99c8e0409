/*
 * Dialog that, after show(), starts a background task that sleeps countTime milliseconds and then
 * dismisses the dialog on the UI thread. Calling dismiss() earlier cancels the task with
 * interruption. That ends the sleep and skips the timed dismiss, because a cancelled AsyncTask
 * runs onCancelled instead of onPostExecute.
 */
package tw.com.eltafen.common.ui.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Dialog that dismisses itself after a given time once shown.
 */
public class CountDownDialog extends Dialog{
    public static final int MIN_TIME = 1000;
    
    private int countTime=MIN_TIME;
    
    private CountAsyncTask asyncTask = null;
    
    public CountDownDialog(Context context) {
        super(context);
    }

    public CountDownDialog(Context context, int theme) {
        super(context, theme);
    }

    public CountDownDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    
    public void show() {
        super.show() ;
        asyncTask = new CountAsyncTask();
        asyncTask.execute();
    }
    
    public void setCountTime(int time) {
        // The precondition is at least MIN_TIME milliseconds. countTime is read only when the task
        // starts sleeping, so set it before show().
        assert time>=MIN_TIME;
        countTime = time;
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        if(asyncTask!=null) {
            asyncTask.cancel(true);
        }
    }
    
    private class CountAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(countTime);
            } catch (InterruptedException e) {  }
            return null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            asyncTask = null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            CountDownDialog.this.dismiss();
        }
    }    
}
