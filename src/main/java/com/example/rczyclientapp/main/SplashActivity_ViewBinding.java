package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.rczy.shipper.R;

import unnamed.OnViewClickListener;
import unnamed.ViewBindingUtils;

/**
 * Puts the splash layout's views into SplashActivity's fields and wires the picture and skip
 * clicks.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  public SplashActivity target;

  /**
   * These views are kept so unbind can detach their click listeners.
   */
  public View spIvView;

  public View skipTvView;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    View view;
    // sp_iv is both the picture field and the click target that calls onClick.
    view = ViewBindingUtils.findRequiredView(source, R.id.sp_iv, "field 'spIv' and method 'onClick'");
    target.spIv = ViewBindingUtils.castView(view, R.id.sp_iv, "field 'spIv'", ImageView.class);
    spIvView = view;
    view.setOnClickListener(new OnViewClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // skip_tv is both the skip field and the click target that calls skipClick.
    view = ViewBindingUtils.findRequiredView(source, R.id.skip_tv, "field 'skipTv' and method 'skipClick'");
    target.skipTv = ViewBindingUtils.castView(view, R.id.skip_tv, "field 'skipTv'", TextView.class);
    skipTvView = view;
    view.setOnClickListener(new OnViewClickListener() {
      @Override
      public void doClick(View view) {
        target.skipClick(view);
      }
    });
    target.firstFl = ViewBindingUtils.findRequiredViewAsType(source, R.id.first_fl, "field 'firstFl'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spIv = null;
    target.skipTv = null;
    target.firstFl = null;

    // The listeners are removed so the views no longer call into the released target.
    spIvView.setOnClickListener(null);
    spIvView = null;
    skipTvView.setOnClickListener(null);
    skipTvView = null;
  }
}
