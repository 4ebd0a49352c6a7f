/*
 * A ListActivity that runs either normally, falling through to the framework, or in plugin mode
 * after initContext, where a host activity set with setParentContext supplies the window, content,
 * list view and adapter. Inflation, menus, preferences and most system services then come from the
 * plugin context. Unlike the activity group, every lifecycle callback is a no-op in plugin mode,
 * so the host alone drives the lifecycle. The host must be a ListActivity, because the list
 * methods cast it to one.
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
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dynamic.plugin.IActivityPlugin;
import com.android.dynamic.plugin.PluginUtil;

import java.io.File;
import java.util.List;

public class PluginListActivity extends ListActivity implements IActivityPlugin {

    /**
     * Lazily built inflater shared by getLayoutInflater, getSystemService and setContentView.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Root view set in plugin mode that findViewById searches.
     */
    private View mPluginContentView;
    /**
     * Host activity that receives forwarded calls in plugin mode; it must be a ListActivity for
     * getListView and setListAdapter.
     */
    private Activity mPluginLoaderActivity;
    private Context mPluginContext = null;
    /**
     * Turned on by initContext together with mPluginContext and never turned off here.
     */
    private boolean mPluginMode = false;

    /**
     * Tagged onto intents that nothing installed resolves; empty unless a subclass assigns it.
     */
    protected String mPluginPackageName = "";

    /**
     * Caches the first inflater built, so later context arguments are ignored; the clone gives
     * inflated views this object as their context.
     */
    private LayoutInflater getDynamicInflate(Context context) {
        if (this.mLayoutInflater != null)
            return this.mLayoutInflater;
        this.mLayoutInflater = LayoutInflater.from(context).cloneInContext(this);
        return this.mLayoutInflater;
    }

    @Override
    public View findViewById(int id) {
        // Before setContentView runs in plugin mode, lookups still fall back to super.
        if (mPluginContentView != null && mPluginMode) {
            return mPluginContentView.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    @Override
    public void finish() {
        // Plugin mode finishes the host rather than this object.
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

    public LayoutInflater getLayoutInflater() {
        if (mPluginMode) {
            // Hands out the cached inflater built on the plugin context.
            return getDynamicInflate(mPluginContext);
        } else
            return super.getLayoutInflater();
    }

    public ListView getListView() {

        // The list lives in the host, so the cast throws ClassCastException if the host is not a
        // ListActivity.
        if (mPluginMode)
            return ((ListActivity) mPluginLoaderActivity).getListView();
        else
            return super.getListView();
    }

    public MenuInflater getMenuInflater() {
        // A new MenuInflater on the plugin context is created on each call.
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
            // Preferences are kept under the plugin context.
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
            // Window and search services come from the host, the inflater is the cached clone, and
            // every other name goes to the plugin context.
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

    public void initContext(Context context) {
        // Makes the plugin context the wrapper's base; ContextWrapper.attachBaseContext throws if
        // a base is already set, so call this once.
        this.mPluginContext = context;
        mPluginMode = true;
        attachBaseContext(context);
    }

    public Cursor managedQueryReplaced(Uri uri, String[] projection, String selection, String sortOrder) {
        // Querying through the host ties the cursor to the host's lifecycle.
        return mPluginLoaderActivity.managedQuery(uri, projection, selection, sortOrder);
    }

    public Cursor managedQueryReplaced(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mPluginLoaderActivity.managedQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Every lifecycle callback here calls super only outside plugin mode.
        if (!mPluginMode)
            super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        if (!mPluginMode)
            super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False reports the key as unhandled so the host handles it.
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
        if (!mPluginMode)
            super.onPause();
    }

    protected void onResume() {
        if (!mPluginMode)
            super.onResume();
    }

    protected void onStart() {
        if (!mPluginMode) {
            super.onStart();
        }
    }

    protected void onStop() {
        if (!mPluginMode)
            super.onStop();
    }

    public void setContentView(int resId) {
        if (mPluginMode) {
            // Inflates with no parent, remembers the root for findViewById, and installs it in the
            // host.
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

    public void setListAdapter(ListAdapter adapter) {
        // The adapter is set on the host's list, the same one getListView returns.
        if (mPluginMode)
            ((ListActivity) mPluginLoaderActivity).setListAdapter(adapter);
        else
            super.setListAdapter(adapter);
    }

    public void setParentContext(Activity activity) {
        this.mPluginLoaderActivity = activity;
    }

    public void setResultReplaced(int resultCode) {
        // The result is recorded on the host, which is what finishes.
        mPluginLoaderActivity.setResult(resultCode);
    }

    public void setResultReplaced(int resultCode, Intent data) {
        mPluginLoaderActivity.setResult(resultCode, data);
    }

    @Override
    public void startActivity(Intent intent) {
        // Passes -1 so startActivityForResult takes its plain-launch branch.
        if (mPluginMode)
            startActivityForResult(intent, -1);
        else
            super.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (mPluginMode) {
            // An intent that resolves to no activity is tagged in place with the plugin package
            // name and an explicit flag.
            List<ResolveInfo> infos = mPluginLoaderActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null == infos || infos.size() <= 0) {
                intent.putExtra("plugin_pkg_name", mPluginPackageName);
                intent.putExtra("is_explicit_intent", true);
            }
            // Only a non-negative code asks the host for a result.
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
            // Service intents get the same tagging when nothing installed matches.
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
            // Uses the same tagging as startService so the stop reaches the same target.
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
        // Ignores its context argument and sends an empty parameter.
        submitEvent(mPluginContext, eventId, "");
    }

    public void submitEvent(Context context, int eventId, String para) {
        // Reports through PluginUtil with the host activity; the context argument is unused.
        PluginUtil.invokeSubmitEvent(mPluginLoaderActivity, eventId, para);
    }
}
