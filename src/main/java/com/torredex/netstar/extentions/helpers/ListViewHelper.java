/*
 * Sets a ListView's layout height to the summed height of every adapter row plus the dividers
 * between them, so the list shows all rows at once instead of scrolling.
 */
package com.torredex.netstar.extentions.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {

    public static boolean updateListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // Zero specs mean UNSPECIFIED, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            // There are count−1 dividers between rows; for example, 3 rows of 100px with 2px
            // dividers give 300+4=304.
            totalHeight += listView.getDividerHeight() * (count - 1);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        } else {
            return false;
        }
    }
}
