/*
 * Shows the preference screen and, each time the activity pauses, either schedules a one-shot
 * wake-up alarm aimed at AlarmReceiver for the saved time of day or cancels it, depending on the
 * saved notification switch. onCreate stores the application context, the default shared
 * preferences and the support fragment manager, the last two in static fields so the static nested
 * fragment can reach them, and then shows that fragment. The fragment keeps the summaries of the
 * time and auto-cancel rows in step with their stored values. When the time row is tapped, it
 * opens TimePickerFragment seeded with the saved hour and minute.
 */
package com.br.fentenix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

// Opcoes de ajuste de preferencias do usuario
public class Settings extends AppCompatActivity {

	boolean bShowNotf;
	private Context context;
	/**
	 * These are set only in onCreate, and the fragment's click handler reads both, so it depends
	 * on this activity having been created.
	 */
	static FragmentManager fm;
	static SharedPreferences getPrefs;

	/**
	 * setAlarm and cancelAlarm both build their PendingIntent from this request code and the same
	 * AlarmReceiver intent, which is what lets the cancel match the registered alarm.
	 */
	static final int requestCode = 987896;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContext(getApplicationContext());

		getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		fm = getSupportFragmentManager();
		
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		setTitle(R.string.title_activity_settings);

		// This uses the platform fragment manager because PrefOrderFragment extends
		// android.preference.PreferenceFragment, not a support fragment, and it fills the whole
		// content view.
		getFragmentManager().beginTransaction() .replace(android.R.id.content, new PrefOrderFragment()) .commit();

	}

	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Alarm state is synced only here, so a changed switch or time takes effect when the
		// screen pauses, not on each edit.
		defineAlarm();

	}

	public void defineAlarm(){
		getPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The switch defaults to off, so with no stored value the alarm is cancelled.
		bShowNotf = getPrefs.getBoolean("pref_habilita_notification", false);

		Log.d("onPause", "Pausando");


		if (bShowNotf){
			setAlarm();
		}else{
			cancelAlarm();
		}
	}

	public void setAlarm() {
		 long currTime = System.currentTimeMillis();

		 // The stored time must be two numbers joined by a colon; any other text makes parseInt or
		 // the array access throw.
		 String horaAlarm = getPrefs.getString("pref_horario_notification", "08:00");

		 String[] separated = horaAlarm.split(":");
		 
		 Log.d("tag", "setAlarm: " + horaAlarm);

		// creating a calendar object with the current date and time
        // we now set the hour and minute values from the saved preference
	 	 Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(currTime);
         calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separated[0]));
         calendar.set(Calendar.MINUTE, Integer.parseInt(separated[1]));
         calendar.set(Calendar.SECOND, 0);
         calendar.set(Calendar.MILLISECOND, 0);

		 // This keeps the alarm in the future: at 09:30 with a stored 08:00, today's 08:00 has
		 // passed, so the alarm moves to 08:00 tomorrow.
		 if(calendar.getTimeInMillis()<currTime){
	     	calendar.add(Calendar.DAY_OF_MONTH,1);
		 }

		// create a PendingIntent
		AlarmManager alarmMgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // set() fires once. Registering the same PendingIntent again replaces the earlier alarm
        // rather than adding a second one.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		Log.d("tag", "Alarm set for: " + new Date(calendar.getTimeInMillis()));

	}
	
	public void cancelAlarm(){
		Log.d("TAG", "cancelAlarm: ok");

		AlarmManager alarmMgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmMgr.cancel(alarmIntent);
	}

	// Subclasse para geracao e edicao de fragmento de opcoes
	public static class PrefOrderFragment extends PreferenceFragment 
			implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener  {

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_general);

			Preference pref = findPreference("pref_horario_notification");
			updateSumm(pref);
			
			Preference prefAutoCancel= findPreference("pref_not_auto_cancel");
			updateSumm(prefAutoCancel);
			
			pref.setOnPreferenceClickListener(this);
			
			// The listener is registered here and removed in onDestroy, so summaries update while
			// the screen exists and the listener does not outlive the fragment.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
				
			
		}

		@Override
		public void onDestroy() {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		// Atualiza a descricao da opcao
		public void updateSumm(Preference pref){
			if(pref != null) {
				if (pref.getKey().equals("pref_horario_notification")) {
					// The "08:00" default is the same one setAlarm and onPreferenceClick use.
					pref.setSummary(pref.getSharedPreferences().getString("pref_horario_notification", "08:00"));
				}
				if (pref.getKey().equals("pref_not_auto_cancel")) {
					// An unset auto-cancel value is shown as on.
					if (pref.getSharedPreferences().getBoolean("pref_not_auto_cancel", true)) {
						pref.setSummary(getString(R.string.pref_sum_not_auto_cancel_true));
					} else {
						pref.setSummary(getString(R.string.pref_sum_not_auto_cancel_false));
					}
				}
			}
		}
		
		@SuppressWarnings("ConstantConditions")
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// findPreference gives null for keys with no row on this screen, which updateSumm
			// ignores; isAdded skips the update once the fragment is detached.
			Preference mPref =  findPreference(key);
			if(isAdded()){
				updateSumm(mPref);
			}
		}
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (preference.getKey().equals("pref_horario_notification")) {
				TimePickerFragment mfrag = new TimePickerFragment();
				
				// This reads the static getPrefs set in Settings.onCreate, so it needs that
				// activity to have run first.
				String horaAlarm = getPrefs.getString("pref_horario_notification", "08:00");
				String[] separated = horaAlarm.split(":");
				 
				 
				mfrag.setHourAndMinute(Integer.parseInt(separated[0]), Integer.parseInt(separated[1]));
				mfrag.show(fm, "timePicker");
			}
			// Returning false reports the click as not handled.
			return false;
		}
	}
}
