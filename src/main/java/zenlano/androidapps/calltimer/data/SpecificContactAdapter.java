/*
 * Data access for specific_contact, whose rows hold an _id, a display_name and a lookupkey. It
 * keeps its own context, helper and database in the same way as BaseDbAdapter, so open() must come
 * before any other call. Inserts and existence checks first test whether the table has a lookupkey
 * column, so the same calls work on a table with or without it.
 */
package zenlano.androidapps.calltimer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Collection;
import java.util.Iterator;

import zenlano.androidapps.calltimer.DebugFlags;

public class SpecificContactAdapter {
	private Context context;
	private DatabaseOpenHelper helper;
	private SQLiteDatabase database;
	
	public SpecificContactAdapter(Context context) {
		super();
		this.context = context;
	}


	public SpecificContactAdapter open() throws SQLException {
		this.helper = new DatabaseOpenHelper(context);
		// Getting the writable database runs DatabaseOpenHelper's create or upgrade steps if they
		// are needed.
		this.database = helper.getWritableDatabase();
		
		return this;
	}
	
	public void close(){
		helper.close();
	}

	public long insert( ContentValues values ){
		// Dropping lookupkey when the column is absent keeps the insert from failing on an unknown
		// column. Note that this changes the caller's ContentValues.
		if( !hasLookupKeyColumn() )
			values.remove( "lookupkey" );
		
		return database.insert( "specific_contact" , null, values);
	}
	
	public boolean deleteAll(){
		boolean result = false;
		
		// A where clause of "1" deletes every row and makes delete return the count.
		int deleted = database.delete("specific_contact", "1", null);
		if( deleted > 0 )
			result = true;
		
		return result;
	}

	public boolean deleteByIds( Collection<Long> ids ){
		boolean result = false;
		
		//Form a string representing where clause and then delete items via this clause.
		if( ids.isEmpty() )
			return result;
		// Reached only with at least one id, so the trim below always removes a comma.
		String where = "_id IN  (";
		if( !ids.isEmpty() ){
			Iterator<Long> it = ids.iterator();
			while( it.hasNext() )
				where += it.next().toString() + ",";			
		}
		where = where.substring( 0 , where.length() - 1 ) + ")";
		
		int deleted = database.delete( "specific_contact", where , null );
		if( deleted > 0 )
			result = true;
			
		return result; 
	}

	public boolean exists( ContentValues values ){
		boolean result = false;
		
		String SQLQuery = "";
		String[] args = new String[1];
		Cursor cursor = null;
		// When the column exists, a duplicate is found by lookupkey; otherwise by _id. Either way
		// the COUNT query yields exactly one row.
		if( hasLookupKeyColumn() ){
			SQLQuery = "SELECT COUNT(_id) FROM specific_contact WHERE lookupkey = ?";
			args[0] = values.getAsString( "lookupkey" ); 
		}
		else{
			SQLQuery = "SELECT COUNT(_id) FROM specific_contact WHERE _id = ?";
			// If _id is missing, getAsLong gives null and String.valueOf turns it into the text
			// "null".
			args[0] = String.valueOf( values.getAsLong( "_id" ) ); 
		}
		if ( DebugFlags.enabled )  Log.d("CallTimer", "SQL string: " + SQLQuery + "\n" + values.get("lookupkey"));

		cursor = database.rawQuery( SQLQuery , args );
		
		if(cursor.moveToFirst()){
			if(cursor.getInt(0) > 0)
				result = true;
		}

		cursor.close();
		
		return result;
	}

	
	private boolean hasLookupKeyColumn() {
		boolean result = false;
		
		try {
			// LIMIT 0,1 reads at most one row. The cursor still reports column names on an empty
			// table, which is all getColumnIndex needs.
			Cursor cursor = database.rawQuery("SELECT * FROM specific_contact LIMIT 0,1", null);
			
			if ( cursor.getColumnIndex("lookupkey") != -1 ){
				if ( DebugFlags.enabled ) Log.d( "CallTimer" , "There is column LOOK_UP_KEY. Using new DB." );
				
				result = true;
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Cursor selectAll(){
		// Only _id and display_name are returned, not lookupkey.
		return database.rawQuery( "SELECT _id , display_name FROM specific_contact", null );
	}
}
