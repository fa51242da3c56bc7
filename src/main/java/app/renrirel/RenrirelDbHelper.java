/*
 * Keeps two SQLite tables: renrirel holds alarm settings keyed by a memo's file_date, and widget
 * links a home-screen widget id to a memo date. accessRenrirelDBandSetAlarm writes alarm rows and
 * keeps AlarmScheduler in step by cancelling by row id and rescheduling when the alarm is on,
 * while accessWidgetData only writes widget rows. Readers open a database, run a query built from
 * a numeric key, map the row by column position and close it. The column order set in onCreate
 * must therefore match the indexes used in readDBFromCursor_Renrirel and readDBFromCursor_Widget.
 */
package app.renrirel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.renrirel.alim.AlarmScheduler;

public class RenrirelDbHelper extends SQLiteOpenHelper {
    /**
     * Operation codes for the two access methods; a code missing from a method's switch is ignored
     * without error, and INSERTDB is shared by both.
     */
    public static final int INSERTDB = 0;
    public static final int DELETEDB_ALIM = 1;
    public static final int UPDATEDB = 2;
    public static final int DELETEDB_WIDGET_ID = 3;
    public static final int DELETEDB_FILEWDATE = 4;
    public static final int UPDATEDB_WIDGET_ID = 5;
    public static final int UPDATEDB_WIDGET_MEMO_DATE = 6;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created at a lower version.
     */
    public static final int VERSION = 2;

    Context mContext;

    public RenrirelDbHelper(final Context context, String name, final SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }


    //메모에 해당하는 알람을 설정하거나 취소하는 함수
    public void accessRenrirelDBandSetAlarm(int type, renrirelDB_Data renrirelData) {
        // Null data does nothing. INSERTDB fills in renrirelData.id; UPDATEDB and DELETEDB_ALIM
        // need an id from an earlier insert or read, because they match on _id.
        if(renrirelData == null) return;

        AlarmScheduler alarmScheduler = new AlarmScheduler(mContext);
        SQLiteDatabase db;

        switch(type) {
            case INSERTDB:
                db = this.getWritableDatabase();
                // Values follow the onCreate column order; null lets AUTOINCREMENT assign _id, and
                // the on/off flag is stored as 1 or 0.
                db.execSQL("INSERT INTO renrirel VALUES (null," + renrirelData.file_date
                        + "," + ((renrirelData.alim_on_off == true) ? 1 : 0) + ", " + renrirelData.alim_year
                        + "," + renrirelData.alim_month + "," + renrirelData.alim_day
                        + "," + renrirelData.alim_am_pm + "," + renrirelData.alim_hour
                        + "," + renrirelData.alim_minute + ");");
                // The new _id is read back by selecting rows with the same file_date and taking
                // the last one returned, then stored in renrirelData so the scheduler and later
                // updates can use it.
                Cursor cursor = db.rawQuery("SELECT * FROM renrirel WHERE file_date=" + renrirelData.file_date, null);
                cursor.moveToLast();
                renrirelData.id = cursor.getInt(0);
                cursor.close();
                db.close();
                if(renrirelData.alim_on_off == true)
                    alarmScheduler.setAlarmMessage(renrirelData);
                break;

            case UPDATEDB:
                db = this.getWritableDatabase();
                db.execSQL("UPDATE renrirel SET file_date=" + renrirelData.file_date
                        + ", alim_on_off=" + ((renrirelData.alim_on_off == true) ? 1 : 0) + ", alim_year=" + renrirelData.alim_year
                        + ", alim_month=" + renrirelData.alim_month + ", alim_day=" + renrirelData.alim_day
                        + ", alim_am_pm=" + renrirelData.alim_am_pm + ", alim_hour=" + renrirelData.alim_hour
                        + ", alim_minute=" + renrirelData.alim_minute + " WHERE _id=" + renrirelData.id);
                db.close();
                // The old alarm is cancelled before any new one is set, so a changed time replaces
                // the alarm rather than adding a second one; when the alarm is off, the method
                // returns after the cancel.
                alarmScheduler.cancelAlarmMessage(renrirelData.id);
                if (renrirelData.alim_on_off == false) return;
                alarmScheduler.setAlarmMessage(renrirelData);
                break;

            case DELETEDB_ALIM:
                db = this.getWritableDatabase();
                // The row is deleted first, then its scheduled alarm is cancelled by the same id.
                db.execSQL("DELETE FROM renrirel WHERE _id=" + renrirelData.id);
                db.close();
                alarmScheduler.cancelAlarmMessage(renrirelData.id);
                break;
        }
    }

