/*
 * Keeps a case-insensitive lookup from file name to File for the .npk and .xdt files found under
 * the market root's apps directory. refresh clears the shared static map and rebuilds it from a
 * search, while addFile and removeFile change single entries.
 */
package com.telmemex.assistant.mobile.market.download;

import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.SearchUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadFileIndex
{

    public static File getFile(String s)
    {
        return (File)fileIndex.get(s.toLowerCase());
    }

    public static void refresh()
    {
        fileIndex.clear();
        List list = SearchUtil.searchFiles((new StringBuilder()).append(MarketConfig.rootDir).append("/apps").toString(), null, (new String[] {
            ".npk", ".xdt"
        }), true);
        for(int i = 0; i < list.size(); i++)
        {
            File file = (File)list.get(i);
            fileIndex.put(file.getName().toLowerCase(), file);
        }

    }

    public static void removeFile(File file)
    {
        fileIndex.remove(file.getName().toLowerCase());
    }

    public static void addFile(File file)
    {
        fileIndex.put(file.getName().toLowerCase(), file);
    }

    /**
     * Keys are lowercased names, so files whose names differ only in case share one entry and the
     * one put last wins.
     */
    static Map fileIndex = new HashMap();
}
