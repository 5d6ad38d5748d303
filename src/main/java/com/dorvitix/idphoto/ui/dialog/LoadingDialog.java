/*
 * Builds a progress dialog in code, with a vertical, centred layout holding a spinner above a text
 * view, styled by R.style.BaseDialog. The text view is kept in a field, so the message and its
 * colour can be changed after the dialog is built.
 */
package com.dorvitix.idphoto.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvitix.idphoto.R;

/**
 * A spinner with an optional message below it.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageTv;

    /**
     * With this constructor the dialog is not cancelable, so the back key does not dismiss it.
     */
    public LoadingDialog(Context context) {
        this(context, false);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.BaseDialog);
        setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        messageTv = new TextView(context);
        layout.addView(messageTv);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public void setMessageColor(int color) {
        messageTv.setTextColor(color);
    }
}
