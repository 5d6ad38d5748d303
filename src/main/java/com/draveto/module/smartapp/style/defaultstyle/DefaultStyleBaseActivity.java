package com.draveto.module.smartapp.style.defaultstyle;

import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.smartapp.base.RateUs;
import com.draveto.module.smartapp.style.defaultstyle.user.data.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

public class DefaultStyleBaseActivity extends BaseActivity {

    /**
     * Grants at once for a VIP or a position without a product in pay_config; otherwise the
     * pay-or-reward dialog grants on its success.
     */
    public void requestVipPermission(String position, Listener listener) {
        if (UserInfo.isVip(this) || !new PayConfig(this).hasProduct(position)) {
            listener.onPermissionGranted();
            return;
        }
        PayOrRewardDialog dialog = new PayOrRewardDialog();
        dialog.setPosition(position);
        dialog.setListener(success -> {
            if (success) {
                listener.onPermissionGranted();
            }
        });
        dialog.show(getSupportFragmentManager(), PayOrRewardDialog.TAG);
    }

    /**
     * Counts a hit for the position and shows the rate dialog when RateUs says so; returns
     * whether it was shown.
     */
    public boolean triggerRate(String position) {
        if (!RateUs.trigger(this, position)) {
            return false;
        }
        new RateUsDialog().show(getSupportFragmentManager(), RateUsDialog.TAG);
        return true;
    }
}
