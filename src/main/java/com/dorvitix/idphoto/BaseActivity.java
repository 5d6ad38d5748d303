/*
 * A concrete base activity whose finish hook does nothing.
 */
package com.dorvitix.idphoto;

public class BaseActivity extends BaseActivityAbstract {
    public BaseActivity activity = this;

    @Override
    protected void onActivityFinish() {

    }
}
