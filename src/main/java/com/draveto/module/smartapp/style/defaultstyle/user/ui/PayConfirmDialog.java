/*
 * Shows a confirmation for buying a VipItem that the user cannot cancel. The user picks one of two
 * payment types, and the pick is reported through Listener. The host builds the dialog with the
 * item and a flag saying whether WeChat Pay is offered, sets a listener, then shows it.
 * onViewCreated fills in the price and wires the two Checkables as a pair where only one is
 * checked, and onStart stretches the window. The confirm button passes TYPE_WECHAT or TYPE_ALIPAY
 * to the listener before the dialog closes.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipItem;

public class PayConfirmDialog extends DialogFragment {
    public static final String TAG = "PayConfirmDialog";
    public static final int TYPE_WECHAT = 0;
    public static final int TYPE_ALIPAY = 1;

    private final VipItem vipItem;
    private final boolean supportWechatPay;
    private Listener mListener;

    public PayConfirmDialog(VipItem vipItem, boolean supportWechatPay) {
        // The layout id goes to the DialogFragment constructor, which inflates it as the content
        // view. With setCancelable(false), neither the back key nor an outside tap closes the
        // dialog, so only btn_yes and btn_close do.
        super(R.layout.dialog_smartapp_defaultstyle_user_pay_confirm);
        mListener = null;
        this.vipItem = vipItem;
        this.supportWechatPay = supportWechatPay;
        setCancelable(false);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.message)).setText(
                getString(R.string.smartapp_default_style_vip_center_pay_confirm_dialog_message, String.valueOf(vipItem.price))
        );

        Checkable cbWechat = view.findViewById(R.id.cb_wechat_pay);
        Checkable cbAlipay = view.findViewById(R.id.cb_alipay);
        view.findViewById(R.id.alipay).setOnClickListener(v -> {
            cbWechat.setChecked(false);
            cbAlipay.setChecked(true);
        });

        // One box starts checked: WeChat when it is supported, otherwise Alipay. Each row listener
        // sets one box and clears the other.
        if (supportWechatPay) {
            view.findViewById(R.id.wechat_pay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.wechat_pay).setOnClickListener(v -> {
                cbWechat.setChecked(true);
                cbAlipay.setChecked(false);
            });
            cbWechat.setChecked(true);
        } else {
            cbAlipay.setChecked(true);
        }

        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            if (mListener != null) {
                // Any state other than Alipay being checked reports TYPE_WECHAT. The dialog closes
                // whether or not a listener was set.
                mListener.onTaskDone(cbAlipay.isChecked() ? TYPE_ALIPAY : TYPE_WECHAT);
            }
            dismiss();
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The window is made full screen with a transparent background, so only the inflated
            // layout draws anything.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss goes through dismissAllowingStateLoss, so the button handlers do not throw
        // if they run after the host has saved its state.
        dismissAllowingStateLoss();
    }

    interface Listener {
        void onTaskDone(int type);
    }
}
