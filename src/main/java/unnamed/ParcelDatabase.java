/*
 * Stores tracked parcels and their tracking events in two SQLite tables through SQLiteOpenHelper.
 * table_parcel_info holds one row per tracking number with its name, update time, widget id and
 * marked and active flags. parcels holds one row per event with its time, text, place and an
 * unread flag. Most public methods take this object's monitor, open the database, run one
 * statement and close the database once the shared openConnections counter is back to zero. Rows
 * are mapped to beans by column position, and each parcel's start tracking date is read from
 * ParcelPreferences rather than from a table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;

public class ParcelDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "postageData";
    private static final String PARCELS_TABLE_V1 = "parcels";
    private static final String PARCEL_INFO_TABLE = "table_parcel_info";
    private static final String COLUMN_NAME_EVENT = "event";
    private static final String COLUMN_NAME_TRACKING_NUMBER = "tracking_number";
    /**
     * Epoch milliseconds stored as decimal text, such as "1500". findEvent and markStatusRead find
     * rows by exact text equality, so they must build the string the same way addStatusRow writes
     * it.
     */
    private static final String COLUMN_NAME_UPDATE_TIME = "update_time";
    private static final String COLUMN_NAME_POST_OFFICE = "post_office";
    /**
     * Holds 1 while an event is unread and 0 after markStatusRead. countNewStatuses and
     * getParcelsWithNewStatuses select on '1'.
     */
    private static final String COLUMN_NAME_NEW_STATUS = "newStatuses";
    private static final String COLUMN_NAME_PARCEL_NAME = "parcel_parcelName";
    /**
     * The value -2 here means the parcel is bound to no widget. clearWidgetId writes it and
     * getParcelsWithoutWidget selects it.
     */
    private static final String COLUMN_NAME_PARCEL_WIDGET_ID = "parcel_widget_id";
    private static final String COLUMN_NAME_PARCEL_UPDATE_TIME = "parcel_update_time";
    private static final String COLUMN_NAME_PARCEL_MARKED = "parcel_marked";
    private static final String COLUMN_NAME_PARCEL_ACTIVE = "parcel_active";
    // Number of operations currently using the database; it is closed when this drops to zero
    private static volatile int openConnections = 0;

    /**
     * Passes schema version 2. SQLiteOpenHelper runs onCreate for a new database file and
     * onUpgrade when the stored version is lower.
     */
    public ParcelDatabase(Context context) {
        super(context, DATABASE_NAME, null, 2);
    }

    /**
     * Unboxes its argument, so a null Boolean throws NullPointerException. true maps to 1 and
     * false to 0, the flag values intToBoolean reads back.
     */
    private Integer boolToInt(Boolean param) {
        return param ? 1 : 0;
    }


    /**
     * Uses the same SQL as onCreate and is called by resetDatabase. This column order fixes the
     * cursor indexes used throughout. In parcels: id 0, tracking number 1, update time 2, event 3,
     * post office 4, new flag 5. In the info table: tracking number 0, name 1, update time 2,
     * widget id 3, marked 4, active 5. Adding a column in the middle shifts every getString and
     * getInt index.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
                + PARCELS_TABLE_V1 + "("
                + "id INTEGER PRIMARY KEY,"
                + COLUMN_NAME_TRACKING_NUMBER + " TEXT,"
                + COLUMN_NAME_UPDATE_TIME + " TEXT,"
                + COLUMN_NAME_EVENT + " TEXT,"
                + COLUMN_NAME_POST_OFFICE + " TEXT,"
                + COLUMN_NAME_NEW_STATUS + " INTEGER"
                + ")");
        db.execSQL("CREATE TABLE "
                + PARCEL_INFO_TABLE + "("
                + COLUMN_NAME_TRACKING_NUMBER + " TEXT PRIMARY KEY,"
                + COLUMN_NAME_PARCEL_NAME + " TEXT,"
                + COLUMN_NAME_PARCEL_UPDATE_TIME + " INTEGER,"
                + COLUMN_NAME_PARCEL_WIDGET_ID + " INTEGER,"
                + COLUMN_NAME_PARCEL_MARKED + " INTEGER,"
                + COLUMN_NAME_PARCEL_ACTIVE + " INTEGER"
                + ")");
    }

    /**
     * Only 1 maps to true; any other value maps to false.
     */
    private Boolean intToBoolean(int i) {
        if (i == 1) {
            return true;
        }
        return false;
    }

    /**
     * IF EXISTS lets resetDatabase drop tables even when one of them is absent.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PARCELS_TABLE_V1);
        db.execSQL("DROP TABLE IF EXISTS " + PARCEL_INFO_TABLE);
    }

    /**
     * Returns the event text of the row whose tracking number and stored time text both match, or
     * "" when no row matches or the query fails. For example, a date of 1500 ms looks up
     * update_time "1500".
     */
    public String findEvent(String trackingNumber, Date date) {
        String status = "";
        synchronized (this) {
            try {
                //Getting status of the parcel

                // Select All Query
                String selectQuery = "SELECT  * FROM " + PARCELS_TABLE_V1 + " WHERE " + COLUMN_NAME_TRACKING_NUMBER + " = ? AND " + COLUMN_NAME_UPDATE_TIME + " = ? LIMIT 1;";
                SQLiteDatabase db = this.getReadableDatabase();
                // Counted only once the query has run, so a null date leaves the count as it was.
                Cursor cursor = db.rawQuery(selectQuery, new String[]{trackingNumber, Long.toString(date.getTime())});
                openConnections++;
                Log.d(":findStatus", " open connection");

                if (cursor.moveToFirst()) {
                    do {

                        // Column 3 is the event text. Because of LIMIT 1, the loop body runs at
                        // most once.
                        status = cursor.getString(3);

                    } while (cursor.moveToNext());

                }
                cursor.close();
                openConnections--;
                Log.d(":openConnections", " " + openConnections);
                if (openConnections == 0) {
                    db.close();
                    Log.d(":findStatus", " close connection");
                }
            } catch (Exception e) {
                Log.e("parcelStatuses", "" + e);
            }
        }
        return status;
    }


    /**
     * Returns every info row through queryParcels. The list is empty when the table has no rows or
     * the query fails.
     */
    public synchronized List<TrackedParcel> getAllParcelInfos() {
        final String query = "SELECT  * FROM " + PARCEL_INFO_TABLE;
        return queryParcels(query);
    }

    /**
     * Builds one TrackingEvent per event row of the tracking number. There is no ORDER BY, so rows
     * come in whatever order SQLite returns them.
     */
    public List<TrackingEvent> getStatusesByTracking(String trackingNumber) {

        final List<TrackingEvent> statusList = new ArrayList<>();
        synchronized (this) {
            try {
                //Getting status of the parcel

                // Select All Query
                String selectQuery = "SELECT  * FROM " + PARCELS_TABLE_V1 + " WHERE " + COLUMN_NAME_TRACKING_NUMBER + " = ?";
                SQLiteDatabase db = this.getReadableDatabase();
                openConnections++;
                Log.d(":getStatusesByTracking", " open connection");
                Cursor cursor = db.rawQuery(selectQuery, new String[]{trackingNumber});

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {

                        // Parses the stored text back to milliseconds. The "0" that addStatusRow
                        // writes for a null date therefore comes back as new Date(0), not null.
                        Date date = new Date(Long.parseLong(cursor.getString(2)));
                        String eventText = cursor.getString(3);
                        String eventPlace = cursor.getString(4);
                        TrackingEvent eachStatus = new TrackingEvent(date, eventText, eventPlace);
                        // The rank carries the new-status flag: 1 for unread, 0 for read.
                        eachStatus.setRank(cursor.getInt(5));

                        statusList.add(eachStatus);
                    } while (cursor.moveToNext());

                }
                cursor.close();
                openConnections--;
                Log.d(":openConnections", " " + openConnections);
                if (openConnections == 0) {
                    db.close();
                    Log.d(":getStatusesByTracking", " close connection");
                }
            } catch (Exception e) {
                // After an error the events collected before it are still returned.
                Log.e("parcelStatuses", "" + e);
            }
        }
        // return status list
        return statusList;
    }

    /**
     * Returns the parcel bound to the widget id, or a fresh empty TrackedParcel when none matches
     * or the query fails, so a miss never yields null. Only code, name, update time, widget id and
     * start date are set here; marked and active keep the bean's defaults.
     */
    public TrackedParcel getParcelByWidgetId(int appWidgetId) {
        TrackedParcel parcelConfiguration = new TrackedParcel();
        synchronized (this) {
            try {
                String widgetId = Integer.toString(appWidgetId);
                // Select All Query
                String selectQuery = "SELECT  * FROM " + PARCEL_INFO_TABLE + " WHERE " + COLUMN_NAME_PARCEL_WIDGET_ID + " = ?  LIMIT 1;";
                SQLiteDatabase db = this.getReadableDatabase();
                openConnections++;
                Log.d(":getParcelConfiguration", " open connection");
                Cursor cursor = db.rawQuery(selectQuery, new String[]{widgetId});
                if (cursor.moveToFirst()) {
                    do {

                        String number = cursor.getString(0);

                        parcelConfiguration.setTrackingCode(number)
                                .setParcelName(cursor.getString(1))
                                .setUpdateTime(cursor.getInt(2))
                                .setWidgetId(cursor.getInt(3));

                        // The start date lives in preferences keyed by tracking number, not in the
                        // table.
                        Date date = ParcelPreferences.loadStartTrackingDate(App.getAppContext(), number);
                        parcelConfiguration.setStartTrackingDate(date);


                    } while (cursor.moveToNext());

                }
                cursor.close();
                openConnections--;
                Log.d(":openConnections", " " + openConnections);
                if (openConnections == 0) {
                    db.close();
                    Log.d(":getParcelConfiguration", " close connection");
                }
            } catch (Exception e) {
                Log.e("parcelStatuses", "" + e);
            }
        }
        return parcelConfiguration;
    }

    /**
     * The mark value is spliced into a quoted literal. Because the column has INTEGER affinity,
     * SQLite stores '1' as the integer 1, so getMarkedParcels' "= 1" still matches. An unknown
     * tracking number updates no row.
     */
    public synchronized void setParcelMarked(String trackingNumber, int marked) {
        String query;
        SQLiteDatabase db = this.getWritableDatabase();
        openConnections++;
        Log.d(":updateItemNewStatus", " open connection");
        query = "UPDATE "
                + PARCEL_INFO_TABLE
                + " SET "
                + COLUMN_NAME_PARCEL_MARKED
                + "='"
                + marked
                + "' WHERE "
                + COLUMN_NAME_TRACKING_NUMBER + " = ?;";
        db.execSQL(query, new String[]{trackingNumber});
        openConnections--;
        Log.d(":openConnections", " " + openConnections);
        if (openConnections == 0) {
            db.close();
            Log.d(":updateItemNewStatus", " close connection");
        }
    }

    /**
     * Works like setParcelMarked but for the widget id column. -2 is the value clearWidgetId uses
     * for no widget.
     */
    public synchronized void setWidgetId(String trackingNumber, Integer widgetId) {
        String query;
        SQLiteDatabase db = this.getWritableDatabase();
        openConnections++;
        Log.d(":setWidgetIdForParcel", " open connection");
        query = "UPDATE "
                + PARCEL_INFO_TABLE
                + " SET "
                + COLUMN_NAME_PARCEL_WIDGET_ID
                + "='"
                + widgetId
                + "' WHERE "
                + COLUMN_NAME_TRACKING_NUMBER + " = ?;";
        db.execSQL(query, new String[]{trackingNumber});
        openConnections--;
        Log.d(":openConnections", " " + openConnections);
        if (openConnections == 0) {
            db.close();
            Log.d(":setWidgetIdForParcel", " close connection");
        }
    }


    /**
     * Inserts nothing: each given event is marked read through markStatusRead, which keeps the
     * counter and may close the database itself. The final close here runs without checking the
     * counter.
     */
    public void saveStatuses(List<TrackingEvent> statusList, String trackingNumber) {
        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            for (TrackingEvent status : statusList) {
                markStatusRead(status, trackingNumber);
            }
            db.close();
            Log.d(":updateItemNew", " close connection");
        }
    }

    // Adding new parcel configuration to PARCEL_INFO_TABLE
    public synchronized void addParcel(TrackedParcel parcel) {
        // Inserts one info row. The tracking number is the primary key, so a second parcel with
        // the same code fails, SQLiteDatabase.insert returns -1 and the first row stays. The
        // return value is ignored.
        SQLiteDatabase db = this.getWritableDatabase();
        openConnections++;
        Log.d(":addParcelConfiguration", " open connection");
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TRACKING_NUMBER, parcel.getTrackingCode());
        values.put(COLUMN_NAME_PARCEL_NAME, parcel.getParcelName()); // Parcel Name
        values.put(COLUMN_NAME_PARCEL_UPDATE_TIME, parcel.getUpdateTime());
        values.put(COLUMN_NAME_PARCEL_WIDGET_ID, parcel.getWidgetId());
        // isActive and isMarked must be non-null because boolToInt unboxes them.
        values.put(COLUMN_NAME_PARCEL_ACTIVE, boolToInt(parcel.isActive()));
        values.put(COLUMN_NAME_PARCEL_MARKED, boolToInt(parcel.isMarked()));
        // Inserting Row
        db.insert(PARCEL_INFO_TABLE, null, values);

        Log.d("doInBackground", "retrieve: "
                + " parcel name: " + parcel.getParcelName()
                + " widgetID:" + parcel.getWidgetId()
                + " undateTime:" + parcel.getUpdateTime());

        openConnections--;
        Log.d(":openConnections", " " + openConnections);
        if (openConnections == 0) {
            db.close();
            Log.d(":addParcelConfiguration", " close connection");
        }
    }

    /**
     * Stores the event with flag 1, so it counts as unread. Nothing checks for an identical
     * existing row, so calling twice with the same event stores two rows.
     */
    public synchronized void addStatusRow(TrackingEvent trackingEvent, String trackingCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        openConnections++;
        Log.d(":addParcelInfoRow", " open connection");

        // A null date is stored as "0"; otherwise, for example, a date of 1500 ms becomes "1500".
        // markStatusRead rebuilds the same text to find the row.
        String statusTime = "0";
        if (trackingEvent.getDate() != null) {
            statusTime = Long.toString(trackingEvent.getDate().getTime());
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TRACKING_NUMBER, trackingCode);
        values.put(COLUMN_NAME_UPDATE_TIME, statusTime);
        values.put(COLUMN_NAME_EVENT, trackingEvent.getText());
        values.put(COLUMN_NAME_POST_OFFICE, trackingEvent.getDescription());
        values.put(COLUMN_NAME_NEW_STATUS, 1);
        // Inserting Row
        db.insert(PARCELS_TABLE_V1, null, values);

        openConnections--;
        Log.d(":openConnections", " " + openConnections);
        if (openConnections == 0) {
            db.close();
            Log.d(":addParcelInfoRow", " close connection");
        }
    }

    // Getting All Active Parcels
    public synchronized List<TrackedParcel> getActiveParcels() {
        // Active parcels are those whose flag is exactly 1.
        String where = " = 1"; // active

        final String query = "SELECT  * FROM "
                + PARCEL_INFO_TABLE
                + " WHERE " + COLUMN_NAME_PARCEL_ACTIVE + where + ";";

        return queryParcels(query);
    }

    /**
     * Deletes every event row of the tracking number in two steps: first it collects the row ids,
     * then it deletes by that id list. With ids 3 and 7 the statement is "DELETE FROM parcels
     * WHERE id IN (3, 7);". There is no try/catch, so SQLite errors reach the caller.
     */
    public void deleteStatuses(String trackingNumber) {
        synchronized (this) {

            String selectQuery = "SELECT  * FROM " + PARCELS_TABLE_V1 + " WHERE " + COLUMN_NAME_TRACKING_NUMBER + " = ?";
            SQLiteDatabase db = this.getWritableDatabase();
            openConnections++;
            Log.d(":deleteByParcelName", " open connection");
            Cursor cursor = db.rawQuery(selectQuery, new String[]{trackingNumber});

            List<String> rowIdList = new ArrayList<String>();

            if (cursor.moveToFirst()) {
                do {
                    rowIdList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            // With no matching rows this yields "IN ()", which SQLite accepts as matching no row.
            final String IDs = TextUtils.join(", ", rowIdList.toArray(new String[0]));
            cursor.close();
            final String query = String.format("DELETE FROM %s WHERE id IN (%s);", PARCELS_TABLE_V1, IDs);
            db.execSQL(query);

            openConnections--;
            Log.d(":openConnections", " " + openConnections);
            if (openConnections == 0) {
                db.close();
                Log.d(":deleteByParcelName", " close connection");
            }
        }
    }

    /**
     * Writes the given int into the active column. 1 puts the parcel in getActiveParcels and 0
     * puts it in getInactiveParcels.
     */
    public synchronized void setParcelActive(String trackingNumber, int delivered) {
        SQLiteDatabase db = this.getWritableDatabase();
        openConnections++;
        Log.d(":setDeliveryStatus", " open connection");
        String query = "UPDATE "
                + PARCEL_INFO_TABLE
                + " SET "
                + COLUMN_NAME_PARCEL_ACTIVE
                + "='"
                + delivered
                + "' WHERE "
                + COLUMN_NAME_TRACKING_NUMBER + " = ?;";
        db.execSQL(query, new String[]{trackingNumber});
        openConnections--;
        Log.d(":openConnections", " " + openConnections);
        if (openConnections == 0) {
            db.close();
            Log.d(":setDeliveryStatus", " close connection");
        }
    }



    /**
     * Clears the unread flag on rows that match the tracking number, the exact time text and the
     * event text. A row with the same time but different text stays unread, and an event with no
     * stored row changes nothing.
     */
    public synchronized void markStatusRead(TrackingEvent status, String trackingNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        openConnections++;
        Log.d(":updateItemNewStatus", " open connection");

        String statusText = status.getText();

        // A null date is bound as "0". Otherwise the epoch milliseconds are bound as text, such as
        // "1500", the same way addStatusRow stores them.
        final String time = status.getDate() == null
                ?
                "0"
                :
                status.getDate().getTime() == 0
                        ?
                        "0"
                        :
                        Long.toString(status.getDate().getTime());

        // Writes the literal '0', the read value; INTEGER affinity stores it as the number 0.
        final String query = "UPDATE " + PARCELS_TABLE_V1 + " SET "
                + COLUMN_NAME_NEW_STATUS + "='0' WHERE "
                + COLUMN_NAME_TRACKING_NUMBER + " = ? AND "
                + COLUMN_NAME_UPDATE_TIME + " = ? " +
                " AND " + COLUMN_NAME_EVENT + " =?";
        db.execSQL(query, new String[]{trackingNumber, time, statusText});
        openConnections--;
        Log.d(":openConnections", " " + openConnections);
        if (openConnections == 0) {
            db.close();
            Log.d(":updateItemNewStatus", " close connection");
        }
    }

    /**
     * Counts unread events for the tracking number. The SQL already filters on flag '1', and the
     * getInt check repeats that test. Three unread and two read rows give 3, and an unknown
     * tracking number gives 0.
     */
    public int countNewStatuses(final String trackingNumber) {
        int rank = 0;
        synchronized (this) {
            final SQLiteDatabase db = this.getWritableDatabase();
            openConnections++;
            Log.d(":isNewStatusInParcel", " open connection");
            final String select = "SELECT " + COLUMN_NAME_NEW_STATUS + " FROM " + PARCELS_TABLE_V1 + " WHERE " + COLUMN_NAME_TRACKING_NUMBER + " = ? and " + COLUMN_NAME_NEW_STATUS + "='1' ";
            Cursor cursor = db.rawQuery(select, new String[]{trackingNumber});

            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(0) == 1) {
                        rank++;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            openConnections--;
            Log.d(":openConnections", " " + openConnections);
            if (openConnections == 0) {
                db.close();
                Log.d(":isNewStatusInParcel", " close connection");
            }
        }
        return rank;
    }

    // Getting All Inactive Parcels
    public synchronized List<TrackedParcel> getInactiveParcels() {
        // Selects only rows whose flag is 0. A row whose active column is NULL matches neither
        // this query nor getActiveParcels.
        String where = " = 0";

        final String query = "SELECT  * FROM "
                + PARCEL_INFO_TABLE
                + " WHERE " + COLUMN_NAME_PARCEL_ACTIVE + where + ";";

        return queryParcels(query);
    }

    public synchronized List<TrackedParcel> getMarkedParcels() {
        // Selects parcels whose marked flag is 1, as written by setParcelMarked or addParcel.
        String where = " = 1";

        final String query = "SELECT  * FROM "
                + PARCEL_INFO_TABLE
                + " WHERE " + COLUMN_NAME_PARCEL_MARKED + where + ";";

        return queryParcels(query);
    }

    /**
     * Unlike getParcelByWidgetId, this fills all six columns. The tracking code comes from the
     * argument, not from column 0. Returns an empty TrackedParcel when no row matches or the query
     * fails.
     */
    public TrackedParcel getParcelByTracking(String trackingNumber) {
        TrackedParcel parcel = new TrackedParcel();
        synchronized (this) {
            try {
                // Select All Query
                String selectQuery = "SELECT  * FROM " + PARCEL_INFO_TABLE + " WHERE " + COLUMN_NAME_TRACKING_NUMBER + " = ? LIMIT 1;";
                SQLiteDatabase db = this.getReadableDatabase();
                openConnections++;
                Log.d(":getParcelConfigura", " open connection" + " + tracking_number" + trackingNumber);

                Cursor cursor = db.rawQuery(selectQuery, new String[]{trackingNumber});

                if (cursor.moveToFirst()) {
                    do {

                        parcel.setTrackingCode(trackingNumber)
                                .setParcelName(cursor.getString(1))
                                .setUpdateTime(cursor.getInt(2))
                                .setWidgetId(cursor.getInt(3))
                                .setMarked(intToBoolean(cursor.getInt(4)))
                                .setActive(intToBoolean(cursor.getInt(5)));

                        Date date = ParcelPreferences.loadStartTrackingDate(App.getAppContext(), trackingNumber);
                        parcel.setStartTrackingDate(date);

                    } while (cursor.moveToNext());

                }
                cursor.close();
                openConnections--;
                Log.d(":openConnections", " " + openConnections);
                if (openConnections == 0) {
                    db.close();
                    Log.d(":getParcelConfigura", " close connection");
                }
            } catch (Exception e) {
                Log.e("parcelStatuses", "" + e);
            }
        }

        return parcel;
    }

    // Getting parcels that are not bound to a widget
    public synchronized List<TrackedParcel> getParcelsWithoutWidget() {
        // The text '-2' is compared against an INTEGER-affinity column, so SQLite converts it and
        // it matches the -2 that clearWidgetId stores.
        String where = " = '-2'";

        final String query = "SELECT  * FROM "
                + PARCEL_INFO_TABLE
                + " WHERE " + COLUMN_NAME_PARCEL_WIDGET_ID + where + ";";

        return queryParcels(query);
    }


    /**
     * Removes only the info row. The parcel's event rows stay in the parcels table unless
     * deleteStatuses is also called.
     */
    public synchronized void deleteParcel(String trackingNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        openConnections++;
        Log.d(":deleteParcelContent", " open connection");
        final String QUERY = String.format(
                "DELETE FROM %s WHERE " + COLUMN_NAME_TRACKING_NUMBER + " = ?;", PARCEL_INFO_TABLE);
        db.execSQL(QUERY, new String[]{trackingNumber});
        openConnections--;
        Log.d(":openConnections", " " + openConnections);
        if (openConnections == 0) {
            db.close();
            Log.d(":deleteParcelContent", " close connection");
        }
    }

    /**
     * Selects parcels with at least one event flagged 1. The DISTINCT subquery with IN returns
     * each parcel once, however many unread events it has.
     */
    public synchronized List<TrackedParcel> getParcelsWithNewStatuses() {
        final String query = "SELECT * FROM"
                + " "
                + PARCEL_INFO_TABLE
                + " WHERE "
                + COLUMN_NAME_TRACKING_NUMBER
                + " in "
                + "(SELECT DISTINCT "
                + COLUMN_NAME_TRACKING_NUMBER
                + " FROM "
                + PARCELS_TABLE_V1
                + " WHERE "
                + COLUMN_NAME_NEW_STATUS
                + "='1'"
                + ")";

        return queryParcels(query);
    }

    /**
     * Runs the caller's complete SQL with no bound arguments. The result must have the info-table
     * columns in schema order, since rows are mapped by position. Each row becomes a TrackedParcel
     * with its start date loaded from preferences. After an error, the parcels mapped so far are
     * returned.
     */
    public List<TrackedParcel> queryParcels(final String query) {
        final List<TrackedParcel> list = new ArrayList<TrackedParcel>();
        synchronized (this) {
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                openConnections++;
                Log.d(":getParcelConfiguration", " open connection");
                Cursor cursor = db.rawQuery(query, new String[]{});
                if (cursor.moveToFirst()) {
                    do {

                        TrackedParcel parcelConfiguration = new TrackedParcel();


                        final String number = cursor.getString(0);
                        parcelConfiguration.setTrackingCode(number)
                                .setParcelName(cursor.getString(1))
                                .setUpdateTime(cursor.getInt(2))
                                .setWidgetId(cursor.getInt(3))
                                .setMarked(intToBoolean(cursor.getInt(4)))
                                .setActive(intToBoolean(cursor.getInt(5)));

                        final Date date = ParcelPreferences.loadStartTrackingDate(App.getAppContext(), number);
                        parcelConfiguration.setStartTrackingDate(date);

                        list.add(parcelConfiguration);
                    } while (cursor.moveToNext());

                }
                cursor.close();
                openConnections--;
                Log.d(":openConnections", " " + openConnections);
                if (openConnections == 0) {
                    db.close();
                    Log.d(":getParcelConfiguration", " close connection");
                }
            } catch (Exception e) {
                Log.e("parcelStatuses", "" + e);
            }
        }
        return list;
    }

    /**
     * Drops and recreates both tables, which discards every parcel and event. It does not touch
     * openConnections and closes the database directly.
     */
    public synchronized void resetDatabase() {
        final SQLiteDatabase db = this.getWritableDatabase();
        dropTables(db);
        createTables(db);
        db.close();
    }

    /**
     * Runs when no database file exists yet. The SQL is duplicated in createTables, so any schema
     * change must be made in both places.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
                + PARCELS_TABLE_V1 + "("
                + "id INTEGER PRIMARY KEY,"
                + COLUMN_NAME_TRACKING_NUMBER + " TEXT,"
                + COLUMN_NAME_UPDATE_TIME + " TEXT,"
                + COLUMN_NAME_EVENT + " TEXT,"
                + COLUMN_NAME_POST_OFFICE + " TEXT,"
                + COLUMN_NAME_NEW_STATUS + " INTEGER"
                + ")");
        db.execSQL("CREATE TABLE "
                + PARCEL_INFO_TABLE + "("
                + COLUMN_NAME_TRACKING_NUMBER + " TEXT PRIMARY KEY,"
                + COLUMN_NAME_PARCEL_NAME + " TEXT,"
                + COLUMN_NAME_PARCEL_UPDATE_TIME + " INTEGER,"
                + COLUMN_NAME_PARCEL_WIDGET_ID + " INTEGER,"
                + COLUMN_NAME_PARCEL_MARKED + " INTEGER,"
                + COLUMN_NAME_PARCEL_ACTIVE + " INTEGER"
                + ")");
    }

    /**
     * Runs when the stored version is below 2. It creates only the info table and leaves the
     * parcels table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("CREATE TABLE "
                + PARCEL_INFO_TABLE + "("
                + COLUMN_NAME_TRACKING_NUMBER + " TEXT PRIMARY KEY,"
                + COLUMN_NAME_PARCEL_NAME + " TEXT,"
                + COLUMN_NAME_PARCEL_UPDATE_TIME + " INTEGER,"
                + COLUMN_NAME_PARCEL_WIDGET_ID + " INTEGER,"
                + COLUMN_NAME_PARCEL_MARKED + " INTEGER,"
                + COLUMN_NAME_PARCEL_ACTIVE + " INTEGER"
                + ")");
    }

    /**
     * Sets the widget id to -2, the value getParcelsWithoutWidget looks for.
     */
    public synchronized void clearWidgetId(String trackingNumber) {

        String query;
        SQLiteDatabase db = this.getWritableDatabase();
        openConnections++;
        Log.d(":deleteWidgetIdFrom", " open connection");
        query = "UPDATE "
                + PARCEL_INFO_TABLE
                + " SET "
                + COLUMN_NAME_PARCEL_WIDGET_ID
                + "='-2' WHERE "
                + COLUMN_NAME_TRACKING_NUMBER + " = ?;";
        db.execSQL(query, new String[]{trackingNumber});
        openConnections--;
        Log.d(":openConnections", " " + openConnections);
        if (openConnections == 0) {
            db.close();
            Log.d(":deleteWidgetIdFrom", " close connection");
        }
    }

    /**
     * Reads the parcel's events and marks each one read while holding the monitor. Java monitors
     * are reentrant, so the nested synchronized calls proceed, and no other thread's call on this
     * object runs between the read and the updates.
     */
    public void markAllStatusesRead(String trackingNumber) {
        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            final List<TrackingEvent> events = getStatusesByTracking(trackingNumber);
            for (TrackingEvent event : events) {
                markStatusRead(event, trackingNumber);
            }
            db.close();
        }
    }

}
