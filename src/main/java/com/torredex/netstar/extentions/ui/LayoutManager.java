/*
 * Keeps references to a screen's content, loader and error views and sets one visible while hiding
 * the other two; every visibility or text change goes through the activity's UI thread, or runs at
 * once when no activity was given. Views are looked up in the constructor and again by InitUI, so
 * a layout that was inflated again can be rebound without a new manager.
 */
package com.torredex.netstar.extentions.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torredex.netstar.R;

import java.util.concurrent.Callable;

/**
 * Switches a screen between its three page views: content (layout_pagecontent), loader
 * (layout_pageloader) and error panel (layout_pageerror, with its message
 * layout_pageerror_tvMessage and reload button layout_pageerror_btnReloadPage). Views the layout
 * lacks are skipped.
 */
public class LayoutManager {

    private final Activity activity;
    private final View root;
    private View layoutPageContent;
    private View layoutPageLoader;
    private View layoutPageError;
    private View btnReloadPage;
    private TextView tvErrorMessage;

    public LayoutManager(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
        findViews();
    }

    private void findViews() {
        // With no root the views stay null, and every later call then changes nothing.
        if (root == null) {
            return;
        }
        layoutPageContent = root.findViewById(R.id.layout_pagecontent);
        layoutPageLoader = root.findViewById(R.id.layout_pageloader);
        layoutPageError = root.findViewById(R.id.layout_pageerror);
        btnReloadPage = root.findViewById(R.id.layout_pageerror_btnReloadPage);
        tvErrorMessage = root.findViewById(R.id.layout_pageerror_tvMessage);
    }

    /**
     * Binds the page views again; their visibility stays as the layout sets it.
     */
    public void InitUI() {
        findViews();
    }

    /**
     * A listener belongs to the view found at call time, and setOnClickListener replaces any
     * earlier one; if InitUI finds a different button view, this must be called again.
     */
    public void SetReloadClick(final Callable<Void> onReload) {
        if (btnReloadPage == null) {
            return;
        }
        btnReloadPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onReload.call();
                } catch (Exception e) {
                    // the reload action failed; the page stays as it is
                }
            }
        });
    }

    public void ShowContentLayout() {
        show(View.VISIBLE, View.GONE, View.GONE);
    }

    public void ShowLoadingLayout() {
        show(View.GONE, View.VISIBLE, View.GONE);
    }

    public void ShowErrorLayout() {
        show(View.GONE, View.GONE, View.VISIBLE);
    }

    public void SetErrorTextMessage(final String message) {
        if (tvErrorMessage == null) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                tvErrorMessage.setText(message);
            }
        });
    }

    /**
     * Parameters are View visibility constants; e.g. ShowLoadingLayout passes GONE, VISIBLE, GONE,
     * hiding content and error and showing the loader.
     */
    private void show(final int content, final int loader, final int error) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (layoutPageContent != null) layoutPageContent.setVisibility(content);
                if (layoutPageLoader != null) layoutPageLoader.setVisibility(loader);
                if (layoutPageError != null) layoutPageError.setVisibility(error);
            }
        });
    }

    /**
     * Without an activity the action runs on the calling thread, so callers must then already be
     * on the UI thread to touch views.
     */
    private void runOnUi(Runnable action) {
        if (activity != null) {
            activity.runOnUiThread(action);
        } else {
            action.run();
        }
    }
}
