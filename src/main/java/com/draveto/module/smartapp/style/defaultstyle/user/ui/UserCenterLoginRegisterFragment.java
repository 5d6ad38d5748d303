/*
 * Acts as the first step of the user center: it takes a phone number and checks its format
 * locally. It then asks UserHelper.preCheck whether the number is registered and whether password
 * login applies. A registered number leads to the login screen and any other number to the
 * registration screen. Both screens receive the number as "phone_number" and the password flag as
 * "is_check_pass" in their arguments.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;

import java.util.regex.Pattern;

public class UserCenterLoginRegisterFragment extends BaseFragment {

    public UserCenterLoginRegisterFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_login_register);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText etPhone = view.findViewById(R.id.edit_text_phone);
        etPhone.requestFocus();

        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            String phoneNumber = etPhone.getText().toString().trim();
            // Empty input and badly formed input get separate messages. Empty is tested first, so
            // isPhoneNumber only sees text that is not empty here.
            if (TextUtils.isEmpty(phoneNumber)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(getString(R.string.smartapp_default_style_user_center_login_register_error_empty_number))
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        }).create().show();
                return;
            }
            if (!isPhoneNumber(phoneNumber)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(getString(R.string.smartapp_default_style_user_center_login_register_error_wrong_number))
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        }).create().show();
                return;
            }

            LoadingDialog dialog = new LoadingDialog();
            dialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
            UserHelper.preCheck(requireActivity(), phoneNumber, (success, result) -> {
                // The spinner closes on every outcome. A failed request, or a fragment that is no
                // longer added, leaves the user on this screen with nothing passed on.
                dialog.dismiss();
                if (!success || !isAdded()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("phone_number", phoneNumber);
                bundle.putBoolean("is_check_pass", result.isCheckPass());
                if (result.isRegistered()) {
                    Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(
                            R.id.action_userCenterLoginRegisterFragment_to_userCenterLoginFragment, bundle);
                } else {
                    Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(
                            R.id.action_userCenterLoginRegisterFragment_to_userCenterRegisterFragment, bundle);
                }
            });
        });
    }

    public static final String REGEX_MOBILE_SIMPLE = "^[1]\\d{10}$";  // 手机 简单版

    /**
     * True only for a full string of "1" followed by exactly ten digits, eleven characters in all.
     * For example, "12345678901" passes, while "2345678901" and "1234567890a" fail.
     * Pattern.matches tests the whole input, and null or empty input returns false before the
     * regex runs.
     */
    public boolean isPhoneNumber(CharSequence phoneNumber) {
        return (!(phoneNumber == null || phoneNumber.length() <= 0)
                && Pattern.matches(REGEX_MOBILE_SIMPLE, phoneNumber));
    }
}
