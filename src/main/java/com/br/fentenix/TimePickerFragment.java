/*
 * Shows a time picker that starts at the hour and minute given to setHourAndMinute, or at 08:00 if
 * none were given. When the user confirms, it writes the chosen time to the default shared
 * preferences.
 */
package com.br.fentenix;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

// Seletor do horario das notificacoes, aberto pela tela de Settings
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private int hour = 8, minute = 0;

    /**
     * Takes effect only if called before the dialog is built, since onCreateDialog reads these
     * fields just once.
     */
    public void setHourAndMinute(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The device's 12- or 24-hour setting changes only how the picker looks; onTimeSet always
        // receives 0–23 hours.
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    // Stored as "HH:mm", the form that Settings.setAlarm parses
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Locale.US keeps the digits ASCII and %02d pads them, so hour 7 and minute 5 are stored
        // as "07:05".
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString("pref_horario_notification",
                        String.format(Locale.US, "%02d:%02d", hourOfDay, minute))
                .apply();
    }
}
