/*
 * Butter Knife binder for Ota2025Activity: it looks up the progress text and the progress bar,
 * assigns them to the activity's fields, and nulls them on unbind.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade.ota;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torredex.netstar.R;

public class Ota2025Activity_ViewBinding implements Unbinder {
  private Ota2025Activity target;

  public Ota2025Activity_ViewBinding(Ota2025Activity target) {
    // Without an explicit root, views are found under the window's decor view, so setContentView
    // must have run first.
    this(target, target.getWindow().getDecorView());
  }

  public Ota2025Activity_ViewBinding(Ota2025Activity target, View source) {
    this.target = target;

    target.tv_progress = Utils.findRequiredViewAsType(source, R.id.textviewProgress, "field 'tv_progress'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_file, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    Ota2025Activity target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_progress = null;
    target.progressBar = null;
  }
}
