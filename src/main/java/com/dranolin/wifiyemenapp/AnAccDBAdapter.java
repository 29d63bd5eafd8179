/*
 * Wraps a SQLite database file of accounts, groups, currencies, constraints with their detail
 * rows, and one local user record, and offers insert, update, delete and list methods over those
 * tables. Each data method first calls open(), which hands back the stored handle while it is
 * still open or else opens the file at dbPath read-write, so the calls share one connection until
 * close(). The list methods run raw SQL, walk the cursor from its first row, and copy columns by
 * position into AnAccData, AnAccConstraint or AnAccItem objects, wrapping failures in an Exception
 * that carries an Arabic message plus the cause's message. The Rpt variants either put an ID -1
 * entry first or filter by an AnAccRptOption that treats -1 as no filter for most ids.
 * GetLocalUserInfo loads the single user row into public fields instead of returning it.
 */
package com.dranolin.wifiyemenapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, but in this class handles come from open() rather than from
 * getWritableDatabase, so the helper's create and upgrade hooks are not what builds these tables.
 */
public class AnAccDBAdapter extends SQLiteOpenHelper {
    /**
     * Shared connection. Every method overwrites it with open()'s result, and close() closes
     * whatever it holds at that moment.
     */
    SQLiteDatabase database;
    /**
     * Path of the database file. While it is empty, open() substitutes MainActivity.DBPathAn.
     */
    String dbPath = "";
    /**
     * Scratch text of the latest statement. Each query method overwrites it before running.
     */
    String sql;

    /**
     * Filled by GetLocalUserInfo from row ID 1 of tblAnAccUserApp, or reset to empty strings and a
     * null logo when that row is absent.
     */
    public String userName = "";
    public String tellNo = "";
    public String address = "";
    public String password = "";
    public Bitmap logo;

    /**
     * Leaves dbPath empty, so the path is resolved from MainActivity.DBPathAn when open() first
     * runs, not at construction.
     */
    public AnAccDBAdapter(Context context) {
        super(context, "AnAccQuickDB.db", null, 1);
    }

    /**
     * Every later open() call uses this file path. The helper name and version 1 are still passed,
     * but the file itself is opened directly by path.
     */
    public AnAccDBAdapter(Context context, String dbPath) {
        super(context, "AnAccQuickDB.db", null, 1);
        this.dbPath = dbPath;
    }

    /**
     * Creates tblAnAccUserApp and seeds it only when the table does not exist yet. Any failure is
     * rethrown with the local-data message.
     */
    private void CheckTableUserInfo() throws Exception {
        try {
            sql = "";
            // Storing the handle here lets tableExists reuse it instead of opening a second
            // connection.
            database = this.open();
            if (this.tableExists("tblAnAccUserApp") == false) {
                sql = "CREATE TABLE `tblAnAccUserApp` ( `ID` INTEGER PRIMARY KEY, `userName` TEXT,`tellNo` TEXT,`address` TEXT,`password` TEXT,`logo` BLOB)";
                database.execSQL(sql);
                // Seeds a blank row, and InsertUserInfo forces its ID to 1, so GetLocalUserInfo
                // finds a record from the start.
                InsertUserInfo("", "", "", "", null);
            }
        } catch (Exception err) {
            throw new Exception(
                    "حدث خطــأ غير متوقع عند عملية فحص البيانات المحلية\n" + err.getMessage());
        }
    }

    /**
     * Reports whether sqlite_master lists any object with this tbl_name. Any exception, including
     * one raised while opening the file, is reported as false, which leads CheckTableUserInfo to
     * attempt the CREATE.
     */
    private boolean tableExists(String tbl) {
        try {
            database = this.open();
            sql = "select DISTINCT tbl_name from sqlite_master where tbl_name ='" + tbl + "'";
            Cursor cur = database.rawQuery(sql, null);
            // One matching row is enough. DISTINCT keeps the count at 1 even when indexes share
            // the table's tbl_name.
            if (cur != null) {
                if (cur.getCount() > 0) {
                    cur.close();
                    return true;
                }
                cur.close();
            }
            return false;
        }catch (Exception err){
            return false;
        }
    }

    /**
     * Returns true only when at least one row was removed, so an unknown ID gives false.
     */
    public boolean DeleteAccount(long ID) {
        database = this.open();
        return database.delete("tblAnAccData", "ID=" + ID, null) > 0;

    }

