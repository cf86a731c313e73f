/*
 * Binds CameraPreviewActivity's title bar and preview image by id. Clicks on the retry and confirm
 * views both go to the one onViewClicked, which tells them apart by view id, and each click
 * listener is a debouncing one. unbind clears the fields and both listeners, and a second call
 * throws IllegalStateException.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CameraPreviewActivity_ViewBinding implements Unbinder {
  public CameraPreviewActivity target;

  public View retryView;

  public View confirmView;

  @UiThread
  public CameraPreviewActivity_ViewBinding(final CameraPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'titleBar'", TitleBar.class);
    target.ivPreView = Utils.findRequiredViewAsType(source, R.id.iv_preview, "field 'ivPreView'", ImageView.class);
    // findRequiredView throws if activity_camera_preview lacks this id, so the layout must contain
    // both buttons.
    view = Utils.findRequiredView(source, R.id.tv_retry, "method 'onViewClicked'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * target is cleared before the views, so a repeated unbind hits the null check and throws
   * instead of touching views that are already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    CameraPreviewActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.titleBar = null;
    target.ivPreView = null;

    retryView.setOnClickListener(null);
    retryView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
