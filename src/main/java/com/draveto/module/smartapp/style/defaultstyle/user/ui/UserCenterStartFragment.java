/*
 * Hosts the user-center start layout and adds no behavior of its own. Its public EXTRA_MODE key
 * and MODE_* values are the mode contract other pages use: VipCenterFragment reads its host intent
 * with this key, and its avatar click opens this page with MODE_FINISH_SELF.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.R;

public class UserCenterStartFragment extends BaseFragment {
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_IS_LOGIN = "extra_is_login";

    // 默认模式
    public static final int MODE_DEFAULT = 1;
    // 完成后回退结果
    public static final int MODE_BACK_RESULT = 2;
    // 完成后销毁当前页面
    public static final int MODE_FINISH_SELF = 3;

    public UserCenterStartFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_start);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
