/*
 * Local SQLite access layer for the app's tenders, categories, regions, filters, notifications and
 * user profile; every method works on the shared handle TenderPhoneApplication.db.dataBase. Read
 * methods run one query, copy each cursor row into a model object and close the cursor in a
 * finally block. getTenderList and getTenderCount build the same dynamic WHERE clause from type,
 * category, region, buyer, favourite, date and keyword options, so one returns a page of rows and
 * the other its total. Write methods run inside one transaction that commits only when
 * setTransactionSuccessful is reached and otherwise return false. Server data enters through
 * GetUpdateTransaction (tender lists and notifications) and SyncTransaction (user categories,
 * filter, settings, profile, favourites), which calls FilterTransaction; Shrink and
 * FullClearingSetting prune expired tenders that are not favourites.
 */
package com.caldetro.newTenderPhone.Helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Model.Database.AuctionCat;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;
import com.caldetro.newTenderPhone.Model.Database.FilterBuyer;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;
import com.caldetro.newTenderPhone.Model.Database.Notification;
import com.caldetro.newTenderPhone.Model.Database.Region;
import com.caldetro.newTenderPhone.Model.Database.Tender;
import com.caldetro.newTenderPhone.Model.Database.TenderCat;
import com.caldetro.newTenderPhone.Model.Database.TenderResultList;
import com.caldetro.newTenderPhone.Model.Database.UserPofile;
import com.caldetro.newTenderPhone.Model.WebService.PRX_BuyerPair;
import com.caldetro.newTenderPhone.Model.WebService.PRX_CategoryPair;
import com.caldetro.newTenderPhone.Model.WebService.PRX_Notification;
import com.caldetro.newTenderPhone.Model.WebService.PRX_RegionPair;
import com.caldetro.newTenderPhone.Model.WebService.PRX_TenderDetails;
import com.caldetro.newTenderPhone.Model.WebService.PRX_UserFilter;
import com.caldetro.newTenderPhone.Model.WebService.PRX_UserProfile;
import com.caldetro.newTenderPhone.Model.WebService.PRX_UserSettings;
import com.caldetro.newTenderPhone.Model.WebService._NewTenders;

import ir.elrora.BaseModule.helper.DateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no row data itself; every method reads or writes the shared database directly, so callers
 * on different threads all share one connection and its transaction state.
 */
public class DatabaseWorker {

    //<editor-fold desc="more variables">

    final int AllMaxRecords = 10000;

    //</editor-fold>

    //<editor-fold desc="db functions">

    public Long InsertRow(String TableName, ContentValues values) {
        // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails. With a null
        // nullColumnHack, an empty ContentValues cannot form a valid INSERT, so the call fails and
        // returns -1.
        return TenderPhoneApplication.db.dataBase.insert(
                TableName, // The table to insert into
                null, // A hack for the SQLite database
                values); // A map of column names, and the values to insert

    }

    public int UpdateRow(String TableName, ContentValues values, String where) {
        // The where text is used verbatim with no bound arguments, so callers build it themselves,
        // as in "Id=1" or "TndrId=" + an int. Returns the number of rows changed, which is 0 when
        // nothing matches.
        return TenderPhoneApplication.db.dataBase.update(
                TableName, // The table to update
                values,    // A map of column names, and the values to update
                where,     // Where clause string
                null);     // Where clause parameters
    }

    /**
     * Deletes every row whose fieldName equals fieldValue, binding the value as a parameter;
     * fieldName itself is spliced into the SQL as given.
     */
    public int DeleteRow(String TableName, String fieldName, String fieldValue) {
        // Define 'where' part of query
        String selection = fieldName + " = ?";
        // Specify arguments in placeholder order
        String[] selectionArgs = {fieldValue};

        // Delete record(s), return number of affected rows
        int deletedRows = TenderPhoneApplication.db.dataBase.delete(
                TableName, // Table to delete
                selection,
                selectionArgs);

        return deletedRows;
    }

    /**
     * A null where clause removes every row in the table; the transaction methods use it to empty
     * a table before refilling it.
     */
    public int DeleteAllRow(String TableName) {
        int deletedRows = TenderPhoneApplication.db.dataBase.delete(
                TableName, // Table to delete
                null,
                null);

        return deletedRows;
    }

    //</editor-fold>

    //<editor-fold desc="read functions">

