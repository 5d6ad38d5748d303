/*
 * Unit of deferred work that EditInfo.reload runs on a background thread.
 */
package com.draveto.module.editview;

import android.content.Context;

public abstract class BaseLoader {

    public abstract void loadInfo(Context context);
}
