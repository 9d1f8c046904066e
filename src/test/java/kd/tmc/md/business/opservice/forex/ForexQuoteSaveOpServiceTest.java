/*
 * Tests that the save service sets issavehistorytip and skips saving a quote whose history holds
 * an enabled row with a later issue time, while it still saves other quotes. Each quote is backed
 * up first without being saved. Whether it then appears in md_forexquote therefore shows only what
 * the service did. The stores are static, so each test uses its own ids, 9001 and 9002.
 */
package kd.tmc.md.business.opservice.forex;

import static kd.tmc.md.ForexQuoteExample.date;
import static kd.tmc.md.ForexQuoteExample.newQuote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.md.business.opservice.marketdata.MarketDataBakService;

public class ForexQuoteSaveOpServiceTest {
    /** 单据以给定 id 备份到历史库，未保存到单据库 */
    private static DynamicObject backedUpQuote(long id) {
        DynamicObject quote = newQuote("FQ-" + id);
        // A fixed id makes the history row's sourcebillid known while the bill store stays without
        // that id.
        quote.set("id", id);
        new MarketDataBakService().process(new DynamicObject[]{quote});
        return quote;
    }

    private static List<DynamicObject> savedQuotes() {
        return SaveServiceHelper.rows("md_forexquote");
    }

    @Test
    public void savesUnlessHistoryHoldsLaterEnabledRowThenFlagsOnlyThatOne() {
        DynamicObject flagged = backedUpQuote(9001L);
        // 15 Dec is one day before the 16 Dec history row, which therefore blocks the save.
        flagged.set("issuetime", date(2026, 12, 15));
        DynamicObject fresh = newQuote("FQ-NEW");
        // Both quotes go in one call, to show that the block applies only to the flagged document.
        new ForexQuoteSaveOpService().process(new DynamicObject[]{flagged, fresh});
        assertEquals(Boolean.TRUE, flagged.get("issavehistorytip"));
        assertTrue(savedQuotes().stream().noneMatch(row -> row.getPkValue().equals(9001L)));
        // An unflagged quote keeps null rather than false.
        assertNull(fresh.get("issavehistorytip"));
        assertTrue(savedQuotes().contains(fresh));
    }

    @Test
    public void earlierOrDisabledHistoryRowsDoNotBlockSave() {
        DynamicObject quote = backedUpQuote(9002L);
        // 17 Dec is after the 16 Dec snapshot, so that row is earlier and does not block.
        quote.set("issuetime", date(2026, 12, 17));
        DynamicObject disabled = TmcDataServiceHelper.newDynamicObject("md_forexquote_h");
        disabled.set("sourcebillid", 9002L);
        disabled.set("issuetime", date(2026, 12, 18));
        // This row is later (18 Dec) but has enable 0, which alone keeps it from blocking.
        disabled.set("enable", 0);
        SaveServiceHelper.save(new DynamicObject[]{disabled});
        new ForexQuoteSaveOpService().process(new DynamicObject[]{quote});
        assertNull(quote.get("issavehistorytip"));
        assertTrue(savedQuotes().contains(quote));
    }
}
