/*
 * Persists the last entered birth date and name as two small private files in the app's internal
 * storage and reads them back. getFILENAME builds a fresh 2x2 table on each call; the first column
 * holds the file names and the second column is filled by saveLastInf with the values to write.
 */
package com.br.fentenix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

//Classe Para manipulação de IO do Filesystem
public class FileIOQAT {
    //array of file names
    public String[][] getFILENAME() {
        String[][] fName = new String[2][2];

        fName[0][0] = "LastDtNasc";
        fName[1][0] = "LastNome";

        return fName;
    }

    //obter os últimos dados digitados
    public String[] getLastInf(Context context) {
        // Result order follows the table rows: index 0 is the birth date file and index 1 the name
        // file; an entry stays null when its file cannot be opened.
        String[] txtLast = new String[getFILENAME().length];
        String[][] fNames = getFILENAME();

        FileInputStream fIS;
        InputStreamReader iSR;
        BufferedReader bR;
        String sLine;

        for (int i = 0; i < fNames.length; i++) {
            try {
                fIS = context.openFileInput(fNames[i][0]);
                iSR = new InputStreamReader(fIS);
                bR = new BufferedReader(iSR);
                txtLast[i] = "";

                // Lines are joined back together with newlines, so multi-line content comes back
                // with its line breaks.
                while ((sLine = bR.readLine()) != null) {
                    if (!txtLast[i].isEmpty()) {
                        txtLast[i] += "\n";
                    }
                    txtLast[i] += sLine;
                }

                fIS.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return txtLast;
    }

    public void saveLastInf(Context context, String[] txtLast) {
        //salvar o Nome e DtNasc
        String[][] fNames = getFILENAME();
        FileOutputStream fOS;

        // txtLast must hold one value per file name, in the same order, and each value becomes the
        // whole content of the matching file.
        for (int i = 0; i < txtLast.length; i++) {
            fNames[i][1] = txtLast[i];
        }

        try {
            // Each file is rewritten from scratch; an IOException ends the loop, so the files
            // after it keep their old content.
            for (int i = 0; i < fNames.length; i++) {
                fOS = context.openFileOutput(fNames[i][0], Context.MODE_PRIVATE);
                fOS.write(fNames[i][1].getBytes());

                fOS.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean fileExists(Context context, String filename) {
        File file = context.getFileStreamPath(filename);
        return file != null && file.exists();
    }
}
