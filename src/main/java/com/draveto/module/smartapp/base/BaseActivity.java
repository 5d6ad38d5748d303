/*
 * AppCompat activity base that exposes the shared SmartAd instance and declares the callback used
 * when a permission request is granted.
 */
package com.draveto.module.smartapp.base;

import androidx.appcompat.app.AppCompatActivity;

import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;

public class BaseActivity extends AppCompatActivity {

    public interface Listener {
        void onPermissionGranted();
    }

    public BaseAd getAd() {
        return SmartAd.getInstance();
    }
}
