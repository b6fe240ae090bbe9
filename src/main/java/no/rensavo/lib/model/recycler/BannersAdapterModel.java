/*
 * Keeps the banners shown in a RecyclerView. setRv must be called before setBanners or remove,
 * because both notify that view's adapter. setBanners replaces the list and redraws it, while
 * remove deletes each equal entry and reports its position.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.Banner;

public class BannersAdapterModel {

    private RecyclerView rvBanner;
    List<Banner> banners = Collections.synchronizedList(new ArrayList<>());

    public void setRv(RecyclerView rv) {
        this.rvBanner = rv;
    }

    public BannersAdapterModel setBanners(List<Banner> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        rvBanner.getAdapter().notifyDataSetChanged();
        return this;
    }

    public int getBannersCount() {
        return banners.size();
    }

    public Banner getBannerByPosition(int position) {
        return banners.get(position);
    }

    public List<Banner> getBannersTop() {
        return banners;
    }

    public void remove(Banner banner) {
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).equals(banner)) {
                banners.remove(i);
                rvBanner.getAdapter().notifyItemRemoved(i);
                // Stepping back rechecks the entry that shifted into slot i, so duplicates are
                // removed as well.
                i--;
            }
        }
    }

}
