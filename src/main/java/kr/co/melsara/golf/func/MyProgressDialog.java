/*
 * Shows a dialog whose only content is a default ProgressBar, styled by the NewDialog theme given
 * in the constructor. The shorter show overloads fill in defaults and all end in the six-argument
 * version, which sets title, cancelability and cancel listener, adds the bar at wrap-content size,
 * shows the dialog and returns it so the caller can dismiss it later.
 */
package kr.co.melsara.golf.func;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kr.co.melsara.golf.R;

public class MyProgressDialog extends Dialog {
    
    /**
     * Defaults to not cancelable and no cancel listener.
     */
    public static MyProgressDialog show(Context context, CharSequence title,
            CharSequence message) {
        return show(context, title, message, false);
    }
    
    public static MyProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }
    
    public static MyProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }
    
    public static MyProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        // With cancelable false, back presses do not cancel, so the listener only runs when
        // cancel() is called on the dialog.
        dialog.setOnCancelListener(cancelListener);
        
        ProgressBar bar = new ProgressBar(context);
        
        dialog.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        
        return dialog;
    }

    public MyProgressDialog(Context context) {
        super(context, R.style.NewDialog);
    }

}
