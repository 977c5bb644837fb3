/*
 * Shows a preference screen inside a support list fragment by driving a framework
 * PreferenceManager through reflection, because its constructor and the methods used here are not
 * public. onCreate builds the manager, inflates one reusable ListView and the XML screen, and the
 * screen is bound to that list later through a handler message. Each onCreateView returns the same
 * list and registers a listener on the default shared preferences; onDestroyView unregisters it
 * and detaches the list. Activity results, stop and destroy are forwarded to the manager, and the
 * host must be a BelpostTrackerMainActivity.
 */
package me.empirical.android.widget.belposttracker.ui.fragments.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

import unnamed.R;

@SuppressLint("ValidFragment")
public class PreferenceListFragment extends ListFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;
    private BelpostTrackerMainActivity mainActivity;

    /**
     * Set to true on any change to the default shared preferences while the view exists; nothing
     * in this class sets it back to false.
     */
    public boolean preferencesChanged = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                bindScreen();
            }
        }
    };

    /**
     * Null if the reflective constructor call fails; the later reflective calls then throw inside
     * their try blocks and only print the stack trace.
     */
    private PreferenceManager preferenceManager;

    private int xmlResId;
    private ListView listView;

    public PreferenceListFragment() {
        // Empty constructor for fragment manager to recreate fragment
    }

    /**
     * The id set here is lost when the system recreates the fragment with the empty constructor,
     * so onSaveInstanceState stores it and onCreate reads it back.
     */
    public PreferenceListFragment(int XMLid) {
        xmlResId = XMLid;
    }

    private void postUpdate() {
        // A bind message that is already queued uses the newest screen when it runs, so a second
        // message would only repeat the work.
        if (handler.hasMessages(0)) {
            return;
        }
        handler.obtainMessage(0).sendToTarget();
    }

    private void bindScreen() {
        PreferenceScreen screen = getPreferenceScreen();
        // Either one can be missing: the screen before inflation or after reflection fails, and
        // the list after onDestroy clears it, so a late message does nothing.
        if (screen != null && listView != null) {
            screen.bind(listView);
        }
    }

    private PreferenceManager createPreferenceManager() {
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            // Passes the current activity and the value 100 to the private two-argument
            // constructor; any failure is printed and reported as null.
            return c.newInstance(getActivity(), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public PreferenceScreen getPreferenceScreen() {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            m.setAccessible(true);
            return (PreferenceScreen) m.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The current screen is passed as the root argument of the hidden inflate method, and the
     * result goes through setPreferenceScreen, which posts a bind.
     */
    public void inflatePreferences(int resId) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class,
                    PreferenceScreen.class);
            m.setAccessible(true);
            PreferenceScreen screen = (PreferenceScreen) m.invoke(preferenceManager, getActivity(), resId,
                    getPreferenceScreen());
            setPreferenceScreen(screen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        boolean result;
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            m.setAccessible(true);
            // A rebind is posted only when the hidden setter returns true and the screen is
            // non-null.
            result = (Boolean) m.invoke(preferenceManager, screen);
            if (result && screen != null) {
                postUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult", int.class, int.class,
                            Intent.class);
            m.setAccessible(true);
            m.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        mainActivity = (BelpostTrackerMainActivity) activity;
    }

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores the id saved under "xml"; a fresh fragment keeps the id passed to its
        // constructor.
        if (savedInstanceState != null) {
            xmlResId = savedInstanceState.getInt("xml");
        }

        preferenceManager = createPreferenceManager();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated once with no parent and returned by every onCreateView, so the same list
        // instance outlives each recreation of the view.
        listView = (ListView) inflater.inflate(R.layout.preference_list_content, null);
        listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);

        inflatePreferences(xmlResId);
        postUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        postUpdate();
        if (mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().setTitle(R.string.prefsTitle);
            mainActivity.getSupportActionBar().setSubtitle(null);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        // Paired with the unregister in onDestroyView, so the listener is active only while the
        // view exists.
        preferences.registerOnSharedPreferenceChangeListener(this);
        return (listView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listView = null;
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            m.setAccessible(true);
            m.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again by the next onCreateView.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        // A view can have only one parent, so the reused list must leave its old container before
        // the next onCreateView returns it.
        ViewParent parent = listView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(listView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up button pops the top back-stack entry, and the item is reported as handled.
            case android.R.id.home:
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                return (true);
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("xml", xmlResId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        preferencesChanged = true;
        // A theme change, with the key matched ignoring case, recreates the host activity so that
        // the new theme is applied.
        if (("KEY_THEME_TYPE".equalsIgnoreCase(key))) {
           mainActivity.recreate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            m.setAccessible(true);
            m.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
