/*
 * Keeps process-wide state in static fields that onCreate fills in: the parcel database, the
 * application context, a flag for whether the main activity is on screen, and an interstitial ad
 * handed in through a setter. addAdCount keeps a running count in the default SharedPreferences.
 * Once that count reaches a random threshold and enough time has passed, it shows the ad on the
 * main activity's UI thread. getDatabase and getAppContext return null until onCreate has run.
 */
package me.empirical.android.widget.belposttracker.beans;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.InterstitialAd;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

import unnamed.R;
import unnamed.ParcelDatabase;

public class App extends Application {


    /**
     * Stays null until setInterstitialAd is called, and while it is null addAdCount keeps counting
     * but never shows the ad or resets the count.
     */
    private static com.google.android.gms.ads.InterstitialAd interstitialAd;
    private static boolean mainActivityVisible = false;
    private static ParcelDatabase database;
    private static Context appContext;
    public static me.empirical.android.widget.belposttracker.logic.Tracker logic;

    public static ParcelDatabase getDatabase() {
        return database;
    }

    public static void addAdCount(int count) {
        addAdCount(App.getAppContext(), count);
    }

    public static void addAdCount(Context context) {
        addAdCount(context, 1);
    }

    /**
     * Adds count to the stored counter and, on first use, picks a threshold from 30 to 59
     * ((int)(random*30)+30). For example, with a threshold of 42 and a counter at 41, a call with
     * count 1 reaches 42 and moves on to the time check. Every change goes through one editor and
     * is written by the single commit at the end.
     */
    private static void addAdCount(Context context, int count) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Integer adCount = sharedPreferences.getInt("postalservice.adCount", 0) + count;
        editor.putInt("postalservice.adCount", adCount);
        Integer countToShowAd = sharedPreferences.getInt("postalservice.countToShowAd", 0);

        if (countToShowAd == 0) {
            countToShowAd = (int) (Math.random() * 30.0) + 30;
            editor.putInt("postalservice.countToShowAd", countToShowAd);

        }
        if (adCount >= countToShowAd) {

            if (interstitialAd != null) {

                Long timeClickAd = sharedPreferences.getLong("postalservice.timeClickAd", 0);
                if (timeClickAd == 0) {

                    // Backdating by exactly 72 hours (259,200,000 ms) makes the very first time
                    // check pass at once.
                    timeClickAd = System.currentTimeMillis() - 72 * 60 * 60 * 1000;
                    editor.putLong("postalservice.timeClickAd", timeClickAd);

                }
                if (System.currentTimeMillis() >= timeClickAd + 72 * 60 * 60 * 1000) {

                    // Without a live main activity there is no UI thread to post to, so the ad is
                    // skipped, but the counter and threshold are still reset below.
                    if (BelpostTrackerMainActivity.activeInstance != null) {
                        BelpostTrackerMainActivity.activeInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                interstitialAd.show();
                            }
                        });

                    }
                    editor.putInt("postalservice.adCount", 0);
                    //Показываем следующую рекламу где-то после 50-55 обновлений
                    editor.putInt("postalservice.countToShowAd", (int) (Math.random() * 6.0) + 50);
                }
            }
        }
        // commit writes synchronously, so the updated values are stored before this method
        // returns.
        editor.commit();

    }

    public static void setInterstitialAd(com.google.android.gms.ads.InterstitialAd ad) {
        interstitialAd = ad;
    }

    public static boolean isMainActivityVisible() {
        return mainActivityVisible;
    }

    public static void mainActivityResumed() {
        mainActivityVisible = true;
    }

    public static void mainActivityPaused() {
        mainActivityVisible = false;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // The channel id is the package name with "_PACKAGE_CHANNEL" appended, and the channel
            // uses high importance.
            String id = getApplicationContext().getPackageName() + "_PACKAGE_CHANNEL";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, name, importance);

            // Register the channel with the system
            NotificationManager notificationManager = appContext.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }


    @Override
    public void onCreate() {
        try {
            // Loads AsyncTask's class on the thread running onCreate, before other code can touch
            // it. Any failure is swallowed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        super.onCreate();
        database = new ParcelDatabase(this.getApplicationContext());
        // appContext must be set before createNotificationChannel runs, because that method gets
        // the NotificationManager through it.
        appContext = getApplicationContext();
        createNotificationChannel();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        database.close();
    }
}
