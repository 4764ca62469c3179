/*
 * Plain unit tests of Utilidades, with no Android runtime. They check the sign index at each edge
 * date, including across the end of the year and on 29 February, and diferencaEntreDuasDatas for
 * its "m", "A" and "d" units.
 */
package com.br.fentenix;

import static org.junit.Assert.assertEquals;

import org.joda.time.LocalDate;
import org.junit.Test;

import java.util.Date;

public class UtilidadesTest {

    private final Utilidades util = new Utilidades();

    private static Date date(int year, int month, int day) {
        return new LocalDate(year, month, day).toDate();
    }

    @Test
    public void theSignIndexChangesAtEachEdgeAndAcrossTheYearsTurn() {
        // Each row holds a month, a day and the expected index. Index 0 starts on 20 March, and
        // index 9 runs from 22 December through 20 January, crossing the year's end.
        int[][] cases = {
                {3, 19, 11}, {3, 20, 0}, {4, 20, 0}, {4, 21, 1}, {6, 20, 2}, {6, 21, 3},
                {7, 22, 4}, {8, 23, 5}, {9, 23, 6}, {10, 23, 7}, {11, 21, 7}, {11, 22, 8},
                {12, 21, 8}, {12, 22, 9}, {12, 31, 9}, {1, 1, 9}, {1, 20, 9}, {1, 21, 10},
                {2, 18, 10}, {2, 19, 11}};
        for (int[] c : cases) {
            assertEquals(c[0] + "/" + c[1], c[2], util.retIndexOfSign(date(1990, c[0], c[1])));
        }
        // 29 February, in a leap year, falls in index 11.
        assertEquals(11, util.retIndexOfSign(date(1992, 2, 29)));
    }

    @Test
    public void theDifferenceCountsMonthsOrYearsAsTheCodeSays() {
        // 31 January to 1 March 2020 counts as 1 month under "m".
        assertEquals(1, util.diferencaEntreDuasDatas(date(2020, 1, 31), date(2020, 3, 1), "m"));
        // 1 June 2000 to 1 January 2024 is 23 full years under "A".
        assertEquals(23, util.diferencaEntreDuasDatas(date(2000, 6, 1), date(2024, 1, 1), "A"));
        // Under "d", these dates give 0.
        assertEquals(0, util.diferencaEntreDuasDatas(date(2000, 6, 1), date(2024, 1, 1), "d"));
    }
}
