/*
 * Binds the ViewPager from the inflated layout into GuidePageActivity's viewPager field, and
 * clears it again on unbind; unbind may run only once.
 */
package com.example.rczyclientapp.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.rczy.shipper.R;

import butterknife.internal.Utils;

public class GuidePageActivity_ViewBinding implements Unbinder {
    public GuidePageActivity target;

    @UiThread
    public GuidePageActivity_ViewBinding(GuidePageActivity target, View source) {
        this.target = target;

        // The required lookup fails at bind time if the view_pager id is missing or is not a
        // ViewPager, and the quoted field name appears in the error.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GuidePageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
    }
}
