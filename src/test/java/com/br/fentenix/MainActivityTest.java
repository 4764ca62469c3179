/*
 * Checks MainActivity's list and menu through Robolectric: age and countdown text, the empty-list
 * row, the three sort orders and the stored choice, name search, the notification permission
 * prompt, and the rate and exit items. Each test saves people first, then starts the activity and
 * reads rows through Fixtures.
 */
package com.br.fentenix;

import static com.br.fentenix.Fixtures.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The README's start: two people saved through SQLConn, listed with their ages. */
    @Test
    public void listsSavedPeopleWithTheirAges() {
        // The first person's birthday is 10 days away, so they are still 29. The second turns 40
        // today.
        Fixtures.save(RuntimeEnvironment.getApplication(), "Bruno", TODAY.minusYears(30).plusDays(10));
        Fixtures.save(RuntimeEnvironment.getApplication(), "Ana", TODAY.minusYears(40));

        List<String> rows = Fixtures.rows(start());
        for (String row : rows) System.out.println(row);

        // The row for today's birthday starts with a marker character and ends with "Happy
        // birthday! ", trailing space included. It comes before the other row.
        assertEquals(Arrays.asList(
                "\ud83e\udd73 Ana|" + TODAY.minusYears(40).toString("dd/MM/yyyy") + "|40 years|Happy birthday! ",
                "Bruno|" + TODAY.minusYears(30).plusDays(10).toString("dd/MM/yyyy") + "|29 years|10 days to the birthday"),
                rows);
    }

    @Test
    public void anEmptyDatabaseShowsTheEmptyListRow() {
        // An empty database still shows one row: the hint as the title and the other three texts
        // empty.
        assertEquals(Arrays.asList("No one saved yet: tap + to add a person.|||"), Fixtures.rows(start()));
    }

    @Test
    public void aBabyShowsItsAgeInMonthsOrDays() {
        // A 3-month-old's age is shown in months, and a 1-day-old's in days.
        Fixtures.save(RuntimeEnvironment.getApplication(), "Baby", TODAY.minusMonths(3));
        Fixtures.save(RuntimeEnvironment.getApplication(), "Newborn", TODAY.minusDays(1));

        List<String> rows = Fixtures.rows(start());

        assertTrue(rows.get(0), rows.get(0).contains("|3 months|"));
        // For someone born yesterday, the next birthday is 364 or 365 days away, depending on
        // whether a 29 February falls within the coming year.
        assertTrue(rows.get(1), rows.get(1).contains("|1 day|364 days to the birthday")
                || rows.get(1).contains("|1 day|365 days to the birthday"));
    }

    @Test
    public void theOrderSubmenuSortsAndKeepsTheChoice() {
        // carl's birthday was yesterday (age 20), Bob's is in 5 days (age 34) and alice's in 20
        // days (age 49). Each order therefore gives a different list.
        Fixtures.save(RuntimeEnvironment.getApplication(), "carl", TODAY.minusYears(20).minusDays(1));
        Fixtures.save(RuntimeEnvironment.getApplication(), "Bob", TODAY.minusYears(35).plusDays(5));
        Fixtures.save(RuntimeEnvironment.getApplication(), "alice", TODAY.minusYears(50).plusDays(20));
        MainActivity activity = start();
        MenuBuilder menu = Fixtures.menu(activity);

        activity.onOptionsItemSelected(menu.findItem(R.id.mn_order_age));
        // By age, youngest first: 20, 34, 49.
        assertEquals(Arrays.asList("carl", "Bob", "alice"), titles(activity));
        activity.onOptionsItemSelected(menu.findItem(R.id.mn_order_niver));
        // By next birthday: 5 days, 20 days, then carl's birthday almost a year away.
        assertEquals(Arrays.asList("Bob", "alice", "carl"), titles(activity));
        activity.onOptionsItemSelected(menu.findItem(R.id.mn_order_name));
        // Name order ignores case: alice, Bob, carl.
        assertEquals(Arrays.asList("alice", "Bob", "carl"), titles(activity));
        activity.onOptionsItemSelected(menu.findItem(R.id.mn_order_age));
        // The last choice is stored under pref_order as "AGE".
        assertEquals("AGE", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_order", null));

        MenuItem order = menu.findItem(R.id.mn_pref_order);
        activity.onOptionsItemSelected(order);
        // Opening the submenu checks the item that matches the stored order.
        assertTrue(order.getSubMenu().findItem(R.id.mn_order_age).isChecked());

        // The stored order is applied again when a new screen resumes.
        assertEquals(Arrays.asList("carl", "Bob", "alice"), titles(start()));
    }

    @Test
    public void theSearchFiltersByName() {
        Fixtures.save(RuntimeEnvironment.getApplication(), "Maria Silva", TODAY.minusYears(20).plusDays(3));
        Fixtures.save(RuntimeEnvironment.getApplication(), "João", TODAY.minusYears(30));
        Fixtures.save(RuntimeEnvironment.getApplication(), "Mariana", TODAY.minusYears(40).plusDays(3));
        MainActivity activity = start();
        // The search view is the action view of the search item in the built menu.
        SearchView search = (SearchView) Fixtures.menu(activity).findItem(R.id.mn_search).getActionView();

        // "mari" matches both names that start with Maria, which shows matching ignores case.
        search.setQuery("mari", false);
        assertEquals(Arrays.asList("Maria Silva", "Mariana"), titles(activity));
        // Clearing the query brings back all three people.
        search.setQuery("", false);
        assertEquals(3, titles(activity).size());
    }

    @Test
    public void asksForTheNotificationPermissionOnlyWhileNotificationsAreOn() {
        start();
        // With notifications off, starting the activity shows no prompt.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_habilita_notification", true).commit();
        MainActivity activity = start();
        // With notifications on, an explanation dialog appears first. Its positive button leads to
        // the system request for POST_NOTIFICATIONS.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission request", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void rateOpensTheStorePageAndExitCloses() {
        MainActivity activity = start();
        MenuBuilder menu = Fixtures.menu(activity);

        // The rate item starts a VIEW intent for the app's store page.
        activity.onOptionsItemSelected(menu.findItem(R.id.mnRate));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.br.fentenix", intent.getDataString());

        activity.onOptionsItemSelected(menu.findItem(R.id.mnSair));
        // The exit item finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private static List<String> titles(MainActivity activity) {
        List<String> titles = new java.util.ArrayList<>();
        // Keeps the text before the first '|', the person's name.
        for (String row : Fixtures.rows(activity)) titles.add(row.substring(0, row.indexOf('|')));
        return titles;
    }
}