    /**
     * Deletes only the header row. Its tblAnAccConstraintDetails rows are keyed by parentID equal
     * to this ID and are removed through DeleteConstraintDetails.
     */
    public boolean DeleteConstraint(long ID) {
        database = this.open();
        return database.delete("tblAnAccConstraint", "ID=" + ID, null) > 0;

    }

    /**
     * Deletes every detail row of one constraint and returns true when one or more were removed,
     * so a constraint with no details gives false.
     */
    public boolean DeleteConstraintDetails(long parentID) {
        database = this.open();
        return database.delete("tblAnAccConstraintDetails", "parentID=" + parentID, null) > 0;

    }

    /**
     * Only itm.ID is read; the title and content are ignored.
     */
    public boolean DeleteCurrency(AnAccItem itm) {
        database = this.open();
        return database.delete("tblAnAccCurrency", "ID=" + itm.ID, null) > 0;

    }

    /**
     * Only itm.ID is read; the title and content are ignored.
     */
    public boolean DeleteGroup(AnAccItem itm) {
        database = this.open();
        return database.delete("tblAnAccGroup", "ID=" + itm.ID, null) > 0;

    }

    /**
     * Builds one row per account and currency. Accounts are inner-joined to their group, so an
     * account whose groupID has no group row is dropped. A left join then adds the summed detail
     * amounts per currency, so an account with movement in two currencies appears twice, and one
     * with none appears once with balance 0 and an empty symbol.
     */
    public ArrayList<AnAccData> GetAccountData() throws Exception {
        Cursor cur = null;
        try {
            // LR and LS take theDate of the constraint with the highest ID among the docID 1 rows
            // and the docID 2 rows of each accID. For example, docID 1 constraints 4 and 9 for
            // account 3 give lastR from ID 9. Only c.accID is matched, not accIDTo, and a missing
            // date becomes an empty string.
            sql = "select acc.ID,acc.theNumber,acc.accName,acc.tellNo,acc.address,acc.groupID,acc.groupName,acc.enterTime,IFNULL(b.balance,0) balance,IFNULL(b.curSymbol,'') curSymbol,IFNULL(LR.theDate,'') lastR,IFNULL(LS.theDate,'')lastS  \n" +
                    "from(select acc.ID,acc.theNumber,acc.accName,acc.tellNo,acc.address,acc.groupID,g.groupName,acc.enterTime from tblAnAccData acc,tblAnAccGroup g where acc.groupID=g.ID)acc  \n" +
                    "left join  \n" +
                    "(select d.accID,cur.curSymbol,SUM(d.amount) balance  \n" +
                    "from tblAnAccConstraint c,tblAnAccConstraintDetails d,tblAnAccCurrency cur  \n" +
                    "where d.parentID=c.ID and c.curID=cur.ID  \n" +
                    "group by d.accID,cur.curSymbol)b on b.accID=acc.ID  \n" +
                    "left join (  \n" +
                    "select c.accID,c.theDate  \n" +
                    "from tblAnAccConstraint c  \n" +
                    "where c.ID in(  \n" +
                    "select MAX(ID)  \n" +
                    "from tblAnAccConstraint c  \n" +
                    "where c.docID=1  \n" +
                    "group by c.accID  \n" +
                    ")  \n" +
                    ")LR on LR.accID=acc.ID  \n" +
                    "left join (  \n" +
                    "select c.accID,c.theDate  \n" +
                    "from tblAnAccConstraint c  \n" +
                    "where c.ID in(  \n" +
                    "select MAX(ID)  \n" +
                    "from tblAnAccConstraint c  \n" +
                    "where c.docID=2  \n" +
                    "group by c.accID  \n" +
                    ")  \n" +
                    ")LS on LS.accID=acc.ID  \n" +
                    "order by acc.ID  \n";
            database = this.open();
            cur = database.rawQuery(sql, null);
            ArrayList<AnAccData> accounts = new ArrayList<>();
            AnAccData acc;
            // moveToFirst is false on an empty result, so an empty list is returned rather than
            // null.
            if (cur != null && cur.moveToFirst()) {
                do {
                    acc = new AnAccData();
                    acc.ID = cur.getLong(0);
                    acc.theNumber = cur.getLong(1);
                    acc.accName = cur.getString(2);
                    acc.tellNo = cur.getString(3);
                    acc.address = cur.getString(4);
                    acc.groupID = cur.getLong(5);
                    acc.groupName = cur.getString(6);
                    acc.enterTime = cur.getString(7);
                    acc.balance=cur.getDouble(8);
                    acc.curSymbol=cur.getString(9);
                    acc.lastR=cur.getString(10);
                    acc.lastS=cur.getString(11);
                    accounts.add(acc);
                } while (cur.moveToNext());
            }
            return accounts;
        } catch (Exception err) {
            // Query and mapping errors are wrapped with a fixed Arabic message followed by the
            // cause's message, and the finally block still closes the cursor.
            throw new Exception(
                    "حدث خطــأ غير متوقع عند عملية جلب بيانات الحسـابات\n" + err.getMessage());
        } finally {
            if (cur != null) cur.close();
        }
    }

