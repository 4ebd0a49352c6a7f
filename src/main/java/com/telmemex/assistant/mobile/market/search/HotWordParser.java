/*
 * Turns a word-list JSON response into a List of Strings. parseWordList checks that the "Code"
 * field is 0 and picks the array key from the requested type. It then passes that array to
 * parseStringArray, which copies the entries into a list with duplicates removed.
 */
package com.telmemex.assistant.mobile.market.search;

import com.telmemex.assistant.mobile.market.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 解析json结果
 */
public final class HotWordParser {

    /**
     * 解析成String集合
     */
    private static List parseStringArray(JSONArray jsonArray) {
        // A LinkedHashSet drops repeated words but keeps first-seen order, so ["a","b","a"]
        // becomes [a, b].
        Set set = new LinkedHashSet<>();
        try {
            if (jsonArray != null) {
                int size = jsonArray.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        String value = jsonArray.getString(i);
                        set.add(value);
                    }
                }
            }
        } catch (JSONException e) {
            // If an entry cannot be read, the words collected before it are still returned.
            Logger.error("SearchHotAdapter", "json解析失败：" + e.getMessage());
        }
        return new ArrayList(set);
    }

    static List parseWordList(JSONObject jsonObject, int type) {
        List wordList = null;

        if (jsonObject != null) {
            try {
                if (jsonObject.getInt("Code") == 0) {
                    JSONArray jsonArray = null;
                    // Type 1 reads "Result" and type 2 reads "words". Any other type leaves the
                    // array null, which yields an empty list rather than null.
                    switch (type) {
                        case 1:
                            jsonArray = jsonObject.getJSONArray("Result");
                            break;
                        case 2:
                            jsonArray = jsonObject.getJSONArray("words");
                            break;
                        default:
                            break;
                    }
                    wordList = HotWordParser.parseStringArray(jsonArray);
                }
            } catch (JSONException e) {
                Logger.error("SearchHotAdapter", "json解析失败：" + e.getMessage());
            }
        }

        // The result is null when jsonObject is null, when Code is nonzero, or when the "Code"
        // field or the array key is missing and a JSONException is caught.
        return wordList;
    }
}
