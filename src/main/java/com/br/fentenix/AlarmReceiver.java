/*
 * Posts age reminders when its broadcast arrives. onReceive first calls Settings.defineAlarm.
 * Then, for each reminder offset turned on in the default shared preferences (same day, one or two
 * days ahead, one or two weeks ahead), it computes a target date and has searchDates fetch that
 * day's records from SQLConn. Each record becomes a notification through notificar: its text holds
 * the title and the age reached on the target date, and tapping it opens XCadastro with the record
 * id. The uri field is shared by all these calls, so only the first notification of a broadcast
 * plays a sound.
 */
package com.br.fentenix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String TAG_NOTIFICATION_BDAY_MAIN = "notification_bday_main";
    public static final String GROUP_NOTIFICATION_BDAY_MAIN = "group_notification_bday_main";
    /**
     * Sound for the next notification. It is set to the default notification sound at the start of
     * each onReceive and cleared to null after the first record is notified, so later searchDates
     * calls in the same broadcast stay silent.
     */
    Uri uri;

    /**
     * Formats the target day as yyyyMMdd, the form handed to SQLConn.getAllRecs.
     */
    private static final SimpleDateFormat dateFormDB = new SimpleDateFormat("yyyyMMdd");

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("tag", "onReceive: okok");
        Settings settings  = new Settings();
        settings.setContext(context);
        settings.defineAlarm();

        SQLConn conn = new SQLConn(context);

        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default values: auto cancel and same-day reminders are on, and every advance reminder is
        // off until the user enables it.
        boolean bAutoCancel=prefs.getBoolean("pref_not_auto_cancel",true);
        boolean bNoDia=prefs.getBoolean("pref_not_no_dia", true);
        boolean b1Dia=prefs.getBoolean("pref_not_1_dia", false);
        boolean b2Dia=prefs.getBoolean("pref_not_2_dia", false);
        boolean b1Sem=prefs.getBoolean("pref_not_1_semana", false);
        boolean b2Sem=prefs.getBoolean("pref_not_2_semana",false);

        Date dHoje = new Date();
        Calendar dsHoje = Calendar.getInstance();

        String stNotif_nd;

        if (bNoDia) {
            stNotif_nd = context.getString(R.string.text_notification);
            searchDates(context, dHoje, conn, stNotif_nd, bAutoCancel);
        }

        if (b1Dia) {
            stNotif_nd = context.getString(R.string.text_notification_1_dia);
            // dsHoje is reset to today before each offset is added, so offsets never pile up.
            // Without the reset, enabling both the one-day and two-day reminders would search
            // three days ahead instead of two.
            dsHoje.setTime(dHoje);
            dsHoje.add(Calendar.DATE, 1);
            searchDates(context, dsHoje.getTime(), conn, stNotif_nd, bAutoCancel);
        }

        if (b2Dia) {
            stNotif_nd = context.getString(R.string.text_notification_2_dia);
            dsHoje.setTime(dHoje);
            dsHoje.add(Calendar.DATE, 2);
            searchDates(context, dsHoje.getTime(), conn, stNotif_nd, bAutoCancel);
        }

        if (b1Sem) {
            stNotif_nd = context.getString(R.string.text_notification_1_semana);
            dsHoje.setTime(dHoje);
            dsHoje.add(Calendar.DATE, 7);
            searchDates(context, dsHoje.getTime(), conn, stNotif_nd, bAutoCancel);
        }

        if (b2Sem) {
            stNotif_nd = context.getString(R.string.text_notification_2_semana);
            dsHoje.setTime(dHoje);
            dsHoje.add(Calendar.DATE, 14);
            searchDates(context, dsHoje.getTime(), conn, stNotif_nd, bAutoCancel);
        }
    }

    private void searchDates(Context context, Date dTarget, SQLConn conn, String stNotif_nd, boolean bAutoCancel){
        List<DateRec> lDates;

        conn.open();
        // The connection is closed before any notification is built, so the loop below works only
        // on the returned list.
        lDates = conn.getAllRecs(dateFormDB.format(dTarget));
        conn.close();

        for (DateRec dateRec : lDates) {
            LocalDate localBirthday = new LocalDate(dateRec.getdDate());
            LocalDate localTarget = new LocalDate(dTarget);
            // Counts whole years from the stored date to the target date, so the age is the one
            // reached on that day. For a target one day before the tenth anniversary the period is
            // 9 years; on the anniversary it is 10.
            Period p = new Period(localBirthday, localTarget, PeriodType.years());
            int iIdade = p.getYears();
            // The localized string receives the title first and the age second as format
            // arguments.
            String stNotif = String.format(stNotif_nd, dateRec.getsTitle(), iIdade);
            notificar(context, dateRec.getsTitle(), stNotif, dateRec.getsId(), uri, bAutoCancel);

            // Only the first notification plays the sound
            uri = null;
        }
    }

    public void notificar(Context context, String sMess_title, String sMessage, String id, Uri uri, boolean bAutoCancel) {

        // Channel id shared by each record notification and the group summary.
        final String CHANNEL_ID = "birthday_notification_main";

        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android 8 and later the channel is low importance with no sound, so any sound comes
        // only from playNotificationSound. Creating a channel whose id already exists does not add
        // a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.birthday_notification_channel_text), importance);
            mChannel.setDescription(context.getString(R.string.birthday_notification_channel_desc));
            mChannel.setSound(null, null);

            mNotifyMgr.createNotificationChannel(mChannel);
        }

        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_small_notification_branco)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(sMess_title)
                .setContentText(sMessage);


        // The sound is played directly, apart from the notification, and only when the caller
        // passes a non-null uri.
        if (uri != null) {
            playNotificationSound(context, uri);
        }

        mBuilder.setAutoCancel(bAutoCancel);

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(sMessage));
        TaskStackBuilder stackBuilder;
        stackBuilder = getIntents(context, id);

        // Gets a PendingIntent containing the entire back stack
        int number = Integer.parseInt(id);
        // The record id doubles as the request code, so each record keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras of one that already exists. id must be
        // decimal digits, or parseInt above throws NumberFormatException.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(number, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setGroup(GROUP_NOTIFICATION_BDAY_MAIN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7 and later a summary with a fixed tag and id -1 is posted for the group.
            // Posting it again for every record replaces the earlier summary instead of adding
            // another.
            mNotifyMgr.notify(TAG_NOTIFICATION_BDAY_MAIN, -1, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.notif_summ_title))
                    .setSmallIcon(R.drawable.ic_small_notification_branco)
                    .setGroup( AlarmReceiver.GROUP_NOTIFICATION_BDAY_MAIN)
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .build());
        }

        // The record id is used as the notification id
        mNotifyMgr.notify(number, mBuilder.build());

    }

    // Function to play notification sound
    public void playNotificationSound(Context context, Uri uri) {
        // getRingtone can return null for a uri it cannot resolve, and then nothing plays. The
        // isPlaying check keeps a ringtone that is already sounding from being restarted.
        Ringtone r = RingtoneManager.getRingtone(context, uri);
        if (r != null) {
            if (!r.isPlaying()) {
                r.play();
            }
        }
    }

    /**
     * Builds the back stack for a tap: the parent activities declared for XCadastro, then
     * XCadastro itself carrying the record id in the extra id_data_rec.
     */
    private static TaskStackBuilder getIntents(Context context, String id) {

        Intent resultIntent;

        resultIntent = new Intent(context, XCadastro.class);
        resultIntent.putExtra("id_data_rec", id);

        // Create the TaskStackBuilder and add the intent, which inflates the
        // back stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(XCadastro.class);
        stackBuilder.addNextIntent(resultIntent);
        return stackBuilder;
    }
}