    /**
     * widget_kind is only written by INSERTDB. The delete and update codes match every row that
     * has the given widget_id or file_date, not just one row.
     */
    public void accessWidgetData(int type, int widget_kind, int widget_id, long file_date) {
        SQLiteDatabase db;

        switch(type) {
            case INSERTDB:
                db = this.getWritableDatabase();
                db.execSQL("INSERT INTO widget VALUES (null," + widget_kind + "," + widget_id + ", " + file_date + ");");
                db.close();
                break;

            case DELETEDB_WIDGET_ID:
                db = this.getWritableDatabase();
                db.execSQL("DELETE FROM widget WHERE widget_id = " + widget_id);
                db.close();
                break;

            case DELETEDB_FILEWDATE:
                db = this.getWritableDatabase();
                db.execSQL("DELETE FROM widget WHERE widget_memo_date = " + file_date);
                db.close();
                break;

            case UPDATEDB_WIDGET_ID:
                db = this.getWritableDatabase();
                // Moves every row of this memo date onto the new widget id.
                db.execSQL("UPDATE widget SET widget_id=" + widget_id + " WHERE widget_memo_date=" + file_date);
                db.close();
                break;

            case UPDATEDB_WIDGET_MEMO_DATE:
                db = this.getWritableDatabase();
                // Points every row of this widget id at a new memo date.
                db.execSQL("UPDATE widget SET widget_memo_date=" + file_date + " WHERE widget_id=" + widget_id);
                db.close();
                break;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE renrirel (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_date INTEGER, "
                + "alim_on_off INTEGER, alim_year INTEGER, alim_month INTEGER, alim_day INTEGER, alim_am_pm INTEGER, "
                + "alim_hour INTEGER, alim_minute INTEGER);");
        db.execSQL("CREATE TABLE widget (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "widget_kind INTEGER, widget_id INTEGER DEFAULT -1, widget_memo_date INTEGER DEFAULT -1);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database has only the renrirel table, so only widget is created, with the
        // same schema as onCreate; existing alarm rows are kept.
        if(oldVersion < 2) {
            db.execSQL("CREATE TABLE widget (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "widget_kind INTEGER, widget_id INTEGER DEFAULT -1, widget_memo_date INTEGER DEFAULT -1);");
        }
    }

    /**
     * The caller must place the cursor on a row; columns 0 to 8 are read in onCreate order, and
     * alim_on_off is true only for 1. A null or empty cursor gives a default object, not null.
     */
    public renrirelDB_Data readDBFromCursor_Renrirel(Cursor cursor) {
        renrirelDB_Data renrirelData = new renrirelDB_Data();
        if(cursor != null && cursor.getCount() != 0) {
            renrirelData.id = cursor.getInt(0);
            renrirelData.file_date = cursor.getLong(1);
            if (cursor.getInt(2) == 1)
                renrirelData.alim_on_off = true;
            else
                renrirelData.alim_on_off = false;
            renrirelData.alim_year = cursor.getInt(3);
            renrirelData.alim_month = cursor.getInt(4);
            renrirelData.alim_day = cursor.getInt(5);
            renrirelData.alim_am_pm = cursor.getInt(6);
            renrirelData.alim_hour = cursor.getInt(7);
            renrirelData.alim_minute = cursor.getInt(8);
        }
        return renrirelData;
    }
    /**
     * Reads columns 0 to 3 of the current row; a null or empty cursor gives a default object.
     */
    public MemoWidgetInfo readDBFromCursor_Widget(Cursor cursor) {
        MemoWidgetInfo widgetInfo = new MemoWidgetInfo();
        if(cursor != null && cursor.getCount() != 0) {
            widgetInfo.id = cursor.getInt(0);
            widgetInfo.widget_kind = cursor.getInt(1);
            widgetInfo.widget_id = cursor.getInt(2);
            widgetInfo.widget_memo_date = cursor.getLong(3);
        }
        return widgetInfo;
    }

    /**
     * Returns null when no row has this date; if several do, the first one returned is used.
     */
    public renrirelDB_Data readRenrirelDB (long file_date) {
        SQLiteDatabase db = this.getReadableDatabase();
        renrirelDB_Data renrirelData = null;

        if(db == null) return renrirelData;

        Cursor cursor = db.rawQuery("SELECT * FROM renrirel WHERE file_date =" + file_date, null);

        if(cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            renrirelData = readDBFromCursor_Renrirel(cursor);
        }
        if(cursor != null)
            cursor.close();
        db.close();
        return renrirelData;
    }
    /**
     * Overloaded on the argument type: an int looks up by widget id, while the long version below
     * looks up by memo date, so an int date passed here would be matched against widget_id.
     */
    public MemoWidgetInfo readWidgetDB (int widget_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        MemoWidgetInfo widgetInfo = null;

        if(db == null) return widgetInfo;

        Cursor cursor = db.rawQuery("SELECT * FROM widget WHERE widget_id =" + widget_id, null);

        if(cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            widgetInfo = readDBFromCursor_Widget(cursor);
        }
        if(cursor != null)
            cursor.close();
        db.close();
        return widgetInfo;
    }
    public MemoWidgetInfo readWidgetDB (long file_date) {
        SQLiteDatabase db = this.getReadableDatabase();
        MemoWidgetInfo widgetInfo = null;

        if(db == null) return widgetInfo;

        Cursor cursor = db.rawQuery("SELECT * FROM widget WHERE widget_memo_date =" + file_date, null);

        if(cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            widgetInfo = readDBFromCursor_Widget(cursor);
        }
        if(cursor != null)
            cursor.close();
        db.close();
        return widgetInfo;
    }

    /**
     * True when any renrirel row has this date, whether alim_on_off is 1 or 0.
     */
    public boolean haveAlim(long file_date) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean haveAlim = false;

        if(db == null) return haveAlim;

        Cursor cursor = db.rawQuery("SELECT * FROM renrirel WHERE file_date =" + file_date, null);

        if(cursor != null && cursor.getCount() > 0)
            haveAlim = true;

        if(cursor != null)
            cursor.close();

        db.close();
        return haveAlim;
    }

