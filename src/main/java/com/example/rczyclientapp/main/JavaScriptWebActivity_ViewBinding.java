/*
 * Looks up the web view, root layout, progress bar and title bar in the inflated layout and
 * assigns them to JavaScriptWebActivity's public fields. unbind nulls those fields and drops the
 * target, and a second unbind throws IllegalStateException.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import butterknife.internal.Utils;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class JavaScriptWebActivity_ViewBinding implements Unbinder {
    public JavaScriptWebActivity target;

    @UiThread
    public JavaScriptWebActivity_ViewBinding(JavaScriptWebActivity target, View source) {
        this.target = target;

        // Each required lookup fails when its id is absent or the view has another type, and the
        // quoted field name is included in the message.
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WVJBWebView.class);
        target.allRl = Utils.findRequiredViewAsType(source, R.id.all_rl, "field 'allRl'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar'", ProgressBar.class);
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        JavaScriptWebActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeat call fails the null check above
        // instead of touching the activity again.
        this.target = null;

        target.webView = null;
        target.allRl = null;
        target.progressBar = null;
        target.mTitleBar = null;
    }
}
