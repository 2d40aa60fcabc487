/*
 * Data access for specific_exclude, whose rows hold an _id, a display_name and a lookupkey, using
 * the database from BaseDbAdapter.open(). Inserts and existence checks first test whether the
 * table has a lookupkey column, so the same calls work on a table with or without it. exists and
 * selectAll catch query errors, returning false or null instead of throwing.
 */
package zenlano.androidapps.calltimer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Collection;
import java.util.Iterator;

import zenlano.androidapps.calltimer.DebugFlags;

public class SpecificExcludeAdapter extends BaseDbAdapter {
	public SpecificExcludeAdapter(Context context) {
		super(context);
	}

	public long insert( ContentValues values ){
		// Dropping lookupkey when the column is absent keeps the insert from failing on an unknown
		// column. Note that this changes the caller's ContentValues.
		if( !hasLookupKeyColumn() )
			values.remove( "lookupkey" );
		
		return database.insert( "specific_exclude" , null, values);
	}
	
	public boolean deleteAll(){
		boolean result = false;
		
		// A where clause of "1" deletes every row and makes delete return the count.
		int deleted = database.delete("specific_exclude", "1", null);
		if( deleted > 0 )
			result = true;
		
		return result;
	}

	public boolean deleteByIds( Collection<Long> ids ){
		boolean result = false;
		
		// An empty collection returns false here, so the trim below always removes a real trailing
		// comma.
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
		
		int deleted = database.delete( "specific_exclude", where , null );
		if( deleted > 0 )
			result = true;
			
		return result;
	}

	public boolean exists( ContentValues values ){
		boolean result = false;
		
		String SQLQuery = "";
		String[] args = new String[ 1 ];
		Cursor cursor = null;
		// When the column exists, a duplicate is found by lookupkey; otherwise by _id. If _id is
		// missing, it is compared as the text "null".
		if( hasLookupKeyColumn() ){
			SQLQuery = "SELECT COUNT(_id) FROM specific_exclude WHERE lookupkey = ?";
			args[ 0 ] = values.getAsString( "lookupkey" ); 
		}
		else{
			SQLQuery = "SELECT COUNT(_id) FROM specific_exclude WHERE _id = ?";
			args[ 0 ] = String.valueOf( values.getAsLong( "_id" ) ); 
		}
		if ( DebugFlags.enabled )  Log.d("CallTimer", "ID: " + values.get( "_id" ) + ", Lookup key: " + values.get( "lookupkey" ));

		try{
			cursor = database.rawQuery( SQLQuery , args );
			
			if(cursor.moveToFirst()){
				if(cursor.getInt(0) > 0)
					result = true;
			}
		}
		catch(Exception e){
			// A failed query leaves the result false, and the finally block still closes any
			// cursor that was opened.
			e.printStackTrace();
		}
		finally{
			if( cursor != null )
				cursor.close();
		}
		
		return result;
	}

	
	private boolean hasLookupKeyColumn() {
		boolean result = false;
		
		try{
			// LIMIT 0,1 reads at most one row. Column names are available even on an empty table,
			// which is all getColumnIndex needs.
			Cursor cursor = database.rawQuery( "SELECT * FROM specific_exclude LIMIT 0,1", null );
		
			if ( cursor.getColumnIndex( "lookupkey" ) != -1 ){
				if ( DebugFlags.enabled ) Log.d( "CallTimer" , "There is column LOOK_UP_KEY. Using new DB." );
				
				result = true;
			}
		} catch( Exception e ) {
			// Any error from the query leaves the result false, so callers treat the table as
			// lacking lookupkey.
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Cursor selectAll(){
		Cursor cursor = null;
		
		try{
			// If the query throws, the method returns null; SpecificExcludeLoader checks for that
			// before using the cursor.
			cursor = database.rawQuery( "SELECT * FROM specific_exclude", null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor; 
	}
}
