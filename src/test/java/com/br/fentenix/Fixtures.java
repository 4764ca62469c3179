/*
 * Helpers shared by the tests. They insert people through SQLConn, build MainActivity's options
 * menu so tests can select items, and read the main list's visible rows as text.
 */
package com.br.fentenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

// Shared by the tests: people saved through SQLConn, and the main list as it is shown.
final class Fixtures {

    /**
     * Taken once when the class loads, so every test computes against the same day.
     */
    static final LocalDate TODAY = LocalDate.now();

    static long save(Context context, String name, LocalDate birth) {
        SQLConn conn = new SQLConn(context).open();
        // Dates are stored as yyyyMMdd; for example, 10 Jan 1990 becomes "19900110". The new row
        // id is returned.
        long id = conn.createEntry(name, birth.toString("yyyyMMdd"));
        conn.close();
        return id;
    }

    static MenuBuilder menu(MainActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // Filling a standalone MenuBuilder gives tests real items to pass to onOptionsItemSelected
        // without a toolbar.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Each row that the window placed on screen, its four texts joined by '|'. */
    static List<String> rows(MainActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv_dates);
        // Turning off animations and idling lets layout finish, so the children read below are the
        // settled rows.
        rv.setItemAnimator(null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows off screen are not included.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(text(row, R.id.tv_title_rec) + "|" + text(row, R.id.tv_date_rec) + "|"
                    + text(row, R.id.tv_tempo) + "|" + text(row, R.id.tv_dias_fal));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Fixtures() {
    }
}
