/*
 * An ActivityGroup that runs either as a normal activity, where every override falls through to
 * the framework, or in plugin mode, entered through initContext, where it is hosted by another
 * activity set with setParentContext. In plugin mode, window, content, finishing, results,
 * launches and services are forwarded to that host, while inflation, menus, preferences and most
 * system services come from the plugin context. Lifecycle callbacks then skip the framework's own
 * handling and only forward to the local activity manager, so child activities still get create,
 * pause, resume, stop and destroy. setParentContext and initContext must both be called before any
 * plugin-mode path that touches the host or the plugin context.
 */
package android.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.dynamic.plugin.IActivityGroupPlugin;
import com.android.dynamic.plugin.PluginUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PluginActivityGroup extends ActivityGroup implements IActivityGroupPlugin {

    /**
     * Key under which the child activities' saved states are nested; onSaveInstanceState writes it
     * and onCreate reads it back.
     */
    private static final String STATES_KEY = "android:states";
    /**
     * Inflater built lazily by getDynamicInflate and shared by getLayoutInflater, getSystemService
     * and setContentView.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Root view set in plugin mode; findViewById searches it instead of the window.
     */
    private View mPluginContentView;
    /**
     * Host activity that receives forwarded window, content, result, launch and service calls in
     * plugin mode.
     */
    private Activity mPluginLoaderActivity;
    private Context mPluginContext = null;
    /**
     * Set together with mPluginContext by initContext; nothing in this class sets it back to
     * false.
     */
    private boolean mPluginMode = false;

    /**
     * Attached to launch and service intents that the package manager cannot resolve; stays empty
     * unless a subclass assigns it.
     */
    protected String mPluginPackageName = "";

    /**
     * Builds the inflater once and caches it, so later calls ignore their context argument and the
     * first context wins; cloneInContext makes inflated views use this object as their context.
     * All callers pass mPluginContext.
     */
    private LayoutInflater getDynamicInflate(Context context) {
        if (this.mLayoutInflater != null)
            return this.mLayoutInflater;
        this.mLayoutInflater = LayoutInflater.from(context).cloneInContext(this);
        return this.mLayoutInflater;
    }

    /**
     * Hands the result straight to the child activity registered under who; when who is null or no
     * such child exists, the framework's normal dispatch runs instead.
     */
    void dispatchActivityResult(String who, int requestCode, int resultCode, Intent data, String reason) {
        if (who != null) {
            Activity activity = mLocalActivityManager.getActivity(who);
            if (activity != null) {
                activity.onActivityResult(requestCode, resultCode, data);
                return;
            }

        }
        super.dispatchActivityResult(who, requestCode, resultCode, data, reason);
    }

    @Override
    public View findViewById(int id) {
        // Both conditions are needed: in plugin mode before any setContentView call, the lookup
        // still falls back to super.
        if (mPluginContentView != null && mPluginMode) {
            return mPluginContentView.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    @Override
    public void finish() {
        // Finishing the host closes the screen the plugin is shown in.
        if (mPluginMode)
            mPluginLoaderActivity.finish();
        else
            super.finish();
    }

    @Override
    public int getChangingConfigurations() {
        if (mPluginMode) {
            return mPluginLoaderActivity.getChangingConfigurations();
        } else {
            return super.getChangingConfigurations();
        }
    }

    public Activity getCurrentActivity() {
        return mLocalActivityManager.getCurrentActivity();
    }

    public LayoutInflater getLayoutInflater() {
        if (mPluginMode) {
            return getDynamicInflate(mPluginContext);
        } else
            return super.getLayoutInflater();
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Each call creates a new MenuInflater, so menu resources are read from the plugin
        // context.
        if (mPluginContext == null || mPluginMode == false) {
            return super.getMenuInflater();
        } else {
            return new MenuInflater(mPluginContext);
        }
    }

    public String getPluginPackageName() {
        return mPluginPackageName;
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        if (mPluginMode) {
            // Preferences are stored under the plugin context rather than this activity's own.
            return mPluginContext.getSharedPreferences(name, mode);
        } else {
            return super.getSharedPreferences(name, mode);
        }
    }

    public File getSharedPrefsFile(String name) {
        if (mPluginMode) {
            return mPluginContext.getSharedPrefsFile(name);
        } else {
            return super.getSharedPrefsFile(name);
        }
    }

    @Override
    public Object getSystemService(String name) {
        if (mPluginMode) {
            // Window and search services come from the host, matching getWindow; the layout
            // inflater is the cached clone; every other name goes to the plugin context.
            if ("window".equals(name) || "search".equals(name))
                return mPluginLoaderActivity.getSystemService(name);
            else if ("layout_inflater".equals(name))
                return getDynamicInflate(mPluginContext);
            else {
                return mPluginContext.getSystemService(name);
            }
        } else {
            return super.getSystemService(name);
        }
    }

    public Window getWindow() {
        if (mPluginMode) {
            return mPluginLoaderActivity.getWindow();
        } else {
            return super.getWindow();
        }
    }

    public WindowManager getWindowManager() {
        if (mPluginMode) {
            return mPluginLoaderActivity.getWindowManager();
        } else {
            return super.getWindowManager();
        }
    }

    /**
     * Switches into plugin mode and makes the plugin context this wrapper's base;
     * ContextWrapper.attachBaseContext throws if a base is already set, so call this once, before
     * the activity is attached.
     */
    public void initContext(Context context) {
        this.mPluginContext = context;
        mPluginMode = true;
        attachBaseContext(context);
    }

    /**
     * Queries through the host, so the managed cursor follows the host's lifecycle.
     */
    public Cursor managedQueryReplaced(Uri uri, String[] projection, String selection, String sortOrder) {
        return mPluginLoaderActivity.managedQuery(uri, projection, selection, sortOrder);
    }

    public Cursor managedQueryReplaced(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mPluginLoaderActivity.managedQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // In plugin mode the framework's onCreate is skipped, but children are always restored; a
        // null savedInstanceState yields null states.
        if (!mPluginMode)
            super.onCreate(savedInstanceState);
        Bundle states = savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null;
        mLocalActivityManager.dispatchCreate(states);
    }

    protected void onDestroy() {
        // Plugin mode only destroys the children, telling them whether this activity is finishing.
        if (mPluginMode)
            mLocalActivityManager.dispatchDestroy(isFinishing());
        else
            super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false marks the key as unhandled so the host can process it; the same applies
        // to the two key methods below.
        if (mPluginMode) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (mPluginMode) {
            return false;
        } else {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mPluginMode) {
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    protected void onPause() {
        // Plugin mode only pauses the children, passing the finishing flag.
        if (mPluginMode)
            mLocalActivityManager.dispatchPause(isFinishing());
        else
            super.onPause();
    }

    protected void onResume() {
        if (mPluginMode)
            mLocalActivityManager.dispatchResume();
        else {
            super.onResume();
        }
    }

    /**
     * Collects the children's retained objects from the local activity manager.
     */
    public HashMap onRetainNonConfigurationChildInstances() {
        return mLocalActivityManager.dispatchRetainNonConfigurationInstance();
    }

    protected void onSaveInstanceState(Bundle outState) {
        // Children's states are saved under STATES_KEY in both modes; nothing is added when the
        // manager returns null.
        if (!mPluginMode)
            super.onSaveInstanceState(outState);
        Bundle states = mLocalActivityManager.saveInstanceState();
        if (states != null)
            outState.putBundle(STATES_KEY, states);
    }

    protected void onStart() {
        // In plugin mode this does nothing, and children are not started from here.
        if (!mPluginMode) {
            super.onStart();
        }
    }

    protected void onStop() {
        if (mPluginMode)
            mLocalActivityManager.dispatchStop();
        else
            super.onStop();
    }

    /**
     * Replaces the manager that every lifecycle dispatch uses; in plugin mode it must be set
     * before onCreate.
     */
    public void setActivityManager(LocalActivityManager activityManager) {
        this.mLocalActivityManager = activityManager;
    }

    public void setContentView(int resId) {
        if (mPluginMode) {
            // Inflates with no parent, keeps the root for findViewById, and installs it in the
            // host's window.
            mPluginContentView = getDynamicInflate(mPluginContext).inflate(resId, null);
            mPluginLoaderActivity.setContentView(mPluginContentView);
        } else {
            super.setContentView(resId);
        }

    }

    public void setContentView(View view) {
        if (mPluginMode) {
            this.mPluginContentView = view;
            mPluginLoaderActivity.setContentView(view);
        } else {
            super.setContentView(view);
        }
    }

    public void setParentContext(Activity activity) {
        this.mPluginLoaderActivity = activity;
    }

    /**
     * The result is set on the host, since the host is what finishes.
     */
    public void setResultReplaced(int resultCode) {
        mPluginLoaderActivity.setResult(resultCode);
    }

    public void setResultReplaced(int resultCode, Intent data) {
        mPluginLoaderActivity.setResult(resultCode, data);
    }

    @Override
    public void startActivity(Intent intent) {
        // Routes through startActivityForResult with -1, which then takes the plain startActivity
        // branch.
        if (mPluginMode)
            startActivityForResult(intent, -1);
        else
            super.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (mPluginMode) {
            // If no installed activity matches, the caller's intent is tagged in place with the
            // plugin package name and an explicit flag before the host launches it.
            List<ResolveInfo> infos = mPluginLoaderActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null == infos || infos.size() <= 0) {
                intent.putExtra("plugin_pkg_name", mPluginPackageName);
                intent.putExtra("is_explicit_intent", true);
            }
            // A negative code such as -1 launches without asking for a result.
            if (requestCode >= 0) {
                mPluginLoaderActivity.startActivityForResult(intent, requestCode);
            } else {
                mPluginLoaderActivity.startActivity(intent);
            }
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public ComponentName startService(Intent intent) {
        ComponentName cn;
        if (mPluginMode) {
            // Same tagging as for activities, but checked against services.
            List<ResolveInfo> infos = mPluginLoaderActivity.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null == infos || infos.size() <= 0) {
                intent.putExtra("plugin_pkg_name", mPluginPackageName);
                intent.putExtra("is_explicit_intent", true);
            }
            cn = mPluginLoaderActivity.startService(intent);
        } else {
            cn = super.startService(intent);
        }
        return cn;
    }

    public boolean stopService(Intent intent) {
        boolean result;
        if (mPluginMode) {
            // Stopping uses the same tagging so it reaches the service that startService reached.
            List<ResolveInfo> infos = mPluginLoaderActivity.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null == infos || infos.size() <= 0) {
                intent.putExtra("plugin_pkg_name", mPluginPackageName);
                intent.putExtra("is_explicit_intent", true);
            }
            result = mPluginLoaderActivity.stopService(intent);
        } else {
            result = super.stopService(intent);
        }

        return result;
    }

    public void submitEvent(Context context, int eventId) {
        // The context argument is ignored; mPluginContext is passed with an empty parameter.
        submitEvent(mPluginContext, eventId, "");
    }

    public void submitEvent(Context context, int eventId, String para) {
        // Forwards the event through PluginUtil with the host activity; the context argument is
        // unused.
        PluginUtil.invokeSubmitEvent(mPluginLoaderActivity, eventId, para);
    }

}
