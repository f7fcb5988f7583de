/*
 * Holds the name and number views of one contact row. A tap on the whole row is reported by
 * casting the stored context to RviewClickListener and passing it the adapter position, so that
 * context must implement the interface or the click throws ClassCastException.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braveto.hekaplus.R;

public class RVViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    AppCompatTextView name, num;
    private Context context;

    public RVViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        name = itemView.findViewById(R.id.name);
        num = itemView.findViewById(R.id.num);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        ((RviewClickListener) context).onItemClicked(getAdapterPosition());
    }
}
