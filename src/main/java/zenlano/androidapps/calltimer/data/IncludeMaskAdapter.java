/*
 * Data access for the include_mask table, following the same pattern as the exclude_mask adapter:
 * insert, list, membership test and deletes on rows that each hold one wild_char string.
 * getExcludeWildChars also reads exclude_mask, so one opened adapter can return both mask sets.
 * Every method uses the database from open().
 */
package zenlano.androidapps.calltimer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class IncludeMaskAdapter extends BaseDbAdapter {
	
	public IncludeMaskAdapter(Context context) {
		super(context);
	}

	public long insert( ContentValues values ){
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return database.insert( "include_mask" , null, values);
	}

	public long insertWildChar( String wildChar ){
		ContentValues values = new ContentValues();
		values.put("wild_char", wildChar);
		return insert( values );
	}
	
	public Cursor selectAll(){
		return database.rawQuery("SELECT * FROM include_mask", null);
	}
	
	public Collection<String> getWildChars(){
		Cursor cursor = database.rawQuery("SELECT wild_char FROM include_mask", null);
		Collection<String> result = new ArrayList<String>();
		
		// On an empty table moveToFirst returns false, giving an empty list.
		if(cursor.moveToFirst()){
			do{
				result.add(cursor.getString(0));
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

    public Collection<String> getExcludeWildChars(){
        // This reads exclude_mask, not include_mask, even though the call goes through this
        // adapter.
        Cursor cursor = database.rawQuery("SELECT wild_char FROM exclude_mask", null);
        Collection<String> result = new ArrayList<String>();

        if(cursor.moveToFirst()){
            do{
                result.add(cursor.getString(0));
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

	public boolean deleteAll(){
		int deleted = 0;
		// A where clause of "1" deletes every row and makes delete return the count.
		deleted = database.delete("include_mask", "1", null);
		return deleted > 0;
	}
	
	public boolean contains(String wc){
		boolean result = false;
	
		// The mask is bound as an argument, so it is compared as literal text. Any count above
		// zero means present.
		Cursor cursor = database.rawQuery("SELECT COUNT(_id) FROM include_mask WHERE wild_char = ?", new String[]{ wc });
		if(cursor.moveToFirst()){
			if(cursor.getInt(0) > 0)
				result = true;
		}
		cursor.close();
		
		return result;
	}
	
	public boolean deleteByIds( Collection<Long> ids ){
		boolean result = false;
		// Returning early means an empty collection deletes nothing and gives false, without
		// building an empty IN list.
		if( ids.isEmpty() )
			return result;
		
		//Form a string representing where clause and then delete items via this clause.
		String where = "_id IN  (";
		if( !ids.isEmpty() ){
			Iterator<Long> it = ids.iterator();
			while( it.hasNext() )
				where += it.next().toString() + ",";			
		}
		where = where.substring( 0 , where.length() - 1 ) + ")";
	
		int deleted = database.delete( "include_mask", where , null );
		if( deleted > 0 )
			result = true;
			
		return result; 
	}
}
