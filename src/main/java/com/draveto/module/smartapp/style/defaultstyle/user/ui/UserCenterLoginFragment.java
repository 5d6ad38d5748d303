/*
 * Signs in a phone number passed in from the previous screen, in one of two modes chosen by the
 * "is_check_pass" argument. Password mode shows only the password field, and code mode shows only
 * the SMS code block. doLogin checks the visible input and calls UserHelper.login behind a
 * LoadingDialog. On success it returns a result, finishes the activity or navigates to personal
 * info, depending on the activity's "extra_mode" extra. If the answer says a code is needed, the
 * screen switches to code mode in place, and doGetSms requests a code and locks its button for a
 * 90 second countdown.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;

public class UserCenterLoginFragment extends BaseFragment {
    /**
     * True for password login and false for SMS code login. doLogin reads it to decide which input
     * is required, and may set it to false.
     */
    private boolean isCheckPass;
    private String phoneNumber;

    private View lVerifyCode;
    private EditText etSmsCode;
    private TextView btnGetSms;
    private EditText etPassword;

    public UserCenterLoginFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_login);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView(view);
    }

    private void initData() {
        // Both values come from the navigation bundle, such as the one
        // UserCenterLoginRegisterFragment builds. requireArguments throws if the fragment has no
        // arguments.
        isCheckPass = requireArguments().getBoolean("is_check_pass", false);
        phoneNumber = requireArguments().getString("phone_number");
    }

    private void initView(View view) {
        lVerifyCode = view.findViewById(R.id.verify_code);
        lVerifyCode.setVisibility(isCheckPass ? View.GONE : View.VISIBLE);
        EditText etPhone = view.findViewById(R.id.edit_text_phone);
        etPhone.setText(phoneNumber);
        // The view is not focusable, so the number cannot be edited here. Requests use the
        // phoneNumber field, not this view's text.
        etPhone.setFocusable(false);
        etPhone.setFocusableInTouchMode(false);

        etPassword = view.findViewById(R.id.edit_text_password);
        etPassword.setVisibility(isCheckPass ? View.VISIBLE : View.GONE);
        etPassword.requestFocus();

        etSmsCode = view.findViewById(R.id.et_sms_code);

        btnGetSms = view.findViewById(R.id.btn_get_sms);
        btnGetSms.setOnClickListener(v -> doGetSms());

        view.findViewById(R.id.btn_login).setOnClickListener(v -> doLogin());

        view.findViewById(R.id.forget_pwd).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("phone_number", phoneNumber);
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(
                    R.id.action_userCenterLoginFragment_to_userCenterResetPasswordFragment, bundle);
        });
    }

    private void doLogin() {
        String password = etPassword.getText().toString().trim();
        // The password is checked first, in password mode only: in SMS mode its field is hidden.
        if (isCheckPass && TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.smartapp_default_style_user_center_register_error_empty_password)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    }).create().show();
            return;
        }

        // In password mode the code stays empty. In code mode the password is still read from the
        // hidden field and sent, so it may be empty or hold earlier input.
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
            // The spinner is dismissed before any check, so it closes on every outcome. isAdded
            // keeps the callback from touching the activity if the fragment was removed while the
            // request ran.
            dialog.dismiss();
            if (!success || !isAdded()) {
                return;
            }
            if (result.isSuccessful()) {
                // The mode comes from the hosting activity's launch intent and falls back to
                // MODE_DEFAULT when the key is absent.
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
                                R.id.action_userCenterLoginFragment_to_userCenterPersonalInfoFragment);
                    }
                }
            } else if (result.needVerifyCode()) {
                // Switches to code mode in place: the password view is hidden, and the next
                // doLogin demands an SMS code. Any other unsuccessful answer leaves the screen
                // unchanged.
                isCheckPass = false;
                lVerifyCode.setVisibility(View.VISIBLE);
                etPassword.setVisibility(View.GONE);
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
                // The timer runs 90000 ms in total and ticks every 1000 ms. Each tick shows the
                // whole seconds left, so 45300 ms remaining shows 45.
                new CountDownTimer(90 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // getContext() is null once the fragment is detached. The timer cancels
                        // itself there because getString and getResources would throw.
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
                        // Brings back the theme's colorPrimary after the grey countdown color.
                        btnGetSms.setTextColor(getColor(requireContext(), R.attr.colorPrimary));
                    }
                }.start();
            }
        });
    }

    /**
     * Resolves a theme color attribute to an ARGB int, and returns 0 when the theme does not
     * define it. A new TypedValue's data field is 0, so no explicit style is passed and the lookup
     * goes through the context's theme. The TypedArray is recycled because it comes from a shared
     * pool.
     */
    private int getColor(Context context, int id) {
        TypedValue typedValue = new TypedValue();

        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{id});
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }
}
