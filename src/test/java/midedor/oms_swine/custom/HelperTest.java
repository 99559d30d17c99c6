/*
 * Checks Helper's locale-aware number formats and its parsing and display of server and picker
 * dates.
 */
package midedor.oms_swine.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Locale;

import org.junit.Test;

/** The number and date rules every report screen rests on. */
public class HelperTest {

    @Test
    public void numbersFollowTheLanguageAndFormatNumber3StaysParseable() {
        Locale vi = new Locale("vi");
        // 1234.4 rounds to a whole number; English groups with a comma and Vietnamese with a dot.
        assertEquals("1,234", Helper.formatNumber(1234.4, Locale.ENGLISH));
        assertEquals("1.234", Helper.formatNumber(1234.4, vi));
        assertEquals("1,234.50", Helper.formatNumber2(1234.5, Locale.ENGLISH));
        // formatNumber3 must stay readable by Double.parseDouble even under a locale that groups
        // with dots.
        assertEquals(1234.5, Double.parseDouble(Helper.formatNumber3(1234.5, vi)), 0.0);
    }

    @Test
    public void serverDatesAndDisplayDates() throws Exception {
        // Both server date formats must yield the same instant.
        assertEquals(1546338600000L, Helper.formatDate("/Date(1546338600000+0700)/").getTime());
        assertEquals(1546338600000L, Helper.formatDateBlockchain("2019-01-01T10:30:00.000Z").getTime());
        try {
            // formatDate2 rejects a bare yyyyMMdd string with ParseException.
            Helper.formatDate2("20190101");
            fail("not a server date");
        } catch (ParseException expected) {
        }
        assertEquals("31 Jan 2019", Helper.getDateString("en", "20190131"));
        assertEquals("Jan 2019", Helper.getMonthString("en", "20190101"));
        assertEquals("2019-01-31", Helper.getDateString2("en", "20190131"));
    }
}
