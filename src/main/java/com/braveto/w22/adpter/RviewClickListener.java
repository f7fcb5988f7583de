/*
 * Callback that receives the adapter position of a tapped contact row; RVViewHolder calls it on
 * its context.
 */
package com.braveto.w22.adpter;

public interface RviewClickListener {
    void onItemClicked(int position);
}
