/*
 * Non-cancelable alert that renders the privacy-policy HTML as styled text and forwards the agree
 * and decline buttons to a listener set by the caller.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.base.HtmlHelper;

/**
 * Shows the privacy policy and asks the user to agree or decline.
 */
public class PrivacyPolicyDialog extends DialogFragment {
    /**
     * Must be set before either button is pressed; it is not kept when the fragment is recreated.
     */
    private Listener mListener;

    /**
     * Package-private, so only classes in this package can listen.
     */
    interface Listener {
        void onPositiveClicked();

        void onNegativeClicked();
    }

    /**
     * Back presses and outside taps are ignored, so only the two buttons close the dialog.
     */
    public PrivacyPolicyDialog() {
        setCancelable(false);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.smartapp_default_style_privacy_policy_title)
                .setMessage(HtmlCompat.fromHtml(HtmlHelper.getPrivacyPolicyHtmlText(requireContext()), HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(R.string.smartapp_default_style_privacy_policy_agree, (dialog, which) -> mListener.onPositiveClicked())
                .setNegativeButton(R.string.smartapp_default_style_privacy_policy_disagree, (dialog, which) -> mListener.onNegativeClicked())
                .create();
    }
}
