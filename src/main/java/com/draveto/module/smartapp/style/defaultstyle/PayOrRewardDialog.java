/*
 * Dialog that offers two ways to complete a task at a position: the pay button launches the
 * GetVipContact contract, and the reward button shows a rewarded ad. Either success dismisses the
 * dialog and calls the listener with true, while failure or cancel leaves the dialog open. Its
 * texts come from the remote "request_vip_permission_config" parameter, else from the bundled
 * request_vip_permission.json asset, else from string resources, and each config is looked up by
 * the current position. setListener must be called before the view is created.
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.style.defaultstyle.user.contact.GetVipContact;
import com.draveto.module.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrRewardDialog extends DialogFragment {
    public static final String TAG = "PayOrRewardDialog";

    /**
     * The listener is not kept across recreation, so a dialog restored by the system has none and
     * closes itself in onViewCreated.
     */
    private Listener mListener = null;
    private String mPosition = "reward_default";
    private final BaseAd mAd = SmartAd.getInstance();

    /**
     * Registered as a field initializer because an activity result launcher has to be registered
     * before the fragment is started. Only a true result counts, so a false result keeps the
     * dialog open.
     */
    private final ActivityResultLauncher<Void> getVipContent = registerForActivityResult(
            new GetVipContact(),
            result -> {
                if (result) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onTaskDone(true);
                    }
                }
            }
    );

    public PayOrRewardDialog() {
        super(R.layout.dialog_smartapp_defaultstyle_pay_or_reward);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mListener == null) {
            dismiss();
            return;
        }

        // The ad object is bound to this fragment before the rewarded ad for the position starts
        // loading, so the ad can be ready when the user taps.
        mAd.onCreate(this);
        mAd.loadReward(mPosition);

        // The price is an empty string, so every "@price" placeholder in a configured text is
        // simply removed.
        DialogText text = getDialogText(requireContext(), "");
        ((TextView) view.findViewById(R.id.title)).setText(text.title);
        ((TextView) view.findViewById(R.id.message)).setText(text.message);
        ((Button) view.findViewById(R.id.btn_pay)).setText(text.buttonPay);
        ((Button) view.findViewById(R.id.btn_reward)).setText(text.buttonReward);
        // The warning view keeps its layout state unless a non-empty warning is configured. The
        // default texts set the warning to empty.
        if (!TextUtils.isEmpty(text.warning)) {
            ((TextView) view.findViewById(R.id.warning)).setText(text.warning);
            ((TextView) view.findViewById(R.id.warning)).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.btn_pay).setOnClickListener(
                v -> {
                    getVipContent.launch(null);
                }
        );

        view.findViewById(R.id.btn_reward).setOnClickListener(
                v -> {
                    // showReward returning false means nothing was shown. In that case, and when
                    // the ad closes without a reward, a reload runs through the no-argument
                    // loadReward, not the position-specific one.
                    boolean result = mAd.showReward(mPosition, isRewarded -> {
                        if (isRewarded) {
                            dismiss();

                            if (mListener != null) {
                                mListener.onTaskDone(true);
                            }
                        } else {
                            mAd.loadReward();
                        }
                    });
                    if (!result) {
                        mAd.loadReward();
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog window exists. The window is stretched to full screen with a
        // transparent background, so only the layout's own views show.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Callbacks from ads or from the result launcher may arrive after the host has saved its
     * state, when a plain dismiss would throw. Routing every dismiss through
     * dismissAllowingStateLoss avoids that.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    private static class DialogText {
        String title;
        String message;
        String warning;
        String buttonReward;
        String buttonPay;
    }

    /**
     * Each source returns null when it is missing or unusable, so the next one is tried. The
     * string resources always supply texts.
     */
    private DialogText getDialogText(Context ctx, String price) {
        DialogText text = getRemoteDialogTextConfig(ctx, price);
        if (text != null) {
            return text;
        }

        text = getLocalDialogTextConfig(ctx, price);
        if (text != null) {
            return text;
        }

        return getDefaultDialogText(ctx, price);
    }

    private DialogText getRemoteDialogTextConfig(Context ctx, String price) {
        // Fetched without a presence check. An absent or empty value makes parseDialogText return
        // null.
        String config = RemoteConfig.getConfigParams(ctx, "request_vip_permission_config");
        DialogText text = parseDialogText(config, price);
        return text;
    }

    private DialogText getLocalDialogTextConfig(Context ctx, String price) {
        String fileName = "request_vip_permission.json";
        if (FileUtils.isAssetExists(ctx, fileName)) {
            String config = FileUtils.readAssetsTextFile(ctx, fileName);
            DialogText text = parseDialogText(config, price);
            return text;
        }
        return null;
    }

    private DialogText getDefaultDialogText(Context ctx, String price) {
        // 默认文案
        DialogText text = new DialogText();
        text.title = ctx.getString(R.string.smartapp_default_style_pay_or_reward_title);
        text.message = ctx.getString(R.string.smartapp_default_style_pay_or_reward_message);
        text.warning = "";
        text.buttonReward = ctx.getString(R.string.smartapp_default_style_pay_or_reward_btn_reward);
        text.buttonPay = ctx.getString(R.string.smartapp_default_style_pay_or_reward_btn_pay);
        return text;
    }

    /**
     * Only the first position_list entry whose position equals mPosition is used. If that entry
     * has no pay_or_reward_dialog, the result is null and later entries are not looked at. A
     * missing position, title, message, button_reward or button_pay throws; the error is logged
     * and null is returned. Example: with mPosition "reward_default" and a list whose second entry
     * has that position and a pay_or_reward_dialog, the texts come from the second entry.
     */
    @Nullable
    private DialogText parseDialogText(String config, String price) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }

        try {
            JSONObject rootObj = new JSONObject(config);
            if (rootObj.has("position_list")) {
                JSONArray posArray = rootObj.getJSONArray("position_list");
                for (int i = 0; i < posArray.length(); i++) {
                    JSONObject posObj = posArray.getJSONObject(i);
                    String positionName = posObj.getString("position");
                    if (positionName.equals(mPosition)) {
                        if (posObj.has("pay_or_reward_dialog")) {
                            JSONObject rawPayOrRewardDialog = posObj.getJSONObject("pay_or_reward_dialog");
                            DialogText text = new DialogText();
                            text.title = rawPayOrRewardDialog.getString("title").replace("@price", price);
                            text.message = rawPayOrRewardDialog.getString("message").replace("@price", price);
                            text.buttonReward = rawPayOrRewardDialog.getString("button_reward").replace("@price", price);
                            text.buttonPay = rawPayOrRewardDialog.getString("button_pay").replace("@price", price);
                            if (rawPayOrRewardDialog.has("warning")) {
                                // The warning is taken as it stands: unlike the other texts, it
                                // gets no "@price" replacement.
                                text.warning = rawPayOrRewardDialog.getString("warning");
                            }
                            return text;
                        } else {
                            return null;
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "parseDialogText failed", e);
        }
        return null;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface Listener {
        void onTaskDone(boolean success);
    }
}
