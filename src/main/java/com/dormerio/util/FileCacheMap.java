/*
 * Maps online file addresses to local copies. setLocalAddress saves a key/value row in
 * local_cache_table through CacheItem. getLocalAddress looks the address up and returns the local
 * path only when that file still exists. allCachedBefore relies on an uncached address coming back
 * unchanged.
 */
package com.dormerio.util;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.List;

public class FileCacheMap extends Model
{
    /**
     * An address counts as uncached when getLocalAddress returns it unchanged, and one such
     * address makes the result false. An empty array gives true.
     */
    public static boolean allCachedBefore(String [] list)
    {
        for (String s : list)
            if (getLocalAddress(s).equals(s))
                return false;
        return true;
    }
    /**
     * Null or empty lists count as fully cached.
     */
    public static boolean allCachedBefore(List<String> list)
    {
        if (list == null || list.size() < 1) return true;
        String [] strings = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            strings[i] = list.get(i);
        return allCachedBefore(strings);
    }

    @Table(name = "local_cache_table")
    public static class CacheItem extends Model {
        @Column(name = "key")
        public String key;

        @Column(name = "value")
        public String value;
        public CacheItem(){
        }

        public CacheItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
    /**
     * Always inserts a new row, so saving the same online address again adds a duplicate instead
     * of replacing the old one.
     */
    public static void setLocalAddress(String onlineAddress, String localAddress) {
        CacheItem cacheItem = new CacheItem(onlineAddress, localAddress);
        cacheItem.save();
    }

    public static String getLocalAddress(String onlineAddress){
        //Intro files are always there and so local:
        if(onlineAddress.equals("https://media.example/content/video/Help3.mp4")
                || onlineAddress.equals("https://media.example/content/video/nafsemotmaene.mp4")
                || onlineAddress.equals("https://media.example/content/video/samane.mp4")
                || onlineAddress.equals("https://media.example/content/video/soutvalahn.mp4"))
            return "file:///android_asset/Intro.mp4";

        List<CacheItem> list=  new Select().from(CacheItem.class).where("key=?", onlineAddress).execute();
        if(list==null || list.size()<1){
            return onlineAddress;
        }

        // only the most recently saved entry is used
        String itemValue = list.get(list.size()-1).value;
        // If the newest entry's file was deleted, the online address is returned even when an
        // older entry points to an existing file.
        File file=new File(itemValue);
        if(file.exists()){
            return itemValue;
        }

        return onlineAddress;
    }
}
