package com.telmemex.assistant.mobile.market.common;

import com.telmemex.assistant.mobile.market.bean.AppBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the stub market server answers for a URL, read apart from the app, for the browse tests. */
public class StubJson {

    public static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The names of a list page's items. */
    public static List<String> names(String url) throws Exception {
        JSONArray items = get(url).getJSONObject("Result").getJSONArray("items");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) names.add(items.getJSONObject(i).getString("name"));
        return names;
    }

    /** The apps a two-column list holds, two a row (the last row may hold one). */
    public static List<String> names(ListViewCol2Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2 * adapter.getCount(); i++) {
            try {
                names.add(((AppBean) adapter.getItem(i)).name);
            } catch (IndexOutOfBoundsException noSecondCell) {
            }
        }
        return names;
    }
}
