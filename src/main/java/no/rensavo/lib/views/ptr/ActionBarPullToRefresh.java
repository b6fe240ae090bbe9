package no.rensavo.lib.views.ptr;

import android.app.Activity;
import android.view.View;

import no.rensavo.lib.views.ptr.listeners.OnRefreshListener;

/**
 * Builder that sets up a PullToRefreshLayout:
 * from(activity).allChildrenArePullable().setProgressId(progressView).listener(l).setup(layout).
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private boolean mAllChildrenArePullable;
        private View mProgressView;
        private OnRefreshListener mListener;

        private SetupWizard() {
        }

        /**
         * Every child of the layout starts a refresh when pulled.
         */
        public SetupWizard allChildrenArePullable() {
            mAllChildrenArePullable = true;
            return this;
        }

        /**
         * The view shown while a refresh runs. May be null, then nothing is shown.
         */
        public SetupWizard setProgressId(View progressView) {
            mProgressView = progressView;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setAllChildrenArePullable(mAllChildrenArePullable);
            layout.setProgressView(mProgressView);
            layout.setOnRefreshListener(mListener);
        }
    }
}
