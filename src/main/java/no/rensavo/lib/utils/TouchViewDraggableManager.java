package no.rensavo.lib.utils;

import android.view.View;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.DraggableManager;

public class TouchViewDraggableManager implements DraggableManager {

    private final int mTouchViewResId;
    /**
     * Static, so shared by every instance. It is set on a hit and cleared on a miss or for a row
     * without the touch view.
     */
    private static boolean inDragMode;

    /**
     * Creates a new TouchViewDraggableManager
     *
     * @param touchViewResId the id of the view that needs to be able to process drag and drop
     *                       events. The AbsListView that needs the TouchViewDraggableManager has to
     *                       contain a view with this id, otherwise all calls to
     *                       {@link #isDraggable(View, int, float, float)} will return <code>false</code>.
     */
    public TouchViewDraggableManager(final int touchViewResId) {
        mTouchViewResId = touchViewResId;
    }

    @Override
    public boolean isDraggable(final View view, final int position, final float x, final float y) {
        final View dragView = view.findViewById(mTouchViewResId);
        if (dragView != null) {
            // getLeft/getTop are relative to the drag view's parent, so x and y must be in those
            // coordinates. Edges count as inside.
            final boolean xInView = dragView.getLeft() <= x && dragView.getRight() >= x;
            final boolean yInView = dragView.getTop() <= y && dragView.getBottom() >= y;
            inDragMode = xInView && yInView;

            return xInView && yInView;
        } else {
            inDragMode = false;
            return false;
        }
    }

    public boolean isDragNow(){return inDragMode;}
}
