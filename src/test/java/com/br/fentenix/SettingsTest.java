/*
 * Opens Settings from the main menu and checks its preferences. It covers default values and
 * summaries, storing the picked time as "HH:mm" and showing it, and scheduling or cancelling the
 * alarm when the screen pauses. Leaving the screen reads the enabled flag and the stored time, and
 * sets a single broadcast alarm at the next occurrence of that time.
 */
package com.br.fentenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * The menu's intent builds Settings. Idling lets the preference fragment attach before tests
     * look it up.
     */
    private static ActivityController<Settings> openFromMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(Fixtures.menu(main).findItem(R.id.action_settings));
        ActivityController<Settings> controller =
                Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static PreferenceFragment fragment(Settings settings) {
        // The preferences fragment sits in the window's content container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** hh:mm of now plus the given hours; the alarm's time, to the minute. */
    private static Calendar inHours(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void opensWithItsPreferencesAndTheirDefaults() {
        PreferenceFragment fragment = fragment(openFromMainMenu().get());

        // With nothing stored, the time shows 08:00 and only the same-day notice is checked.
        assertEquals("08:00", fragment.findPreference("pref_horario_notification").getSummary());
        assertEquals("A tapped notification closes", fragment.findPreference("pref_not_auto_cancel").getSummary());
        assertEquals(false, ((CheckBoxPreference) fragment.findPreference("pref_habilita_notification")).isChecked());
        assertEquals(true, ((CheckBoxPreference) fragment.findPreference("pref_not_no_dia")).isChecked());
        for (String key : new String[]{"pref_not_1_dia", "pref_not_2_dia", "pref_not_1_semana", "pref_not_2_semana"}) {
            assertEquals(key, false, ((CheckBoxPreference) fragment.findPreference(key)).isChecked());
        }

        ((CheckBoxPreference) fragment.findPreference("pref_not_auto_cancel")).setChecked(false);
        assertEquals("A tapped notification stays", fragment.findPreference("pref_not_auto_cancel").getSummary());
    }

    @Test
    public void thePickedTimeIsStoredAsHHmmAndShown() {
        // The picker must start at the stored value, not at the fragment's 08:00 default.
        prefs.edit().putString("pref_horario_notification", "07:30").commit();
        PreferenceFragment fragment = fragment(openFromMainMenu().get());
        Preference time = fragment.findPreference("pref_horario_notification");

        // Calling the click listener directly opens the picker. Idling lets the dialog show before
        // it is read.
        time.getOnPreferenceClickListener().onPreferenceClick(time);
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, shadowOf(dialog).getHourOfDay());
        assertEquals(30, shadowOf(dialog).getMinute());

        // Confirming 21:05 must both store "21:05" and refresh the preference's summary.
        dialog.updateTime(21, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("21:05", prefs.getString("pref_horario_notification", null));
        assertEquals("21:05", time.getSummary());
    }

    @Test
    public void leavingSchedulesTheAlarmWhileOnAndCancelsItWhenOff() {
        ActivityController<Settings> controller = openFromMainMenu();
        Calendar ahead = inHours(2);
        prefs.edit().putBoolean("pref_habilita_notification", true)
                .putString("pref_horario_notification", String.format("%02d:%02d",
                        ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE))).commit();
        // Pausing the screen is what sets the alarm; it triggers today at the stored minute, which
        // is 2 hours ahead.
        controller.pause();
        assertEquals(ahead.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);

        // A time that has passed today goes to tomorrow.
        Calendar passed = inHours(22);
        prefs.edit().putString("pref_horario_notification", String.format("%02d:%02d",
                passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE))).commit();
        controller.resume().pause();
        // Rescheduling replaces the earlier alarm instead of adding a second one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(passed.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
        // The alarm's operation is a broadcast, the kind a receiver picks up.
        assertTrue(shadowOf(alarms().peekNextScheduledAlarm().operation).isBroadcastIntent());

        prefs.edit().putBoolean("pref_habilita_notification", false).commit();
        // With notifications turned off, the next pause cancels the alarm.
        controller.resume().pause();
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
