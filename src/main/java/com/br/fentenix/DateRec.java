/*
 * Holds one record's id, title and date, with three orderings. The natural order is by title,
 * ignoring case; drNiverComparator orders by the date's trailing four characters, measured against
 * Utilidades.sHoje; drAgeComparator orders by the full formatted date, latest first.
 * createDateList builds numbered sample records from a static counter shared across calls.
 */
package com.br.fentenix;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class DateRec implements Comparable<DateRec> {

    /**
     * Keeps counting across createDateList calls, so sample ids continue rather than restart at 1.
     */
    private static int lastDateId = 0;
    private String sId;
    private String sTitle;
    private Date dDate;
    public static String orderNiver = "NIVER", orderAge = "AGE", orderName = "NAME";

    String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    Date getdDate() {
        return dDate;
    }

    String getsTitle() {
        return sTitle;
    }

    public void setdDate(Date dDate) {
        this.dDate = dDate;
    }

    public void setsTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    DateRec(String name, String niver, String sID) {
        this.sTitle = name;
        try {
            // On a ParseException the stack trace is printed and dDate stays null.
            this.dDate = Utilidades.dateFormDB.parse(niver);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.sId = sID;
    }

    public static List<DateRec> createDateList(int numDates) {
        List<DateRec> dates = new ArrayList<>();

        for (int i = 1; i <= numDates; i++) {
            lastDateId++;
            dates.add(new DateRec(("Data " + lastDateId), "03/03/1989", (String.valueOf(lastDateId))));
        }

        return dates;
    }

    @Override
    public int compareTo(@NonNull DateRec o) {

        String cmpTo = o.getsTitle().toUpperCase();
        String cmpFrom = this.getsTitle().toUpperCase();

        // String.compareTo is antisymmetric, so this is twice the plain comparison with the same
        // sign: ANA against BIA gives -1 - 1 = -2.
        return cmpFrom.compareTo(cmpTo) - cmpTo.compareTo(cmpFrom);
    }

    static Comparator<DateRec> drNiverComparator = new Comparator<DateRec>() {

        public int compare(DateRec dRecZ, DateRec dRecY) {

            String stDataZ = Utilidades.dateFormDB.format(dRecZ.getdDate());
            String stDataY = Utilidades.dateFormDB.format(dRecY.getdDate());
            String mHoje = Utilidades.sHoje;
            // Only the last four characters are compared, which drops the year when the format
            // ends in MMdd.
            stDataZ = stDataZ.substring(stDataZ.length() - 4);
            stDataY = stDataY.substring(stDataY.length() - 4);
            mHoje = mHoje.substring(mHoje.length() - 4);

            // Keys on or after today's get a '0' prefix and earlier ones a 'Z', and '0' sorts
            // before 'Z', so upcoming days come first. With today's key 0615, 0620 becomes 00620
            // and 0101 becomes Z0101.
            stDataZ = stDataZ.compareTo(mHoje) >= 0 ? ("0" + stDataZ) : ("Z" + stDataZ);
            stDataY = stDataY.compareTo(mHoje) >= 0 ? ("0" + stDataY) : ("Z" + stDataY);

            //ascending order
            return stDataZ.compareTo(stDataY) - stDataY.compareTo(stDataZ);
        }
    };

    static Comparator<DateRec> drAgeComparator = new Comparator<DateRec>() {

        public int compare(DateRec dRecZ, DateRec dRecY) {

            // The arguments are compared in swapped order, so the later date string sorts first.
            String stDataZ = Utilidades.dateFormDB.format(dRecZ.getdDate());
            String stDataY = Utilidades.dateFormDB.format(dRecY.getdDate());

            //descending order
            return stDataY.compareTo(stDataZ) - stDataZ.compareTo(stDataY);
        }
    };
}
