package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;

/** Test steps shared by the jobs that need a signed-in user. */
final class SignedInUser {
    private SignedInUser() {
    }

    /** Searches on the search tab and opens the menu (TrackBottomSheet) of the first track found; returns its dialog. */
    static Dialog trackMenuFromSearch(AppHost host, String query) throws Exception {
        HomeActivity home = host.waitFor(HomeActivity.class, 5000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        ((android.widget.SearchView) home.findViewById(R.id.svSearch)).setQuery(query, false);
        androidx.recyclerview.widget.RecyclerView results = home.findViewById(R.id.rvSearch);
        host.runUntil("search results", () -> firstTrackRow(results) >= 0, 10000);
        host.run(400);
        int row = firstTrackRow(results);
        results.scrollToPosition(row);
        results.measure(View.MeasureSpec.makeMeasureSpec(results.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(results.getHeight(), View.MeasureSpec.EXACTLY));
        results.layout(results.getLeft(), results.getTop(), results.getRight(), results.getBottom());
        results.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ibContextMenu).performClick();
        host.runUntil("track menu", () -> home.getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment") != null
                && ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment")).getDialog() != null, 5000);
        return ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment")).getDialog();
    }

    private static int firstTrackRow(androidx.recyclerview.widget.RecyclerView results) {
        for (int i = 0; i < results.getAdapter().getItemCount(); i++)
            if (results.getAdapter().getItemViewType(i) == no.rensavo.lib.adapters.recycler.SearchAdapter.VIEW_TRACKS)
                return i;
        return -1;
    }

    /** Clicks the item with that title in the popup menu on screen (appcompat's PopupMenu). */
    static void clickPopupItem(String title) throws Exception {
        for (View root : windowRoots()) {
            ListView list = find(root, ListView.class);
            if (list == null || list.getAdapter() == null)
                continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItemImpl && title.contentEquals(((MenuItemImpl) item).getTitle())) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (View root : windowRoots())
            sb.append(root.getClass().getName()).append(' ').append(find(root, ListView.class)).append("; ");
        throw new AssertionError("no popup menu item " + title + " in " + sb);
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() throws Exception {
        Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
        Object global = wmg.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = wmg.getDeclaredField("mViews");
        views.setAccessible(true);
        return new java.util.ArrayList<>((List<View>) views.get(global));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }
}
