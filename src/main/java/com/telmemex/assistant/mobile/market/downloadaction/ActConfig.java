/*
 * Keeps two static tables keyed by int: act URL fragments and client config strings. load fills
 * both from local storage. fetch requests config.ashx, parses the "acts" and "clientConfig" arrays
 * into new tables, swaps them in, and then writes them back through saveToDatabase. applyActParam
 * appends the stored fragment to a UrlBuilder that already carries an act. Each table is shared by
 * every caller and is replaced as a whole reference, never edited in place.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.db.ActConfigReader;
import com.telmemex.assistant.mobile.market.db.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.db.ParamConfigStore;
import com.telmemex.assistant.mobile.market.util.http.HttpClient2;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 软件服务器提供的act配置信息
 */
public final class ActConfig {
    /**
     * 存放act信息
     */
    private static SparseArray acts;
    /**
     * 存放服务器返回的配置信息
     */
    private static SparseArray clientConfigs;

    static {
        // Starting with empty tables lets getClientConfig and applyActParam run before load or
        // fetch; they then return null or append nothing.
        acts = new SparseArray();
        clientConfigs = new SparseArray();
    }

    /**
     * 获取参数值
     * 
     * @param id 参数id
     */
    public static String getClientConfig(int id) {
        // Returns null for an id the table lacks, including every id before anything has been
        // loaded.
        return (String) clientConfigs.get(id);
    }

    /**
     * 应用存储act，替换参数
     * 
     * @param act
     * @param urlBuilder
     */
    public static void applyActParam(final int act,
            final UrlBuilder urlBuilder) {
        String acts_ = urlBuilder.get("act");
        if (acts_ == null || "".equals(acts_)) {
            // Precondition: the builder must already hold a non-empty act parameter, or an
            // unchecked exception is thrown and nothing is appended.
            throw new RuntimeException("act \u4e0d\u5b58\u5728\uff0c\u4e0d\u5141\u8bb8\u66ff\u6362");
        }
        // 固定取act 226对应的参数
        final String url = (String) acts.get(226);
        // With no entry under 226 the builder is left unchanged.
        if (url != null) {
            urlBuilder.append(url);
        }
    }

    /**
     * 从本地读取act参数
     * 
     * @param context
     */
    public static void load(Context context) {
        // Replaces whatever is in memory, so calling this after fetch overwrites fetched values
        // with the stored ones.
        acts = ActConfigReader.loadActConfig(context);
        clientConfigs = ParamConfigStore.loadParamConfig(context);
    }

    /**
     * 向服务器获取act参数
     * 
     * @param context
     */
    public static void fetch(Context context) {
        try {
            final UrlBuilder url_ = new UrlBuilder();
            url_.setBase(MarketConfig.serverUrl);
            url_.setPath("config.ashx");
            url_.put("act", String.valueOf(1));
            url_.putInt("proj", 5300);

            JSONObject jsonObj_ = HttpClient2.get(context, url_.toString());
            // A null response or any Code other than 0 returns early and leaves the current tables
            // and the database untouched.
            if (jsonObj_ == null || jsonObj_.getInt("Code") != 0) {
                return;
            }
            jsonObj_ = jsonObj_.getJSONObject("Result");
            // Parsing into new tables means an exception partway through jumps to the catch before
            // the swap, so the old tables stay intact.
            SparseArray newActs = new SparseArray();
            SparseArray newClientConfigs = new SparseArray();
            // act key-value数组
            JSONArray acts_ = jsonObj_.getJSONArray("acts");
            if (acts_ != null) {
                for (int i = 0; i < acts_.length(); i++) {
                    JSONObject item_ = acts_.getJSONObject(i);
                    // If a key repeats in the array, the later value overwrites the earlier one.
                    Integer key = item_.getInt("key");
                    String value = item_.getString("value");
                    newActs.put(key, value);
                }
            }
            // clientConfig key-value数组
            if (jsonObj_.has("clientConfig")) {
                JSONArray clientConfig_ = jsonObj_.getJSONArray("clientConfig");
                if (clientConfig_ != null) {
                    for (int i = 0; i < clientConfig_.length(); i++) {
                        JSONObject item_ = clientConfig_.getJSONObject(i);
                        Integer key = item_.getInt("key");
                        String value = item_.getString("value");
                        newClientConfigs.put(key, value);
                    }
                }
            }
            // The swap happens only after both arrays have been fully parsed.
            acts = newActs;
            clientConfigs = newClientConfigs;
            saveToDatabase(context);
        }
        catch (Exception e) {
            // Network and JSON failures are only printed; callers can't tell that the fetch
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * 保存到数据库
     * 
     * @param context
     */
    private static void saveToDatabase(Context context) {
        if (acts != null) {
            {
                try {
                    SQLiteDatabase db = MarketDatabaseHelper.getInstance(
                            context).getWritableDatabase();
                    Cursor cursor = null;
                    for (int i = 0; i < acts.size(); i++) {
                        int act = acts.keyAt(i);
                        String url = (String) acts.valueAt(i);
                        // This is an upsert per key. Each act is looked up, then its url is
                        // updated if the row exists or a row is inserted if not. For example, act
                        // 226 already stored gets its url updated.
                        cursor = db.query("act_config",
                                new String[] { "act" },
                                "act = ?",
                                new String[] { act + "" }, null, null, null);
                        if (cursor.moveToNext()) { // 存在这条数据，则更新
                            ContentValues values = new ContentValues();
                            values.put("url", url);
                            db.update("act_config", values,
                                    "act = ?",
                                    new String[] { act + "" });
                        }
                        else {
                            ContentValues values = new ContentValues();
                            values.put("act", act);
                            values.put("url", url);
                            db.insert("act_config", "", values);
                        }
                        cursor.close();
                    }
                }
                catch (Exception e) {
                    // A database error stops the act loop here, but clientConfigs is still saved
                    // because that call sits outside this try.
                    e.printStackTrace();
                }
            }
        }
        // 保存clientConfig
        ParamConfigStore.saveParamConfig(context, clientConfigs);
    }
}
