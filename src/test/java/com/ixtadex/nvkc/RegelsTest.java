/*
 * Tests rules that need no screen: Phone's mapping from day of the week to opening times, whether
 * a phone is open now in TelephoneServices.phoneOpen and LabgidsApplication.isOpen, bb-code to
 * HTML, and JSON date parsing in DbHelper. telefoon fills every day with a marker that names it.
 * vandaag gives only the current day real hours, so the open checks depend on the clock alone.
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Phone;
import com.ixtadex.nvkc.services.TelephoneServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalTime;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RegelsTest {

    /** A phone whose times tell the day: Sunday "1o"/"1c" ... Saturday "7o"/"7c". */
    private static Phone telefoon() {
        Phone p = new Phone();
        // Each marker is the Calendar day number plus o or c, so the check can compute the
        // expected value as d + "o".
        p.SundayOpen = "1o"; p.MondayOpen = "2o"; p.TuesdayOpen = "3o"; p.WednesdayOpen = "4o";
        p.ThursdayOpen = "5o"; p.FridayOpen = "6o"; p.SaturdayOpen = "7o";
        p.SundayClosed = "1c"; p.MondayClosed = "2c"; p.TuesdayClosed = "3c"; p.WednesdayClosed = "4c";
        p.ThursdayClosed = "5c"; p.FridayClosed = "6c"; p.SaturdayClosed = "7c";
        return p;
    }

    /** The phone, with the times of today set and every other day closed all day. */
    private static Phone vandaag(String open, String dicht) {
        Phone p = telefoon();
        // d runs over the Calendar day values, 1 for Sunday to 7 for Saturday. The current day
        // gets the given limits and every other day gets 00:00 to 00:00.
        for (int d = 1; d <= 7; d++) {
            boolean vandaag = d == Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            String o = vandaag ? open : "00:00";
            String c = vandaag ? dicht : "00:00";
            switch (d) {
                case 1: p.SundayOpen = o; p.SundayClosed = c; break;
                case 2: p.MondayOpen = o; p.MondayClosed = c; break;
                case 3: p.TuesdayOpen = o; p.TuesdayClosed = c; break;
                case 4: p.WednesdayOpen = o; p.WednesdayClosed = c; break;
                case 5: p.ThursdayOpen = o; p.ThursdayClosed = c; break;
                case 6: p.FridayOpen = o; p.FridayClosed = c; break;
                default: p.SaturdayOpen = o; p.SaturdayClosed = c; break;
            }
        }
        return p;
    }

    @Test
    public void telefoonKoppeltDagVanDeWeekAanDeTijden() {
        Phone p = telefoon();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            assertEquals(d + "o", p.getOpenTimeForDay(d));
            assertEquals(d + "c", p.getClosedTimeForDay(d));
        }
        // Numbers outside 1 to 7 give UNKNOWN rather than failing.
        assertEquals("UNKNOWN", p.getOpenTimeForDay(0));
        assertEquals("UNKNOWN", p.getClosedTimeForDay(8));
    }

    @Test
    public void telefoonIsOpenTussenDeTijdenVanVandaag() throws Exception {
        // phoneOpen reads the clock: keep off the first and last minute of the day, where the
        // exclusive limits 00:00 and 23:59 leave no open window
        while (LocalTime.now().isBefore(LocalTime.of(0, 1)) || !LocalTime.now().isBefore(LocalTime.of(23, 59))) {
            Thread.sleep(1000);
        }
        // Limits of 00:00 and 23:59 count as open at any time between them. Equal limits count as
        // closed. Text that is not a time makes phoneOpen throw ParseException.
        assertTrue(TelephoneServices.phoneOpen(vandaag("00:00", "23:59")));
        assertFalse(TelephoneServices.phoneOpen(vandaag("00:00", "00:00")));
        assertThrows(ParseException.class, () -> TelephoneServices.phoneOpen(vandaag("8 uur", "17:00")));

        // the lab's own hours, stored with the phone
        SharedPreferencesController.setPhoneProperties(vandaag("00:00", "00:00"));
        assertFalse(LabgidsApplication.isOpen());
        SharedPreferencesController.setPhoneProperties(vandaag("00:00", "23:59"));
        assertTrue(LabgidsApplication.isOpen());
    }

    @Test
    public void bbCodeWordtVeiligeHtml() {
        // Literal angle brackets are escaped while bb tags become HTML. A newline becomes <br />,
        // sub is wrapped in two small tags, and url and email tags become links.
        assertEquals("&lt;b&gt; <strong>vet</strong> <em>schuin</em> H<sub><small><small>2</small></small></sub>O<br />"
                        + "<a href=\"http://lab.nl\">site</a> <a href=\"mailto:lab@z.nl\">lab@z.nl</a>",
                LabgidsApplication.getNiceHtmlFromBbCode("<b> [b]vet[/b] [i]schuin[/i] H[sub]2[/sub]O\n"
                        + "[url=http://lab.nl]site[/url] [email]lab@z.nl[/email]"));
        // Newlines next to the list tags are dropped and each [*] becomes an li element. A null
        // input returns null.
        assertEquals("Buizen:<ul><li>EDTA</li><li>Serum</li></ul>Klaar",
                LabgidsApplication.getNiceHtmlFromBbCode("Buizen:[list]\n[*]EDTA\n[*]Serum\n[/list]\nKlaar"));
        assertNull(LabgidsApplication.getNiceHtmlFromBbCode(null));
    }

    @Test
    public void jsonDatumWordtGelezenOfNull() {
        // 13:40 at +0200 parses to 11:40 UTC. Seven fractional digits are cut to milliseconds, so
        // .7024675 becomes .702. Text in another format returns null instead of throwing.
        assertEquals(Instant.parse("2024-05-20T11:40:00Z"),
                DbHelper.fromJsonDate("test", "2024-05-20T13:40:00.0000000+0200").toInstant());
        assertEquals(Instant.parse("2013-09-19T12:59:36.702Z"),
                DbHelper.fromJsonDate("test", "2013-09-19T14:59:36.7024675+0200").toInstant());
        assertNull(DbHelper.fromJsonDate("test", "20 mei 2024"));
    }
}
