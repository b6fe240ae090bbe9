// Stands in for com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver (ChipsLayoutManager,
// not served here): the horizontal gravity of the item at a position within its row.
package com.beloo.widget.chipslayoutmanager.gravity;

public interface IChildGravityResolver {

    int getItemGravity(int position);
}