    /**
     * Runs the same query and mapping as GetAccountData, but the list starts with an entry whose
     * ID -1 is the accID value GetConstraintDataRpt treats as no account filter.
     */
    public ArrayList<AnAccData> GetAccountDataRpt() throws Exception {
        try {
            sql = "select acc.ID,acc.theNumber,acc.accName,acc.tellNo,acc.address,acc.groupID,acc.groupName,acc.enterTime,IFNULL(b.balance,0) balance,IFNULL(b.curSymbol,'') curSymbol,IFNULL(LR.theDate,'') lastR,IFNULL(LS.theDate,'')lastS  \n" +
                    "from(select acc.ID,acc.theNumber,acc.accName,acc.tellNo,acc.address,acc.groupID,g.groupName,acc.enterTime from tblAnAccData acc,tblAnAccGroup g where acc.groupID=g.ID)acc  \n" +
                    "left join  \n" +
                    "(select d.accID,cur.curSymbol,SUM(d.amount) balance  \n" +
                    "from tblAnAccConstraint c,tblAnAccConstraintDetails d,tblAnAccCurrency cur  \n" +
                    "where d.parentID=c.ID and c.curID=cur.ID  \n" +
                    "group by d.accID,cur.curSymbol)b on b.accID=acc.ID  \n" +
                    "left join (  \n" +
                    "select c.accID,c.theDate  \n" +
                    "from tblAnAccConstraint c  \n" +
                    "where c.ID in(  \n" +
                    "select MAX(ID)  \n" +
                    "from tblAnAccConstraint c  \n" +
                    "where c.docID=1  \n" +
                    "group by c.accID  \n" +
                    ")  \n" +
                    ")LR on LR.accID=acc.ID  \n" +
                    "left join (  \n" +
                    "select c.accID,c.theDate  \n" +
                    "from tblAnAccConstraint c  \n" +
                    "where c.ID in(  \n" +
                    "select MAX(ID)  \n" +
                    "from tblAnAccConstraint c  \n" +
                    "where c.docID=2  \n" +
                    "group by c.accID  \n" +
                    ")  \n" +
                    ")LS on LS.accID=acc.ID  \n" +
                    "order by acc.ID  \n";
            database = this.open();
            Cursor cur = database.rawQuery(sql, null);
            ArrayList<AnAccData> accounts = new ArrayList<>();
            // Only ID and accName are set on this leading entry.
            AnAccData allAccounts=new AnAccData();
            allAccounts.ID=-1;
            allAccounts.accName="كافة الحسابات";
            accounts.add(allAccounts);
            AnAccData acc;
            if (cur != null && cur.moveToFirst()) {
                do {
                    acc = new AnAccData();
                    acc.ID = cur.getLong(0);
                    acc.theNumber = cur.getLong(1);
                    acc.accName = cur.getString(2);
                    acc.tellNo = cur.getString(3);
                    acc.address = cur.getString(4);
                    acc.groupID = cur.getLong(5);
                    acc.groupName = cur.getString(6);
                    acc.enterTime = cur.getString(7);
                    acc.balance=cur.getDouble(8);
                    acc.curSymbol=cur.getString(9);
                    acc.lastR=cur.getString(10);
                    acc.lastS=cur.getString(11);
                    accounts.add(acc);
                } while (cur.moveToNext());
            }
            if (cur != null) cur.close();
            return accounts;
        } catch (Exception err) {
            throw new Exception(
                    "حدث خطــأ غير متوقع عند عملية جلب بيانات الحسـابات\n" + err.getMessage());
        }
    }

