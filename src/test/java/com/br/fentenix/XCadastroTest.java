/*
 * Exercises XCadastro opened two ways: as a new entry from MainActivity's add item, or as a saved
 * person by tapping a list row. The tests cover saving, validation, handling a duplicate name,
 * editing, deleting, and the calculator texts. Dates are entered through the real
 * DatePickerDialog, and results are checked in the database through SQLConn or in MainActivity's
 * list.
 */
package com.br.fentenix;

import static com.br.fentenix.Fixtures.TODAY;
import static com.br.fentenix.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XCadastroTest {

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static XCadastro open(Intent intent) {
        return Robolectric.buildActivity(XCadastro.class, intent).setup().get();
    }

    /** A new entry, opened through MainActivity's add item. */
    private static XCadastro openNew() {
        MainActivity main = startMain();
        main.onOptionsItemSelected(Fixtures.menu(main).findItem(R.id.mn_add_date));
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** A saved person, opened by tapping its row in the main list. */
    private static XCadastro openRow(int position) {
        MainActivity main = startMain();
        // Reading the rows lays out the list, so the child at that position exists before the
        // click.
        Fixtures.rows(main);
        ((RecyclerView) main.findViewById(R.id.rv_dates)).getChildAt(position).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static void pick(XCadastro x, int buttonId, int year, int month, int day) {
        x.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so pick(…, 1990, 1, 10) sets January.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener update the screen before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(XCadastro x, String name) {
        ((EditText) x.findViewById(R.id.etNome)).setText(name);
        x.findViewById(R.id.btSalvar).performClick();
        // Idling runs whatever the save button posts, such as dialogs or toasts, before the test
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<DateRec> saved() {
        SQLConn conn = new SQLConn(RuntimeEnvironment.getApplication()).open();
        List<DateRec> all = conn.getAllRecs(null);
        conn.close();
        return all;
    }

    @Test
    public void aPersonAddedFromTheMainMenuShowsInTheList() {
        XCadastro x = openNew();
        assertEquals("New person", x.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The form's grandparent must have a nonzero height once laid out.
        assertTrue("the form has room above the footer",
                ((View) x.findViewById(R.id.etNome).getParent().getParent()).getHeight() > 0);

        pick(x, R.id.etDtNasc, 1990, 1, 10);
        save(x, "Ana");

        assertTrue(ShadowToast.showedToast("Saved"));
        assertTrue(x.isFinishing());
        // The first 14 characters are the name and date, e.g. "Ana|10/01/1990".
        assertEquals("Ana|10/01/1990", Fixtures.rows(startMain()).get(0).substring(0, 14));
    }

    @Test
    public void anEmptyNameOrDateIsRefused() {
        XCadastro x = openNew();
        // With no name and no date, both error toasts show, the screen stays open and nothing is
        // written.
        x.findViewById(R.id.btSalvar).performClick();

        assertTrue(ShadowToast.showedToast("The name can't be empty"));
        assertTrue(ShadowToast.showedToast("Invalid date"));
        assertFalse(x.isFinishing());
        assertEquals(0, saved().size());
    }

    @Test
    public void aNameThatExistsIsReplacedOrCreatedAgain() {
        // A person with this name already exists, born in 2000.
        Fixtures.save(RuntimeEnvironment.getApplication(), "Ana", new LocalDate(2000, 1, 1));

        XCadastro x = openNew();
        pick(x, R.id.etDtNasc, 1990, 5, 6);
        save(x, "Ana");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Name already saved", shadowOf(dialog).getTitle().toString());
        // The positive button replaces the existing record's date: there is still one row, now
        // dated 06/05/1990.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, saved().size());
        assertEquals("06/05/1990", new java.text.SimpleDateFormat("dd/MM/yyyy").format(saved().get(0).getdDate()));
        assertTrue(x.isFinishing());

        x = openNew();
        pick(x, R.id.etDtNasc, 1980, 2, 3);
        save(x, "Ana");
        // The negative button saves a second person with the same name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, saved().size());
    }

    @Test
    public void aTappedRowOpensItsRecordAndAnEditIsSaved() {
        Fixtures.save(RuntimeEnvironment.getApplication(), "Ana", TODAY.minusYears(30));

        XCadastro x = openRow(0);
        assertEquals("Edit person", x.getTitle().toString());
        assertEquals("Ana", ((EditText) x.findViewById(R.id.etNome)).getText().toString());
        // An opened record shows the age computed up to today.
        assertTrue(text(x.getWindow().getDecorView(), R.id.tvResultado).startsWith("Age:\n30 years\n"));

        // Saving an opened record updates it in place rather than inserting a new one.
        save(x, "Ana Maria");
        assertTrue(x.isFinishing());
        assertEquals(1, saved().size());
        assertEquals("Ana Maria", saved().get(0).getsTitle());
    }

    @Test
    public void deleteRemovesAfterTheConfirmationAndANewEntryJustCloses() {
        Fixtures.save(RuntimeEnvironment.getApplication(), "Ana", TODAY.minusYears(30));
        XCadastro x = openRow(0);
        MenuBuilder menu = new MenuBuilder(x);
        x.onCreateOptionsMenu(menu);

        // Delete asks for confirmation first. Confirming removes the row, shows "Deleted" and
        // closes the screen.
        x.onOptionsItemSelected(menu.findItem(R.id.mnDeletar));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.showedToast("Deleted"));
        assertTrue(x.isFinishing());
        assertEquals(0, saved().size());

        XCadastro fresh = openNew();
        // A new entry has nothing to delete, so the item just closes the screen. Only the item's
        // id matters, which is why a menu built on another activity works here.
        fresh.onOptionsItemSelected(menu.findItem(R.id.mnDeletar));
        assertTrue(fresh.isFinishing());
    }

    @Test
    public void theCalculatorShowsAgeTotalsSignDogAgeAndTimeLeft() {
        XCadastro x = openNew();
        pick(x, R.id.etDtNasc, 1990, 1, 10);
        pick(x, R.id.etDtAte, 2024, 3, 25);
        View v = x.getWindow().getDecorView();

        // From 10 January 1990 to 25 March 2024 is 34 years, 2 months and 15 days. The total
        // months are 34 × 12 + 2 = 410, and the total days are 12493.
        assertEquals("Age:\n34 years and 2 months and 15 days\nor 410 months\nor 12493 days",
                text(v, R.id.tvResultado));
        // The next birthday is 10 January 2025, 9 months and 16 days after 25 March 2024.
        assertEquals("Still 9 months and 16 days to the next birthday", text(v, R.id.tvFalta));
        assertEquals("Sign: Capricorn", text(v, R.id.tvSigno));
        // Here 238 equals 34 × 7.
        assertEquals("Age in dog years:\n238 years", text(v, R.id.tv_idade_cao));
        URLSpan[] link = ((Spanned) ((TextView) x.findViewById(R.id.tvSearch)).getText())
                .getSpans(0, 100, URLSpan.class);
        // The search link's query is "sign " followed by the sign's name.
        assertEquals("https://www.google.com/search?q=sign Capricorn", link[0].getURL());

        // On the birthday itself: the greeting, and no time left.
        pick(x, R.id.etDtNasc, 1990, 3, 25);
        assertTrue(text(v, R.id.tvResultado).endsWith("\n\ud83e\udd73 Happy birthday! "));
        assertEquals("", text(v, R.id.tvFalta));
        assertEquals("Sign: Aries", text(v, R.id.tvSigno));

        // The today button puts the until date back to today.
        x.findViewById(R.id.btnDtDoDia).performClick();
        assertTrue(text(v, R.id.etDtAte).endsWith(TODAY.toString("dd/MM/yyyy")));
    }

    @Test
    public void aBirthOn29FebruaryCountsOn28FebruaryInACommonYear() {
        XCadastro x = openNew();
        pick(x, R.id.etDtNasc, 2000, 2, 29);
        pick(x, R.id.etDtAte, 2027, 1, 10);
        View v = x.getWindow().getDecorView();
        // In a common year, the birthday counts on 28 February: from 10 January 2027 that is 1
        // month and 18 days.
        assertEquals("Still 1 month and 18 days to the next birthday", text(v, R.id.tvFalta));
        pick(x, R.id.etDtAte, 2028, 1, 10);
        // In a leap year it is 29 February: from 10 January 2028 that is 1 month and 19 days.
        assertEquals("Still 1 month and 19 days to the next birthday", text(v, R.id.tvFalta));

        Fixtures.save(RuntimeEnvironment.getApplication(), "Leap", new LocalDate(2000, 2, 29));
        // Counts the days from today to the next 28 February, or 29 February in a leap year, to
        // build the list text. Zero means the birthday is today, and the list shows the greeting
        // instead.
        int days = 0;
        for (LocalDate d = TODAY; d.getMonthOfYear() != 2 || d.getDayOfMonth()
                != (d.year().isLeap() ? 29 : 28); d = d.plusDays(1)) days++;
        String left = days == 0 ? "Happy birthday! "
                : x.getResources().getQuantityString(R.plurals.falta_dias, days, days);
        assertTrue(Fixtures.rows(startMain()).get(0).endsWith("|" + left));
    }

    @Test
    public void aBabysDogAgeCountsFromTwoMonths() {
        XCadastro x = openNew();
        pick(x, R.id.etDtNasc, 2024, 1, 1);
        // 1 January to 1 June 2024 is 5 months, and 31 + 29 + 31 + 30 + 31 = 152 days.
        pick(x, R.id.etDtAte, 2024, 6, 1);
        View v = x.getWindow().getDecorView();

        assertEquals("Age:\n5 months\nor 5 months\nor 152 days", text(v, R.id.tvResultado));
        // At 5 months the dog age already reads 2 years.
        assertEquals("Age in dog years:\n2 years", text(v, R.id.tv_idade_cao));
    }
}
