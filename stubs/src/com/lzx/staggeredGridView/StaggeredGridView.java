// Stand-in for the StaggeredGridView widget: only its type is used (by RefreshStaggeredGridView), so it
// is a plain GridView (AbsListView itself cannot be subclassed outside android.widget).
package com.lzx.staggeredGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StaggeredGridView extends GridView {
    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
