/*
 * Completes sign-up for a phone number that UserCenterLoginRegisterFragment reported as not
 * registered. The user must tick the privacy checkbox and enter a password, and also an SMS code
 * unless the "is_check_pass" argument is true. doRegister sends these through UserHelper.login
 * behind a LoadingDialog. On success it returns a result, finishes the activity or navigates to
 * personal info, according to the activity's "extra_mode" extra. doGetSms requests a code and
 * locks its button for a 90 second countdown, and getColor brings back the theme's primary color
 * afterwards.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStylePageUtils;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;

public class UserCenterRegisterFragment extends BaseFragment {
    /**
     * When false, the SMS code block is shown and doRegister requires a code. A needVerifyCode
     * answer sets it to false.
     */
    private boolean isCheckPass;
    private String phoneNumber;

    private View lVerifyCode;
    private EditText etSmsCode;
    private TextView btnGetSms;
    private EditText etPassword;
    /**
     * This is the agreement checkbox, and doRegister will not send anything until it is checked.
     */
    private CheckBox cbAgreeALl;

    public UserCenterRegisterFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_register);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView(view);
    }

    private void initData() {
        // Both values come from the bundle UserCenterLoginRegisterFragment builds.
        // requireArguments throws if the fragment has no arguments.
        isCheckPass = requireArguments().getBoolean("is_check_pass", false);
        phoneNumber = requireArguments().getString("phone_number");
    }

    private void initView(View view) {
        lVerifyCode = view.findViewById(R.id.verify_code);
        lVerifyCode.setVisibility(isCheckPass ? View.GONE : View.VISIBLE);
        EditText etPhone = view.findViewById(R.id.edit_text_phone);
        etPhone.setText(phoneNumber);
        etPhone.setFocusable(false);
        etPhone.setFocusableInTouchMode(false);

        etPassword = view.findViewById(R.id.edit_text_password);
        // Unlike on the login screen, the password field stays visible here in both modes.
        etPassword.requestFocus();

        cbAgreeALl = view.findViewById(R.id.check_privacy);

        etSmsCode = view.findViewById(R.id.et_sms_code);

        btnGetSms = view.findViewById(R.id.btn_get_sms);
        btnGetSms.setOnClickListener(v -> doGetSms());

        view.findViewById(R.id.user_agreement_info).setOnClickListener(v ->
                DefaultStylePageUtils.gotoTermsServicePage(requireActivity()));

        view.findViewById(R.id.privacy_info).setOnClickListener(v ->
                DefaultStylePageUtils.gotoPrivacyPolicyPage(requireActivity()));

        view.findViewById(R.id.btn_register).setOnClickListener(v -> doRegister());
    }

    private void doRegister() {
        // The checks run in the order agreement, password, then code. The first one that fails
        // shows its own message and stops, so each tap shows at most one alert.
        if (!cbAgreeALl.isChecked()) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.smartapp_default_style_user_center_register_error_not_agree)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    }).create().show();
            return;
        }

        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.smartapp_default_style_user_center_register_error_empty_password)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    }).create().show();
            return;
        }

        // Stays empty when isCheckPass is true, so the request carries only the password.
        String smsCode = "";
        if (!isCheckPass) {
            smsCode = etSmsCode.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.smartapp_default_style_user_center_register_error_empty_verify_code)
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        }).create().show();
                return;
            }
        }

        LoadingDialog dialog = new LoadingDialog();
        dialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserHelper.login(requireActivity(), phoneNumber, password, smsCode, (success, result) -> {
            // The spinner closes on every outcome. isAdded keeps the callback from reaching the
            // activity after the fragment was removed.
            dialog.dismiss();
            if (!success || !isAdded()) {
                return;
            }
            if (result.isSuccessful()) {
                // There are three outcomes. MODE_BACK_RESULT returns RESULT_OK with
                // "extra_is_login" set to true, and MODE_FINISH_SELF just finishes. Any other
                // mode, including a missing key, opens personal info.
                int mode = requireActivity().getIntent().getExtras().getInt("extra_mode", UserCenterStartFragment.MODE_DEFAULT);
                switch (mode) {
                    case UserCenterStartFragment.MODE_BACK_RESULT: {
                        // report the login back to the caller
                        requireActivity().setResult(Activity.RESULT_OK,
                                new Intent().putExtra("extra_is_login", true));
                        requireActivity().finish();
                        break;
                    }
                    case UserCenterStartFragment.MODE_FINISH_SELF: {
                        requireActivity().finish();
                        break;
                    }
                    default: {
                        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(
                                R.id.action_userCenterRegisterFragment_to_userCenterPersonalInfoFragment);
                    }
                }
            } else if (result.needVerifyCode()) {
                // Shows the code block and makes the next doRegister require a code. The password
                // field stays visible and is still required.
                isCheckPass = false;
                lVerifyCode.setVisibility(View.VISIBLE);
            }
        });
    }

    private void doGetSms() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserHelper.getVerifyCode(requireActivity(), phoneNumber, (success, result) -> {
            loadingDialog.dismiss();
            if (success) {
                etSmsCode.requestFocus();

                btnGetSms.setEnabled(false);
                // The timer runs 90000 ms with a 1000 ms interval, so a tick at 12800 ms remaining
                // shows 12. The button stays disabled until onFinish.
                new CountDownTimer(90 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Once the fragment is detached, getContext() is null, so the timer
                        // cancels itself instead of calling getString, which would throw.
                        if (getContext() == null) {
                            cancel();
                            return;
                        }
                        btnGetSms.setText(getString(
                                R.string.smartapp_default_style_user_center_register_wait_next_verify_code,
                                millisUntilFinished / 1000));
                        btnGetSms.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    }

                    @Override
                    public void onFinish() {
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
     * Looks up a color attribute through the context's theme. A new TypedValue's data field is 0,
     * so no explicit style is applied. It returns 0 when the theme does not define the attribute,
     * and recycles the pooled TypedArray.
     */
    private int getColor(Context context, int id) {
        TypedValue typedValue = new TypedValue();

        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{id});
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }
}
