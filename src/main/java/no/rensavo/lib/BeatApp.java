package no.rensavo.lib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;
import java.util.UUID;

import co.gpmusic.GpSolver;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.utils.ToastHelper;

/**
 * The Application. On create it keeps the application context, creates this build's config and
 * solver, and then has DependencyInitializer create and wire the library singletons.
 */
public class BeatApp extends Application {

    private static final String DEVICE_PREFS = "DeviceInfo";
    private static final String DEVICE_ID = "device_id";

    private static Context context;
    private static BeatConfig config;
    private static Solver solver;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        config = new BeatConfig(context);
        solver = new GpSolver();
        solver.init(config);

        // A language chosen in the settings is applied on the next start.
        if (solver.canSwitchLanguage())
            updateLanguage();

        DependencyInitializer.init();

        // The receiver ToastHelper's requests need: each is shown on the application context.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.hasExtra(ToastHelper.EXTRA_MESSAGE))
                    Toast.makeText(c, intent.getStringExtra(ToastHelper.EXTRA_MESSAGE), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(c, intent.getIntExtra(ToastHelper.EXTRA_MESSAGE_ID, 0), Toast.LENGTH_SHORT).show();
            }
        }, new IntentFilter(ToastHelper.ACTION_SHOW_TOAST));
    }

    public static Context getAppContext() {
        return context;
    }

    public static Solver solver() {
        return solver;
    }

    public static BeatConfig config() {
        return config;
    }

    /**
     * The device's ANDROID_ID. Where the device has none, an id made once on this install is used
     * and kept.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null)
            return id;
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBootloader() {
        return Build.BOOTLOADER;
    }

    /**
     * Whether Google Play services are available, which Chromecast needs. A null context means
     * the application context.
     */
    public static boolean isGPSAvailable(Context ctx) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx != null ? ctx : context)
                == ConnectionResult.SUCCESS;
    }

    /**
     * Applies the language stored in the settings to the application's resources.
     */
    public static void updateLanguage() {
        Locale locale = new Locale(UserPrefs.getLanguageValue());
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(locale);
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }

    /**
     * False when the system's animator duration scale turns animations off.
     */
    public static boolean shouldAnimate() {
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public static boolean isProductionVersion() {
        return !config.isTestVersion();
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
