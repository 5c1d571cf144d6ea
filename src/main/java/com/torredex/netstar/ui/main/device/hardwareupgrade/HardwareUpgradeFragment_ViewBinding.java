/*
 * Fills the two text-view fields of HardwareUpgradeFragment from a given root view and clears them
 * again on unbind.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torredex.netstar.R;

public class HardwareUpgradeFragment_ViewBinding implements Unbinder {
  private HardwareUpgradeFragment target;

  public HardwareUpgradeFragment_ViewBinding(HardwareUpgradeFragment target, View source) {
    this.target = target;

    // Both lookups throw if the id is missing or the view has another type; the quoted field name
    // appears in that error.
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tv_fileName, "field 'tvFileName'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    HardwareUpgradeFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFileName = null;
    target.tvVersion = null;
  }
}