    public ArrayList<Region> getRegion() {

        ArrayList<Region> result = new ArrayList<Region>();

        // Reads every region, ordered by the OrderId column rather than by Id or Name.
        Cursor q = TenderPhoneApplication.db.dataBase.query("Region", // table
                null,        // select column name
                null,     // where condition
                null,         // arguments of where
                null,          // group by
                null,           // having
                "OrderId");        // OrderBy

        // Read pattern shared by the list readers: moveToFirst, then a do/while over moveToNext
        // only when getCount is positive, so an empty table yields an empty list rather than a
        // read at an invalid position.
        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    Region row = new Region();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.Name = q.getString(q.getColumnIndex("Name"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            // Any error while copying rows returns the rows read so far; the finally block still
            // closes the cursor before that return completes.
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<Region> getRegionsByIds(ArrayList<String> ids) {

        ArrayList<Region> result = new ArrayList<Region>();

        // Starting from "Id = -1" lets every real id be appended as " OR t1.Id = ?" with no
        // special case for the first one. An empty or null list leaves only that seed condition.
        // Example: ids ["3", "7"] give WHERE t1.Id = -1 OR t1.Id = ? OR t1.Id = ? with arguments
        // {"3", "7"}.
        String Query = "SELECT t1.* FROM Region As t1 Where t1.Id = -1 ";
        ArrayList<String> args = new ArrayList<String>();
        if (ids != null && ids.size() > 0)
            for (String id : ids)
                if (id != null) {
                    // Null entries are skipped, so the placeholders and the args list always have
                    // the same count.
                    Query += " OR t1.Id = ?";
                    args.add(id);
                }
        Query += " Order By t1.OrderId;";


        // rawQuery gets null instead of an empty array when no ids were added, which matches the
        // query having no placeholders.
        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, args.size() > 0 ? args.toArray(new String[0]) : null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    Region row = new Region();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.Name = q.getString(q.getColumnIndex("Name"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<AuctionCat> getAuctionCat(String WHERE) {

        ArrayList<AuctionCat> result = new ArrayList<AuctionCat>();
        // The WHERE fragment goes straight after the table name, and the select list and ORDER BY
        // both use t1, so the caller's fragment must declare the alias, for example "AS t1 WHERE
        // t1.ParentId = 0".
        String Query = "SELECT t1.* FROM AuctionCat " + WHERE + " ORDER BY t1.OrderId;";

        // rawQuery runs outside the try, so a bad fragment throws to the caller here; only errors
        // while copying rows are absorbed below.
        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    AuctionCat row = new AuctionCat();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.Name = q.getString(q.getColumnIndex("Name"));
                    row.ParentId = q.getString(q.getColumnIndex("ParentId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<TenderCat> getTenderCat(String WHERE) {

        ArrayList<TenderCat> result = new ArrayList<TenderCat>();
        // Same contract as getAuctionCat: the caller's fragment must declare alias t1 and any
        // condition, and it is inserted without binding.
        String Query = "SELECT t1.* FROM TenderCat " + WHERE + " ORDER BY t1.OrderId;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    TenderCat row = new TenderCat();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.Name = q.getString(q.getColumnIndex("Name"));
                    row.ParentId = q.getString(q.getColumnIndex("ParentId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    /**
     * Replaces the stored user filter: clears the four filter link tables, writes the three type
     * flags into the single Filter row, then inserts the given category, region and buyer entries.
     * Returns false and rolls back on any error. SyncId is written only when non-null, so a null
     * leaves an existing row's SyncId unchanged. The four lists must be non-null, because
     * iterating a null one throws, which rolls the whole call back.
     */
    public boolean FilterTransaction(int OnTender, int OnAuction, int OnInquiry,
                                     ArrayList<FilterTenderCat> filterTenderCat,
                                     ArrayList<FilterAuctionCat> filterAuctionCat,
                                     ArrayList<FilterRegion> filterRegion,
                                     ArrayList<FilterBuyer> filterBuyer, @Nullable String SyncId) {
        try {

            // When this runs inside SyncTransaction it opens a nested transaction; a nested block
            // that ends without setTransactionSuccessful causes the outer transaction to roll back
            // as well.
            TenderPhoneApplication.db.dataBase.beginTransaction();

            //Part01: Delete All Stored Filters
            DeleteAllRow("FilterTenderCat");
            // The Filter row itself is not deleted here; it is updated in place below, so its Id
            // stays the same.
            DeleteAllRow("FilterAuctionCat");
            DeleteAllRow("FilterRegion");
            DeleteAllRow("FilterBuyer");

            ContentValues values = new ContentValues();
            values.put("OnTender", OnTender);
            values.put("OnAuction", OnAuction);
            values.put("OnInquiry", OnInquiry);
            if (SyncId != null)
                values.put("SyncId", SyncId);

            // Filter is treated as a one-row table: getFilter reads only its first row, and that
            // row is updated by Id when it exists, otherwise a new row is inserted. After
            // SyncTransaction has deleted every Filter row, this takes the insert path.
            Filter filter = getFilter();
            if (filter == null)
                InsertRow("Filter", values);
            else
                UpdateRow("Filter", values, "Id=" + filter.Id);

            //Part02: Add User Filter
            for (FilterTenderCat category : filterTenderCat)
                TenderPhoneApplication.db.dataBase.execSQL(
                        "Insert or Replace Into FilterTenderCat (CatId, SyncId) Values (?, ?) ; ",
                        new Object[]{category.CatId, category.SyncId});
            // Insert or Replace means a CatId, RegId or BuyerName repeated in a list, or one that
            // clashes with a unique key, replaces the earlier row instead of raising a constraint
            // error.
            for (FilterAuctionCat category : filterAuctionCat)
                TenderPhoneApplication.db.dataBase.execSQL(
                        "Insert or Replace Into FilterAuctionCat (CatId, SyncId) Values (?, ?) ; ",
                        new Object[]{category.CatId, category.SyncId});
            for (FilterRegion region : filterRegion)
                TenderPhoneApplication.db.dataBase.execSQL(
                        "Insert or Replace Into FilterRegion (RegId, SyncId) Values (?, ?) ; ",
                        new Object[]{region.RegId, region.SyncId});
            for (FilterBuyer buyer : filterBuyer)
                TenderPhoneApplication.db.dataBase.execSQL(
                        "Insert or Replace Into FilterBuyer (BuyerName, SyncId) Values (?, ?) ; ",
                        new Object[]{buyer.BuyerName, buyer.SyncId});

            // Marked successful only after every statement has run; the single endTransaction
            // after the catch blocks then commits.
            TenderPhoneApplication.db.dataBase.setTransactionSuccessful();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            // Each catch ends the transaction without marking it successful, which rolls back the
            // deletes and inserts above, and reports failure with false.
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (SQLiteException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Exception e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Throwable e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        }
        // Reached only when no exception occurred, so this commits.
        TenderPhoneApplication.db.dataBase.endTransaction();

        return true;
    }

    /**
     * Returns the first stored Filter row, or null when the table is empty.
     */
    public Filter getFilter() {

        ArrayList<Filter> result = new ArrayList<Filter>();
        // LIMIT 0,1 keeps at most one row even if several exist.
        String Query = "SELECT * FROM Filter LIMIT 0,1;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        // This reader has no catch, so cursor errors reach the caller; inside FilterTransaction
        // they are caught there and roll the transaction back.
        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    Filter row = new Filter();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.OnTender = q.getInt(q.getColumnIndex("OnTender"));
                    row.OnAuction = q.getInt(q.getColumnIndex("OnAuction"));
                    row.OnInquiry = q.getInt(q.getColumnIndex("OnInquiry"));
                    row.SyncId = q.getString(q.getColumnIndex("SyncId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } finally {
            q.close();
        }

        // The list is never null here, so the check reduces to whether a row was read.
        return (result != null && result.size() > 0) ? result.get(0) : null;
    }

    public ArrayList<FilterRegion> getFilterRegion() {

        ArrayList<FilterRegion> result = new ArrayList<FilterRegion>();
        // The inner join drops filter rows whose RegId no longer exists in Region, and orders the
        // rest by the region's OrderId.
        String Query = "SELECT t1.* FROM FilterRegion AS t1 INNER JOIN Region As t2 On t1.RegId=t2.Id ORDER BY t2.OrderId;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    FilterRegion row = new FilterRegion();
                    row.RegId = q.getInt(q.getColumnIndex("RegId"));
                    row.SyncId = q.getString(q.getColumnIndex("SyncId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<FilterBuyer> getFilterBuyer() {

        ArrayList<FilterBuyer> result = new ArrayList<FilterBuyer>();
        // Returns the stored buyer names in table order, with no join against Tender.
        String Query = "SELECT t1.* FROM FilterBuyer AS t1;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    FilterBuyer row = new FilterBuyer();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.BuyerName = q.getString(q.getColumnIndex("BuyerName"));
                    row.SyncId = q.getString(q.getColumnIndex("SyncId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<FilterTenderCat> getFilterTenderCat() {

        ArrayList<FilterTenderCat> result = new ArrayList<FilterTenderCat>();
        String Query = "SELECT t1.* FROM FilterTenderCat AS t1;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    FilterTenderCat row = new FilterTenderCat();
                    row.CatId = q.getInt(q.getColumnIndex("CatId"));
                    row.SyncId = q.getString(q.getColumnIndex("SyncId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<FilterAuctionCat> getFilterAuctionCat() {

        ArrayList<FilterAuctionCat> result = new ArrayList<FilterAuctionCat>();
        String Query = "SELECT t1.* FROM FilterAuctionCat AS t1;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    FilterAuctionCat row = new FilterAuctionCat();
                    row.CatId = q.getInt(q.getColumnIndex("CatId"));
                    row.SyncId = q.getString(q.getColumnIndex("SyncId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<TenderCat> getUserTenderCat() {

        ArrayList<TenderCat> result = new ArrayList<TenderCat>();

        // Only categories that appear in UserTenderCat are returned, each carrying the SyncId from
        // the link row. Ordering is by OrderId, then by Name to break ties.
        String Query = "SELECT t1.*, t2.SyncId FROM TenderCat AS t1 INNER JOIN UserTenderCat AS t2 ON t2.CatId=t1.Id ORDER BY t1.OrderId, t1.Name;";
        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    TenderCat row = new TenderCat();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.Name = q.getString(q.getColumnIndex("Name"));
                    row.ParentId = q.getString(q.getColumnIndex("ParentId"));
                    row.SyncId = q.getString(q.getColumnIndex("SyncId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<AuctionCat> getUserAuctionCat() {

        ArrayList<AuctionCat> result = new ArrayList<AuctionCat>();

        // Auction counterpart of getUserTenderCat, joining UserAuctionCat on CatId.
        String Query = "SELECT t1.*, t2.SyncId FROM AuctionCat AS t1 INNER JOIN UserAuctionCat AS t2 ON t2.CatId=t1.Id ORDER BY t1.OrderId, t1.Name;";
        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    AuctionCat row = new AuctionCat();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.Name = q.getString(q.getColumnIndex("Name"));
                    row.ParentId = q.getString(q.getColumnIndex("ParentId"));
                    row.SyncId = q.getString(q.getColumnIndex("SyncId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    //</editor-fold>

    //<editor-fold desc="search functions">


    /***
     * This function replace all invalid characters of title and search key
     * @param input
     * @return
     */
    private String removeInvalidCharacters(String input, String replaceby) {

        // Each listed punctuation mark is replaced by replaceby. Example with " ": "a-b.c" becomes
        // "a b c". Removing the single quote keeps the text from closing the quoted LIKE literal
        // that getTenderList builds from buyer names, and removing % and _ stops them acting as
        // LIKE wildcards.
        ArrayList<String> chars = new ArrayList<String>(Arrays.asList(
                "%", "'", "?", "@", "!", "@", "#", "$", "^", "&", "*", "(", ")",
                "|", "{", "}", ",", ".", ";", ":", "[", "]", "|", "\\", "/", "\"", "~",
                "`", "-", "+", "_", "="));

        // Index i of each digit list holds the Persian or Arabic-Indic glyph for digit i, so the
        // loop below maps each one to Integer.toString(i).
        ArrayList<String> _persians = new ArrayList<String>(Arrays.asList("۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"));

        ArrayList<String> _arabics = new ArrayList<String>(Arrays.asList("٠", "١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩"));


        String result = input;

        // Null or empty input is returned unchanged; callers that trim the result check it for
        // null first.
        if (result != null && result.length() > 0) {
            for (String ch : chars)
                result = result.replace(ch, replaceby);

            // The digit conversion also runs here, so a term cleaned only by this method still
            // matches titles stored with ASCII digits.
            for (int i = 0; i < 10; i++) {
                result = result.replace(_persians.get(i), Integer.toString(i));
                result = result.replace(_arabics.get(i), Integer.toString(i));
            }
        }

        return result;
    }

    /***
     * This function replace numbers of persian and arabic to english.
     * @param input
     * @return
     */
    private String correctNumberCharacters(String input) {

        ArrayList<String> _persians = new ArrayList<String>(Arrays.asList("۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"));
        ArrayList<String> _arabics = new ArrayList<String>(Arrays.asList("٠", "١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩"));


        String result = input;

        // Only the digit mapping runs here; punctuation is kept. Null or empty input is returned
        // as is.
        if (result != null && result.length() > 0) {

            for (int i = 0; i < 10; i++) {
                result = result.replace(_persians.get(i), Integer.toString(i));
                result = result.replace(_arabics.get(i), Integer.toString(i));
            }
        }

        return result;
    }

    /**
     * Builds and runs the tender search. TndrCats, AucCats, regIds and BuyerNames each narrow the
     * rows, the three booleans choose tender types, key searches the title, the description or the
     * exact id, favorited and onToday add optional conditions, and startFrom sets a lower bound on
     * TndrId. sortName and sortType are appended to ORDER BY as given. The WHERE clause must stay
     * the same as the one in getTenderCount so counts match the list.
     */
    public ArrayList<TenderResultList> getTenderList(
            ArrayList<Integer> TndrCats,
            ArrayList<Integer> AucCats,
            ArrayList<Integer> regIds,
            ArrayList<String> BuyerNames,
            boolean onTender,
            boolean onAuction,
            boolean onInquiry,
            String key,
            String sortName,
            String sortType,
            Boolean favorited,
            Boolean onToday,
            int startFrom)

    {

        // Selecting no type at all is treated as selecting every type.
        if (onTender == false && onAuction == false && onInquiry == false) {
            onTender = true;
            onAuction = true;
            onInquiry = true;
        }

        // Null lists become empty lists so the size checks below never dereference null. The
        // caller's non-null lists are modified in place by the category loading and region
        // clearing below.
        if (TndrCats == null)
            TndrCats = new ArrayList<Integer>();

        if (AucCats == null)
            AucCats = new ArrayList<Integer>();

        if (regIds == null)
            regIds = new ArrayList<Integer>();

        if (BuyerNames == null)
            BuyerNames = new ArrayList<String>();

        // اگر لیست گروه های مزایده و مناقصه ارسالی تهی بودند باید گروه های مورد علاقه کاربر لود شود
        if (TndrCats.size() < 1 && AucCats.size() < 1) {
            // Category lists are filled with the user's saved categories only when both are empty;
            // if either list has an entry, the other is left empty and adds nothing.
            for (TenderCat items : getUserTenderCat())
                TndrCats.add(items.Id);

            for (AuctionCat items : getUserAuctionCat())
                AucCats.add(items.Id);
        }

        // اگر تعداد استان های ارسالی برابر با کل استان ها بود باید تمام شود
        if (regIds.size() == getRegion().size())
            regIds.clear();


        // regIds is now empty either because none were passed or because every region was passed
        // and it was cleared, and both cases mean no region condition is added.
        ArrayList<TenderResultList> result = new ArrayList<TenderResultList>();
        // The outer joins can yield one row per category and region combination for a tender, so
        // DISTINCT collapses them into one row per tender. regName is a comma-joined list of all
        // the tender's region names, taken from a subquery that ignores the region filter.
        String Query = "SELECT DISTINCT t1.TndrId, t1.TndrType, t1.TndrTitle, t1.Buyer, t1.Deadline, t1.ReceiveDate" +
                ", t1.DeadlineUndFlg, t1.InsertDate, t1.SeenGeneral, t1.SeenDetails, t1.Favorited, t1.DocFlg" +
                ", (SELECT GROUP_CONCAT(Region.Name) FROM Tender_Region" +
                " INNER JOIN Region ON Tender_Region.RegId = Region.Id" +
                " WHERE Tender_Region.TndrId = t1.TndrId ORDER BY Region.Name) AS regName" +
                " FROM Tender AS t1" +
                " LEFT OUTER JOIN Tender_TenderCat ON t1.TndrId = Tender_TenderCat.TndrId " +
                " LEFT OUTER JOIN Tender_AuctionCat ON t1.TndrId = Tender_AuctionCat.TndrId " +
                " INNER JOIN Tender_Region ON t1.TndrId = Tender_Region.TndrId" +
                " WHERE ";
        // startFrom is a lower bound on TndrId, so passing 0 does not restrict the id.
        Query = Query + " t1.TndrId >= " + startFrom;

        //type filter
        String typeQuery = " 1=2 ";
        // Each condition is seeded with "1=2" so every option can be appended as " OR ..." and the
        // group stays valid even when it adds nothing. Types map as onTender to 1, onAuction to 2,
        // onInquiry to 3.
        if (onTender == true)
            typeQuery += " OR t1.TndrType = 1 ";
        if (onInquiry == true)
            typeQuery += " OR t1.TndrType = 3 ";
        if (onAuction == true)
            typeQuery += " OR t1.TndrType = 2 ";
        // Parentheses keep the OR chain from binding to the ANDs around it.
        typeQuery = "( " + typeQuery + " ) ";
        Query += " AND " + typeQuery;

        //category filter
        String catQuery = " 1=2 ";
        // Tender categories apply to types 1 and 3, and auction categories apply to type 2.
        if (onTender == true || onInquiry == true) {
            if (TndrCats != null && TndrCats.size() > 0)
                for (Integer id : TndrCats) {
                    catQuery += " OR Tender_TenderCat.CatId = " + id;
                }
        }
        if (onAuction == true) {
            if (AucCats != null && AucCats.size() > 0)
                for (Integer id : AucCats) {
                    catQuery += " OR Tender_AuctionCat.CatId = " + id;
                }

        }
        // If both category lists are still empty, for example when the user has no saved
        // categories, the group is only "( 1=2 )" and the search returns no rows. An id in either
        // list matches whatever the tender's type is.
        catQuery = "( " + catQuery + " ) ";
        Query += " AND " + catQuery;

        // A null favorited adds no condition; true keeps Favorited > 0 and false keeps Favorited
        // <= 0.
        if (favorited != null) {
            if (favorited == true)
                Query += " AND t1.Favorited > 0";
            else
                Query += " AND t1.Favorited <= 0";
        }

        if (onToday != null) {

            if (onToday == true) {
                // The date string has its slashes removed and is parsed as one integer, so "12/34"
                // would become 1234. onToday true keeps rows inserted on that day, false keeps
                // rows whose Deadline is not before it, and null adds nothing.
                int insertDate = Integer.parseInt(DateHelper.todayShamsi().replaceAll("/", ""));
                Query += " AND t1.InsertDate = " + insertDate;
            } else {
                int today = Integer.parseInt(DateHelper.todayShamsi().replaceAll("/", ""));
                Query += " AND t1.Deadline >= " + today;
            }
        }

        //region
        if (regIds != null && regIds.size() > 0) {

            // Every given region id becomes one OR test on the joined Tender_Region row.
            String regQuery = " 1=2 ";
            for (Integer id : regIds)
                regQuery += " OR Tender_Region.RegId = " + id;

            regQuery = " ( " + regQuery + " ) ";
            Query = Query + " AND " + regQuery;
        }

        //buyer
        if (BuyerNames != null && BuyerNames.size() > 0) {

            String buyerQuery = " 1=2 ";
            boolean append = false;
            for (String name : BuyerNames) {

                // Cleaning removes the quote and the wildcards before the name is put inside a
                // quoted LIKE '%...%' literal.
                name = removeInvalidCharacters(name, " ");

                name = name != null ? name.trim() : null;

                if (name != null && name.length() > 0) {
                    // Each name that is not blank adds a substring match on Buyer, so a tender
                    // matches when its buyer contains any one of the names.
                    buyerQuery += " OR t1.Buyer LIKE '%" + name + "%' ";
                    append = true;
                }

            }
            // If every name became blank after cleaning, no buyer condition is added and the "1=2"
            // seed is discarded instead of excluding all rows.
            if (append) {

                buyerQuery = " ( " + buyerQuery + " ) ";
                Query = Query + " AND " + buyerQuery;
            }

        }

        //search key
        String[] keySplit = {};
        // Digits are normalised, punctuation turned into spaces and the ends trimmed; a null or
        // empty key becomes "" and adds no keyword condition.
        key = (key != null && key.length() > 0) ? removeInvalidCharacters(correctNumberCharacters(key.trim()), " ").trim() : "";

        // Runs of spaces are collapsed and the text split on whitespace. Example: "road ۱۲"
        // becomes "road 12" and splits into ["road", "12"].
        if (key.length() > 0) keySplit = key.replaceAll(" +", " ").split("\\s+");

        ArrayList<String> keyParams = new ArrayList<String>();

        if (key.length() > 0 && keySplit.length > 0) {
            // The keyword block matches when every term appears in TndrTitle, or every term
            // appears in Description, or TndrId equals the whole key. The "1=1" seeds let each
            // term be appended with AND.
            Query = Query + " AND (( 1=1 ";

            for (int i = 0; i < keySplit.length; i++) {
                String term = keySplit[i];
                term = (term != null) ? term.trim() : "";

                if (term != null && term.length() > 0) {
                    Query = Query + " AND t1.TndrTitle LIKE ? ";
                    // Terms are bound as parameters, so only the added % signs act as wildcards.
                    keyParams.add("%" + term + "%");
                }
            }

            Query = Query + " ) OR ( 1=1 ";

            for (int i = 0; i < keySplit.length; i++) {

                String term = keySplit[i];
                term = (term != null) ? term.trim() : "";

                if (term != null && term.length() > 0) {
                    Query = Query + " AND t1.Description LIKE ? ";
                    keyParams.add("%" + term + "%");
                }
            }

            Query = Query + " ) OR t1.TndrId = ? )";
            // The cleaned key is bound last. For "road ۱۲" the parameters are {"%road%", "%12%",
            // "%road%", "%12%", "road 12"}, in the same order as the placeholders.
            keyParams.add(key);
        }

        //sort
        Query += " ORDER BY " + sortName + " " + sortType + " , t1.TndrId DESC";

        // The ORDER BY appended above adds TndrId DESC as a tie-breaker, so rows with the same
        // sort value are listed newest id first.
        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, (keyParams != null && keyParams.size() > 0) ? keyParams.toArray(new String[0]) : null);
        try {
            q.moveToFirst();

            // Each row's columns are read by name; regName is the alias from the subquery in the
            // select list.
            if (q.getCount() > 0) {
                do {
                    TenderResultList row = new TenderResultList();
                    row.TndrId = q.getInt(q.getColumnIndex("TndrId"));
                    row.TndrType = q.getInt(q.getColumnIndex("TndrType"));
                    row.TndrTitle = q.getString(q.getColumnIndex("TndrTitle"));
                    row.Buyer = q.getString(q.getColumnIndex("Buyer"));
                    row.Regions = q.getString(q.getColumnIndex("regName"));
                    row.Deadline = q.getInt(q.getColumnIndex("Deadline"));
                    row.ReceiveDate = q.getInt(q.getColumnIndex("ReceiveDate"));
                    row.InsertDate = q.getInt(q.getColumnIndex("InsertDate"));
                    row.Favorited = q.getInt(q.getColumnIndex("Favorited"));
                    row.SeenGeneral = q.getInt(q.getColumnIndex("SeenGeneral"));
                    row.SeenDetails = q.getInt(q.getColumnIndex("SeenDetails"));
                    row.DocFlg = q.getInt(q.getColumnIndex("DocFlg"));
                    row.DeadlineUndFlg = q.getInt(q.getColumnIndex("DeadlineUndFlg"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Exception e) {
            // A failure during reading is logged and the rows read so far are returned.
            Log.e("err", e.getMessage());
        } finally {
            q.close();
        }

        return result;
    }


    /**
     * Counts the distinct tenders that getTenderList would return for the same arguments. It
     * applies the same defaults, category loading and region clearing, and builds the same WHERE
     * clause, so any change to one method's conditions must be repeated in the other.
     */
    public int getTenderCount(
            ArrayList<Integer> TndrCats,
            ArrayList<Integer> AucCats,
            ArrayList<Integer> regIds,
            ArrayList<String> BuyerNames,
            boolean onTender,
            boolean onAuction,
            boolean onInquiry,
            String key,
            Boolean favorited,
            Boolean onToday,
            int startFrom)

    {

        if (onTender == false && onAuction == false && onInquiry == false) {
            onTender = true;
            onAuction = true;
            onInquiry = true;
        }

        if (TndrCats == null)
            TndrCats = new ArrayList<Integer>();

        if (AucCats == null)
            AucCats = new ArrayList<Integer>();

        if (regIds == null)
            regIds = new ArrayList<Integer>();

        if (BuyerNames == null)
            BuyerNames = new ArrayList<String>();

        // اگر لیست گروه های مزایده و مناقصه ارسالی تهی بودند باید گروه های مورد علاقه کاربر لود شود
        if (TndrCats.size() < 1 && AucCats.size() < 1) {
            for (TenderCat items : getUserTenderCat())
                TndrCats.add(items.Id);

            for (AuctionCat items : getUserAuctionCat())
                AucCats.add(items.Id);
        }

        // اگر تعداد استان های ارسالی برابر با کل استان ها بود باید تمام شود
        if (regIds.size() == getRegion().size())
            regIds.clear();

        // count(Distinct(t1.TndrId)) counts each tender once despite the join fan-out that
        // getTenderList removes with DISTINCT.
        String Query = "SELECT count(Distinct(t1.TndrId)) "
                + " FROM Tender AS t1"
                + " LEFT OUTER JOIN Tender_TenderCat ON t1.TndrId = Tender_TenderCat.TndrId "
                //each tender has an category in Auctioncat or tender cat tabel
                + " LEFT OUTER JOIN Tender_AuctionCat ON t1.TndrId = Tender_AuctionCat.TndrId "
                + " INNER JOIN Tender_Region ON t1.TndrId = Tender_Region.TndrId"
                + " WHERE ";

        Query = Query + " t1.TndrId >= " + startFrom;

        //type filter
        String typeQuery = " 1=2 ";
        if (onTender == true)
            typeQuery += " OR t1.TndrType = 1 ";
        if (onInquiry == true)
            typeQuery += " OR t1.TndrType = 3 ";
        if (onAuction == true)
            typeQuery += " OR t1.TndrType = 2 ";
        typeQuery = "( " + typeQuery + " ) ";
        Query += " AND " + typeQuery;

        //category filter
        String catQuery = " 1=2 ";
        if (onTender == true || onInquiry == true) {
            if (TndrCats != null && TndrCats.size() > 0)
                for (Integer id : TndrCats) {
                    catQuery += " OR Tender_TenderCat.CatId = " + id;
                }
        }
        if (onAuction == true) {
            if (AucCats != null && AucCats.size() > 0)
                for (Integer id : AucCats) {
                    catQuery += " OR Tender_AuctionCat.CatId = " + id;
                }
        }

        catQuery = "( " + catQuery + " ) ";
        Query += " AND " + catQuery;

        if (favorited != null) {
            if (favorited == true) {
                Query += " AND t1.Favorited > 0";

            } else {
                Query += " AND t1.Favorited <= 0";
            }
        }
        if (onToday != null) {
            if (onToday == true) {
                int insertDate = Integer.parseInt(DateHelper.todayShamsi().replaceAll("/", ""));
                Query += " AND t1.InsertDate = " + insertDate;
            } else {
                int today = Integer.parseInt(DateHelper.todayShamsi().replaceAll("/", ""));
                Query += " AND t1.Deadline >= " + today;
            }
        }

        //region
        if (regIds != null && regIds.size() > 0) {

            String regQuery = " 1=2 ";
            for (Integer id : regIds)
                regQuery += " OR Tender_Region.RegId = " + id;

            regQuery = " ( " + regQuery + " ) ";
            Query += " AND " + regQuery;
        }

        //buyer
        if (BuyerNames != null && BuyerNames.size() > 0) {

            String buyerQuery = " 1=2 ";
            boolean append = false;
            for (String name : BuyerNames) {

                name = removeInvalidCharacters(name, " ");

                name = name != null ? name.trim() : null;

                if (name != null && name.length() > 0) {
                    buyerQuery += " OR t1.Buyer LIKE '%" + name + "%' ";
                    append = true;
                }

            }
            if (append) {

                buyerQuery = " ( " + buyerQuery + " ) ";
                Query += " AND " + buyerQuery;
            }

        }

        //search key
        String[] keySplit = {};
        // correctNumberCharacters is not called here, but removeInvalidCharacters performs the
        // same digit conversion, so the terms and the bound key match those of getTenderList.
        key = (key != null && key.length() > 0) ? removeInvalidCharacters(key.trim(), " ").trim() : "";
        if (key.length() > 0) keySplit = key.replaceAll(" +", " ").split("\\s+");
        ArrayList<String> keyParams = new ArrayList<String>();
        if (key.length() > 0 && keySplit.length > 0) {
            Query += " AND (( 1=1 ";
            for (int i = 0; i < keySplit.length; i++) {
                String term = keySplit[i];
                term = (term != null) ? term.trim() : "";
                if (term != null && term.length() > 0) {
                    Query += " AND t1.TndrTitle LIKE ? ";
                    keyParams.add("%" + term + "%");
                }
            }
            Query += " ) OR ( 1=1 ";
            for (int i = 0; i < keySplit.length; i++) {
                String term = keySplit[i];
                term = (term != null) ? term.trim() : "";
                if (term != null && term.length() > 0) {
                    Query += " AND t1.Description LIKE ? ";
                    keyParams.add("%" + term + "%");
                }
            }
            Query += " ) OR t1.TndrId = ? )";
            keyParams.add(key);
        }

        // The parameters are built in the same order as in getTenderList: title terms, description
        // terms, then the whole key.
        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, (keyParams != null && keyParams.size() > 0) ? keyParams.toArray(new String[0]) : null);

        q.moveToFirst();
        // An aggregate query always returns one row, so column 0 can be read without checking
        // getCount.
        int count = q.getInt(0);
        q.close();
        return count;
    }

    /**
     * Returns the full stored tender. When no row has this id, it returns a new Tender with
     * default field values instead of null.
     */
    public Tender getTender(int id) {

        Tender result = new Tender();
        // catName joins the auction category names when TndrType is 2 and the tender category
        // names otherwise, which matches how GetUpdateTransaction stores category links by type.
        // regName and catName are comma-joined lists.
        String Query = "SELECT DISTINCT t1.*, (SELECT group_concat(Region.Name) FROM Tender_Region" +
                " INNER JOIN Region ON Tender_Region.RegId = Region.Id" +
                " WHERE Tender_Region.TndrId = t1.TndrId) AS regName," +
                " CASE WHEN t1.TndrType = 2 THEN (SELECT group_concat(t2.Name) FROM AuctionCat as t2 INNER JOIN Tender_AuctionCat as t3 ON t2.Id=t3.CatId AND t3.TndrId=t1.TndrId) ELSE (SELECT group_concat(t2.Name) FROM TenderCat as t2 INNER JOIN Tender_TenderCat as t3 ON t2.Id=t3.CatId AND t3.TndrId=t1.TndrId) END AS catName" +
                " FROM Tender AS t1 WHERE t1.TndrId = ?;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, new String[]{Integer.toString(id)});

        try {
            q.moveToFirst();

            // At most one row can match TndrId, so only the first row is read.
            if (q.getCount() > 0) {
                Tender row = new Tender();
                row.TndrId = q.getInt(q.getColumnIndex("TndrId"));
                row.TndrType = q.getInt(q.getColumnIndex("TndrType"));
                row.Regions = q.getString(q.getColumnIndex("regName"));
                row.Categories = q.getString(q.getColumnIndex("catName"));
                row.TndrTitle = q.getString(q.getColumnIndex("TndrTitle"));
                row.Description = q.getString(q.getColumnIndex("Description"));
                row.TndrNum = q.getString(q.getColumnIndex("TndrNum"));
                row.Condition = q.getString(q.getColumnIndex("Condition"));
                row.Address = q.getString(q.getColumnIndex("Address"));
                row.TelNum = q.getString(q.getColumnIndex("TelNum"));
                row.FaxNum = q.getString(q.getColumnIndex("FaxNum"));
                row.WebSite = q.getString(q.getColumnIndex("WebSite"));
                row.Email = q.getString(q.getColumnIndex("Email"));
                row.Reference = q.getString(q.getColumnIndex("Reference"));
                row.ReceiveDesc = q.getString(q.getColumnIndex("ReceiveDesc"));
                row.SendDesc = q.getString(q.getColumnIndex("SendDesc"));
                row.OpenDesc = q.getString(q.getColumnIndex("OpenDesc"));
                row.Comment = q.getString(q.getColumnIndex("Comment"));
                row.Period = q.getString(q.getColumnIndex("Period"));
                row.Buyer = q.getString(q.getColumnIndex("Buyer"));
                row.Image = q.getString(q.getColumnIndex("Image"));
                row.ImageUrl = q.getString(q.getColumnIndex("ImageUrl"));
                row.Deadline = q.getInt(q.getColumnIndex("Deadline"));
                row.InsertDate = q.getInt(q.getColumnIndex("InsertDate"));
                row.ProposalDate = q.getInt(q.getColumnIndex("ProposalDate"));
                row.ReceiveDate = q.getInt(q.getColumnIndex("ReceiveDate"));
                row.OpenDate = q.getInt(q.getColumnIndex("OpenDate"));
                row.PublishDate = q.getInt(q.getColumnIndex("PublishDate"));
                row.Favorited = q.getInt(q.getColumnIndex("Favorited"));
                row.SeenGeneral = q.getInt(q.getColumnIndex("SeenGeneral"));
                row.SeenDetails = q.getInt(q.getColumnIndex("SeenDetails"));
                row.DocFlg = q.getInt(q.getColumnIndex("DocFlg"));
                row.DocUrl = q.getString(q.getColumnIndex("DocUrl"));
                result = row;
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;

    }

    public ArrayList<String> getBuyers() {

        ArrayList<String> result = new ArrayList<String>();
        // Each stored buyer value is returned once, in whatever order SQLite yields; a NULL buyer
        // is returned as a null entry.
        String Query = "SELECT DISTINCT t1.Buyer FROM Tender AS t1;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    String row = q.getString(q.getColumnIndex("Buyer"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public int getTotalTendersCount() {

        int result = 0;
        String Query = "SELECT count(*) FROM Tender;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    // An unaliased aggregate column is named by its expression text, so "count(*)"
                    // is the column name here.
                    result = q.getInt(q.getColumnIndex("count(*)"));

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public int notSeenNotification() {

        int result = 0;
        // Counts notifications with Seen = 0; rows inserted by GetUpdateTransaction start with
        // Seen 0.
        String Query = "SELECT count(*) FROM Notification WHERE Notification.Seen = 0;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    result = q.getInt(q.getColumnIndex("count(*)"));

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public boolean tenderExists(int id) {

        boolean result = false;
        String Query = "SELECT t1.TndrId FROM Tender AS t1 WHERE TndrId=?;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, new String[]{Integer.toString(id)});

        try {
            q.moveToFirst();

            // Any returned row makes the result true; the loop only reaches rows for the one id.
            if (q.getCount() > 0) {
                do {
                    result = true;

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<Integer> getSeenTenders() {

        ArrayList<Integer> result = new ArrayList<Integer>();
        // Tenders whose detail view has been recorded, meaning SeenDetails > 0; these are the rows
        // that GetUpdateTransaction keeps when clearNotSeen is set.
        String Query = "SELECT t1.TndrId FROM Tender AS t1 WHERE t1.SeenDetails > 0;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    int row = q.getInt(q.getColumnIndex("TndrId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<Integer> getAllTenderIds() {

        ArrayList<Integer> result = new ArrayList<Integer>();
        // Used by GetUpdateTransaction to skip new tenders that are already stored.
        String Query = "SELECT DISTINCT TndrId FROM Tender ;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    int row = q.getInt(q.getColumnIndex("TndrId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public boolean tenderIsFavorited(int id) {

        boolean result = false;
        // Returns false both when the tender is missing and when its Favorited value is 0 or less.
        String Query = "SELECT t1.Favorited FROM Tender AS t1 WHERE TndrId=?;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, new String[]{Integer.toString(id)});

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    int flag = q.getInt(q.getColumnIndex("Favorited"));
                    if (flag > 0)
                        result = true;
                    else result = false;

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public ArrayList<Integer> getFavoritedTenders() {

        ArrayList<Integer> result = new ArrayList<Integer>();
        // Used by SyncTransaction to clear every current favourite before applying the server's
        // list.
        String Query = "SELECT t1.TndrId FROM Tender AS t1 WHERE t1.Favorited > 0;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    int row = q.getInt(q.getColumnIndex("TndrId"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public int getMaxTenderId() {

        int result = 0;
        String Query = "SELECT max(t1.TndrId) FROM Tender AS t1;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            // max() always yields one row, so this branch always runs; on an empty table the value
            // read is a SQL NULL.
            if (q.getCount() > 0)
                result = q.getInt(0);
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;

    }

    public int getMinTenderId() {

        int result = 0;
        // Same pattern as getMaxTenderId, using min().
        String Query = "SELECT min(t1.TndrId) FROM Tender AS t1;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0)
                result = q.getInt(0);
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;

    }

    public ArrayList<Notification> getNotifications() {

        ArrayList<Notification> result = new ArrayList<Notification>();
        // Newest notification first, ordered by descending Id.
        String Query = "SELECT t1.* FROM Notification AS t1 ORDER BY t1.Id DESC;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    Notification row = new Notification();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.Title = q.getString(q.getColumnIndex("Title"));
                    row.Subject = q.getString(q.getColumnIndex("Subject"));
                    row.Message = q.getString(q.getColumnIndex("Message"));
                    row.Url = q.getString(q.getColumnIndex("Url"));
                    row.Seen = q.getInt(q.getColumnIndex("Seen"));
                    row.ReceiveDate = q.getString(q.getColumnIndex("ReceiveDate"));
                    row.ServerCreatedOn = q.getString(q.getColumnIndex("ServerCreatedOn"));
                    row.SyncId = q.getString(q.getColumnIndex("SyncId"));
                    row.SeenDate = q.getString(q.getColumnIndex("SeenDate"));

                    result.add(row);

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public Notification getNotification(int Id) {

        // Unlike getTender, this returns null when no notification has the given Id.
        Notification result = null;
        // Id is an int, so concatenating it can only produce a number in the SQL.
        String Query = "SELECT t1.* FROM Notification AS t1 WHERE t1.Id=" + Id + ";";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            if (q.getCount() > 0) {
                do {
                    Notification row = new Notification();
                    row.Id = q.getInt(q.getColumnIndex("Id"));
                    row.Title = q.getString(q.getColumnIndex("Title"));
                    row.Subject = q.getString(q.getColumnIndex("Subject"));
                    row.Message = q.getString(q.getColumnIndex("Message"));
                    row.Url = q.getString(q.getColumnIndex("Url"));
                    row.Seen = q.getInt(q.getColumnIndex("Seen"));
                    row.ReceiveDate = q.getString(q.getColumnIndex("ReceiveDate"));
                    row.ServerCreatedOn = q.getString(q.getColumnIndex("ServerCreatedOn"));
                    row.SyncId = q.getString(q.getColumnIndex("SyncId"));
                    row.SeenDate = q.getString(q.getColumnIndex("SeenDate"));

                    result = row;

                } while (q.moveToNext());
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    public UserPofile getUserProfile() {

        UserPofile result = new UserPofile();
        // Only the first profile row is read; the update methods below all write to the row with
        // Id=1.
        String Query = "SELECT DISTINCT t1.* FROM UserPofile AS t1;";

        Cursor q = TenderPhoneApplication.db.dataBase.rawQuery(Query, null);

        try {
            q.moveToFirst();

            // With no profile row, the empty UserPofile created above is returned instead of null.
            if (q.getCount() > 0) {
                UserPofile row = new UserPofile();
                row.Id = q.getInt(q.getColumnIndex("Id"));
                row.ActivationCode = q.getString(q.getColumnIndex("ActivationCode"));
                row.ExpireDate = q.getString(q.getColumnIndex("ExpireDate"));
                row.FirstName = q.getString(q.getColumnIndex("FirstName"));
                row.LastName = q.getString(q.getColumnIndex("LastName"));
                row.Email = q.getString(q.getColumnIndex("Email"));
                row.Telephone = q.getString(q.getColumnIndex("Telephone"));
                row.Mobile = q.getString(q.getColumnIndex("Mobile"));
                row.Company = q.getString(q.getColumnIndex("Company"));
                row.SyncId = q.getString(q.getColumnIndex("SyncId"));
                row.ServerUpdateDate = q.getString(q.getColumnIndex("ServerUpdateDate"));
                row.NotificationAlert = q.getInt(q.getColumnIndex("NotificationAlert"));
                row.UpdatePeriod = q.getInt(q.getColumnIndex("UpdatePeriod"));
                row.FontType = q.getInt(q.getColumnIndex("FontType"));
                row.ServerSyncDate = q.getString(q.getColumnIndex("ServerSyncDate"));
                row.UUID = q.getString(q.getColumnIndex("UUID"));

                result = row;
            }
        } catch (Throwable e) {
            return result;
        } finally {
            q.close();
        }

        return result;
    }

    //</editor-fold>

    //<editor-fold desc="transaction functions">

    public boolean UpdateTender(int id, PRX_TenderDetails prx_tenderDetails) {

        // Each catch ends the transaction and returns false. Ending without
        // setTransactionSuccessful rolls back all changes made in this method.
        try {

            // Nothing else shares this transaction, so it contains a single UPDATE.
            TenderPhoneApplication.db.dataBase.beginTransaction();

            // Part01: create new Tender content
            ContentValues values = new ContentValues();
            // Text and flag columns are always overwritten with the server values, including
            // nulls.
            values.put("TndrTitle", prx_tenderDetails.Title);
            values.put("TndrType", prx_tenderDetails.Type);
            values.put("Description", prx_tenderDetails.Description);
            values.put("TndrNum", prx_tenderDetails.TndrNum);
            values.put("Condition", prx_tenderDetails.Condition);
            values.put("Address", prx_tenderDetails.Address);
            values.put("TelNum", prx_tenderDetails.TelNum);
            values.put("FaxNum", prx_tenderDetails.FaxNum);
            values.put("WebSite", prx_tenderDetails.WebSite);
            values.put("Email", prx_tenderDetails.Email);
            values.put("Reference", prx_tenderDetails.Reference);
            values.put("ReceiveDesc", prx_tenderDetails.ReceiveDesc);
            values.put("SendDesc", prx_tenderDetails.SendDesc);
            values.put("OpenDesc", prx_tenderDetails.OpenDesc);
            values.put("Comment", prx_tenderDetails.Comment);
            values.put("Period", prx_tenderDetails.Period);
            values.put("InsertDate", prx_tenderDetails.InsertDate);
            values.put("ImageUrl", prx_tenderDetails.ImageUrl);
            values.put("Deadline", prx_tenderDetails.Deadline);
            values.put("DocFlg", (prx_tenderDetails.DocFlg == true) ? 1 : 0);
            values.put("DocUrl", prx_tenderDetails.DocUrl);
            // An optional date is written only when it is positive and has exactly eight digits:
            // 12345678 is stored, while 1234567 or 0 leaves the column unchanged.
            if (prx_tenderDetails.ProposalDate > 0 && Integer.toString(prx_tenderDetails.ProposalDate).length() == 8)
                values.put("ProposalDate", prx_tenderDetails.ProposalDate);
            if (prx_tenderDetails.ReceiveDate > 0 && Integer.toString(prx_tenderDetails.ReceiveDate).length() == 8)
                values.put("ReceiveDate", prx_tenderDetails.ReceiveDate);
            if (prx_tenderDetails.OpenDate > 0 && Integer.toString(prx_tenderDetails.OpenDate).length() == 8)
                values.put("OpenDate", prx_tenderDetails.OpenDate);
            if (prx_tenderDetails.PublishDate > 0 && Integer.toString(prx_tenderDetails.PublishDate).length() == 8)
                values.put("PublishDate", prx_tenderDetails.PublishDate);
            values.put("Buyer", prx_tenderDetails.Buyer);

            // An id with no stored row updates nothing and the method still returns true.
            UpdateRow("Tender", values, "TndrId=" + id);

            TenderPhoneApplication.db.dataBase.setTransactionSuccessful();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (SQLiteException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Exception e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Throwable e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        }
        TenderPhoneApplication.db.dataBase.endTransaction();

        return true;

    }

    /**
     * Applies one server update in a single transaction. It optionally deletes tenders never
     * opened in detail, inserts new tenders with their region and category links, rewrites updated
     * tenders, sets or inserts favourites, stores notifications and records UpdateDate on the
     * profile row. Any failure rolls back every part and returns false.
     */
    public boolean GetUpdateTransaction(ArrayList<_NewTenders> NewTenders,
                                        ArrayList<_NewTenders> FavoritedTenders,
                                        ArrayList<_NewTenders> UpdatedTenders,
                                        ArrayList<PRX_Notification> Notifications,
                                        String UpdateDate, boolean clearNotSeen) {
        try {

            // When clearNotSeen is set, the link rows are deleted before the Tender rows because
            // their subqueries select ids from Tender; deleting the tenders first would leave
            // those links behind.
            TenderPhoneApplication.db.dataBase.beginTransaction();

            //part0 - clear all not seen tender
            if (clearNotSeen == true) {
                //delete tender category
                TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_TenderCat Where TndrId In (SELECT t1.TndrId FROM Tender AS t1 WHERE SeenDetails = 0 ) ; ", new Object[]{});
                //delete auction category
                TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_AuctionCat Where TndrId In (SELECT t1.TndrId FROM Tender AS t1 WHERE SeenDetails = 0 ) ; ", new Object[]{});
                //delete region
                TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_Region Where TndrId In (SELECT t1.TndrId FROM Tender AS t1 WHERE SeenDetails = 0 ) ; ", new Object[]{});
                //delete tenders
                TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender WHERE SeenDetails = 0 ; ", new Object[]{});
            }

            // part01 - aply new tenders
            if (NewTenders != null && NewTenders.size() > 0) {

                int totalSize = NewTenders.size();
                String query = "";
                // Read inside the transaction, after any clearing, so tenders deleted just above
                // can be inserted again.
                ArrayList<Integer> availableIds = getAllTenderIds();

                // The map is used only as a set of stored ids, giving constant-time lookups across
                // the loop.
                Map<Integer, Integer> mapIds = new HashMap<Integer, Integer>();
                for (Integer id : availableIds) {
                    if (!mapIds.containsKey(id))
                        mapIds.put(id, id);
                }

                for (int j = 0; j < totalSize; j++) {
                    _NewTenders item = NewTenders.get(j);

                    // New tenders already stored are skipped entirely, so their flags and details
                    // stay as they are. The map is not updated inside the loop, so an id repeated
                    // in NewTenders is written again and Insert or Replace keeps the last copy.
                    if (!mapIds.containsKey(item.Id)) {

                        // A new tender starts with Favorited, SeenGeneral and SeenDetails all 0;
                        // detail columns stay empty until UpdateTender fills them.
                        query = "Insert or Replace Into Tender (TndrId, TndrType, TndrTitle, InsertDate, PublishDate, Deadline, Buyer, DocFlg, DeadlineUndFlg, Favorited, SeenGeneral, SeenDetails) Values (? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?) ; ";
                        TenderPhoneApplication.db.dataBase.execSQL(query,
                                new Object[]{
                                        item.Id,
                                        item.Type,
                                        item.Title,
                                        item.InsertDate,
                                        item.PublishDate,
                                        item.Deadline,
                                        item.Buyer,
                                        (item.DocFlg == true) ? 1 : 0,
                                        (item.DeadlineUndFlg == true) ? 1 : 0,
                                        0,
                                        0,
                                        0
                                });

                        if (item.Regions != null && item.Regions.length > 0) {
                            // All regions go into one multi-row statement. Example: Id 5 with
                            // Regions [1, 4] gives "Values (5 , 1),(5 , 4)". The values are ints,
                            // so only numbers are concatenated.
                            query = "Insert or Replace Into Tender_Region (TndrId, RegId) Values ";

                            for (int k = 0; k < item.Regions.length; k++) {
                                int regId = item.Regions[k];

                                if (k == 0)
                                    query += "(" + item.Id + " , " + regId + ")";
                                else
                                    query += ",(" + item.Id + " , " + regId + ")";
                            }

                            TenderPhoneApplication.db.dataBase.execSQL(query, new Object[]{});
                        }

                        if (item.Categories != null && item.Categories.length > 0) {
                            // Type 2 tenders link to Tender_AuctionCat and every other type links
                            // to Tender_TenderCat, matching the catName choice in getTender.
                            if (item.Type == 2) {
                                query = "Insert or Replace Into Tender_AuctionCat (TndrId, CatId) Values ";

                                for (int k = 0; k < item.Categories.length; k++) {
                                    int catId = item.Categories[k];

                                    if (k == 0)
                                        query += "(" + item.Id + " , " + catId + ")";
                                    else
                                        query += ",(" + item.Id + " , " + catId + ")";
                                }

                            } else {
                                query = "Insert or Replace Into Tender_TenderCat (TndrId, CatId) Values ";

                                for (int k = 0; k < item.Categories.length; k++) {
                                    int catId = item.Categories[k];

                                    if (k == 0)
                                        query += "(" + item.Id + " , " + catId + ")";
                                    else
                                        query += ",(" + item.Id + " , " + catId + ")";
                                }
                            }

                            TenderPhoneApplication.db.dataBase.execSQL(query, new Object[]{});
                        }
                    }
                }
            }

            //part02 - aply updated tenders
            if (UpdatedTenders != null && UpdatedTenders.size() > 0) {
                int totalSize = UpdatedTenders.size();
                for (int j = 0; j < totalSize; j++) {
                    _NewTenders item = UpdatedTenders.get(j);

                    // Each lookup runs inside the open transaction, so it sees rows written
                    // earlier in this call.
                    boolean exists = tenderExists(item.Id);

                    String Q = "";
                    if (exists == true) {
                        // An existing tender gets the new summary values, SeenDetails reset to 0
                        // and every detail column set to NULL, so its details are fetched again.
                        // Favorited and SeenGeneral are not in the SET list and keep their values.
                        Q = "Update Tender Set TndrType = ? , TndrTitle = ? , InsertDate = ? , PublishDate = ? , Deadline = ? , Buyer = ? , DocFlg = ? , DeadlineUndFlg = ? , SeenDetails = ? , Description=NULL, TndrNum=NULL, Condition=NULL, Address=NULL, TelNum=NULL, FaxNum=NULL, WebSite=NULL, Email=NULL, Reference=NULL, ReceiveDesc=NULL, SendDesc=NULL, OpenDesc=NULL, Comment=NULL, Period=NULL, Image=NULL, ImageUrl=NULL, ProposalDate=NULL, ReceiveDate=NULL, OpenDate=NULL, DocUrl=NULL Where TndrId = ? ; ";
                        TenderPhoneApplication.db.dataBase.execSQL(Q,
                                new Object[]{
                                        item.Type,
                                        item.Title,
                                        item.InsertDate,
                                        item.PublishDate,
                                        item.Deadline,
                                        item.Buyer,
                                        (item.DocFlg == true) ? 1 : 0,
                                        (item.DeadlineUndFlg == true) ? 1 : 0,
                                        0,
                                        item.Id
                                });
                    } else {
                        // A tender not yet stored is inserted with all three flags at 0.
                        Q = "Insert or Replace Into Tender (TndrId, TndrType, TndrTitle, InsertDate, PublishDate, Deadline, Buyer, DocFlg, DeadlineUndFlg, Favorited, SeenGeneral, SeenDetails) Values (? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?) ; ";
                        TenderPhoneApplication.db.dataBase.execSQL(Q,
                                new Object[]{
                                        item.Id,
                                        item.Type,
                                        item.Title,
                                        item.InsertDate,
                                        item.PublishDate,
                                        item.Deadline,
                                        item.Buyer,
                                        (item.DocFlg == true) ? 1 : 0,
                                        (item.DeadlineUndFlg == true) ? 1 : 0,
                                        0,
                                        0,
                                        0,
                                });
                    }

                    // Old links are removed before the new ones are written, so categories or
                    // regions dropped by the server do not remain.
                    TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_TenderCat Where TndrId = ? ; ", new Object[]{item.Id});
                    TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_AuctionCat Where TndrId = ? ; ", new Object[]{item.Id});
                    TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_Region Where TndrId = ? ; ", new Object[]{item.Id});

                    if (item.Regions != null && item.Regions.length > 0) {
                        Q = "Insert or Replace Into Tender_Region (TndrId, RegId) Values ";

                        for (int k = 0; k < item.Regions.length; k++) {
                            int regId = item.Regions[k];

                            if (k == 0) {
                                Q += "(" + item.Id + " , " + regId + ")";
                            } else {
                                Q += ",(" + item.Id + " , " + regId + ")";
                            }
                        }

                        TenderPhoneApplication.db.dataBase.execSQL(Q, new Object[]{});
                    }

                    if (item.Categories != null && item.Categories.length > 0) {
                        if (item.Type == 2) {
                            Q = "Insert or Replace Into Tender_AuctionCat (TndrId, CatId) Values ";
                            for (int k = 0; k < item.Categories.length; k++) {
                                int catId = item.Categories[k];

                                if (k == 0)
                                    Q += "(" + item.Id + " , " + catId + ")";
                                else
                                    Q += ",(" + item.Id + " , " + catId + ")";
                            }

                        } else {
                            Q = "Insert or Replace Into Tender_TenderCat (TndrId, CatId) Values ";
                            for (int k = 0; k < item.Categories.length; k++) {
                                int catId = item.Categories[k];

                                if (k == 0)
                                    Q += "(" + item.Id + " , " + catId + ")";
                                else
                                    Q += ",(" + item.Id + " , " + catId + ")";
                            }
                        }

                        TenderPhoneApplication.db.dataBase.execSQL(Q, new Object[]{});
                    }
                }
            }

            //part03 - favorited flags
            if (FavoritedTenders != null && FavoritedTenders.size() > 0) {

                int totalSize = FavoritedTenders.size();

                for(int j=0;j < totalSize;j++){

                    _NewTenders item = FavoritedTenders.get(j);

                    // A stored tender only gets Favorited = 1; its other columns and links are
                    // left unchanged.
                    if(tenderExists(item.Id) == true) {
                        ContentValues values = new ContentValues();
                        values.put("Favorited", 1);

                        UpdateRow("Tender", values, "TndrId=" + FavoritedTenders.get(j).Id);
                    }

                    else {
                        String query = "";
                        // A favourite not stored locally is inserted with Favorited 1 and its
                        // links rebuilt, using one bound INSERT per region or category.
                        query = "Insert or Replace Into Tender (TndrId, TndrType, TndrTitle, InsertDate, PublishDate, Deadline, Buyer, DocFlg, DeadlineUndFlg, Favorited, SeenGeneral, SeenDetails) Values (? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?) ; ";
                        TenderPhoneApplication.db.dataBase.execSQL(query,
                                new Object[]
                                        {
                                                item.Id,
                                                item.Type,
                                                item.Title,
                                                item.InsertDate,
                                                item.PublishDate,
                                                item.Deadline,
                                                item.Buyer,
                                                (item.DocFlg == true) ? 1 : 0,
                                                (item.DeadlineUndFlg == true) ? 1 : 0,
                                                1,
                                                0,
                                                0
                                        });

                        // Clears any links left under this id before the new ones are added.
                        TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_TenderCat Where TndrId = ? ; ", new Object[]{item.Id});
                        TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_AuctionCat Where TndrId = ? ; ", new Object[]{item.Id});
                        TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_Region Where TndrId = ? ; ", new Object[]{item.Id});

                        if (item.Regions != null && item.Regions.length > 0) {

                            for (int k = 0; k < item.Regions.length; k++) {
                                int regId = item.Regions[k];

                                // Links are written one row at a time with bound parameters here,
                                // unlike the concatenated multi-row inserts in the other parts.
                                String _q = "Insert or Replace Into Tender_Region (TndrId, RegId) Values (? , ?) ; ";
                                TenderPhoneApplication.db.dataBase.execSQL(_q, new Object[]{item.Id, regId});
                            }
                        }

                        if (item.Categories != null && item.Categories.length > 0) {

                            for (int k = 0; k < item.Categories.length; k++) {
                                int catId = item.Categories[k];

                                if (item.Type == 2) {
                                    String _q = "Insert or Replace Into Tender_AuctionCat (TndrId, CatId) Values (? , ?) ; ";
                                    TenderPhoneApplication.db.dataBase.execSQL(_q, new Object[]{item.Id, catId});
                                } else {
                                    String _q = "Insert or Replace Into Tender_TenderCat (TndrId, CatId) Values (? , ?) ; ";
                                    TenderPhoneApplication.db.dataBase.execSQL(_q, new Object[]{item.Id, catId});
                                }
                            }
                        }

                    }

                }


            }

            //part04 - insert notifications
			if(Notifications != null && Notifications.size() > 0){
            	
				int totalSize = Notifications.size();
				String query = "";
				
				for(int j = 0; j < totalSize; j++){
					PRX_Notification item = Notifications.get(j);
		            
		            // ReceiveDate is set to the device's current time in yyyy-MM-dd HH:mm:ss form,
		            // and Seen starts at 0. Insert or Replace on Id means a notification received
		            // again replaces the stored row, resetting Seen and giving unlisted columns
		            // such as SeenDate their defaults.
		            query = "Insert or Replace Into Notification (Id, Title, Subject, Message, Url, Seen, ReceiveDate, ServerCreatedOn, SyncId) Values (? , ? , ? , ? , ? , ? , ? , ? , ?) ; ";
		            TenderPhoneApplication.db.dataBase.execSQL(query, 
		            		new Object[]
            				{
		            			item.Id,
		            			item.Title,
		            			item.Subject,
		            			item.Message,
		            			item.Url,
		            			0,
		            			DateHelper.nowDateTime("yyyy-MM-dd HH:mm:ss").toString(),
		            			item.CreatedOn,
		            			item.SyncId
            				});
				}
			}

            //part05 - apply update date
            if (UpdateDate != null && !UpdateDate.equals("") && !UpdateDate.isEmpty()) {
                // The update date is written only when it is non-empty.
                ContentValues values = new ContentValues();
                values.put("ServerUpdateDate", UpdateDate);

                // Targets the profile row with Id=1; if that row does not exist, nothing is
                // updated and no error is raised.
                UpdateRow("UserPofile", values, "Id=1");
            }

            TenderPhoneApplication.db.dataBase.setTransactionSuccessful();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (SQLiteException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Exception e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Throwable e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        }
        TenderPhoneApplication.db.dataBase.endTransaction();

        return true;

    }

    /**
     * Applies one server sync in a single transaction: user categories, the stored filter,
     * settings, profile fields, sync date and the favourite flags. A null argument leaves its part
     * unchanged, while an empty list clears what that list controls.
     */
    public boolean SyncTransaction(PRX_UserProfile Profile,
                                   ArrayList<PRX_CategoryPair> TenderCats,
                                   ArrayList<PRX_CategoryPair> AuctionCats,
                                   PRX_UserFilter filter,
                                   PRX_UserSettings Settings,
                                   ArrayList<Integer> FavoritedList,
                                   String SyncDate) {
        try {

            TenderPhoneApplication.db.dataBase.beginTransaction();

            //Part01: Delete All Stored TenderCategories
            if (TenderCats != null) {
                // A non-null empty list removes every saved tender category; getTenderList then
                // has no saved categories to fall back on.
                DeleteAllRow("UserTenderCat");

                //add new user tender categories
                for (PRX_CategoryPair items : TenderCats) {
                    ContentValues values = new ContentValues();
                    values.put("CatId", items.CatId);
                    values.put("SyncId", items.SyncId);

                    InsertRow("UserTenderCat", values);
                }
            }

            //Part02: Delete All Stored AuctionCategories
            if (AuctionCats != null) {

                // Same replace-all rule for saved auction categories.
                DeleteAllRow("UserAuctionCat");

                //add new user auction categories
                for (PRX_CategoryPair items : AuctionCats) {
                    ContentValues values = new ContentValues();
                    values.put("CatId", items.CatId);
                    values.put("SyncId", items.SyncId);

                    InsertRow("UserAuctionCat", values);
                }
            }

            //Part03: User Filter
            if (filter != null) {

                // The stored filter is replaced only when the server filter has any list entry or
                // any type flag set. Otherwise the else branch removes every stored filter row,
                // leaving no filter at all. A null list counts as an empty one.
                if ((filter.TenderCats != null && !filter.TenderCats.isEmpty()) ||
                        (filter.AuctionCats != null && !filter.AuctionCats.isEmpty()) ||
                        (filter.Regions != null && !filter.Regions.isEmpty()) ||
                        (filter.Buyers != null && !filter.Buyers.isEmpty()) ||
                        filter.OnTender == true || filter.OnAuction == true || filter.OnInquiry == true) {
                    //Part01: Delete All Stored Filters
                    DeleteAllRow("FilterAuctionCat");
                    DeleteAllRow("FilterBuyer");
                    DeleteAllRow("FilterRegion");
                    DeleteAllRow("FilterTenderCat");
                    DeleteAllRow("Filter");

                    // The server pairs are copied into the model types that FilterTransaction
                    // accepts; a null server list becomes an empty one.
                    ArrayList<FilterTenderCat> filterTenderCats = new ArrayList<FilterTenderCat>();
                    if (filter.TenderCats != null)
                    for (PRX_CategoryPair items : filter.TenderCats) {
                        FilterTenderCat filterTenderCat = new FilterTenderCat();
                        filterTenderCat.CatId = items.CatId;
                        filterTenderCat.SyncId = items.SyncId;

                        filterTenderCats.add(filterTenderCat);
                    }

                    ArrayList<FilterAuctionCat> filterAuctionCats = new ArrayList<FilterAuctionCat>();
                    if (filter.AuctionCats != null)
                    for (PRX_CategoryPair items : filter.AuctionCats) {
                        FilterAuctionCat filterAuctionCat = new FilterAuctionCat();
                        filterAuctionCat.CatId = items.CatId;
                        filterAuctionCat.SyncId = items.SyncId;

                        filterAuctionCats.add(filterAuctionCat);
                    }

                    ArrayList<FilterRegion> filterRegions = new ArrayList<FilterRegion>();
                    if (filter.Regions != null)
                    for (PRX_RegionPair items : filter.Regions) {
                        FilterRegion filterRegion = new FilterRegion();
                        filterRegion.RegId = items.RegId;
                        filterRegion.SyncId = items.SyncId;

                        filterRegions.add(filterRegion);
                    }

                    ArrayList<FilterBuyer> filterBuyers = new ArrayList<FilterBuyer>();
                    if (filter.Buyers != null)
                    for (PRX_BuyerPair items : filter.Buyers) {
                        FilterBuyer filterBuyer = new FilterBuyer();
                        filterBuyer.BuyerName = items.Name;
                        filterBuyer.SyncId = items.SyncId;

                        filterBuyers.add(filterBuyer);
                    }

                    // The return value is not checked here. If the nested transaction fails, the
                    // outer transaction still calls setTransactionSuccessful, but the failed
                    // nested block makes the whole transaction roll back when it ends.
                    FilterTransaction(
                            filter.OnTender ? 1 : 0,
                            filter.OnAuction ? 1 : 0,
                            filter.OnInquiry ? 1 : 0,
                            filterTenderCats,
                            filterAuctionCats,
                            filterRegions,
                            filterBuyers,
                            filter.SyncId);
                } else {
                    // A filter with no entries and no type flags leaves the filter tables empty.
                    DeleteAllRow("FilterAuctionCat");
                    DeleteAllRow("FilterBuyer");
                    DeleteAllRow("FilterRegion");
                    DeleteAllRow("FilterTenderCat");
                    DeleteAllRow("Filter");
                }
            }

            //Part04: Update User Settings
            if (Settings != null) {

                // Settings, profile fields and the sync date each update the profile row with
                // Id=1, and only the columns listed are changed.
                ContentValues values = new ContentValues();
                values.put("NotificationAlert", Settings.NotificationAlert);
                values.put("UpdatePeriod", Settings.UpdatePeriod);
                values.put("FontType", Settings.FontType);

                UpdateRow("UserPofile", values, "Id=1");
            }

            //Part05: Update User Profile
            if (Profile != null) {
                ContentValues values = new ContentValues();
                values.put("SyncId", Profile.SyncId);
                // The server's Deadline value is stored in the ExpireDate column.
                values.put("ExpireDate", Profile.Deadline);
                values.put("FirstName", Profile.FirstName);
                values.put("LastName", Profile.LastName);
                values.put("Email", Profile.Email);
                values.put("Telephone", Profile.Telephone);
                values.put("Mobile", Profile.Mobile);
                values.put("Company", Profile.Company);

                UpdateRow("UserPofile", values, "Id=1");
            }

            //Part06: Update SyncDate
            if (SyncDate != null) {
                // A null SyncDate leaves ServerSyncDate as it was.
                ContentValues values = new ContentValues();
                values.put("ServerSyncDate", SyncDate);

                UpdateRow("UserPofile", values, "Id=1");
            }

            //Part07: Update Favorited Tenders
            if (FavoritedList != null) {
                // Every current favourite is reset to 0 before the new list is applied, so the
                // final set equals FavoritedList. Ids without a local Tender row update nothing.
                ArrayList<Integer> currentFavoritedList = getFavoritedTenders();

                if (currentFavoritedList != null) {
                    for (int Id : currentFavoritedList) {
                        ContentValues values = new ContentValues();
                        values.put("Favorited", 0);

                        UpdateRow("Tender", values, "TndrId=" + Id);
                    }
                }

                // Favourites are set only on tenders already stored; unlike GetUpdateTransaction,
                // missing tenders are not inserted.
                for (int Id : FavoritedList) {
                    ContentValues values = new ContentValues();
                    values.put("Favorited", 1);

                    UpdateRow("Tender", values, "TndrId=" + Id);
                }
            }

            TenderPhoneApplication.db.dataBase.setTransactionSuccessful();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (SQLiteException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Exception e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Throwable e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        }
        TenderPhoneApplication.db.dataBase.endTransaction();

        return true;

    }

    /**
     * Deletes every tender that is not a favourite and whose Deadline is before today, together
     * with its category and region links, in one transaction; returns false and rolls back on any
     * error.
     */
    public boolean Shrink() {
        try {

            TenderPhoneApplication.db.dataBase.beginTransaction();

            // Slashes are removed so the date compares as an integer against Deadline; it is
            // concatenated into the SQL as a bare number.
            String date = DateHelper.todayShamsi().replaceAll("/", "");

            //delete tender categories
            TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_TenderCat Where TndrId In (SELECT t1.TndrId FROM Tender AS t1 WHERE t1.Favorited = 0 And t1.Deadline < " + date + " ) ; ", new Object[]{});
            //delete auction categories
            TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_AuctionCat Where TndrId In (SELECT t1.TndrId FROM Tender AS t1 WHERE t1.Favorited = 0 And t1.Deadline < " + date + " ) ; ", new Object[]{});
            //delete region
            TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_Region Where TndrId In (SELECT t1.TndrId FROM Tender AS t1 WHERE t1.Favorited = 0 And t1.Deadline < " + date + " ) ; ", new Object[]{});
            //delete tenders
            TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender WHERE Favorited = 0 And Deadline < " + date + " ; ", new Object[]{});

            // The link tables are cleared before Tender because their subqueries select the ids
            // from Tender rows that the last statement deletes.
            TenderPhoneApplication.db.dataBase.setTransactionSuccessful();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (SQLiteException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Exception e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        } catch (Throwable e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            return false;
        }
        TenderPhoneApplication.db.dataBase.endTransaction();

        return true;

    }

    /**
     * Performs the same pruning as Shrink, then clears the Image column on every remaining tender,
     * and finally runs VACUUM to compact the database file.
     */
    public boolean FullClearingSetting() {
        try {

            TenderPhoneApplication.db.dataBase.beginTransaction();

            String date = DateHelper.todayShamsi().replaceAll("/", "");

            //delete tender categories
            TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_TenderCat Where TndrId In (SELECT t1.TndrId FROM Tender AS t1 WHERE t1.Favorited = 0 And t1.Deadline < " + date + " ) ; ", new Object[]{});
            //delete auction categories
            TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_AuctionCat Where TndrId In (SELECT t1.TndrId FROM Tender AS t1 WHERE t1.Favorited = 0 And t1.Deadline < " + date + " ) ; ", new Object[]{});
            //delete region
            TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender_Region Where TndrId In (SELECT t1.TndrId FROM Tender AS t1 WHERE t1.Favorited = 0 And t1.Deadline < " + date + " ) ; ", new Object[]{});
            //delete tenders
            TenderPhoneApplication.db.dataBase.execSQL("Delete From Tender WHERE Favorited = 0 And Deadline < " + date + " ; ", new Object[]{});
            //delete tender images
            TenderPhoneApplication.db.dataBase.execSQL("Update Tender Set Image=NULL Where Image IS NOT NULL ; ", new Object[]{});

            // Commits the deletions and the image clearing together; VACUUM runs only after the
            // transaction has ended.
            TenderPhoneApplication.db.dataBase.setTransactionSuccessful();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            try {
                // VACUUM cannot run inside a transaction, so it is issued after endTransaction,
                // even on failure, and any error it raises is ignored.
                TenderPhoneApplication.db.dataBase.execSQL("VACUUM;");
            } catch (Exception ex) {
            }
            return false;
        } catch (SQLiteException e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            try {
                TenderPhoneApplication.db.dataBase.execSQL("VACUUM;");
            } catch (Exception ex) {
            }
            return false;
        } catch (Exception e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            try {
                TenderPhoneApplication.db.dataBase.execSQL("VACUUM;");
            } catch (Exception ex) {
            }
            return false;
        } catch (Throwable e) {
            TenderPhoneApplication.db.dataBase.endTransaction();
            try {
                TenderPhoneApplication.db.dataBase.execSQL("VACUUM;");
            } catch (Exception ex) {
            }
            return false;
        }
        TenderPhoneApplication.db.dataBase.endTransaction();

        try {
            // Compacts the file after a successful commit; a VACUUM error does not change the true
            // result.
            TenderPhoneApplication.db.dataBase.execSQL("VACUUM;");
        } catch (Exception ex) {
        }

        return true;

    }

    //</editor-fold>

}
