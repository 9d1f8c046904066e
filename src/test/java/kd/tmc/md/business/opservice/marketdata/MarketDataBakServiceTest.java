/*
 * Tests the backup of a saved forex quote into md_forexquote_h. Each backup yields one enabled,
 * audited history row per source id and issue time, with all four entries copied and their row
 * keys cleared. Each test saves a fresh quote so that it gets its own id. backUp then filters the
 * history by that id, because the stores are static and shared by every test in the run.
 */
package kd.tmc.md.business.opservice.marketdata;

import static kd.tmc.md.ForexQuoteExample.date;
import static kd.tmc.md.ForexQuoteExample.newQuote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MarketDataBakServiceTest {
    private static DynamicObject savedQuote() {
        DynamicObject quote = newQuote("FQ-BAK");
        // Saving assigns the next store id, so every call gives a different quote id.
        SaveServiceHelper.save(new DynamicObject[]{quote});
        return quote;
    }

    private static List<DynamicObject> backUp(DynamicObject quote) {
        new MarketDataBakService().process(new DynamicObject[]{quote});
        // Only rows whose sourcebillid equals this quote's id are returned, in store order.
        return SaveServiceHelper.rows("md_forexquote_h").stream()
                .filter(row -> quote.getPkValue().equals(row.get("sourcebillid"))).collect(Collectors.toList());
    }

    @Test
    public void backsUpSavedQuoteAsEnabledAuditedHistoryRow() {
        DynamicObject quote = savedQuote();
        List<DynamicObject> history = backUp(quote);
        assertEquals(1, history.size());
        DynamicObject row = history.get(0);
        // enable becomes 1 and billstatus C (the audit status) although the source is A, while
        // billno, issuetime and issuezone are copied unchanged.
        assertEquals(List.of(1, "C", "FQ-BAK", quote.getDate("issuetime"), quote.get("issuezone")),
                List.of(row.get("enable"), row.get("billstatus"), row.get("billno"), row.get("issuetime"), row.get("issuezone")));
        for (String entry : new String[]{"currpairs", "define", "quoteinput", "quoteoutput"}) {
            // Row counts match for each entry: one currency pair, three define rows, two input
            // rows and six output rows.
            assertEquals(quote.getDynamicObjectCollection(entry).size(), row.getDynamicObjectCollection(entry).size());
        }
        // Index 5 is the last output row, EUR/JPY 1M, so the backup keeps the row order.
        assertEquals("EUR/JPY", row.getDynamicObjectCollection("quoteoutput").get(5).get("output_quotetype"));
    }

    @Test
    public void sameIssueTimeReplacesSnapshotAndAnotherAddsOne() {
        DynamicObject quote = savedQuote();
        backUp(quote);
        // A second backup at the same issue time replaces the snapshot, so the count stays at 1.
        assertEquals(1, backUp(quote).size());
        quote.set("issuetime", date(2026, 12, 17));
        // A new issue time adds a second snapshot beside the first.
        assertEquals(2, backUp(quote).size());
    }

    @Test
    public void entryKeysAreDroppedAndWorkCalendarHoldsCalendarId() {
        DynamicObject quote = savedQuote();
        // Gives an output row an id of 7 to show that entry ids are not carried into history.
        quote.getDynamicObjectCollection("quoteoutput").get(0).set("id", 7L);
        DynamicObject history = backUp(quote).get(0);
        assertNull(history.getDynamicObjectCollection("currpairs").get(0).get("pkid"));
        assertEquals(quote.getDynamicObjectCollection("currpairs").get(0).get("fbasedataid"),
                history.getDynamicObjectCollection("currpairs").get(0).get("fbasedataid"));
        assertNull(history.getDynamicObjectCollection("quoteoutput").get(0).get("id"));
        DynamicObject sourceCalendar = quote.getDynamicObjectCollection("define").get(0).getDynamicObjectCollection("workcalendar").get(0);
        DynamicObject calendar = history.getDynamicObjectCollection("define").get(0).getDynamicObjectCollection("workcalendar").get(0);
        // In history, a work calendar row holds the calendar id 1L in fbasedataid instead of the
        // object, and its pkid is null.
        assertEquals(1L, calendar.get("fbasedataid"));
        assertNull(calendar.get("pkid"));
        // The source row still has pkid 1 and the calendar object, so the backup leaves the quote
        // unchanged.
        assertEquals(List.of(1L, 1L), List.of(sourceCalendar.get("pkid"), sourceCalendar.getDynamicObject("fbasedataid").getPkValue()));
    }

    @Test
    public void otherEntitiesPassUntouched() {
        DynamicObject history = backUp(savedQuote()).get(0);
        int rows = SaveServiceHelper.rows("md_forexquote_h").size();
        // Feeding a history row back in adds nothing, so only md_forexquote documents are backed
        // up.
        new MarketDataBakService().process(new DynamicObject[]{history});
        assertEquals(rows, SaveServiceHelper.rows("md_forexquote_h").size());
    }
}
