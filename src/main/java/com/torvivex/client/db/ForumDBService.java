/*
 * Ties the DBService table helpers to tbl_forum: every static method forwards to the DBService
 * method of the same name with TABLENAME, and FORUM_TBL is the create statement ForumDB runs only
 * when the database is first created.
 */
package com.torvivex.client.db;

import com.torvivex.client.bean.CacheBean;

import java.util.List;

public class ForumDBService extends DBService {

    /**
     * Public and non-final, but FORUM_TBL is built from its value once, at class initialisation,
     * so changing it later redirects the wrappers but not the create statement.
     */
    public static String TABLENAME = "tbl_forum";

    /**
     * Column order matters: DBService reads jsonData at index 2 and cacheTime at index 3.
     */
    public static String FORUM_TBL = "create table if not exists " + TABLENAME
            + "(num integer primary key autoincrement, cid text null, jsonData text null, cacheTime text null, type text null);";

    public static long insertData(CacheBean cBean) {
        return insertData(TABLENAME, cBean);
    }
    
    public static Object queryData(String cid) {
        return queryData(TABLENAME, cid);
    }
    
    public static List<String> queryTableData(String[] args, int mCount, String pOrder) {
        return queryTableData(TABLENAME, args, mCount, pOrder);
    }
    
    public static void ControlTableCount(int iconut, String[] args) {
        ControlTableCount(TABLENAME,iconut, args);
    }
    
    public static long updateData(CacheBean cBean) {
        return updateData(TABLENAME, cBean);
    }

    public static int delete() {
        return delete(TABLENAME);
    }
}
