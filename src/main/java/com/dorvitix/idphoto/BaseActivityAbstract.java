/*
 * Base for the app's screens. Each instance registers itself with ActivityManager on create. It
 * unregisters once, in onStop while finishing or in onDestroy, whichever runs first, and at the
 * same time drops any EventBus registration. Outgoing explicit intents are tagged with the target
 * class name, and finish, back navigation and the start helpers add slide or fade transitions.
 * Subclasses implement onActivityFinish, which runs once inside that teardown before the
 * ActivityManager entry is removed.
 */
package com.dorvitix.idphoto;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitix.idphoto.ui.listener.MyOnClickListener;
import com.dorvitix.idphoto.utils.Utils;
import com.draveto.module.smartapp.app.QXActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivityAbstract extends QXActivity {
    
    private static final boolean DEBUG = false;
    private static final String FLAG = "TARGET_ACTIVITY";
    
    /**
     * 本Activity是否已执行销毁处理(onDestroy, 或finishing状态下的onStop)
     */
    public boolean isDestroy = false;
    public BaseActivityAbstract activity = this;
    public Context context = this;
    private String TAG = getClass().getSimpleName();
    
    public BaseActivityAbstract() {
        
    }

    /**
     * 将本Activity加入到ActivityManager中管理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows super.onCreate, and every exit path goes through handleDestroy,
        // which removes this entry.
        ActivityManager.getInstance().addActivity(this);
    }
    
    public void initCustomActionBar(String title) {
        initCustomActionBar(title, new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });
    }
    
    public void initCustomActionBar() {
        initCustomActionBar(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * The listener is set first, then the title; the current layout must contain both iv_back and
     * action_bar_title.
     */
    public void initCustomActionBar(String title, MyOnClickListener myOnClickListener) {
        initCustomActionBar(myOnClickListener);
        ((TextView) findViewById(R.id.action_bar_title)).setText(title);
    }
    
    public void initCustomActionBar(MyOnClickListener myOnClickListener) {
        ImageView backImg = findViewById(R.id.iv_back);
        backImg.setOnClickListener(myOnClickListener);
    }
    
    /**
     * 销毁处理, 只执行一次: 通知子类, 从ActivityManager移除, 注销EventBus
     */
    private void handleDestroy() {
        // The flag is set before the callbacks run, so a call from onDestroy after onStop returns
        // at once and onActivityFinish runs at most once.
        if (isDestroy) {
            return;
        }
        isDestroy = true;
        onActivityFinish();
        ActivityManager.getInstance().removeActivity(this);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        handleDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Cleaning up here when finishing removes the entry before onDestroy, which may come
        // later; a stop without finishing leaves the entry registered.
        if (isFinishing()) {
            handleDestroy();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The size is read after super.onBackPressed, and the entry is still counted until
        // handleDestroy runs, so 2 means this Activity plus one below it.
        int size = ActivityManager.getInstance().size();
        if (size > 1 && switchFinishByTransferAnim()) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);   //左右切换动画
        }
    }
    
    @Override
    public void finish() {
        finish(true);
    }
    
    /**
     * The keyboard is hidden before super.finish, and the transition override must follow finish
     * to take effect. size is read while this Activity is still counted, so a size of 2 means one
     * screen remains below and the slide runs; with a size of 1 the default exit animation is
     * kept.
     */
    public void finish(boolean needAnim) {

        Utils.hideSoftInput(this);

        super.finish();
        
        if (needAnim) {
            int size = ActivityManager.getInstance().size();
            if (size > 1) {
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);   //左右切换动画
            }
        }
    }

    /**
     * Activity初始化Intent检测
     */
    public boolean verifyIntent() {
        // Explicit intents sent through start or the startActivity overrides carry the FLAG extra,
        // so their extras are not null here. With no extras the screen closes without a slide and
        // false is returned, so callers should stop at once.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            return true;
        }
        finish(false);
        return false;
    }

    /**
     * Returns quietly on a null context; the extra is added only when the intent names a
     * component, so implicit intents go out unchanged.
     */
    public static void start(Context mContext, Intent intent) {
        if (mContext == null) {
            return;
        }
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            intent.putExtra(FLAG, componentName.getClassName());
        }
        mContext.startActivity(intent);
    }
    
    @Override
    public void startActivity(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            intent.putExtra(FLAG, componentName.getClassName());
        }
        super.startActivity(intent);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            intent.putExtra(FLAG, componentName.getClassName());
        }
        super.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 增量启动Activity, 有左右切换动画
     */
    public void startActivityByRightTransferAnim(Intent intent) {
        startActivity(intent);
        // overridePendingTransition called right after startActivity sets the enter and exit
        // animations for this switch.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    
    /**
     * Subclasses return false to keep the default back animation.
     */
    protected boolean switchFinishByTransferAnim() {
        return true;
    }
    
    public void startActivityByAlphaAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
    }
    
    /**
     * 渐变退出
     */
    public void finishByAlphaAnim() {

        Utils.hideSoftInput(this);

        // Calls super.finish directly and skips finish(boolean), so the fade is used whatever the
        // stack size.
        super.finish();
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
    }
    
    /**
     * onActivityFinish 子类回收视图辅助类
     */
    abstract protected void onActivityFinish();
}
