/*
 * Binds CameraActivity's title bar and preview view by id, and routes clicks on the take-photo
 * button to onViewClicked through a debouncing listener. unbind clears those fields and the
 * listener, and a second call throws IllegalStateException.
 */
package com.example.rczyclientapp.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.camera.view.PreviewView;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CameraActivity_ViewBinding implements Unbinder {
  public CameraActivity target;

  public View takePhotoView;

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    target.previewView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'previewView'", PreviewView.class);
    // findRequiredView throws when the id is missing, so activity_camera must contain the title
    // bar, preview and take-photo views.
    view = Utils.findRequiredView(source, R.id.btn_take_photo, "method 'onViewClicked'");
    takePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTitleBar = null;
    target.previewView = null;

    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
  }
}
