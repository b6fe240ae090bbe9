/*
 * Keeps the user's coin count in memory, writes every change to UserPrefs and announces it with a
 * local broadcast of "no.rensavo.UPDATE_COINS". The count starts from UserPrefs when the singleton
 * is first created. It can be replaced by the server balance, which loadRewardBalance fetches and
 * picks by build flavor. Visitors and builds with rewards disabled see "0" and never load a
 * balance.
 */
package no.rensavo.lib.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.RequestV2Rewards;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.utils.Logger;

/**
 * The type Rewards manager.
 */
public class RewardsManager {

    /**
     * Metric ids matched against the server's reward entries: "2" is used by the gp flavor, "1" by
     * the vibe and splash flavors.
     */
    public static final String METRIC_POINTS_ID_VIBE = "1";
    public static final String METRIC_POINTS_ID_GP = "2";

    private static RewardsManager instance;
    private int coins;
    private boolean rewardsEnabled;

    /**
     * Gets rewards manager.
     *
     * @return the rewards manager
     */
    public static RewardsManager get() {
        if (instance == null) instance = new RewardsManager();
        return instance;
    }

    /**
     * The enabled flag is read only once, here, so later changes to it are not seen by this
     * instance.
     */
    private RewardsManager() {
        coins = UserPrefs.getCoins();
        rewardsEnabled = BeatApp.solver().rewardEnabled();
    }

    /**
     * Increment coin int.
     *
     * @return the int
     */
    public int incrementCoin() {
        // Pre-increment stores the new value: 4 coins become 5, and 5 is both saved and returned.
        UserPrefs.setCoins(++coins);
        sendUpdates();
        return coins;
    }

    /**
     * Increment 10 coin int.
     *
     * @return the int
     */
    public int increment10Coin() {
        coins += 10;
        UserPrefs.setCoins(coins);
        sendUpdates();
        return coins;
    }

    /**
     * Add coin int.
     *
     * @param coins the coins
     * @return the int
     */
    public int addCoin(int coins) {
        this.coins += coins;
        UserPrefs.setCoins(this.coins);
        sendUpdates();
        return this.coins;
    }

    /**
     * Sets coin.
     *
     * @param coins the coins
     * @return the coin
     */
    public int setCoin(int coins) {
        this.coins = coins;
        UserPrefs.setCoins(this.coins);
        sendUpdates();
        return this.coins;
    }

    /**
     * Visitors and disabled builds always get "0", whatever count is stored.
     */
    public String getCoins(boolean isVisitor){
        if (isVisitor || !rewardsEnabled) {
            return "0";
        }
        return String.valueOf(coins);
    }

    public void loadRewardBalance(boolean isVisitor) {
        if (isVisitor || !rewardsEnabled) {
            Logger.i("Can't load balance in Quest mode or RewardsManager disabled");
            return;
        }
        new RequestV2Rewards().exec((result, error) -> {
            if (result.data != null) {
                for (int i = 0; i < result.data.size(); i++) {
                    // && binds tighter than ||, so each metric id is paired with its own flavor
                    // check. When an entry matches, setCoin already broadcasts and sendUpdates
                    // broadcasts again, so each match sends two updates.
                    if (result.data.get(i).metric.id.equals(METRIC_POINTS_ID_GP) && BeatApp.config().checkFlavor("gp") ||
                            result.data.get(i).metric.id.equals(METRIC_POINTS_ID_VIBE) && BeatApp.config().checkFlavor("vibe", "splash")) {
                        setCoin(result.data.get(i).value);
                        sendUpdates();
                    }
                }
            }
        });
    }

    private void sendUpdates() {
        Intent intent = new Intent("no.rensavo.UPDATE_COINS");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}