    /**
     * Lists every constraint with its document name and currency. The inner query inner-joins
     * tblAnAccDoc and tblAnAccCurrency, so a row whose docID or curID has no match is omitted. The
     * outer left joins keep rows whose account ids match no tblAnAccData row and report them with
     * an empty name.
     */
    public ArrayList<AnAccConstraint> GetConstraintData() throws Exception {
        try {
            // IFNULL maps a null accID or accIDTo to -1 and a missing account name to an empty
            // string, so the getLong and getString calls below do not meet null in those columns.
            sql = "select c.ID,c.theNumber,c.theDate,c.amount,c.curID,c.curName,c.curSymbol,\n" +
                    "IFNULL(c.accID,-1) accID,IFNULL(acc.accName,'') accName,\n" +
                    "IFNULL(c.accIDTo,-1) accIDTo,IFNULL(accTo.accName,'') accNameTo,c.details,c.notes,c.enterTime,c.isSend,c.docID,c.docName\n" +
                    "from (select c.ID,c.theNumber,c.theDate,c.docID,doc.docName,c.amount,c.curID,cur.curName,cur.curSymbol,\n" +
                    "c.accID,c.accIDTo,c.details,c.notes,c.enterTime,c.isSend\n" +
                    "from tblAnAccConstraint c,tblAnAccDoc doc,tblAnAccCurrency cur\n" +
                    "where c.docID=doc.ID and c.curID=cur.ID)c\n" +
                    "left join tblAnAccData acc on c.accID=acc.ID\n" +
                    "left join tblAnAccData accTo on c.accIDTo=accTo.ID\n" +
                    "";
            database = this.open();
            Cursor cur = database.rawQuery(sql, null);
            ArrayList<AnAccConstraint> constraints = new ArrayList<>();
            AnAccConstraint constraint;
            if (cur != null && cur.moveToFirst()) {
                do {
                    constraint = new AnAccConstraint();
                    constraint.ID = cur.getLong(0);
                    constraint.theNumber = cur.getLong(1);
                    constraint.theDate = cur.getString(2);
                    constraint.amount = cur.getDouble(3);
                    constraint.curID = cur.getLong(4);
                    constraint.currencyName = cur.getString(5);
                    constraint.curSymbol = cur.getString(6);
                    constraint.accID = cur.getLong(7);
                    constraint.accName = cur.getString(8);
                    constraint.accIDTo = cur.getLong(9);
                    constraint.accNameTo = cur.getString(10);
                    constraint.details = cur.getString(11);
                    constraint.notes = cur.getString(12);
                    constraint.enterTime = cur.getString(13);
                    // isSend is stored as text. Exactly "False" gives false; any other text,
                    // including "false", gives true.
                    constraint.isSend = cur.getString(14).equals("False") ? false : true;
                    constraint.docID = cur.getLong(15);
                    constraint.docName = cur.getString(16);
                    constraints.add(constraint);
                } while (cur.moveToNext());
            }
            if (cur != null) cur.close();
            return constraints;
        } catch (Exception err) {
            throw new Exception(
                    "حدث خطــأ غير متوقع عند عملية جلب بيانات الحسـابات\n" + err.getMessage());
        }
    }

