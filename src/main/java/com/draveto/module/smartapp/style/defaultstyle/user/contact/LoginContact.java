/*
 * Opens the user-center start screen in result mode through the Activity Result API with no input,
 * and turns its reply into a Boolean saying whether login succeeded.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterStartFragment;

public class LoginContact extends ActivityResultContract<Void, Boolean> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        Intent intent = new Intent(context, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", UserCenterStartFragment.class.getName());
        // The mode comes from the fragment's own MODE_BACK_RESULT constant rather than a literal,
        // so it stays in step with UserCenterStartFragment.
        intent.putExtra("extra_mode", UserCenterStartFragment.MODE_BACK_RESULT);
        return intent;
    }

    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // Only RESULT_OK with a data intent is read; every other case, and a missing
        // extra_is_login extra, gives false instead of null.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return intent.getBooleanExtra("extra_is_login", false);
        }
        return false;
    }
}
