/*
 * Uses Robolectric to check the birthday alarm end to end. MainActivity sets the alarm, the test
 * fires it, and the receiver must post one notification per covered person, add a group summary
 * and set a fresh alarm. A second test checks that a boot broadcast sets the alarm when
 * notifications are enabled. Both tests read the application's default preferences and the shadow
 * alarm manager.
 */
package com.br.fentenix;

import static com.br.fentenix.Fixtures.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);

    @Test
    public void theScheduledAlarmPostsANotificationPerNoticeAndSetsItselfAgain() throws Exception {
        // Birthdays fall today, tomorrow, in 14 days and in 2 days. With the 1-day and 2-week
        // notices on, the test expects no notification for the 2-day one.
        long ana = Fixtures.save(app, "Ana", TODAY.minusYears(30));
        Fixtures.save(app, "Bia", TODAY.plusDays(1).minusYears(20));
        Fixtures.save(app, "Caio", TODAY.plusDays(14).minusYears(10));
        Fixtures.save(app, "Duda", TODAY.plusDays(2).minusYears(5));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_habilita_notification", true)
                .putBoolean("pref_not_1_dia", true)
                .putBoolean("pref_not_2_semana", true).commit();
        // MainActivity defines the alarm as it starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Cancelling the pending alarm before firing it means any alarm left at the end must have
        // come from the receiver itself.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarmManager.cancel(alarm.operation);

        // send only queues the broadcast, so the main looper has to idle before the receiver runs
        // and posts anything.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Keyed by title, so the summary lands under "Birthdays" and each person under their name;
        // two notifications with the same title would collapse into one entry.
        Map<String, Notification> byTitle = new HashMap<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            byTitle.put(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), n);
        }
        // Three people plus the summary make four.
        assertEquals(4, byTitle.size());
        assertTrue((byTitle.get("Birthdays").flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("Ana turns 30 today!", text(byTitle.get("Ana")));
        assertEquals("Bia turns 20 tomorrow", text(byTitle.get("Bia")));
        assertEquals("Caio turns 10 in 2 weeks", text(byTitle.get("Caio")));
        assertEquals(AlarmReceiver.GROUP_NOTIFICATION_BDAY_MAIN, byTitle.get("Ana").getGroup());
        assertTrue((byTitle.get("Ana").flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // A tap opens that person in XCadastro, above MainActivity.
        ShadowPendingIntent tap = shadowOf(byTitle.get("Ana").contentIntent);
        // The tap opens a stack of two intents: MainActivity at the bottom and XCadastro on top,
        // which receives the record id as a string extra.
        Intent[] intents = tap.getSavedIntents();
        assertEquals(MainActivity.class.getName(), intents[0].getComponent().getClassName());
        assertEquals(XCadastro.class.getName(), intents[1].getComponent().getClassName());
        assertEquals(String.valueOf(ana), intents[1].getStringExtra("id_data_rec"));

        // Exactly one alarm shows that the receiver set itself again rather than stacking alarms.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootSetsTheAlarmAgain() {
        // Only the master switch is enabled; boot alone must then lead to exactly one alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_habilita_notification", true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    /**
     * Reads the notification's body line, the one that holds the age and when the birthday is.
     */
    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
