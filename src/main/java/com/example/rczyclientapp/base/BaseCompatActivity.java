/*
 * Template for the app's screens, driven by lifecycle callbacks. onCreate sets the content view,
 * binds views, then runs initScanner, initView and initData. onDestroy undoes what the helpers set
 * up. The loading dialog and the EventBus subscriber are kept in fields so that onDestroy can
 * dismiss and unregister them. Subclasses also get toasts, the shared ApiService, and a title bar
 * whose back button finishes the screen.
 */
package com.example.rczyclientapp.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiService;
import unnamed.CallManager;
import unnamed.PushMessageEvent;
import unnamed.ToastUtils;

/**
 * Base of the app's screens: sets the layout from getLayoutId, binds views with ButterKnife and
 * then calls initScanner, initView and initData in that order.
 */
public abstract class BaseCompatActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so it is null before then.
     */
    public Context context;
    public Unbinder unbinder;
    // 加载框, created on first showLoading
    public Dialog loadingDialog;
    // The object given to registerEventBus; unregistered in onDestroy.
    public Object eventBusSubscriber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        // Binding must follow setContentView, because ButterKnife looks views up in the inflated
        // layout; the hooks that run after it can then use the bound fields.
        unbinder = ButterKnife.bind(this);
        initScanner();
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /**
     * Hook run before initView; ScanActivity overrides it.
     */
    public void initScanner() {
    }

    /**
     * Shows the loading dialog. May be called from any thread; does nothing once the screen is
     * finishing.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog on a window that is going away can throw, so a late call from a
                // network callback is dropped here.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Built once and reused on later calls; onDestroy sets it back to null.
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(BaseCompatActivity.this);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.dialog_loading);
                    // Outside touches do not close it, but Back still cancels it, because
                    // setCancelable is left at its default.
                    loadingDialog.setCanceledOnTouchOutside(false);
                    Window window = loadingDialog.getWindow();
                    if (window != null) {
                        // A transparent background lets only the layout's own content show,
                        // without the default dialog frame.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                // The isShowing guard means repeated showLoading calls still show a single dialog
                // once.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Hides the loading dialog. Safe from any thread and when it was never shown.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When called from a background thread this is posted, so it runs after any
                // showLoading already queued on the UI thread.
                dismissLoadingNow();
            }
        });
    }

    /**
     * Dismisses on the calling thread, which is why onDestroy, already on the UI thread, uses it
     * directly; it does nothing when the dialog was never created or is hidden.
     */
    public final void dismissLoadingNow() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String message) {
        ToastUtils.show(message);
    }

    /**
     * Every call goes through the CallManager singleton, so all screens share one client and are
     * all affected by its release.
     */
    public ApiService getApi() {
        return CallManager.getInstance().getApi();
    }

    /**
     * Registers the subscriber on the default EventBus once; it is unregistered in onDestroy.
     */
    public void registerEventBus(Object subscriber) {
        // The isRegistered check avoids the exception EventBus throws when the same object is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
        // Only one subscriber is kept, so a later call replaces the one that onDestroy will
        // unregister.
        eventBusSubscriber = subscriber;
    }

    /**
     * The title bar's left button closes this screen.
     */
    public void setTitleBar(TitleBar titleBar) {
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onRightClick(View view) {
            }
        });
    }

    /**
     * Push message hook; MainActivity overrides it. Delivered only when registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNofitionMessage(PushMessageEvent event) {
    }

    @Override
    public void onDestroy() {
        // Dismissed before the window goes away, and the reference is dropped so the dialog no
        // longer points at this activity.
        dismissLoadingNow();
        loadingDialog = null;
        // Unregistering here stops EventBus from delivering events to a destroyed screen and from
        // holding a reference to it.
        if (eventBusSubscriber != null && EventBus.getDefault().isRegistered(eventBusSubscriber)) {
            EventBus.getDefault().unregister(eventBusSubscriber);
        }
        eventBusSubscriber = null;
        if (unbinder != null) {
            // Unbinding clears the bound view fields, so subclass code that runs after this point
            // must not touch them.
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
