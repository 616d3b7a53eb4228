/*
 * Keeps download-thread records in the SQLite table thread_info, obtaining databases from DBHelp.
 * Each method opens a database, runs one statement and closes it. All are synchronized on the
 * instance, so calls on the same ThreadImpl never overlap. The matching keys differ: delete uses
 * url; update uses thread_id and name; getThread uses url and name; isExists uses thread_id and
 * url.
 */
package com.dalvafen.eseedownload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ThreadImpl implements ThreadDao {
	private DBHelp  mDbHelp = null;
	
	public ThreadImpl(Context context) {
		mDbHelp = DBHelp.getInstance(context);
	}

	@Override
	public synchronized void insertToTable(ThreadInfo info, String name){
		SQLiteDatabase db = mDbHelp.getWritableDatabase();
		
		// The array order must match the column list, because each ? placeholder binds by
		// position.
		db.execSQL("insert into thread_info(thread_id,url,name,start,end,finished) values (?,?,?,?,?,?)", new Object[]{
				info.getId(),info.getUrl(),name,info.getStart(),info.getEnd(),info.getFinished()
		});
		db.close();
	}

	@Override
	public synchronized void deleteInfo(String url){
		SQLiteDatabase db = mDbHelp.getWritableDatabase();
		db.execSQL("delete from thread_info where url = ? ", new Object[]{url});
		db.close();
	}

	@Override
	public synchronized void updateThread(String name,int thread_id, int finished) {
		SQLiteDatabase db = mDbHelp.getWritableDatabase();
		// If the database is not open, the update is skipped without any error.
		if(db.isOpen()){
			db.execSQL("update thread_info set finished = ? where thread_id = ? and name = ?", new Object[]{finished,thread_id,name});
			db.close();
		}
	}

	@Override
	public synchronized List<ThreadInfo> getThread(String url, String name) {
		SQLiteDatabase db = mDbHelp.getReadableDatabase();
		List list = new ArrayList<ThreadInfo>();
		Cursor cursor = db.rawQuery("select * from thread_info where url = ? and name = ?", new String[]{url,name});
		// Rows become ThreadInfo objects in cursor order. No matching rows gives an empty list,
		// not null.
		while (!cursor.isClosed()&&cursor.moveToNext()) {
			ThreadInfo  mThreadInfo = new ThreadInfo();
			mThreadInfo.setId(cursor.getInt(cursor.getColumnIndex("thread_id")));
			mThreadInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			mThreadInfo.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
			mThreadInfo.setEnd(cursor.getInt(cursor.getColumnIndex("end")));
			mThreadInfo.setStart(cursor.getInt(cursor.getColumnIndex("start")));
			list.add(mThreadInfo);
		}
		cursor.close();
		db.close();
		return list;
	}

	@Override
	public synchronized boolean isExists(String url, int threadId){
		boolean flag = true;
		SQLiteDatabase db = mDbHelp.getReadableDatabase();
		// rawQuery takes only string arguments, so threadId is converted to text. The result is
		// true when at least one row matches.
		Cursor cursor = db.rawQuery("select * from thread_info where thread_id = ? and url = ?", new String[]{threadId+"",url});
		if (!cursor.moveToNext()) {
			flag = false;
		}
		cursor.close();
		db.close();
		return flag;
	}

	
}
