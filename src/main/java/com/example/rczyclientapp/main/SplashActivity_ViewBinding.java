/*
 * Binds SplashActivity's splash image, skip label and fallback frame, and routes taps on the image
 * to onClick and taps on the label to skipClick. The clicked views are also kept in their own
 * fields, so unbind can detach their listeners later.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.rczy.shipper.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  public SplashActivity target;

  public View spIvView;

  public View skipTvView;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sp_iv, "field 'spIv' and method 'onClick'");
    target.spIv = Utils.castView(view, R.id.sp_iv, "field 'spIv'", ImageView.class);
    spIvView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been processed, so a double tap does not start the next screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_tv, "field 'skipTv' and method 'skipClick'");
    target.skipTv = Utils.castView(view, R.id.skip_tv, "field 'skipTv'", TextView.class);
    skipTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.skipClick(view);
      }
    });
    target.firstFl = Utils.findRequiredViewAsType(source, R.id.first_fl, "field 'firstFl'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spIv = null;
    target.skipTv = null;
    target.firstFl = null;

    // Removing the listeners detaches the anonymous listeners, which reference target, from views
    // that may outlive this binding.
    spIvView.setOnClickListener(null);
    spIvView = null;
    skipTvView.setOnClickListener(null);
    skipTvView = null;
  }
}
