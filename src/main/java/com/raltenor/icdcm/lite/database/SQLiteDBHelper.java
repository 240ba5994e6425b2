/*
 * Finds or installs a bundled SQLite file and opens it directly. While the static dbIsExist is
 * false, the constructor measures free space in GB on internal and external storage and looks for
 * a valid file at each. If it finds none, it picks a location and calls createDatabase, which
 * joins the asset parts under db into one file. DB_PATH and dbIsExist are static, so every
 * instance shares the choice until deleteDatabase resets the flag. getReadableDatabase and
 * getWritableDatabase rerun createDatabase, then open DB_PATH plus DB_NAME themselves and return
 * null on failure.
 */
package com.raltenor.icdcm.lite.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.StatFs;

import com.raltenor.icdcm.lite.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    // Directory chosen for the application database.
    private static String DB_PATH = "";
    /**
     * Internal databases directory with a trailing separator, so DB_NAME can be appended directly.
     */
    private static String DBLocal_PATH = "";
    /**
     * External folder built by getExternalPath, or empty when it could not be built.
     */
    private static String DBExternal_PATH = "";
    private static String DB_EX_FOLDER_NAME = "icdcmfull";
    private static String DB_NAME = "icdcm2011";
    private static String ASSETS_DB_FOLDER = "db";

    private SQLiteDatabase myDataBase;

    private final Context myContext;

    /**
     * Shared by all instances. It is set true only when the constructor finds a valid existing
     * file, after which later constructors skip all setup. Copying a file does not set it.
     */
    private static boolean dbIsExist = false;

    /**
     * Empty means no error. Once it is set, createDatabase does nothing for this instance.
     */
    public String DBError = "";

    /**
     * Required size in GB, compared with the free-space figures. The shown code leaves it at 0, so
     * each space check only needs a measured value above 0.
     */
    private double DBSize = 0;
    private double DBLocalSpace = 0;
    private double DBExternalSpace = 0;

    private boolean IsExternalAvailable = false;

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     *
     * @param context Application Context
     */
    public SQLiteDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;

        // Setup runs only while no instance has confirmed an existing file.
        if (!dbIsExist) {
            DBLocal_PATH = context.getDatabasePath(DB_NAME).getParent() + File.separator;
            DBExternal_PATH = getExternalPath();
            DBLocalSpace = getLocalStorageSpace();
            DBExternalSpace = getExternalStorageSpace();
            IsExternalAvailable = SQLiteDBHelper.hasStorage(true);

            // Existing valid files win over free space, with internal checked first, so an
            // installed file is not copied again.
            if (checkDatabase(DBLocal_PATH)) {
                // there is database so we are good
                DB_PATH = DBLocal_PATH;
                dbIsExist = true;
            } else if (checkDatabase(DBExternal_PATH)) {
                // database exits => external
                DB_PATH = DBExternal_PATH;
                dbIsExist = true;
            } else if (!IsExternalAvailable || (DBLocalSpace > DBExternalSpace)) {
                // no external sd card
                // use internal space
                if (DBLocalSpace > DBSize) {
                    DB_PATH = DBLocal_PATH;
                    try {
                        createDatabase();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty DB_PATH together with a non-empty DBError makes createDatabase skip
                    // any copy for this instance.
                    DB_PATH = "";
                    DBError = "No space available on SD Card or phone memory ,minmum space required for application files "
                            + Double.toString(DBSize * 1024)
                            + " MB ,Free Space on phone ("
                            + Double.toString(DBLocalSpace)
                            + " GB),Free Space on external sd card ("
                            + Double.toString(DBExternalSpace)
                            + " GB)  , try to free required space and run application again , if there is enough space on your device please send us email on support@mail.example to help you.";
                    System.out.println(DBError);
                }

            } else {
                // external sd card has more space than phone memory use it
                if (DBExternalSpace > DBSize) {
                    DB_PATH = DBExternal_PATH;
                    try {
                        createDatabase();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (DBLocalSpace > DBSize) {
                    DB_PATH = DBLocal_PATH;
                    try {
                        createDatabase();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // no avaulable space
                else {
                    DB_PATH = "";
                    DBError = "No space available on SD Card or phone memory ,minmum space required for application files "
                            + Double.toString(DBSize * 1024)
                            + " MB ,Free Space on phone ("
                            + Double.toString(DBLocalSpace)
                            + " GB),Free Space on external sd card ("
                            + Double.toString(DBExternalSpace)
                            + " GB)  , try to free required space and run application again , if there is enough space on your device please send us email on support@mail.example to help you.";
                    System.out.println(DBError);
                }
            }

        }
    }

    /**
     * True when external storage is mounted writable. When write access is not required, a
     * read-only mount also counts. The constructor passes true.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();


        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (!requireWriteAccess
                && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Round to certain number of decimals
     *
     * @param d             current number
     * @return double value
     */
    static double roundTwoDecimals(double d) {
        // fixed symbols so the formatted text can be parsed back as a double
        DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        // For example, 3.14159 formats as "3.14" and parses back to 3.14. The pattern drops
        // trailing zeros, so 2.50 becomes 2.5.
        return Double.valueOf(twoDForm.format(d));
    }


    public static double getExternalStorageSpace() {
        double space = 0;
        // Returns 0 when storage is not mounted or when StatFs rejects the path.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // The int block count is cast to double before multiplying, so large volumes do
                // not overflow int. For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000
                // bytes, which divided by 2^30 gives 7.63 GB.
                double sdAvailSize = (double) stat.getAvailableBlocks()
                        * stat.getBlockSize();
                // convert to GB with two decimals
                space = roundTwoDecimals(sdAvailSize / 1073741824);
            } catch (IllegalArgumentException e) {
                // defaults
            }
        }
        return space;
    }

    public static double getLocalStorageSpace() {
        double space = 0;
        try {
            // Measures the /data partition in the same GB units as the external figure, so the
            // constructor can compare the two directly.
            StatFs stat = new StatFs("/data");
            double sdAvailSize = (double) stat.getAvailableBlocks()
                    * stat.getBlockSize();
            space = roundTwoDecimals(sdAvailSize / 1073741824);

        } catch (IllegalArgumentException e) {
            // defaults
        }
        return space;
    }

    /**
     * Build and create the database folder on the external sd card
     *
     * @return external path
     */
    private static String  getExternalPath() {
        String getdir;
        try {

            final File sdcard = Environment.getExternalStorageDirectory();
            // The path ends with a separator so DB_NAME can be appended. mkdirs creates the
            // folders and its result is not checked.
            getdir = sdcard.getAbsolutePath() + File.separator + "external_sd" + File.separator + DB_EX_FOLDER_NAME + File.separator;

            final File dir = new File(getdir);
            dir.mkdirs();
        } catch (Exception e) {
            // not found
            getdir = "";
        }

        // An empty result makes checkDatabase look for DB_NAME as a bare relative name.
        return getdir;
    }

    /**
     * Copies the bundled database into DB_PATH if it is not there yet,
     * falling back to internal storage when the copy fails.
     *
     * @throws IOException Exception
     */
    public void createDatabase() throws IOException {
        // Skipped when a file was confirmed at construction or an error was recorded. Otherwise
        // the file is rechecked on every call, which is how the get methods avoid copying it
        // again.
        if (!dbIsExist && DBError.length() == 0) {
            if (!checkDatabase()) {
                boolean databasesaved = false;
                if (DBError.length() == 0) {
                    try {
                        // A failed first copy is not reported. The internal retry below decides
                        // the outcome.
                        copyDatabase();
                        databasesaved = true;
                    }
                    catch (IOException e) {
                        // copy failed
                    }

                }
                if (!databasesaved) {
                    // try to save database on internal storage
                    try {
                        // The retry always targets internal storage. FileOutputStream truncates
                        // any partial file left by the first attempt at the same path.
                        if (DBLocalSpace > DBSize) {
                            DB_PATH = DBLocal_PATH;
                            copyDatabase();
                        } else {
                            DB_PATH = "";
                            DBError = "No space available on SD Card or phone memory"
                                    + ",minmum space required for application files "
                                    + Double.toString(DBSize * 1024)
                                    + " MB ,Free Space on phone ("
                                    + Double.toString(DBLocalSpace)
                                    + " GB),Free Space on external sd card ("
                                    + Double.toString(DBExternalSpace)
                                    + " GB)  , try to free required space " +
                                    "and run application again , " +
                                    "if there is enough space on your device " +
                                    "please send us email on " +
                                    "support@mail.example to help you.";
                            System.out.println(DBError);
                        }
                    } catch (IOException e) {
                        // Only a failure of the retry records DBError, which blocks later create
                        // attempts on this instance.
                        DBError = "Could not copy the database: " + e.getMessage();
                        System.out.println(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time
     * you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase() {

        return checkDatabase(DB_PATH);
    }

    /**
     * A file counts as valid only if it opens read-only and the query on table icd runs. The query
     * needs no matching row, so an empty result still returns true. A missing file or table raises
     * SQLiteException and gives false.
     */
    private boolean checkDatabase(String Dir) {
        SQLiteDatabase checkDB = null;
        try {
            // Dir must end with a separator, as the path fields do.
            String myPath = Dir + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY
                            + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // execute query to check existance
            Cursor cursor = checkDB.rawQuery(
                    "select * from icd where icdkey=-1000", null);
            cursor.close();
            checkDB.close();
            return true;

        } catch (SQLiteException e) {
            // database does't exist yet.
            if (checkDB != null) {
                checkDB.close();
            }
            return false;
        } catch (Exception e) {
            // there is a problem while creating or openning dabase
            System.out.println("check error");
            return false;
        }

    }

    public void deleteDatabase() throws IOException {

        String outFileName = DB_PATH + DB_NAME;
        File fn = new File(outFileName);
        fn.delete();
        // Resetting the static flag makes the next constructor choose a location again. The file
        // removed is the one at the current DB_PATH.
        dbIsExist = false;
    }

    /**
     * Copies the database parts from the assets folder into one file in
     * DB_PATH. This is done by transferring byte stream.
     *
     * @throws IOException Exception
     */
    private void copyDatabase() throws IOException {

        // List the db parts in the assets folder
        String[] dbFiles = myContext.getAssets().list(ASSETS_DB_FOLDER);

        // Path of the output db file
        String outFileName = DB_PATH + DB_NAME;

        // Open the output db file as the output stream
        @SuppressWarnings("resource")
        OutputStream myOutput = new FileOutputStream(outFileName);

        // Transfer bytes from the inputfile to the outputfile
        int length;
        InputStream myInput;
        // The output is the byte concatenation of every asset part, in the order list returns
        // them, written into a single file.
        for (int i = 0, dbFilesLength = dbFiles.length; i < dbFilesLength; i++) {
            myInput = myContext.getAssets().open(ASSETS_DB_FOLDER + "/" + dbFiles[i]);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop. Each chunk is up to 1024
            // bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myInput.close();
        }
        myOutput.flush();
        myOutput.close();
        // The flag is set only after every part was written and the file closed. An earlier
        // IOException skips it.
        Util.setSharedBoolean(myContext, "savedatabase", true);

    }

    public void openDatabase() throws SQLException {

        // Open the database
        String myPath = DB_PATH + DB_NAME;
        // The flags are distinct bits, so adding them equals OR-ing them. The handle replaces
        // myDataBase.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY
                        + SQLiteDatabase.NO_LOCALIZED_COLLATORS);

    }

    public void openDatabaseWrite() throws SQLException {

        // Open the database
        String myPath = DB_PATH + DB_NAME;
        // Same file as openDatabase but opened read-write. The handle replaces myDataBase.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE
                        + SQLiteDatabase.NO_LOCALIZED_COLLATORS);

    }

    @Override
    public synchronized void close() {

        // Closes the handle opened by the open methods before the superclass closes its own.
        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    /**
     * The overridden get methods open the file directly, so they never reach the superclass create
     * and upgrade callbacks.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {

        try {
            // Callers must handle null, because an IOException or SQLException from create or open
            // clears myDataBase.
            createDatabase();
            openDatabase();
        } catch (SQLException | IOException e) {
            myDataBase = null;
        }
        return myDataBase;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {

        try {
            // Same sequence as getReadableDatabase but opened read-write. It returns null on the
            // same failures.
            createDatabase();
            openDatabaseWrite();
        } catch (SQLException | IOException e) {
            myDataBase = null;

        }
        return myDataBase;
    }
}
