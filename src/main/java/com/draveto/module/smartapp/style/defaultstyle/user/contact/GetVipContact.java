/*
 * Launches the VIP center screen through the Activity Result API with no input, and turns its
 * reply into a Boolean saying whether the user is now a VIP.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

public class GetVipContact extends ActivityResultContract<Void, Boolean> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        // The host activity is told which fragment to show by its runtime class name and a mode
        // value, both passed as extras.
        Intent intent = new Intent(context, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", VipCenterFragment.class.getName());
        intent.putExtra("extra_mode", 2);
        return intent;
    }

    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // A cancel, any other result code or a missing data intent all count as not VIP, so the
        // callback never receives null.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return intent.getBooleanExtra("extra_is_vip", false);
        }
        return false;
    }
}
