/*
 * Callback interface receiving a RecyclerView ViewHolder when a row is deleted or starts dragging.
 */
package no.rensavo.lib.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface OnDragDeleteListener {
    void onDelete(RecyclerView.ViewHolder itemViewHolder);
    void onStartDrag(RecyclerView.ViewHolder itemViewHolder);
}
