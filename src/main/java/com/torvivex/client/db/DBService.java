package com.torvivex.client.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torvivex.client.bean.CacheBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the shared mDb handle; every table used here needs the columns num, cid,
 * jsonData, cacheTime and type in that order, since reads go by column index.
 */
public class DBService extends DBBaseService {

    /**
     * Upsert by cid: an existing row is updated in place, otherwise a new row is inserted, so one
     * cid keeps at most one row when all writes come through here.
     */
    public static long insertData(String TABLENAME, CacheBean cBean) {
    	Object data = queryData(TABLENAME, cBean.getCid());
    	if(data != null) {
    		return updateData(TABLENAME, cBean);
    	}
    	else{
    		return insert(TABLENAME, cBean);
    	}     
    }
    
    /**
     * Returns null when no row matches or the query throws; errors are swallowed, so a failure
     * reads the same as a miss.
     */
    public static Object queryData(String TABLENAME, String cid) {
    	
        Object obj = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLENAME + " where cid = ?";
            cursor = mDb.rawQuery(sql, new String[]{cid});            
            obj = queryObject(cursor,new CacheBean()); 
        } catch (Exception ex) {           
        }
        finally {
        	if(cursor != null)
        	{
        		cursor.close();
        	}
        }
        return obj;
    }
    
    /**
     * Returns the third column (jsonData) of rows of the given type; mCount -1 returns all of them,
     * any other value returns only the row at that position. Returns null on any error, including a
     * position past the end.
     */
    public static List<String> queryTableData(String TABLENAME, String[] args, int mCount, String pOrder) {
    	
        Cursor cur = null;
        List<String> resultDate = new ArrayList<String>();  
        try {
            cur = mDb.query(TABLENAME, null, "type=?", args, null, null, pOrder); 
            if(cur == null) return null;
            cur.moveToFirst();  
            // Example: mCount 0 with three rows yields one jsonData, the first in pOrder order.
            if(mCount!=-1){
            	cur.moveToPosition(mCount);
            	String jsonData = cur.getString(2);
            	resultDate.add(jsonData);
            }else{
            	while(!cur.isAfterLast()){
            		String jsonData = cur.getString(2); 
            		resultDate.add(jsonData);
            		cur.moveToNext();
            	}	
            }       	
        } catch (Exception e) {
        	return null;            
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return resultDate;
    }
    
    // a count of 0 clears the type; otherwise, once the count is reached, the rows sharing the oldest cacheTime are removed
    public static void ControlTableCount(String TABLENAME, int iconut, String[] args) {
    	
        Cursor cur = null;
        
        try {
        	if(iconut==0){
        		mDb.delete(TABLENAME, "type=?", args);
        		return;
        	}
        	
            // Oldest first, so position 0 holds the row to drop.
            cur = mDb.query(TABLENAME, null, "type=?", args, null, null, "cacheTime asc"); 
            
            if(cur == null) return ;
            int num = cur.getCount();  
            // Deletes every row in the table with that cacheTime, not only rows of this type.
            if(num==iconut||num>iconut){
            	cur.moveToPosition(0);
        		String cacheTime = cur.getString(3);
        		
        		mDb.delete(TABLENAME, "cacheTime=?", new String[]{cacheTime});
            }
        } catch (Exception e) {
        	return;            
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Returns the number of rows changed, 0 when the cid is absent, or -1 on error.
     */
    public static long updateData(String TABLENAME, CacheBean cBean) {
        long lganswer = -1;
        ContentValues cv = null;
        try {
            cv = getContentValues(cBean);
            lganswer = mDb.update(TABLENAME, cv , "cid=?", new String[]{cBean.getCid()});
        } catch (Exception e) {
            lganswer = -1;
        } finally {
        	if(cv!=null){
        		cv.clear();
        	}
        }
        return lganswer;
    }

    /**
     * Empties the whole table; returns -1 if the delete throws.
     */
    public static int delete(String TABLENAME) {
        int ianswer = -1;
        try {
            ianswer = mDb.delete(TABLENAME, null, null);
        } catch (Exception e) {

        }
        return ianswer;
    }

}
