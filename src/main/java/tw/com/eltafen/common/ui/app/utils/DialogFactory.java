/*
 * Builds alert, progress and content dialogs through one shared instance that getInsatance()
 * creates on first use, and either shows them at once or returns them for the caller to show. Each
 * alert method configures an AlertDialog.Builder the same way. A title or message is skipped only
 * when it equals the empty string. A button is added when its text or its listener is non-null.
 * Content dialogs are CountDownDialog instances, so they close themselves once their count time
 * has passed.
 */
package tw.com.eltafen.common.ui.app.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import tw.com.eltafen.common.ui.app.R;

public class DialogFactory {
    
    private static DialogFactory factory;
    
    private final Map<String, Class<? extends Dialog>> clses = new HashMap<String, Class<? extends Dialog>>();
    
    private DialogFactory() {}
    
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static DialogFactory getInsatance() {
        if(factory==null) {
            factory = new DialogFactory();
        }
        return factory;
    }
    
    public void showAlertDialog(Context context, String title, String msg, String positiveButtonText, String negativeButtonText,
            DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(!"".equals(title)) {
            builder.setTitle(title) ;
        }
        
        if(!"".equals(msg)) {
            builder.setMessage(msg);
        }
        
        // A button with a listener but null text is still added, and so is one with text but no
        // listener.
        if(positiveButtonListener!=null || positiveButtonText!=null) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        }
        
        if(negativeButtonListener!=null || negativeButtonText!=null) {
            builder.setNegativeButton(negativeButtonText, negativeButtonListener) ;
        }
        builder.create().show();
    }
    
    public Dialog createAlertDialog(Context context, String title, String msg, String positiveButtonText, String negativeButtonText,
            DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(!"".equals(title)) {
            builder.setTitle(title) ;
        }
        
        if(!"".equals(msg)) {
            builder.setMessage(msg);
        }
        
        if(positiveButtonListener!=null || positiveButtonText!=null) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        }
        
        if(negativeButtonListener!=null || negativeButtonText!=null) {
            builder.setNegativeButton(negativeButtonText, negativeButtonListener) ;
        }
        return builder.create();
    }
    
    /**
     * Works like the message variant, except that a non-null custom view is used as the dialog
     * body.
     */
    public void showAlertDialog(Context context, String title, View v, String positiveButtonText, String negativeButtonText,
            DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(!"".equals(title)) {
            builder.setTitle(title) ;
        }
        
        if(v!=null) {
            builder.setView(v);
        }
        
        if(positiveButtonListener!=null || positiveButtonText!=null) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        }
        
        if(negativeButtonListener!=null || negativeButtonText!=null) {
            builder.setNegativeButton(negativeButtonText, negativeButtonListener) ;
        }
        builder.create().show();
    }
    
    /**
     * Returns the dialog already showing, so the caller can dismiss it when the work ends.
     */
    public ProgressDialog showPleaseWaitDialog(Context context) {
        ProgressDialog dialog =  new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.show();
        return dialog;
    }
    
    /**
     * Unlike showPleaseWaitDialog, this leaves the dialog hidden until the caller calls show().
     */
    public ProgressDialog creatPleaseWaitDialog(Context context) {
        ProgressDialog dialog =  new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        return dialog;
    }
    
    public Dialog showViewDialog(Context context, View view) {
        // The count time is never changed here, so the dialog closes itself after MIN_TIME, 1000
        // ms, of being shown.
        CountDownDialog settingsDialog = createViewDialog(context, view);
        settingsDialog.show();
        return settingsDialog;
    }
    
    public CountDownDialog createViewDialog(Context context, View view) {
        final CountDownDialog settingsDialog = new CountDownDialog(context);
        // The no-title feature must be requested before setContentView adds content, or the window
        // rejects the request.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(view);
        return settingsDialog;
    }
}
