/*
 * Binds only the title bar and the close icon into MyWebViewActivity, since the activity finds its
 * WebView by itself. unbind clears both fields and the target, and throws if it is called twice.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import butterknife.internal.Utils;

public class MyWebViewActivity_ViewBinding implements Unbinder {
    public MyWebViewActivity target;

    @UiThread
    public MyWebViewActivity_ViewBinding(MyWebViewActivity target, View source) {
        this.target = target;

        // Each required lookup fails when its id is absent or the view has another type.
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
        target.closeIv = Utils.findRequiredViewAsType(source, R.id.close_iv, "field 'closeIv'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyWebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a repeat unbind fails the check above.
        this.target = null;

        target.mTitleBar = null;
        target.closeIv = null;
    }
}
