/*
 * Creates and upgrades the specific_exclude table. createTable builds the version 3 schema, which
 * already includes lookupkey. upgrade adds the column to an older table and then fills it from
 * ContactHelper row by row, setting ContactHelper's static context only for that loop. Any error
 * goes back to DatabaseOpenHelper's transaction, which rolls back.
 */
package zenlano.androidapps.calltimer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import zenlano.androidapps.calltimer.DebugFlags;
import zenlano.androidapps.calltimer.utils.ContactHelper;

public class SpecificExcludeTable {
	public static void createTable(SQLiteDatabase db) throws SQLException {
		// _id has no autoincrement, so it keeps the id given at insert. populateLookupKeys later
		// passes that id to ContactHelper.
		String newSQLString = "create table specific_exclude (_id integer primary key, display_name text, lookupkey text);";
		if (DebugFlags.enabled ) Log.d("CallTimer", "SQL string is: " + newSQLString);
		
		
		try{
			db.execSQL(newSQLString);
		} catch(SQLException e){
			throw e;
		}
		
	}
	
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) throws Exception{
        // This log line runs whether or not DebugFlags is enabled.
        Log.d( "CallTimer" , "SpecificExcludeTable.onUpdate: Update dtabase from version " + oldVersion + " to version " + newVersion );
		try {
			// The column has to exist before populateLookupKeys writes into it.
			addLookupKeyColumn( db );
			populateLookupKeys( db , context );
		} catch( Exception e ) {
			throw e;
		}
	}
	
	private static void addLookupKeyColumn( SQLiteDatabase db ) throws SQLException {
		// No default is given, so existing rows hold NULL in lookupkey until they are populated.
		String SQLQuery = "alter table specific_exclude add column lookupkey text ;";

		try {
			db.execSQL( SQLQuery );
		} catch( SQLException e ) {
			throw e;
		}
	}

	private static void populateLookupKeys( SQLiteDatabase db,  Context context ) throws Exception {
		long id = 0;
        String where = "";
        ContentValues values = new ContentValues ();
        
        try{
	        Cursor cursor = db.rawQuery( "SELECT * FROM specific_exclude" , null );
	        if( cursor == null )
	        	return;
	        
	        if( cursor.moveToFirst() ){
	        	//Set the context required by ContactHelper.
	        	ContactHelper.setContext( context );
	        	
	        	do{
	        		// Column 0 is _id, the first column of the table.
	        		id = cursor.getLong( 0 );
	        		where = "_id = " + id;
	
                    if ( DebugFlags.enabled )  Log.d("CallTimer", "Update contact: " + id);
	        		// The same values object is reused for every row. Each put replaces the
	        		// previous key, so each update carries only this row's lookupkey.
	        		values.put("lookupkey", ContactHelper.getContactValues(id).getAsString("lookupkey"));
	        		
	        		// For example, id 12 gives the where clause "_id = 12", which updates just
	        		// that row.
	        		db.update( "specific_exclude", values, where, null );
	        	}
	        	while( cursor.moveToNext() );
	        	cursor.close();
	        }
        }
        catch(Exception e){
        	throw e;
        }
        finally{
        	//Reset context to null when done with populating
        	ContactHelper.setContext( null );
        }
        
    }
}
