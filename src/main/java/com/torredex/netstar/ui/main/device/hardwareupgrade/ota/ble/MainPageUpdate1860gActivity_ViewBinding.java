/*
 * Binds the activity's progress bar and percentage text by id into its package-visible fields when
 * ButterKnife.bind runs in onCreate. The one-argument constructor searches the window's decor
 * view. findRequiredViewAsType fails on a missing or mistyped view. unbind clears the target and
 * both fields, and a second unbind throws IllegalStateException.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torredex.netstar.R;

public class MainPageUpdate1860gActivity_ViewBinding implements Unbinder {
    private MainPageUpdate1860gActivity target;
    
    public MainPageUpdate1860gActivity_ViewBinding(MainPageUpdate1860gActivity target) {
        this(target,target.getWindow().getDecorView());
    }
    
    public MainPageUpdate1860gActivity_ViewBinding(MainPageUpdate1860gActivity target, View source) {
        this.target = target;
        
        target.progressbarFile = Utils.findRequiredViewAsType(source,R.id.progressbar_file, "field 'progressbarFile'", ProgressBar.class);
        target.tvProgress = Utils.findRequiredViewAsType(source,R.id.tv_progress, "field 'tvProgress'", TextView.class);
    }
    
    @Override
    public void unbind() {
        MainPageUpdate1860gActivity target = this.target;
        if (target == null)  {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.progressbarFile = null;
            target.tvProgress = null;
        }
    }
}
