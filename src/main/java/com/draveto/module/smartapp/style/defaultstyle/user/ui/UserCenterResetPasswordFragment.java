/*
 * Lets a user whose phone number arrives in the "phone_number" argument set a new password after
 * confirming an SMS code. onViewCreated reads the argument before wiring the views, because
 * initView shows phoneNumber in a locked field. Asking for a code disables its button for a
 * countdown. Submitting checks both inputs locally, then calls UserHelper.resetPassword behind a
 * loading dialog and pops the navigation back stack on success.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;

/**
 * 重置密码
 */
public class UserCenterResetPasswordFragment extends BaseFragment {
    private String phoneNumber;
    private EditText etPassword;
    private EditText etSmsCode;
    private TextView btnGetSms;

    public UserCenterResetPasswordFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_reset_password);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView(view);
    }

    /**
     * requireArguments throws if the fragment was created without arguments, so any navigation to
     * this page must supply a bundle; a bundle without the key leaves phoneNumber null.
     */
    private void initData() {
        Bundle args = requireArguments();
        phoneNumber = args.getString("phone_number");
    }

    private void initView(View rootView) {
        // The number comes from the previous step, so it is shown but made unfocusable in both
        // touch and non-touch mode, which keeps it from being edited.
        EditText etPhoneNumber = rootView.findViewById(R.id.edit_text_phone);
        etPhoneNumber.setText(phoneNumber);
        etPhoneNumber.setFocusable(false);
        etPhoneNumber.setFocusableInTouchMode(false);

        etPassword = rootView.findViewById(R.id.edit_text_password);
        etSmsCode = rootView.findViewById(R.id.et_sms_code);
        btnGetSms = rootView.findViewById(R.id.btn_get_sms);
        btnGetSms.setOnClickListener(v -> doGetSms());

        rootView.findViewById(R.id.btn_reset_password).setOnClickListener(v -> doResetPassword());
    }

    /**
     * Blank input, after trimming, is rejected in order: password first, then verification code,
     * each with its own dialog and no request sent. Only when both are non-empty is the reset sent
     * for the fixed phoneNumber.
     */
    private void doResetPassword() {
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.smartapp_default_style_user_center_register_error_empty_password)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }

        String smsCode = etSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.smartapp_default_style_user_center_register_error_empty_verify_code)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        // The loading dialog is dismissed whatever the outcome; a failure leaves the user on this
        // page to retry.
        UserHelper.resetPassword(requireActivity(), phoneNumber, password, smsCode, (success, result) -> {
            loadingDialog.dismiss();
            // A page left meanwhile (its activity recreated) has nothing to return from.
            if (success && isAdded()) {
                NavController navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);
                navController.popBackStack();
            }
        });
    }

    /**
     * Requests a code for phoneNumber. If the request fails, the button stays enabled so the user
     * can try again at once.
     */
    private void doGetSms() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        UserHelper.getVerifyCode(requireActivity(), phoneNumber, (success, result) -> {
            loadingDialog.dismiss();
            if (success) {
                etSmsCode.requestFocus();

                // 90秒内，不能重复获取验证码
                btnGetSms.setEnabled(false);
                final int timeLimitedSeconds = 90;

                // Runs 90 000 ms with a tick every 1000 ms; the label shows whole seconds left, so
                // 89 500 ms remaining displays 89.
                new CountDownTimer(timeLimitedSeconds * 1000L, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // getContext() is null once the fragment is detached; the timer is
                        // cancelled there because getString and getResources would throw.
                        if (getContext() == null) {
                            cancel();
                            return;
                        }
                        btnGetSms.setText(getString(R.string.smartapp_default_style_user_center_register_wait_next_verify_code,
                                millisUntilFinished / 1000));
                        btnGetSms.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    }

                    @Override
                    public void onFinish() {
                        // After detach there is no page to restore, so re-enabling the button is
                        // skipped.
                        if (getContext() == null) {
                            return;
                        }
                        btnGetSms.setEnabled(true);
                        btnGetSms.setText(R.string.smartapp_default_style_user_center_register_edit_get_verify_code);
                        btnGetSms.setTextColor(getColor(requireContext(), R.attr.colorPrimary));
                    }
                }.start();
            }
        });
    }

    /**
     * Resolves a theme attribute, here colorPrimary, to a color through obtainStyledAttributes and
     * returns 0 when it yields no color; the TypedArray is recycled before returning, as that API
     * requires.
     */
    private int getColor(Context context, int resId) {
        TypedValue tv = new TypedValue();
        int[] array = new int[]{resId};
        TypedArray typedArray = context.obtainStyledAttributes(tv.data, array);
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }
}
