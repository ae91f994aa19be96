/*
 * Opens captivePortal.db at schema version 6 and creates two tables: settings and
 * notification_saved. Besides fixed inserts for those tables, it offers generic read, update and
 * delete helpers that take table and column names from the caller. Query helpers return open
 * Cursors that the caller must close.
 */
package com.pelraren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper  extends SQLiteOpenHelper
{

	public static final String DATABASE_NAME = "captivePortal.db";



	public DBHelper(Context context) 
	{
		// Raising this version number makes SQLiteOpenHelper call onUpgrade the next time the
		// database is opened.
		super(context, DATABASE_NAME , null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS settings " +
						"(id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ,range TEXT NOT NULL,feeds TEXT NOT NULL)"
				);
		// notifyId carries no UNIQUE constraint; duplicates are kept out only by the check in
		// insert_notification_saved.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS notification_saved " +
						"(id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ," +
						"notifyId TEXT NOT NULL,heading TEXT,message TEXT, adUrl TEXT)"
				);


	}
	/**
	 * Removes all rows but keeps both tables and their schema.
	 */
	public void delete_All_Database() 
	{
		delete_All("settings");
		delete_All("notification_saved");
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Only the contacts table is dropped; because onCreate uses IF NOT EXISTS, existing
		// settings and notification_saved tables keep their old schema and data.
		db.execSQL("DROP TABLE IF EXISTS contacts");
		onCreate(db);

	}

	public long insert_settings (String range, String feeds)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("range", range);
		contentValues.put("feeds", feeds);
		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		long id_ = db.insert("settings", null, contentValues);
		return id_;
	}
	/**
	 * Returns -1 without writing when a row with the same notifyId is already stored.
	 */
	public long insert_notification_saved (String notifyId, String heading, String message, String adUrl)
	{
		boolean isAlreadySavedExist=isAlreadySavedExist("notification_saved", notifyId);
		long id_=-1;
		if(!isAlreadySavedExist)
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("notifyId", notifyId);
			contentValues.put("heading", heading);
			contentValues.put("message", message);
			contentValues.put("adUrl", adUrl);
			 id_ = db.insert("notification_saved", null, contentValues);
			
		}
		return id_;
	}
	
	public Cursor getRowData(String TABLE_NAME, String idName, int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Table name, column name and id are concatenated straight into the SQL text.
		Cursor res =  db.rawQuery( "select * from "+TABLE_NAME +" where "+idName+"="+id+";", null );
		return res;
	}
	public Cursor getData(String TABLE_NAME, String idName, String id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// The value is bound as a query argument; only the table and column names are
		// concatenated.
		Cursor res =  db.rawQuery( "select * from "+TABLE_NAME +" where "+idName+"=?;", new String[]{String.valueOf(id)} );
		return res;
	}

	public Cursor getDashboardData(String TABLE_NAME, String idName, int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from "+TABLE_NAME +" where "+idName+"="+id+";", null );
		return res;	
	}
	public Cursor getAllData(String TABLE_NAME) 
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from "+TABLE_NAME+";", null );
		return res;
	}

	public Cursor getDataSearchCase(String querry)
	{
		// Runs the caller's complete SQL text unchanged.
		Cursor res = this.getReadableDatabase().rawQuery(querry, null);
		return res;
	}
	public int numberOfRows(String TABLE_NAME) 
	{
		SQLiteDatabase db = this.getReadableDatabase();
		int count=0;
		Cursor res =  db.rawQuery( "select * from "+TABLE_NAME+";", null );
		if (res != null) 
			{
			// On an empty table moveToFirst leaves isAfterLast true, so the loop never runs and 0
			// is returned.
			res.moveToFirst();
			while(!res.isAfterLast()) 
			{
				count=count+1;
				res.moveToNext();
			}
		}
		res.close();
		return count;
	}

	/**
	 * Returns true whatever the number of affected rows, including zero.
	 */
	public boolean update_Row(String idName, int id, String TABLE_NAME, ContentValues contentValues)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TABLE_NAME, contentValues, idName+" = ? ", new String[]{Integer.toString(id)});
		return true;
	}
	public boolean update_Row(String idName, String id, String TABLE_NAME, ContentValues contentValues)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TABLE_NAME, contentValues, idName+" = ? ", new String[]{id});
		return true;
	}
	public Integer delete_Row(String idName,Integer id, String TABLE_NAME)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		System.out.println(TABLE_NAME+" ID "+id);
		// Returns the number of rows deleted, 0 when nothing matched.
		int id_= db.delete(TABLE_NAME, idName+" = ? ", new String[] { Integer.toString(id) });
		return id_;
	}
	public void delete_All(String TABLE_NAME) 
	{
		SQLiteDatabase db= this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_NAME);
	}
	public void delete_Table(String table_name)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + table_name);
	}
	/**
	 * The column notifyId is fixed, so this works only for tables that have it; it returns true
	 * when at least one row matches.
	 */
	public boolean isAlreadySavedExist(String TABLE_NAME,String value)
	{
		boolean flag=false;
		SQLiteDatabase db = this.getReadableDatabase();
		int count=0;
		Cursor res =  db.rawQuery( "select * from "+TABLE_NAME+" where notifyId=?;", new String[]{String.valueOf(value)} );
		if (res != null) 
		{
			res.moveToFirst();
			while(!res.isAfterLast()) 
			{
				count=count+1;
				res.moveToNext();
			}
		}
		res.close();
		if(count>0)
		{
			flag=true;
		}
		return flag;
	}
	public int getSettingId() 
	{
		int id=-1;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from settings;", null );
		if (res != null) 
		{
			res.moveToFirst();
			while(!res.isAfterLast()) 
			{
				 // Keeps overwriting id, so the result is the id of the last row the cursor
				 // visits, or -1 when settings is empty.
				 id=res.getInt(res.getColumnIndex("id"));
				res.moveToNext();
			}
		}
		res.close();
		return id;
	}

}
