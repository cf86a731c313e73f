/*
 * Binds ScanActivity's title bar, camera preview, viewfinder and flash icon from the inflated
 * layout, and clears them again on unbind.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.camera.view.PreviewView;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.king.zxing.ViewfinderView;
import com.rczy.shipper.R;

import butterknife.internal.Utils;

public class ScanActivity_ViewBinding implements Unbinder {
  public ScanActivity target;

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type fails here, with the quoted field
    // name in the error, before the activity can use the field.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    target.previewView = Utils.findRequiredViewAsType(source, R.id.previewView, "field 'previewView'", PreviewView.class);
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.viewfinderView, "field 'viewfinderView'", ViewfinderView.class);
    target.ivFlash = Utils.findRequiredViewAsType(source, R.id.ivFlashlight, "field 'ivFlash'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.previewView = null;
    target.viewfinderView = null;
    target.ivFlash = null;
  }
}