    /**
     * Returns the same columns as GetConstraintData, filtered by the AnAccRptOption. A groupID
     * other than -1 goes into each join condition, so an account outside the group joins as null,
     * and the outer where keeps a row when either side is in the group. For example, with group 2,
     * accID in group 2 and accIDTo in group 5, the row stays but accNameTo is empty while accIDTo
     * keeps its id. The accID and accIDTo filters each match either side of the row.
     */
    public ArrayList<AnAccConstraint> GetConstraintDataRpt(AnAccRptOption ro) throws Exception {
        try {
            // The date range is inclusive at both ends, and curID -1 and docID 0 switch their
            // filters off. The amount pair works like this: 100 and 500 give between 100 and 500,
            // 100 and 0 give amount=100, 0 and 500 give amount<=500, and 0 and 0 add nothing.
            sql = "select c.ID,c.theNumber,c.theDate,c.amount,c.curID,c.curName,c.curSymbol,\n" +
                    "IFNULL(c.accID,-1) accID,IFNULL(acc.accName,'') accName,\n" +
                    "IFNULL(c.accIDTo,-1) accIDTo,IFNULL(accTo.accName,'') accNameTo,c.details,c.notes,c.enterTime,c.isSend,c.docID,c.docName\n" +
                    "from (select c.ID,c.theNumber,c.theDate,c.docID,doc.docName,c.amount,c.curID,cur.curName,cur.curSymbol,\n" +
                    "c.accID,c.accIDTo,c.details,c.notes,c.enterTime,c.isSend\n" +
                    "from tblAnAccConstraint c,tblAnAccDoc doc,tblAnAccCurrency cur\n" +
                    "where c.docID=doc.ID and c.curID=cur.ID " +
                    " and c.theDate between ? and ?" +
                    (ro.curID!=-1?"and c.curID="+ro.curID:"") +
                    (ro.docID!=0?" and c.docID="+ro.docID:"") +
                    (ro.amount!=0? (ro.amountTo!=0?" and c.amount between "+ro.amount+" and "+ro.amountTo:" and c.amount="+ro.amount)
                            :(ro.amountTo==0?"":" and c.amount<= "+ro.amountTo)) +
                    ")c\n" +
                    "left join tblAnAccData acc on c.accID=acc.ID"+(ro.groupID!=-1?" and acc.groupID="+ro.groupID:" ") +"\n"+
                    "left join tblAnAccData accTo on c.accIDTo=accTo.ID"+(ro.groupID!=-1?" and accTo.groupID="+ro.groupID:"") +"\n"+
                    " where 1=1 "+(ro.groupID!=-1?" and (acc.ID is not null or accTo.ID is not null)":"")+(ro.accID!=-1?" and (acc.ID="+ro.accID+ " or accTo.ID="+ro.accID+")":"") +(ro.accIDTo!=-1?" and (accTo.ID="+ro.accIDTo+ " or acc.ID="+ro.accIDTo+") ":"")+"\n"+
                    "";
            database = this.open();
            // Only the two dates are bound as parameters. String.valueOf turns each into text,
            // bound in start-then-end order to the two placeholders, while the numeric filters are
            // written into the SQL text above.
            Cursor cur = database.rawQuery(sql, new String[]{String.valueOf(ro.theDate), String.valueOf(ro.theDate2)});
            ArrayList<AnAccConstraint> constraints = new ArrayList<>();
            AnAccConstraint constraint;
            if (cur != null && cur.moveToFirst()) {
                do {
                    constraint = new AnAccConstraint();
                    constraint.ID = cur.getLong(0);
                    constraint.theNumber = cur.getLong(1);
                    constraint.theDate = cur.getString(2);
                    constraint.amount = cur.getDouble(3);
                    constraint.curID = cur.getLong(4);
                    constraint.currencyName = cur.getString(5);
                    constraint.curSymbol = cur.getString(6);
                    constraint.accID = cur.getLong(7);
                    constraint.accName = cur.getString(8);
                    constraint.accIDTo = cur.getLong(9);
                    constraint.accNameTo = cur.getString(10);
                    constraint.details = cur.getString(11);
                    constraint.notes = cur.getString(12);
                    constraint.enterTime = cur.getString(13);
                    constraint.isSend = cur.getString(14).equals("False") ? false : true;
                    constraint.docID = cur.getLong(15);
                    constraint.docName = cur.getString(16);
                    constraints.add(constraint);
                } while (cur.moveToNext());
            }
            if (cur != null) cur.close();
            return constraints;
        } catch (Exception err) {
            throw new Exception(
                    "حدث خطــأ غير متوقع عند عملية جلب بيانات تقرير العمليات\n" + err.getMessage());
        }
    }

    /**
     * Returns the number of detail rows for the account: 3 rows give 3, and no rows give 0.
     */
    public long GetCountAccountConstraint(long accID) {
        database = this.open();
        // count(d.parentID) counts only detail rows whose parentID is not null.
        sql = "select count(d.parentID) from tblAnAccConstraintDetails d where d.accID=" + accID;
        Cursor cur = database.rawQuery(sql, null);
        long count = 1;
        if (cur.moveToFirst()) {
            count = cur.getLong(0);
        }
        cur.close();
        return count;
    }

    /**
     * Each currency row becomes an AnAccItem with curName as itemTitle and curSymbol as
     * itemContent, the same layout that InsertCurrency and UpdateCurrency read back.
     */
    public ArrayList<AnAccItem> GetCurrencyData() throws Exception {
        try {
            sql = "select ID,curName,curSymbol from tblAnAccCurrency";
            database = this.open();
            Cursor cur = database.rawQuery(sql, null);
            ArrayList<AnAccItem> currencies = new ArrayList<>();
            AnAccItem currency;
            if (cur != null && cur.moveToFirst()) {
                do {
                    currency = new AnAccItem();
                    currency.ID = cur.getLong(0);
                    currency.itemTitle = cur.getString(1);
                    currency.itemContent = cur.getString(2);
                    currencies.add(currency);
                } while (cur.moveToNext());
            }
            if (cur != null) cur.close();
            return currencies;
        } catch (Exception err) {
            throw new Exception(
                    "حدث خطــأ غير متوقع عند عملية جلب بيانات العملات\n" + err.getMessage());
        }
    }

