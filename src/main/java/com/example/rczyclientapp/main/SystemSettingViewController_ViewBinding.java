/*
 * Binds SystemSettingViewController's title bar and three status labels, and wires the three
 * permission rows to its single onClick, which tells them apart by view id. The row views are kept
 * in fields so unbind can remove their listeners and drop the references.
 */
package com.example.rczyclientapp.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemSettingViewController_ViewBinding implements Unbinder {
  public SystemSettingViewController target;

  public View rlOneView;

  public View rlTwoView;

  public View rlThreeView;

  @UiThread
  public SystemSettingViewController_ViewBinding(SystemSettingViewController target,
      View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    // The location label uses the id go_set, unlike the other two labels, whose ids name their
    // permission; onResume and permissionCallback rely on this field holding the location row's
    // label.
    target.locationSetTv = Utils.findRequiredViewAsType(source, R.id.go_set, "field 'locationSetTv'", TextView.class);
    target.cameraSetTv = Utils.findRequiredViewAsType(source, R.id.camera_set_tv, "field 'cameraSetTv'", TextView.class);
    target.photoSetTv = Utils.findRequiredViewAsType(source, R.id.photo_set_tv, "field 'photoSetTv'", TextView.class);
    // Rows are bound only for their click method, so the activity holds no fields for them;
    // rl_one, rl_two and rl_three map to location, camera and storage in onClick's switch.
    view = Utils.findRequiredView(source, R.id.rl_one, "method 'onClick'");
    rlOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_two, "method 'onClick'");
    rlTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_three, "method 'onClick'");
    rlThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SystemSettingViewController target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.locationSetTv = null;
    target.cameraSetTv = null;
    target.photoSetTv = null;

    rlOneView.setOnClickListener(null);
    rlOneView = null;
    rlTwoView.setOnClickListener(null);
    rlTwoView = null;
    rlThreeView.setOnClickListener(null);
    rlThreeView = null;
  }
}
