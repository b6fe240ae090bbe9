/*
 * Loads subscription products over the network and remembers which index matches the user's first
 * active subscription. The request callback replaces the product list, marks that index, redraws
 * the RecyclerView and stops the SwipeRefreshLayout spinner. The lookup methods then read the
 * stored index.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.v2.RequestV2Products;
import no.rensavo.lib.model.Product;
import no.rensavo.lib.model.Subscription;

public class SubscriptionAdapterModel {
    public List<Product> products = Collections.synchronizedList(new ArrayList<>());
    private RecyclerView rvSubscription;
    private SwipeRefreshLayout swipeRefreshLayout;
    private static final int UNDEFINED = -1;
    private int activeSubscriptionProductPosition = UNDEFINED;


    public SubscriptionAdapterModel(RecyclerView rvSybscription, SwipeRefreshLayout swipeRefreshLayout) {
        this.rvSubscription = rvSybscription;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void loadSubsFromWeb() {
        RequestV2Products request = new RequestV2Products();
        request.setRequestType("network");
        // The callback runs later, so until it arrives, products still holds the earlier list.
        request.exec((result, serverResponseCode) -> {
            if (result.data != null) {
                // Remove sub 26
                ArrayList<Product> sans26 = new ArrayList<>();
                for (Product product : (ArrayList<Product>) (ArrayList<?>) result.data) {
                    if (!product.id.equalsIgnoreCase("26")) {
                        sans26.add(product);
                    }
                }

                // A new list object replaces the field, so a reference taken earlier from this
                // public field no longer sees updates.
                products = Collections.synchronizedList(sans26);

                // Mark current if one
                ArrayList<Subscription> subs = LoginManager.getSubs();
                Subscription activeSubscription = null;
                if (subs.size() > 0) {
                    // Only the first subscription returned by LoginManager is matched.
                    activeSubscription = subs.get(0);
                }

                if (activeSubscription != null) {
                    // The loop has no break, so if several products share the id, the last
                    // matching index is kept.
                    for (int a = 0; a < products.size(); ++a) {
                        if (activeSubscription.productId.equalsIgnoreCase(products.get(a).id)) {
                            activeSubscriptionProductPosition = a;
                        }
                    }
                }

                if (rvSubscription != null)
                    rvSubscription.getAdapter().notifyDataSetChanged();

                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public Boolean notSubscribed(int pos) {
        // Returns true for every position except the stored one, so while it is UNDEFINED every
        // position counts as not subscribed.
        if (pos != activeSubscriptionProductPosition)
            return true;
        else
            return false;
    }

    public static boolean isDataPack(String id) {
        // Tests whether id occurs anywhere within the string "35,36,37", so "36" gives true and
        // "26" gives false.
        if ("35,36,37".contains(id))
            return true;
        else
            return false;
    }

    public static boolean isDataPack(Product product) {
        return isDataPack(product.id);
    }


    public Product getActiveSubscriptionProduct() {
        // Returns null when nothing is marked or when the stored index lies past the end of the
        // current list.
        if (activeSubscriptionProductPosition != UNDEFINED && products != null && products.size() > activeSubscriptionProductPosition)
            return products.get(activeSubscriptionProductPosition);
        else
            return null;
    }

    public Product getProduct(int pos) {
        return products.get(pos);
    }

    public int getCount() {
        // Two rows are counted beyond the products themselves.
        return products.size() + 2;
    }
}