    /**
     * Puts an ID -1 entry first, with the same fixed Arabic text as both title and content. -1 is
     * the curID that GetConstraintDataRpt treats as all currencies.
     */
    public ArrayList<AnAccItem> GetCurrencyDataRpt() throws Exception {
        try {
            sql = "select ID,curName,curSymbol from tblAnAccCurrency";
            database = this.open();
            Cursor cur = database.rawQuery(sql, null);
            ArrayList<AnAccItem> currencies = new ArrayList<>();
            AnAccItem allCurrencies=new AnAccItem();
            allCurrencies.ID=-1;
            allCurrencies.itemTitle="كافة العملات";
            allCurrencies.itemContent="كافة العملات";
            currencies.add(allCurrencies);
            AnAccItem currency;
            if (cur != null && cur.moveToFirst()) {
                do {
                    currency = new AnAccItem();
                    currency.ID = cur.getLong(0);
                    currency.itemTitle = cur.getString(1);
                    currency.itemContent = cur.getString(2);
                    currencies.add(currency);
                } while (cur.moveToNext());
            }
            if (cur != null) cur.close();
            return currencies;
        } catch (Exception err) {
            throw new Exception(
                    "حدث خطــأ غير متوقع عند عملية جلب بيانات المجموعات\n" + err.getMessage());
        }
    }

    /**
     * groupName becomes itemTitle and notes becomes itemContent, matching what InsertGroup and
     * UpdateGroup store.
     */
    public ArrayList<AnAccItem> GetGroupData() throws Exception {
        try {
            sql = "select ID,groupName,notes from tblAnAccGroup";
            database = this.open();
            Cursor cur = database.rawQuery(sql, null);
            ArrayList<AnAccItem> groups = new ArrayList<>();
            AnAccItem group;
            if (cur != null && cur.moveToFirst()) {
                do {
                    group = new AnAccItem();
                    group.ID = cur.getLong(0);
                    group.itemTitle = cur.getString(1);
                    group.itemContent = cur.getString(2);
                    groups.add(group);
                } while (cur.moveToNext());
            }
            if (cur != null) cur.close();
            return groups;
        } catch (Exception err) {
            throw new Exception(
                    "حدث خطــأ غير متوقع عند عملية جلب بيانات المجموعات\n" + err.getMessage());
        }
    }

    /**
     * The ID -1 entry placed first is the groupID value that GetConstraintDataRpt skips as no
     * group filter.
     */
    public ArrayList<AnAccItem> GetGroupDataRpt() throws Exception {
        try {
            sql = "select ID,groupName,notes from tblAnAccGroup";
            database = this.open();
            Cursor cur = database.rawQuery(sql, null);
            ArrayList<AnAccItem> groups = new ArrayList<>();
            AnAccItem allGroups=new AnAccItem();
            allGroups.ID=-1;
            allGroups.itemTitle ="كافة المجموعات";
            allGroups.itemContent="كافة المجموعات";
            groups.add(allGroups);
            AnAccItem group;
            if (cur != null && cur.moveToFirst()) {
                do {
                    group = new AnAccItem();
                    group.ID = cur.getLong(0);
                    group.itemTitle = cur.getString(1);
                    group.itemContent = cur.getString(2);
                    groups.add(group);
                } while (cur.moveToNext());
            }
            if (cur != null) cur.close();
            return groups;
        } catch (Exception err) {
            throw new Exception(
                    "حدث خطــأ غير متوقع عند عملية جلب بيانات المجموعات\n" + err.getMessage());
        }
    }

    /**
     * Loads row ID 1 into the public fields instead of returning it, so callers read userName,
     * tellNo, address, password and logo afterwards.
     */
    public void GetLocalUserInfo() throws Exception {
        try {
            sql = "select userName,tellNo,address,password,logo from tblAnAccUserApp where ID=1";
            database = this.open();
            Cursor cur = database.rawQuery(sql, null);

            if (cur != null && cur.moveToFirst()) {
                userName = cur.getString(0);
                tellNo = cur.getString(1);
                address = cur.getString(2);
                password = cur.getString(3);
                logo = ImageUtils.ByteImageToBitmap(cur.getBlob(4));
            } else {
                userName = "";
                tellNo = "";
                address = "";
                password = "";
                logo = null;
            }
            if (cur != null) cur.close();

        } catch (Exception err) {
            throw new Exception("حدث خطــأ غير متوقع عند عملية جلب بيانات المستخدم المحلية\n" + err.getMessage());
        }
    }

