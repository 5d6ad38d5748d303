/*
 * Click listener base that hands every click, unchanged, to the subclass's onMyClick.
 */
package com.dorvitix.idphoto.ui.listener;

import android.view.View;

public abstract class MyOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onMyClick(v);
    }

    public abstract void onMyClick(View v);
}
