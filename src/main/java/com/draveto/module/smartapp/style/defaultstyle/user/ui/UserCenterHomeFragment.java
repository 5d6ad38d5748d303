/*
 * Routes the user center each time it starts. It checks the stored login state, then navigates to
 * the personal info screen when the user is logged in, or to the phone entry screen for login or
 * registration otherwise.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

public class UserCenterHomeFragment extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        if (UserInfo.isLogin(requireContext())) {
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(
                    R.id.action_userCenterHomeFragment_to_userCenterPersonalInfoFragment);
        } else {
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(
                    R.id.action_userCenterHomeFragment_to_userCenterLoginRegisterFragment);
        }
    }
}
