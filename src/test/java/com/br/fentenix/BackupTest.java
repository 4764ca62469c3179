/*
 * Drives the Backup screen from the main menu. The tests save people to a text file, delete them,
 * and restore them from that file. They also check that a line without the separator is rejected
 * and that FileIOQAT stores and reads back the last name and date. pickFile plays the document
 * picker's part by returning a file URI for the request the button made, and the saved file feeds
 * the next restore.
 */
package com.br.fentenix;

import static com.br.fentenix.Fixtures.TODAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Follows the user's route: the backup menu item starts an intent, and that exact intent
     * builds the Backup activity.
     */
    private static Backup openFromMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(Fixtures.menu(main).findItem(R.id.mn_backup));
        return Robolectric.buildActivity(Backup.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Presses the button, then hands the file back as the document picker would. */
    private static Intent pickFile(Backup backup, int buttonId, File file) {
        // The button must launch an activity for result; otherwise getNextStartedActivityForResult
        // has nothing to answer.
        backup.findViewById(buttonId).performClick();
        Intent request = shadowOf(backup).getNextStartedActivityForResult().intent;
        // A RESULT_OK reply whose data is the file URI is what makes Backup write or read the
        // file.
        shadowOf(backup).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return request;
    }

    private static List<String> titles() {
        List<String> titles = new java.util.ArrayList<>();
        for (String row : Fixtures.rows(Robolectric.buildActivity(MainActivity.class).setup().get())) {
            // Keeps the text up to the second '|', the name and date. For example,
            // "Ana|10/01/1990|34 years|…" becomes "Ana|10/01/1990".
            titles.add(row.substring(0, row.indexOf('|', row.indexOf('|') + 1)));
        }
        return titles;
    }

    @Test
    public void peopleBackedUpThenRemovedAreBackAfterTheRestore() throws Exception {
        long ana = Fixtures.save(app, "Ana", new LocalDate(1990, 1, 10));
        long beto = Fixtures.save(app, "Beto", new LocalDate(2001, 12, 31));
        File file = new File(app.getCacheDir(), "backup.txt");
        // Creates the file so that the URI handed back points at an existing file.
        file.createNewFile();

        Intent create = pickFile(openFromMainMenu(), R.id.btn_backup, file);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("text/plain", create.getType());
        // The suggested name is the prefix, today's date as dd-MM-yyyy, then two two-digit groups.
        // The assertion message shows the actual title when it fails.
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE),
                create.getStringExtra(Intent.EXTRA_TITLE).matches(
                        "how-old_" + TODAY.toString("dd-MM-yyyy") + "_\\d\\d-\\d\\d\\.txt"));
        assertTrue(ShadowToast.showedToast("Backup saved"));
        // One "name;dd/MM/yyyy" line per person, each ending in CRLF. The stored yyyyMMdd dates
        // come out as day/month/year.
        assertEquals("Ana;10/01/1990\r\nBeto;31/12/2001\r\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Both rows are removed directly so that the list checked afterwards can only have come
        // from the restore.
        SQLConn conn = new SQLConn(app).open();
        conn.deleteEntry(ana);
        conn.deleteEntry(beto);
        conn.close();

        Intent open = pickFile(openFromMainMenu(), R.id.btn_restore, file);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("text/plain", open.getType());
        assertTrue(ShadowToast.showedToast("Restored"));
        assertEquals(Arrays.asList("Ana|10/01/1990", "Beto|31/12/2001"), titles());
    }

    @Test
    public void aLineWithoutTheSeparatorReportsTheRestoreError() throws Exception {
        File file = new File(app.getCacheDir(), "broken.txt");
        // A space takes the place of ';', so the line has no separator.
        Files.write(file.toPath(), "Ana 10/01/1990\r\n".getBytes(StandardCharsets.UTF_8));

        pickFile(openFromMainMenu(), R.id.btn_restore, file);

        assertEquals("The restore failed: the file is not a backup", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLastNameAndBirthDateAreSavedAndReadBack() {
        FileIOQAT io = new FileIOQAT();
        // Before anything is saved, both fields come back null.
        assertArrayEquals(new String[]{null, null}, io.getLastInf(app));

        // Array order is date first, then name, and it comes back in the same order.
        io.saveLastInf(app, new String[]{"10/01/1990", "Ana"});

        assertTrue(io.fileExists(app, "LastNome"));
        assertArrayEquals(new String[]{"10/01/1990", "Ana"}, io.getLastInf(app));
    }
}