    /**
     * Returns the new row ID from SQLiteDatabase.insert, which is -1 when the insert fails.
     * getMaxAccNo supplies the next number for theNumber.
     */
    public long InsertAccount(long theNumber, String accName, String tellNo, String address, long groupID) {
        this.database = open();
        ContentValues values = new ContentValues();
        values.put("accName", accName);
        values.put("theNumber", theNumber);
        values.put("tellNo", tellNo);
        values.put("address", address);
        values.put("groupID", groupID);

        return this.database.insert("tblAnAccData", null, values);
    }

    /**
     * Stores a constraint header, returning the new row ID or -1 on failure. Per-account amounts
     * live in tblAnAccConstraintDetails rows added by InsertConstraintDetails with this ID as
     * parentID.
     */
    public long InsertConstraint(long theNumber, String theDate, long docId, double amount, long curID, long accID,
                                 long accIDTo, String details, String notes) {
        this.database = open();
        ContentValues values = new ContentValues();
        values.put("theNumber", theNumber);
        values.put("theDate", theDate);
        values.put("docID", docId);
        values.put("amount", amount);
        values.put("curID", curID);
        values.put("accID", accID);
        values.put("accIDTo", accIDTo);
        values.put("details", details);
        values.put("notes", notes);

        return this.database.insert("tblAnAccConstraint", null, values);
    }

    /**
     * Adds one amount for an account under a constraint. GetAccountData sums these amounts per
     * account and currency to form the balance.
     */
    public long InsertConstraintDetails(long parentID, long accID, double amount, String notes) {
        this.database = open();
        ContentValues values = new ContentValues();
        values.put("parentID", parentID);
        values.put("accID", accID);
        values.put("amount", amount);
        values.put("notes", notes);

        return this.database.insert("tblAnAccConstraintDetails", null, values);
    }

    /**
     * Returns the new row ID, or -1 when the insert fails; itm.ID is not written.
     */
    public long InsertCurrency(AnAccItem itm) {
        this.database = open();
        ContentValues values = new ContentValues();
        values.put("curName", itm.itemTitle);
        values.put("curSymbol", itm.itemContent);

        return this.database.insert("tblAnAccCurrency", null, values);
    }

    /**
     * Returns the new row ID, or -1 when the insert fails; itm.ID is not written.
     */
    public long InsertGroup(AnAccItem itm) {
        this.database = open();
        ContentValues values = new ContentValues();
        values.put("groupName", itm.itemTitle);
        values.put("notes", itm.itemContent);

        return this.database.insert("tblAnAccGroup", null, values);
    }

    /**
     * Replaces the whole table with one row forced to ID 1, the row GetLocalUserInfo reads.
     * Deleting first keeps a repeat call from colliding on that primary key.
     */
    public long InsertUserInfo(String userName, String tellNo, String address, String password, Bitmap logo) throws Exception {
        try {
            this.database = open();
            database.delete("tblAnAccUserApp",null,null);
            ContentValues userInfo = new ContentValues();
            userInfo.put("ID", 1);
            userInfo.put("userName", userName);
            userInfo.put("tellNo", tellNo);
            userInfo.put("address", address);
            userInfo.put("password", password);
            userInfo.put("logo",ImageUtils.BitMapToByte(logo));
            long rowId = this.database.insert("tblAnAccUserApp", null, userInfo);
            // insert returns -1 on failure, and with the forced ID a success returns 1, so any
            // value of 0 or less counts as an error.
            if (rowId <= 0)
                throw new Exception("حدث خطــأ عند عملية حفظ بيانات المستخدم المحلية");
            return rowId;
        }catch (Exception err){
            // The failure thrown just above is also caught here and wrapped a second time, so the
            // caller sees both messages.
            throw new Exception("خطــأ عند عملية حفظ البيانات المحلية\n"+err.getMessage());
        }
    }

    /**
     * Leaves theNumber unchanged. Returns true only when a row with this ID exists and was
     * updated.
     */
    public boolean UpdateAccount(long ID,String accName, String tellNo, String address, long groupID) {
        database = open();
        ContentValues accData = new ContentValues();
        accData.put("accName",accName);
        accData.put("tellNo",tellNo);
        accData.put("address",address);
        accData.put("groupID",groupID);
        return database.update("tblAnAccData",accData,"ID="+ID,null)>0;
    }

    /**
     * Rewrites every header column the insert sets. The constraint's detail rows are not touched
     * here.
     */
    public boolean UpdateConstraint(long ID, long theNumber, String theDate, long docId, double amount, long curID,
                                    long accID, long accIDTo, String details, String notes) {
        database = open();
        ContentValues cnstrData = new ContentValues();
        cnstrData.put("theNumber", theNumber);
        cnstrData.put("theDate", theDate);
        cnstrData.put("docID", docId);
        cnstrData.put("amount", amount);
        cnstrData.put("curID", curID);
        cnstrData.put("accID", accID);
        cnstrData.put("accIDTo", accIDTo);
        cnstrData.put("details", details);
        cnstrData.put("notes", notes);
        return database.update("tblAnAccConstraint",cnstrData,"ID="+ID,null)>0;
    }

