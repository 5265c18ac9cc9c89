/*
 * A RecyclerView view holder that keeps the item view's Context and offers shortcuts for finding
 * children and for setting visibility and clicks on the whole item.
 */
package com.peltavex.yige.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BViewHolder extends RecyclerView.ViewHolder{

    public Context context;
    public BViewHolder(View itemView) {
        super(itemView);
        context=itemView.getContext();
    }
    /**
     * Unchecked cast: a wrong target type only fails with ClassCastException where the result is
     * assigned.
     */
    public <E> E find(int id){
        return (E)itemView.findViewById(id);
    }
    public void setVisibility(int visibility){
        itemView.setVisibility(visibility);
    }
    public void setOnClickListener(View.OnClickListener l){
        itemView.setOnClickListener(l);
    }

}
