package com.peltavex.yige.ui.base.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Each concrete holder returns the image view of its own row layout.
     */
    public abstract ImageView getImageView();
}