    /**
     * Matched by itm.ID, so an ID with no row gives false.
     */
    public boolean UpdateCurrency(AnAccItem itm) {
        database = open();
        ContentValues currencyData = new ContentValues();
        currencyData.put("curName",itm.itemTitle);
        currencyData.put("curSymbol",itm.itemContent);
        return database.update("tblAnAccCurrency",currencyData,"ID="+itm.ID,null)>0;
    }

    /**
     * Matched by itm.ID, so an ID with no row gives false.
     */
    public boolean UpdateGroup(AnAccItem itm) {
        database = open();
        ContentValues groupData = new ContentValues();
        groupData.put("groupName",itm.itemTitle);
        groupData.put("notes",itm.itemContent);
        return database.update("tblAnAccGroup",groupData,"ID="+itm.ID,null)>0;
    }
    /**
     * Left empty because tables are not created through the helper; open() opens the file directly
     * by path.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty: the version stays 1 and no migration runs here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Closes the shared handle when it is still open. A later open() call then opens the file
     * again.
     */
    @Override
    public void close() {
        if (this.database.isOpen()) {
            this.database.close();
        }
    }

    /**
     * Returns one more than the highest account number, for example 41 when the largest theNumber
     * is 40. A MAX aggregate always yields a row, so the result comes from that row even when the
     * table is empty.
     */
    public long getMaxAccNo(){
        this.database=open();
        sql="select MAX(theNumber) from tblAnAccData";
        Cursor cur = database.rawQuery(sql, null);
        long next = 1;
        if (cur.moveToFirst()) {
            next = cur.getLong(0)+1;
        }
        cur.close();
        return next;
    }

    /**
     * Next number across all constraints regardless of docID, for example 13 after 12.
     */
    public long getMaxConstrinat(){
        this.database=open();
        sql="select MAX(theNumber) from tblAnAccConstraint";
        Cursor cur = database.rawQuery(sql, null);
        long next = 1;
        if (cur.moveToFirst()) {
            next = cur.getLong(0)+1;
        }
        cur.close();
        return next;
    }

    /**
     * Returns the largest existing ID itself, not a next value, unlike the theNumber helpers
     * beside it.
     */
    public long getMaxConstrinatID(){
        this.database=open();
        sql="select MAX(ID) from tblAnAccConstraint";
        Cursor cur = database.rawQuery(sql, null);
        long maxID = 1;
        if (cur.moveToFirst()) {
            maxID = cur.getLong(0);
        }
        cur.close();
        return maxID;
    }

    /**
     * Numbering for docID 2 runs apart from docID 1. With docID 2 numbers up to 7 and docID 1
     * numbers up to 20, this returns 8.
     */
    public long getMaxNP(){
        this.database=open();
        sql="select MAX(theNumber) from tblAnAccConstraint where docID=2";
        Cursor cur = database.rawQuery(sql, null);
        long next = 1;
        if (cur.moveToFirst()) {
            next = cur.getLong(0)+1;
        }
        cur.close();
        return next;
    }

    /**
     * Works like getMaxNP but over docID 1 rows only.
     */
    public long getMaxNR(){
        this.database=open();
        sql="select MAX(theNumber) from tblAnAccConstraint where docID=1";
        Cursor cur = database.rawQuery(sql, null);
        long next = 1;
        if (cur.moveToFirst()) {
            next = cur.getLong(0)+1;
        }
        cur.close();
        return next;
    }

    /**
     * Does not store the handle itself. Each caller assigns the result to database, which is what
     * lets the next call reuse it.
     */
    public SQLiteDatabase open() {
        try {
            // Falls back to the app-wide database path when none was given
            if (this.dbPath == "")
                dbPath = MainActivity.DBPathAn;
        }catch (Exception e){}
        // Opens read-write without the create flag, so a missing file throws instead of creating
        // an empty database. The stored handle is reused while it is still open.
        if (this.database != null && this.database.isOpen())
            return this.database;
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Opens the given file read-write and returns it without touching database or dbPath, so
     * close() does not close this handle and the caller owns it.
     */
    public SQLiteDatabase open(String newDatabasePath){
        return SQLiteDatabase.openDatabase(newDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
