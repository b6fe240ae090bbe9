/*
 * Supplies default answers to app-wide feature and settings questions, and holds the configuration
 * passed to init. DependencyInitializer reads it through BeatApp.solver(). Because no method is
 * final, each answer can be changed by overriding that one method. rewardEnabled, profilesEnabled
 * and advancedPasswordRecover return true; the other boolean methods return false.
 */
package no.rensavo.lib;

import java.io.File;

public class Solver {

    /**
     * Stays null until init is called, so config() returns null before then. It is protected so a
     * subclass can read it directly.
     */
    protected BeatConfig config;


    public void init(BeatConfig config){
        this.config = config;
    }

    public BeatConfig config() {
        return config;
    }

    /**
     * DependencyInitializer fetches TapadAnalytics only when this returns true, so with this
     * default it is never fetched.
     */
    public boolean tapadAnalyticsEnabled(){
        return false;
    }

    public boolean isProgressesConnectedToAPI(){
        return  false;
    }

    public boolean isMultipleRequestsEnabled(){
        return  false;
    }

    public boolean canSwitchLanguage() {
        return false;
    }

    public String getAppName(){
        return "";
    }

    public boolean isProgressManagerActive(){
        return false;
    }

    public String getVersionName(){
        return "";
    }

    public String getLoginPhonePrefix(){
        return "";
    }

    public int getLoginLogoId(){return 0;};

    public boolean autoLoginEnabled(){
        return false;
    }

    public boolean rewardEnabled(){
        return true;
    }

    public boolean visitorModeEnabled(){
        return false;
    }

    public boolean fileLogEnabled(){
        return false;
    }

    public boolean profilesEnabled(){
        return true;
    }

    public boolean checkForSubscriptionBeforePlay(){
        return false;
    }

    public boolean socialEnabled(){
        return false;
    }

    public boolean advancedPasswordRecover(){
        return true;
    }

    /**
     * Builds a path from the package name, for example /Android/data/<package>/files/ where the
     * separator is "/". The path starts and ends with a separator. BeatApp.getAppContext() must be
     * non-null when this is called.
     */
    public String appExternalStorageDir(){
        return File.separator + "Android" + File.separator + "data"
                + File.separator + BeatApp.getAppContext().getPackageName()
                + File.separator + "files" + File.separator;
    };

    public boolean onBoadrdingShow() {return false;}

    public boolean showConditionOnLoginScreen(){return false;}

    public boolean showMiniPlayer(){return false;}

    public boolean allowSimplifiedLogin(){return false;}

    public boolean bookshelvesEnabled(){ return false;}

    public int getRandomEndOfBookAssetId(){ return 0;}

    public boolean finishedBookEnabled(){ return false;}

    public boolean showSubscriptionOptionsOnLogin(){return false;}
}