    /**
     * True when at least one widget row points at this memo date.
     */
    public boolean haveWidget(long file_date) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean haveWidget = false;

        if(db == null) return false;

        Cursor cursor = db.rawQuery("SELECT * FROM widget WHERE widget_memo_date =" + file_date, null);

        if(cursor != null && cursor.getCount() > 0)
            haveWidget = true;

        if(cursor != null)
            cursor.close();

        db.close();
        return haveWidget;
    }

    /**
     * True when at least one widget row has this widget id.
     */
    public boolean isWidgetID (int widget_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM widget WHERE widget_id =" + widget_id, null);

        boolean value = (cursor != null && cursor.getCount() > 0) ? true : false;

        if(cursor != null)
            cursor.close();

        db.close();
        return value;
    }

    //test용 함수
    public void showAllRenrirelDB() {
        // Logs the file_date of each alarm row under the "db_test" tag; moveToNext starts before
        // the first row, so the loop visits each row once.
        SQLiteDatabase db = this.getReadableDatabase();

        if(db == null) return;

        String query = "SELECT * FROM renrirel";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null) {
            while(cursor.moveToNext()) {
                renrirelDB_Data renrirelData = readDBFromCursor_Renrirel(cursor);
                Log.d("db_test", "renrirel_db file_date=" + renrirelData.file_date);
            }
            cursor.close();
        }
        db.close();
    }
    //test용 함수
    public void showAllWidgetDB() {
        // Logs the memo date of each widget row under the "db_test" tag.
        SQLiteDatabase db = this.getReadableDatabase();

        if(db == null) return;

        String query = "SELECT * FROM widget";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null) {
            while(cursor.moveToNext()) {
                MemoWidgetInfo widgetInfo = readDBFromCursor_Widget(cursor);
                Log.d("db_test", "widget_db file_date=" + widgetInfo.widget_memo_date);
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Reads the first alarm row for the old date and closes the database, then reuses UPDATEDB.
     * The row gets the new date, and its alarm is cancelled and set again when it is on. A date
     * with no alarm row changes nothing.
     */
    public void changeMemoDate(long beforeMemoDate, long afterMemoDate) {
        SQLiteDatabase db = this.getReadableDatabase();

        if(db == null) return;

        String query = "SELECT * FROM renrirel WHERE file_date =" + beforeMemoDate;
        Cursor cursor = db.rawQuery(query, null);
        renrirelDB_Data renrirelData = null;

        if(cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            renrirelData = readDBFromCursor_Renrirel(cursor);
        }

        if(cursor != null)
            cursor.close();

        db.close();

        //알람 데이터의 메모 날짜를 변경하고 알람 재설정
        if(renrirelData != null) {
            renrirelData.file_date = afterMemoDate;
            accessRenrirelDBandSetAlarm(UPDATEDB, renrirelData);
        }
    }

    public void changeMemoDateForWidget(long beforeMemoDate, long afterMemoDate) {
        SQLiteDatabase db = this.getReadableDatabase();

        if(db == null) return;

        Cursor wCursor = db.rawQuery("SELECT * FROM widget WHERE widget_memo_date =" + beforeMemoDate, null);

        if(wCursor != null && wCursor.getCount() != 0) {
            while(wCursor.moveToNext()) {
                // Column 2 is widget_id; each matching widget is pointed at the new date by id,
                // and 0 is passed as widget_kind because the update code does not read it.
                accessWidgetData(UPDATEDB_WIDGET_MEMO_DATE, 0, wCursor.getInt(2), afterMemoDate);
            }
        }

        if(wCursor != null)
            wCursor.close();

        db.close();
    }

    /**
     * Returns the memo date of the last row found for this widget, or -1 when there is none, which
     * matches the column default.
     */
    public long getWidgetMemoDate(int appWidgetId) {
        SQLiteDatabase db = this.getReadableDatabase();
        long widget_memo_date = -1;

        Cursor cursor = db.rawQuery("SELECT * FROM widget WHERE widget_id =" + appWidgetId, null);

        if(cursor != null) {
            while(cursor.moveToNext()) {
                widget_memo_date = cursor.getLong(3);
            }
            cursor.close();
        }

        return widget_memo_date;
    }
}
