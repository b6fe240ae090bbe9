package no.rensavo.lib.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import no.rensavo.lib.views.ptr.listeners.OnRefreshListener;

/**
 * Pulling a pullable child down while it is scrolled to its top starts a refresh: the listener is
 * told and the progress view is shown until setRefreshComplete. Set it up with
 * ActionBarPullToRefresh.
 */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * The pull, in dp, that starts a refresh when the finger is lifted.
     */
    private static final int REFRESH_DISTANCE_DP = 100;

    private final int mTouchSlop;
    private final float mRefreshDistance;

    private OnRefreshListener mListener;
    private View mProgressView;
    private boolean mAllChildrenArePullable;

    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;
    private View mPulledView;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    void setProgressView(View progressView) {
        mProgressView = progressView;
    }

    void setAllChildrenArePullable(boolean allChildrenArePullable) {
        mAllChildrenArePullable = allChildrenArePullable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Ends the refresh and hides the progress view. Calling it when no refresh runs only hides the
     * progress view.
     */
    public void setRefreshComplete() {
        mRefreshing = false;
        if (mProgressView != null) {
            mProgressView.setVisibility(View.INVISIBLE);
        }
    }

    private void startRefresh(View view) {
        mRefreshing = true;
        if (mProgressView != null) {
            mProgressView.setVisibility(View.VISIBLE);
        }
        if (mListener != null) {
            mListener.onRefreshStarted(view);
        }
    }

    /**
     * The child under the point, or null. Without allChildrenArePullable no child is pullable.
     */
    private View pullableChildAt(float x, float y) {
        if (!mAllChildrenArePullable) {
            return null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing || mListener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                mPulledView = pullableChildAt(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward pull on a child that is already at its top is taken over.
                if (mPulledView != null && ev.getY() - mDownY > mTouchSlop
                        && !mPulledView.canScrollVertically(-1)) {
                    mPulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        float pull = Math.max(0, ev.getY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The child follows the finger at half speed, up to the refresh distance.
                mPulledView.setTranslationY(Math.min(pull, mRefreshDistance) / 2);
                return true;
            case MotionEvent.ACTION_UP:
                mPulling = false;
                mPulledView.animate().translationY(0).start();
                if (pull >= mRefreshDistance) {
                    startRefresh(mPulledView);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mPulledView.animate().translationY(0).start();
                return true;
        }
        return true;
    }
}
