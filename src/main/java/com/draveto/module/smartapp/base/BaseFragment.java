/*
 * Fragment base that gives subclasses the shared SmartAd instance; the layout constructor lets a
 * subclass name its content layout, which Fragment then inflates.
 */
package com.draveto.module.smartapp.base;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    public BaseFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    public BaseAd getAd() {
        return SmartAd.getInstance();
    }
}
