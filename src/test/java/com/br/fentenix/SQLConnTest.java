/*
 * Tests SQLConn directly on a database that is opened before each test and closed after it. The
 * tests cover list order, the day-and-month filter, lookups by id and name with their miss values,
 * row counts from update and delete, and that deleted ids are not reused.
 */
package com.br.fentenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLConnTest {

    private SQLConn conn;

    @Before
    public void open() {
        conn = new SQLConn(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        conn.close();
    }

    @Test
    public void createsAndListsAllByNameOrByDayAndMonth() {
        long zeca = conn.createEntry("Zeca", "19901225");
        conn.createEntry("Ana", "20001225");
        conn.createEntry("Beto", "19901224");

        // A null filter returns every row, sorted by name, so "Zeca" comes last.
        List<DateRec> all = conn.getAllRecs(null);
        assertEquals(3, all.size());
        assertEquals("Ana", all.get(0).getsTitle());
        assertEquals(String.valueOf(zeca), all.get(2).getsId());

        // The filter's year is ignored: "20261225" matches both people born on 25 December,
        // whatever their birth year. The one born on the 24th is left out.
        List<DateRec> christmas = conn.getAllRecs("20261225");
        assertEquals(2, christmas.size());
        assertEquals("Ana", christmas.get(0).getsTitle());
        assertEquals("Zeca", christmas.get(1).getsTitle());
    }

    @Test
    public void looksUpByIdAndByName() {
        long id = conn.createEntry("Ana", "20000101");

        assertEquals("Ana", conn.getDtRec(id).getsTitle());
        assertEquals("Ana", conn.getName(id));
        assertEquals("20000101", conn.getDtBirht(id));
        assertEquals(id, conn.existTitle("Ana"));

        // When an id is missing, getDtRec returns null, getName and getDtBirht return "", and
        // existTitle returns -1. existTitle is case-sensitive, so "ana" also misses.
        assertNull(conn.getDtRec(id + 1));
        assertEquals("", conn.getName(id + 1));
        assertEquals("", conn.getDtBirht(id + 1));
        assertEquals(-1, conn.existTitle("ana"));
    }

    @Test
    public void updatesAndDeletesById() {
        int id = (int) conn.createEntry("Ana", "20000101");

        // Update and delete return the number of affected rows: 1 on a hit, 0 on a missing id or a
        // repeated delete.
        assertEquals(1, conn.updateEntry(id, "Ana Maria", "20000202"));
        assertEquals("Ana Maria", conn.getName(id));
        assertEquals("20000202", conn.getDtBirht(id));
        assertEquals(0, conn.updateEntry(id + 1, "X", "20000202"));

        assertEquals(1, conn.deleteEntry(id));
        assertEquals(0, conn.deleteEntry(id));
        assertEquals(0, conn.getAllRecs(null).size());

        // A deleted id is not handed out again.
        assertEquals(id + 1, conn.createEntry("Beto", "20000101"));
    }
}
