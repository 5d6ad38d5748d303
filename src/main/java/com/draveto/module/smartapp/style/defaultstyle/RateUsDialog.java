/*
 * Rating prompt with three buttons. Rate opens the store page and feedback opens the feedback
 * page; both mark the app as rated, so RateUs.trigger stops prompting. Later clears all rate
 * state, so the conditions count up from zero again. Each tap logs its event and closes the
 * dialog. The texts come from the "dialog_text" object of the remote "rate_config" parameter, else
 * of the bundled rate_config.json asset, else from string resources.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.BaseDialogFragment;
import com.draveto.module.smartapp.base.RateUs;
import com.draveto.module.utils.FileUtils;

import org.json.JSONObject;

public class RateUsDialog extends BaseDialogFragment {
    public static final String TAG = "RateUsDialog";

    public static final String EVENT_RATE_US_RATE_CLICKED = "event_rate_us_rate_clicked";
    public static final String EVENT_RATE_US_FEEDBACK_CLICKED = "event_rate_us_feedback_clicked";
    public static final String EVENT_RATE_US_LATER_CLICKED = "event_rate_us_later_clicked";

    public RateUsDialog() {
        super(R.layout.dialog_smartapp_defaultstyle_rate_us);
        // Not cancelable, so a back press or an outside tap cannot close it and the user has to
        // choose one of the buttons.
        setCancelable(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DialogText text = getDialogText(requireContext());

        // An empty title, from config or from resources, hides the title view instead of leaving a
        // blank line.
        if (TextUtils.isEmpty(text.title)) {
            view.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(text.title);
        }

        ((TextView) view.findViewById(R.id.message)).setText(text.message);
        ((Button) view.findViewById(R.id.btn_rate)).setText(text.buttonRate);
        ((Button) view.findViewById(R.id.btn_feedback)).setText(text.buttonFeedback);

        // An empty button_later hides the later button, which leaves only rate and feedback as
        // ways to close the dialog.
        if (TextUtils.isEmpty(text.buttonLater)) {
            view.findViewById(R.id.btn_later).setVisibility(View.GONE);
        } else {
            ((Button) view.findViewById(R.id.btn_later)).setText(text.buttonLater);
        }

        view.findViewById(R.id.btn_rate).setOnClickListener(
                v -> {
                    // The app is marked rated before the store opens, so RateUs.trigger returns
                    // false from now on.
                    RateUs.setRated(requireContext());

                    DefaultStylePageUtils.gotoMarket(requireActivity());

                    logEvent(EVENT_RATE_US_RATE_CLICKED);

                    dismiss();
                }
        );
        view.findViewById(R.id.btn_feedback).setOnClickListener(
                v -> {
                    RateUs.setRated(requireContext());

                    DefaultStylePageUtils.gotoFeedbackPage(requireActivity());

                    logEvent(EVENT_RATE_US_FEEDBACK_CLICKED);

                    dismiss();
                }
        );
        view.findViewById(R.id.btn_later).setOnClickListener(
                v -> {
                    // reset clears the rated flag and every position's count and first-trigger
                    // time, so a later prompt needs its conditions met again from the start.
                    RateUs.reset(requireContext());

                    logEvent(EVENT_RATE_US_LATER_CLICKED);

                    dismiss();
                }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The window is stretched to full screen with a transparent background, so only the layout's
     * own views show.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Click handlers may run after the host has saved its state, when a plain dismiss would throw.
     * Routing every dismiss through dismissAllowingStateLoss avoids that.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    private static class DialogText {
        String title;
        String message;
        String buttonRate;
        String buttonFeedback;
        String buttonLater;
    }

    private DialogText getDialogText(Context context) {
        DialogText text = getRemoteDialogTextConfig(context);
        if (text != null) {
            return text;
        }

        text = getLocalDialogTextConfig(context);
        if (text != null) {
            return text;
        }

        return getDefaultDialogText(context);
    }

    /**
     * Uses the same remote key as RateUs, so the conditions and the texts share one JSON. When the
     * remote value has no dialog_text, this falls through to the asset. RateUs, by contrast, keeps
     * using that same remote value and ends up with no conditions.
     */
    private DialogText getRemoteDialogTextConfig(Context ctx) {
        String config = RemoteConfig.getConfigParams(ctx, "rate_config");
        return parseDialogText(config);
    }

    private DialogText getLocalDialogTextConfig(Context ctx) {
        // RateUs' file, so that the conditions and the texts come from one file.
        String fileName = RateUs.RATE_CONFIG_FILE_NAME;
        if (FileUtils.isAssetExists(ctx, fileName)) {
            String config = FileUtils.readAssetsTextFile(ctx, fileName);
            return parseDialogText(config);
        }
        return null;
    }

    private DialogText getDefaultDialogText(Context context) {
        DialogText text = new DialogText();
        text.title = context.getString(R.string.smartapp_default_style_rate_us_title);
        // The app name comes from getContext() while the strings come from the passed context.
        // Called from onViewCreated, both are this fragment's context.
        text.message = context.getString(R.string.smartapp_default_style_rate_us_message)
                .replace("@app_name", AppUtils.getAppName(getContext()));
        text.buttonLater = context.getString(R.string.smartapp_default_style_rate_us_btn_later);
        text.buttonFeedback = context.getString(R.string.smartapp_default_style_rate_us_btn_feedback);
        text.buttonRate = context.getString(R.string.smartapp_default_style_rate_us_btn_rate);
        return text;
    }

    @Nullable
    private DialogText parseDialogText(String config) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }

        try {
            JSONObject rootObj = new JSONObject(config);

            if (!rootObj.has("dialog_text")) {
                return null;
            }

            JSONObject textObj = rootObj.getJSONObject("dialog_text");

            DialogText text = new DialogText();
            text.title = textObj.getString("title");
            text.message = textObj.getString("message").replace("@app_name", AppUtils.getAppName(getContext()));
            text.buttonLater = textObj.getString("button_later");
            text.buttonFeedback = textObj.getString("button_feedback");
            text.buttonRate = textObj.getString("button_rate");
            return text;

        } catch (Exception e) {
            Log.e(TAG, "parseDialogText failed", e);
        }
        return null;
    }
}
