/*
 * Receives the word list from HotWordTask or KeywordMatchTask, which may pass null.
 */
package com.telmemex.assistant.mobile.market.search;

import java.util.List;

public interface WordListListener {
    /**
     * List泛型为String
     */
    void onResult(List wordList);
}
