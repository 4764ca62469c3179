/*
 * Exports and restores the stored records as a plain text file through the system document picker.
 * The backup button asks the picker to create a file named after the current date and time, and
 * the restore button asks it to open a text file. onActivityResult then routes the returned URI by
 * request code to writeDataUri or readUriData. Export writes one line per record: the title, a
 * semicolon and the date in dd/MM/yyyy, ended by \r\n. Import reads that layout back, and
 * insertReg converts each date to yyyyMMdd before creating an entry.
 */
package com.br.fentenix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public class Backup extends AppCompatActivity
        implements View.OnClickListener{

    /**
     * insertReg and getRecs each replace this with a new SQLConn, then open and close it within
     * the same call.
     */
    SQLConn dbConn;
    /**
     * Filled by getRecs and read by writeDataUri, which calls getRecs before looping over it.
     */
    List<DateRec> lDateRecs;

    /**
     * dd/MM/yyyy is the date form inside the backup file; dateFormDb is the yyyyMMdd form handed
     * to SQLConn.createEntry.
     */
    private final SimpleDateFormat dateFormShow = new SimpleDateFormat ("dd/MM/yyyy");
    /**
     * Uses dashes for the file name, because a slash would act as a path separator.
     */
    private final SimpleDateFormat dateFormNm = new SimpleDateFormat ("dd-MM-yyyy");
    private final SimpleDateFormat dateFormDb = new SimpleDateFormat("yyyyMMdd");
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH-mm");

    /**
     * These request codes only tell the two picker results apart in onActivityResult.
     */
    private static final int WRITE_REQUEST_CODE = 43;
    private static final int READ_REQUEST_CODE = 44;

    Button btnBackup;
    Button btnRestore;

    public void findViews() {
        btnBackup = findViewById(R.id.btn_backup);
        btnRestore = findViewById(R.id.btn_restore);
        btnRestore.setOnClickListener(this);
        btnBackup.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        findViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        Uri uri;
        // Results whose code is not RESULT_OK, such as a cancelled picker, match neither branch
        // and show no toast.
        if (requestCode == READ_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            if (resultData != null) {
                uri = resultData.getData();
                System.out.println(uri.toString());
                if (readUriData(uri)) {
                    Toast.makeText(this, getString(R.string.restore_ok), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.erro_restore), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == WRITE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                uri = resultData.getData();
                System.out.println(uri.toString());
                if(writeDataUri(uri)) {
                    Toast.makeText(this, getString(R.string.backup_ok), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.backup_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns true only when the file opened and every line was inserted. It stays false if the
     * descriptor is null or opening throws.
     */
    private boolean readUriData(Uri uri) {
        FileInputStream fileInputStream;
        boolean bOK=false;

        List<String[]> lDados = new ArrayList<>();

        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            } else fileInputStream = null;
            if (fileInputStream != null) {
                // The reader and writeDataUri both use the platform default charset, so a file
                // written here reads back with the same characters.
                InputStreamReader inputStreamReader=new InputStreamReader(fileInputStream);
                Scanner scanner = new Scanner(inputStreamReader);
                // Tokens end at \r\n, the terminator writeDataUri writes. Each token is then cut
                // on ';', so index 0 is the title and index 1 is the date.
                scanner.useDelimiter("\r\n");
                while(scanner.hasNext()) {
                    String linha = scanner.next();
                    lDados.add(linha.split(";"));
                }
                boolean bInsert;
                // A line without ';' or with an unparseable date throws inside insertReg. It is
                // caught here and reported as a failed restore.
                try {
                    insertReg(lDados);
                    bInsert = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    bInsert = false;
                }
                fileInputStream.close();
                parcelFileDescriptor.close();
                bOK = bInsert;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bOK;
    }

    /**
     * Overwrites the chosen document with all records. Returns false if the descriptor is null or
     * an IOException occurs, and true once every line is written and both handles are closed.
     */
    public boolean writeDataUri(Uri uri) {
        FileOutputStream fileOutputStream;

        // Refreshes lDateRecs from the database before the write loop reads it.
        getRecs();
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    getContentResolver().openFileDescriptor(uri, "w");

            if (parcelFileDescriptor != null) {
                fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            } else fileOutputStream = null;
            if (fileOutputStream != null) {
                // An empty database produces an empty file and still returns true.
                for (DateRec dateRec : lDateRecs){
                    String stLinha = dateRec.getsTitle() + ";" +
                                    dateFormShow.format(dateRec.getdDate())+"\r\n";
                    fileOutputStream.write(stLinha.getBytes());
                }
                fileOutputStream.close();
                parcelFileDescriptor.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds every row as a new entry with no duplicate check of its own. Restoring the same file
     * twice passes each record twice. An unparseable date throws before its row is created.
     */
    public void insertReg(List<String[]> lDados) {
        // Rows before a bad line are already inserted when that line throws, so a failed restore
        // can leave part of the file in the database. The finally block still closes the
        // connection.
        dbConn = new SQLConn(this);
        dbConn.open();

        try {
            for (String[] strings : lDados) {
                String title = strings[0];
                String date = "";
                try {
                    // Example: the field 25/12/1990 is parsed with dateFormShow and reformatted as
                    // 19901225.
                    date = dateFormDb.format(dateFormShow.parse(strings[1]));
                } catch (ParseException e) {
                    // Rethrown unchecked so the exception leaves the loop and reaches the catch in
                    // readUriData.
                    throw new IllegalArgumentException(e);
                }
                dbConn.createEntry(title, date);
            }
        } finally {
            dbConn.close();
        }

    }

    public void getRecs(){
        dbConn = new SQLConn(this);
        dbConn.open();
        // Passes null as the argument that AlarmReceiver fills with a yyyyMMdd day.
        lDateRecs = dbConn.getAllRecs(null);
        dbConn.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Shows the up arrow in the action bar. No menu items are inflated.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_backup:
                Date date = new Date();

                // The suggested name follows how-old_DD-MM-YYYY_HH-mm.txt, filled with the current
                // day and time.
                createFile("text/plain", "how-old_" +
                        dateFormNm.format(date)+ "_" +hourFormat.format(date)+".txt");

                break;

            case R.id.btn_restore:
                getFile();
                break;
        }

    }

    private void createFile(String mimeType, String filename) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Create a file with the requested MIME type.
        intent.setType(mimeType);
        // EXTRA_TITLE only suggests the name; the user may change it. The chosen URI returns to
        // onActivityResult under WRITE_REQUEST_CODE.
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }

    private void getFile(){
    // Only text/plain documents are offered, and the choice returns under READ_REQUEST_CODE.
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("text/plain");
    startActivityForResult(intent, READ_REQUEST_CODE);
}

}
