// Stand-in for the pull-to-refresh library's HeaderGridView: a GridView whose header views each take
// a whole row above the items. The adapter is wrapped: in a header row, the first cell holds the
// header and is laid out across the full width; the other cells stay empty.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HeaderGridView extends GridView {

    private final List<View> mHeaders = new ArrayList<View>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
        if (getAdapter() != null) {
            ((HeaderAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    private int columns() {
        // AUTO_FIT (-1) until the first measure
        return Math.max(1, getNumColumns());
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter mInner;

        HeaderAdapter(ListAdapter inner) {
            mInner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            int h = headerCells();
            return position < h ? null : mInner.getItem(position - h);
        }

        @Override
        public long getItemId(int position) {
            int h = headerCells();
            return position < h ? -1 : mInner.getItemId(position - h);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaders.isEmpty() && mInner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int h = headerCells();
            return position >= h && mInner.isEnabled(position - h);
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int h = headerCells();
            if (position >= h) {
                return mInner.getItemViewType(position - h);
            }
            // a header's cell is never recycled: a new one would take the header from the cell on screen
            return position % columns() == 0 ? ITEM_VIEW_TYPE_IGNORE : mInner.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int h = headerCells();
            if (position >= h) {
                return mInner.getView(position - h, convertView, parent);
            }
            View header = mHeaders.get(position / columns());
            if (position % columns() != 0) {
                Filler filler = convertView instanceof Filler ? (Filler) convertView : new Filler(getContext());
                filler.header = header;
                return filler;
            }
            if (header.getParent() == null) {
                new HeaderCell(getContext()).addView(header);
            }
            return (View) header.getParent();
        }
    }

    /** Sits in the first column but measures as wide as the grid's content area. */
    private class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** An empty cell beside a header, as tall as the header, since a grid row takes its last cell's height. */
    private static class Filler extends View {

        View header;

        Filler(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }
}
