package no.rensavo.lib.views.ptr.listeners;

import android.view.View;

/**
 * Told when the user has pulled a PullToRefreshLayout far enough to start a refresh.
 */
public interface OnRefreshListener {
    /**
     * @param view the pulled child of the layout
     */
    void onRefreshStarted(View view);
}
