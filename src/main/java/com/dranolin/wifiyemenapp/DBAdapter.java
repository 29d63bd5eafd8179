/*
 * Keeps the app's local settings in an SQLite file, whose path comes from the constructor or from
 * MainActivity.DBPath, and creates its tables and columns the first time they are needed. Each
 * public getter first runs its Check method, which creates the table and seeds a row with ID 1 if
 * the table is missing. The getter then reads that row into public fields of this object or into
 * static fields of AnAppMikrotik. The user and Wi-Fi writers keep one row per table by deleting
 * every row before inserting ID 1. All methods share the database and sql fields, and open()
 * returns the stored handle while it stays open.
 */
package com.dranolin.wifiyemenapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter  extends SQLiteOpenHelper {
    /**
     * Shared handle: each method stores the result of open() here, so later calls reuse it until
     * close().
     */
    SQLiteDatabase database;
    /**
     * Scratch text for the statement being built; every method sets it before reading it, so
     * nothing carries between calls.
     */
    String sql;
    /**
     * Stays at its initial value unless the two-argument constructor sets it; open() then replaces
     * it with MainActivity.DBPath.
     */
    String dbPath = "";
    /**
     * Filled only by GetLocalUserInfo from row ID 1, and reset to empty strings when that row is
     * absent.
     */
    public String userName="",phoneNo="",pass="";
    /**
     * A NULL value in the database is read as 0.
     */
    public int isFingerPrint=0;





    /**
     * Leaves dbPath at its initial value, so the first open() takes MainActivity.DBPath.
     */
    public DBAdapter(Context context)
    {
        super(context, "dbtransfer.db", null, 1);
    }

    /**
     * The given path is used by open() instead of MainActivity.DBPath.
     */
    public DBAdapter(Context context, String InputDBPath)
    {
        super(context, "dbtransfer.db", null, 1);
        this.dbPath=InputDBPath;
    }


    /**
     * Adds a column to the table if it does not exist yet
     * @param TableName
     * @param ColumnName
     * @param ColumnType column type
     * @throws Exception
     */
    private void AddNewColumn(String TableName , String ColumnName , String ColumnType) throws Exception {
        try {
            sql="";
           database=this.open();
        // The check comes first because SQLite's ALTER TABLE ADD fails when the column name
        // already exists.
        if(IsColumnExists(TableName,ColumnName)==false) {
            // Example: ("tblUserInfo","isFingerPrint","INTEGER") builds ALTER TABLE 'tblUserInfo'
            // ADD isFingerPrint INTEGER.
            sql = "ALTER TABLE '" + TableName + "' ADD " + ColumnName+" "+ColumnType;
            database.execSQL(sql);
        }
        }catch (Exception e){
            // Any failure becomes a new Exception whose message is a fixed Arabic prefix followed
            // by the cause's message.
            throw new Exception("حدث خطـأ غير متوقع عند عملية فحص البيانات المحلية\n"+ e.getMessage());
        }

    }



    /**
     * Check if exist column
     * @throws Exception
     */
    private void CheckColumnFingerPrint() throws Exception {
        try {
            sql="";
            database=this.open();
            // The column and its first value are set together, so this branch runs once per file;
            // rows keep NULL otherwise, which GetLocalUserInfo reads as 0.
            if(IsColumnExists("tblUserInfo","isFingerPrint")==false) {
                AddNewColumn("tblUserInfo","isFingerPrint","INTEGER");
                // Needs the ID 1 row that CheckTableUserInfo seeds. Without it this throws, and
                // the message is wrapped again, so it carries two prefixes.
                UpdateFingerPrintFirstTime();
            }

        }catch (Exception e){
            throw new Exception("حدث خطـأ غير متوقع عند عملية فحص البيانات المحلية\n"+ e.getMessage());
        }
    }



    /**
     * فحص هل الجدول تم تكوينه أم لا ، إذ لم يتم يتم تكوينه
     * @throws Exception
     */
    private void CheckTableSettingWifi() throws Exception {
        try {
            sql="";
            database=this.open();
            boolean exists=tableExists("tblWifiSetting") ;
            if(exists== false) {
                // ID has no primary key, so the one-row rule rests on InsertWifiSetting deleting
                // all rows before its insert.
                sql = "CREATE TABLE `tblWifiSetting` (" +
                        "`ID` INTEGER ," +
                        "`ip` TEXT NOT NULL DEFAULT ''," +
                        "`port`TEXT NOT NULL DEFAULT '', " +
                        "`userName` TEXT NOT NULL DEFAULT '', " +
                        "`password` TEXT NOT NULL DEFAULT ''," +
                        "`userManagerName` TEXT NOT NULL DEFAULT ''," +
                        "`version` TEXT  DEFAULT ''" +
                        ");";
                database.execSQL(sql);
                // Seeds row ID 1 with fixed defaults, so GetLocalWifiSetting finds a row on the
                // first run.
                InsertWifiSetting("192.168.1.10","8728","admin","","admin","0.0");
            }

        }catch (Exception e){
            throw new Exception("حدث خطـأ غير متوقع عند عملية فحص البيانات المحلية\n"+ e.getMessage());
        }
    }





    /**
     * فحص هل الجدول تم تكوينه أم لا ، إذ لم يتم يتم تكوينه
     * @throws Exception
     */
    private void CheckTableUserInfo() throws Exception {
        try {
            sql="";
            database=this.open();
            boolean exists=tableExists("tblUserInfo") ;
            if(exists== false) {
                 // Created without isFingerPrint; CheckColumnFingerPrint adds that column
                 // afterwards.
                 sql = "CREATE TABLE `tblUserInfo` ( `ID` INTEGER, `userName` TEXT," +
                        "`phoneNo` TEXT," +
                        "`pass` TEXT" +
                        ")";
                database.execSQL(sql);
                // Uses the three-argument overload because the new table has no isFingerPrint
                // column yet, and the four-argument insert would fail here.
                InsertUserInfo("","","");
            }

        }catch (Exception e){
            throw new Exception("حدث خطـأ غير متوقع عند عملية فحص البيانات المحلية\n"+ e.getMessage());
        }
    }
    
    
    private boolean IsColumnExists(String TableName, String ColumnName) throws Exception {
        boolean IsExists=false;
        Cursor cursor = null;
        try {
            this.database=this.open();

            sql = "PRAGMA table_info(" + TableName + ")";
            cursor = this.database.rawQuery(sql, null);

            int nameColumnIndex = cursor.getColumnIndexOrThrow("name");

            while (cursor.moveToNext()) {
                String name = cursor.getString(nameColumnIndex);
                if (name.equals(ColumnName)) {
                    IsExists=true;
                    break;
                }
            }

        } catch (Exception e) {
            throw new Exception("Check Column Error :\n"+e.getMessage());
        }finally {
            // Closed in finally, so the cursor is released even when the lookup throws.
            if (cursor != null) cursor.close();
        }

        return IsExists;
    }

    /**
     * Sets isFingerPrint to 0 on row ID 1 only. update returns the count of changed rows, so 0
     * means the row is missing and is turned into an exception.
     */
    private void UpdateFingerPrintFirstTime() throws Exception {
        try {
             database=this.open();
            ContentValues values=new ContentValues();
            values.put("isFingerPrint", 0);
             long rowsUpdated=database.update("tblUserInfo", values, "ID=1", null);
            if(rowsUpdated<=0){
                throw new Exception("حدث خطـأ عند عملية حفظ بيانات المستخدم المحلية");
            }
        }catch (Exception e){
            throw new Exception("خطـأ عند عملية حفظ إعداد البصمة\n"+e.getMessage());
        }
    }
    /**
     * فحص إذا كان الجدول موجود أم لا
     * @param tableName
     * @return
     */
    private boolean tableExists(String tableName) {
        // Present means sqlite_master has at least one row whose tbl_name equals the argument. Any
        // exception is reported as false, so the Check methods then go on to create the table.
        try {

             database = open();
            sql = "select DISTINCT tbl_name from sqlite_master where tbl_name ='" + tableName + "'";
            boolean tableExist = false;
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    tableExist = true;
                    cursor.close();
                } else
                    cursor.close();
            }
            return tableExist;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes every row of tblCurrenciesPrices, since the where clause is null.
     */
    public boolean DeleteOldData(){
         database = this.open();

        int rowsAffected = database.delete("tblCurrenciesPrices", null, null);
        // Check the result
        if (rowsAffected > 0) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Order matters: CheckTableUserInfo must make the table and its ID 1 row before
     * CheckColumnFingerPrint adds the column and sets it on that row. Results go into the public
     * fields, not a return value.
     */
    public void GetLocalUserInfo() throws Exception {
        Cursor cursor = null;
        try {
            CheckTableUserInfo();
            CheckColumnFingerPrint();
            // ifnull maps a NULL flag to 0, so rows written before the column existed read as 0.
            sql="select userName,phoneNo,pass,ifnull(isFingerPrint,0) isFingerPrint from tblUserInfo where ID=1";
            database=this.open();
            cursor=database.rawQuery(sql,null);
            if (cursor!=null && cursor.moveToFirst()){
                userName=cursor.getString(0);
                phoneNo=cursor.getString(1);
                pass=cursor.getString(2);
                isFingerPrint=cursor.getInt(3);
            }
            else {
                userName="";
                phoneNo="";
                pass="";
                isFingerPrint=0;
            }

        }catch (Exception e){
            throw new Exception("حدث خطـأ غير متوقع عند عملية جلب بيانات المستخدم المحلية\n"+e.getMessage());
        }finally {
            if (cursor != null) cursor.close();
        }
    }




    /**
     * Declared without throws, yet failures still leave as checked exceptions through sneakyThrow.
     * The values land in static fields of AnAppMikrotik, where any code reading them sees the
     * latest load.
     */
    public void GetLocalWifiSetting(){
        Cursor cursor = null;
        try {
            CheckTableSettingWifi();
            sql = "select ip,port,userName,password,userManagerName,version from tblWifiSetting where ID=1";
            database = this.open();
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                AnAppMikrotik.IP = cursor.getString(0);
                AnAppMikrotik.Port = cursor.getString(1);
                AnAppMikrotik.UserName=cursor.getString(2);
                AnAppMikrotik.Password=cursor.getString(3);
                AnAppMikrotik.UserManagerAdminName=cursor.getString(4);
                // CurrentVersion and NewVersion get fixed values in both branches, not values from
                // the row.
                AnAppMikrotik.CurrentVersion="6";

            }
            else {
                AnAppMikrotik.IP="";
                AnAppMikrotik.Port="";
                AnAppMikrotik.UserName="";
                AnAppMikrotik.Password="";
                AnAppMikrotik.UserManagerAdminName="";
                AnAppMikrotik.CurrentVersion="6";

            }
            AnAppMikrotik.NewVersion=45;
        }catch (Exception e){
            throw sneakyThrow(new Exception("حدث خطـأ غير متوقع عند عملية جلب بيانات إعدادات الإتصال بالميكروتيك المحلية\n"+e.getMessage()));
        }finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Adds one row to tblCurrenciesPrices and returns the row id from SQLiteDatabase.insert, or -1
     * when the insert fails. Unlike the user and Wi-Fi writers, it neither deletes first nor
     * throws on failure.
     */
    public long InsertData(long ID,
                          long RowVersion ,
                          long SourceCurrencyID ,
                          String SourceCurName,
                          long TargetCurrencyID,
                          String TargetCurName,
                          double ExchangePrice,
                          double MinPrice,
                          double MaxPrice,
                          double BuyPrice,
                          double MinBuyPrice,
                          double MaxBuyPrice,
                          double SellPrice,
                          double MinSellPrice,
                          double MaxSellPrice,
                          String Notes,
                          String EnterTime,
                          String LastUpdate,
                          int UpdateCount){

         database = this.open();
        ContentValues cv = new ContentValues();
        cv.put("ID",ID);
        cv.put("RowVersion",RowVersion);
        cv.put("SourceCurrencyID",SourceCurrencyID);
        cv.put("SourceCurName",SourceCurName);
        cv.put("TargetCurrencyID",TargetCurrencyID);
        cv.put("TargetCurName",TargetCurName);
        cv.put("ExchangePrice",ExchangePrice);
        cv.put("MinPrice",MinPrice);
        cv.put("MaxPrice",MaxPrice);
        cv.put("BuyPrice",BuyPrice);
        cv.put("MinBuyPrice",MinBuyPrice);
        cv.put("MaxBuyPrice",MaxBuyPrice);
        cv.put("SellPrice",SellPrice);
        cv.put("MinSellPrice",MinSellPrice);
        cv.put("MaxSellPrice",MaxSellPrice);
        cv.put("Notes",Notes);
        cv.put("EnterTime",EnterTime);
        cv.put("LastUpdate",LastUpdate);
        cv.put("UpdateCount",UpdateCount);

        // Insert it into the database
        return database.insert("tblCurrenciesPrices", null, cv);
    }



    public void InsertUserInfo(String userName , String phoneNo , String pass)throws Exception{
        try {
             // Keeps tblUserInfo at one row: all rows are deleted, then ID 1 is inserted, which
             // every reader queries. insert returns -1 on failure, which the check of 0 or below
             // turns into an exception.
             database = this.open();
             long rowId;
             database.delete("tblUserInfo",null,null);
            ContentValues cv = new ContentValues();
            cv.put("ID", 1);
            cv.put("userName", userName);
            cv.put("phoneNo", phoneNo);
            cv.put("pass", pass);


            // Insert it into the database
            rowId = database.insert("tblUserInfo", null, cv);
            if(rowId<=0){
                throw new Exception("حدث خطـأ عند عملية حفظ بيانات المستخدم المحلية");
            }

        }catch (Exception e){
            throw new Exception("خطـأ عند عملية حفظ البيانات المحلية\n"+e.getMessage());
        }
    }

    /**
     * Same delete-then-insert as the three-argument form, plus isFingerPrint. This needs the
     * column to exist, which GetLocalUserInfo ensures through CheckColumnFingerPrint.
     */
    public void InsertUserInfo(String userName , String phoneNo , String pass ,int isFingerPrint)throws Exception{
        try {
            database = this.open();
             long rowId;
            database.delete("tblUserInfo",null,null);
            ContentValues cv = new ContentValues();
            cv.put("ID", 1);
            cv.put("userName", userName);
            cv.put("phoneNo", phoneNo);
            cv.put("pass", pass);
            cv.put("isFingerPrint", isFingerPrint);


            // Insert it into the database
            rowId = database.insert("tblUserInfo", null, cv);
            if(rowId<=0){
                throw new Exception("حدث خطـأ عند عملية حفظ بيانات المستخدم المحلية");
            }

        }catch (Exception e){
            throw new Exception("خطـأ عند عملية حفظ البيانات المحلية\n"+e.getMessage());
        }
    }


    /**
     * Same one-row rule for tblWifiSetting. The method is declared without throws, so failures
     * leave through sneakyThrow as checked exceptions.
     */
    public void InsertWifiSetting(String ip , String port , String userName , String password,String userManagerName,String version){
        try {
            database = this.open();
            long rowId;

            database.delete("tblWifiSetting",null,null);
            ContentValues cv = new ContentValues();
            cv.put("ID", 1);
            cv.put("ip", ip);
            cv.put("port", port);
            cv.put("userName", userName);
            cv.put("password", password);
            cv.put("userManagerName", userManagerName);
            cv.put("version", version);


            // Insert it into the database
            rowId = database.insert("tblWifiSetting", null, cv);
            if(rowId<=0){
                throw new Exception("حدث خطـأ عند عملية حفظ بيانات إعدادات الإتصال بالميكروتيك");
            }

        }catch (Exception e){
            throw sneakyThrow(new Exception("حدث خطـأ عند عملية حفظ بيانات إعدادات الإتصال بالميكروتيك\n"+e.getMessage()));
        }
    }

    /**
     * Needs both row ID 1 and the isFingerPrint column. If no row is updated, an exception is
     * raised.
     */
    public void UpdateFingerPrintLogin(int isFingerPrint) throws Exception {
        try {
            database=this.open();
            ContentValues values=new ContentValues();
            values.put("isFingerPrint", isFingerPrint);
            long rowsUpdated=database.update("tblUserInfo", values, "ID=1", null);
            if(rowsUpdated<=0){
                throw new Exception("حدث خطـأ عند عملية حفظ بيانات المستخدم المحلية");
            }
        }catch (Exception e){
            throw new Exception("خطـأ عند عملية حفظ البيانات المحلية\n"+e.getMessage());
        }
    }

    /**
     * Left empty: the Check methods create tables on demand in the file that open() opens.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public SQLiteDatabase open(){
        // When dbPath still holds its initial empty literal, it is taken from MainActivity.DBPath.
        // Any exception there is ignored and dbPath stays unchanged.
        try {
            if(dbPath==""){
                dbPath=MainActivity.DBPath;
            }
        }catch (Exception e){

        }
        // Opens the file read-write; openDatabase throws if the file cannot be opened. The stored
        // handle is reused while it is still open.
        if(database!=null && database.isOpen()) return database;
        // The new handle is not stored here; callers assign it to database, so later calls reuse
        // it.
        return SQLiteDatabase.openDatabase(dbPath, null,SQLiteDatabase.OPEN_READWRITE);


    }

    /**
     * Opens the given file without changing dbPath or database. The caller owns the returned
     * handle, since close() only closes the stored one.
     */
    public SQLiteDatabase open(String InputDBPath){

        return SQLiteDatabase.openDatabase(InputDBPath, null,SQLiteDatabase.OPEN_READWRITE);

    }


    /**
     * Closes only the stored handle. database stays non-null, and the next open() opens a new
     * handle because isOpen() is false.
     */
    @Override
    public void close(){
        if(database != null && database.isOpen()) database.close();

    }

    // Throws a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at runtime and the original exception is thrown
        // unchanged. Callers infer T as RuntimeException, so no throws clause is needed, and the
        // RuntimeException return type lets them write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
