/*
 * Creates and upgrades the specific_contact table. createTable builds the version 3 schema, which
 * already includes lookupkey. upgrade adds that column to an older table and fills it row by row
 * from ContactHelper, whose static context is set only during that loop. Errors propagate to
 * DatabaseOpenHelper, whose transaction then rolls back.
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

public class SpecificContactTable {
	public static void createTable(SQLiteDatabase db){
		// _id has no autoincrement. Its value comes from the insert and is later passed to
		// ContactHelper.getContactValues as the id to look up.
		String newSQLString = "create table specific_contact (_id integer primary key, display_name text, lookupkey text);";
		if (DebugFlags.enabled ) Log.d("CallTimer", "SQL string is: " + newSQLString);

		db.execSQL(newSQLString);
	}
	
	static public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) throws Exception{
        if (DebugFlags.enabled ) Log.d( "CallTimer" , "SpecificContacttable.onUpdate: Update dtabase from version " + oldVersion + " to version " + newVersion );
		try {
			// The column must exist before populateLookupKeys writes into it, so the order of
			// these two calls matters.
			addLookupKeyColumn( db );
			populateLookupKeys( db , context );
		} catch( Exception e ) {
			throw e;
		}
	}

	private static void addLookupKeyColumn( SQLiteDatabase db ) throws SQLException {
		// Existing rows hold NULL in lookupkey until populateLookupKeys fills them.
		String SQLQuery = "ALTER TABLE specific_contact add column lookupkey text default NULL ; ";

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
	        Cursor cursor = db.rawQuery( "SELECT * FROM specific_contact" , null );
	        if( cursor == null )
	        	return;
	        
	        if( cursor.moveToFirst() ){
	        	//Set the context required by ContactHelper.
	        	ContactHelper.setContext( context );
	        	
	        	do{
	        		// Column 0 is _id, the first column in the table definition.
	        		id = cursor.getLong( 0 );
	        		where = "_id = " + id;
	
                    if ( DebugFlags.enabled )  Log.d("CallTimer", "Update contact: " + id);
	        		// The same values object is reused for every row. Each put overwrites the
	        		// previous key, so every update writes only this row's lookupkey.
	        		values.put("lookupkey", ContactHelper.getContactValues(id).getAsString("lookupkey"));
	        		
	        		// For example, id 12 gives the where clause "_id = 12", which updates just
	        		// that row.
	        		db.update( "specific_contact", values, where, null );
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
