/*
 * Fills the activity's progress bar and progress text fields by looking up their ids in a view,
 * and clears them again on unbind. The one-argument constructor searches the window's decor view,
 * and findRequiredViewAsType fails when either view is missing or of the wrong type.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torredex.netstar.R;

public class ResUpdate2025Activity_ViewBinding implements Unbinder {
  private ResUpdate2025Activity target;

  public ResUpdate2025Activity_ViewBinding(ResUpdate2025Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResUpdate2025Activity_ViewBinding(ResUpdate2025Activity target, View source) {
    this.target = target;

    target.progressbarFile = Utils.findRequiredViewAsType(source, R.id.progressbar_file, "field 'progressbarFile'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    ResUpdate2025Activity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressbarFile = null;
    target.tvProgress = null;
  }
}
