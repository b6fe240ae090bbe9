package no.rensavo.lib.utils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * DiffUtil callback over two lists of model items that compare themselves: each old item is asked
 * about the new item at the same DiffUtil position pair.
 */
public class ListDiffCallback<T extends ListDiffCallback.DiffComparable<T>> extends DiffUtil.Callback {

    /**
     * Implemented by the model classes. The receiver is the old item and the argument the new one.
     */
    public interface DiffComparable<T> {
        /**
         * True when both stand for the same entity (usually the same id).
         */
        boolean areItemsTheSame(T newItem);

        /**
         * True when the same entity shows the same content, so its row need not be redrawn.
         */
        boolean areContentsTheSame(T newItem);
    }

    private final List<T> oldList;
    private final List<T> newList;

    public ListDiffCallback(List<T> oldList, List<T> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).areItemsTheSame(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).areContentsTheSame(newList.get(newItemPosition));
    }
}
