/*
 * Builds sample forex quote documents and runs the save validator, the save service and the
 * history backup in turn, printing what each leaves behind; its static builders are reused by the
 * tests. newQuote makes a quote with EUR/USD and USD/JPY as input pairs and EUR/JPY as a cross
 * rate through USD, each with Today and 1M output rows. main validates one complete quote and one
 * that lacks an input date, then saves and backs up the complete one and lists the history rows.
 * Finally it saves that quote again with an earlier issue time, which makes the save service set
 * issavehistorytip.
 */
package kd.tmc.md;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.md.business.opservice.forex.ForexQuoteSaveOpService;
import kd.tmc.md.business.opservice.marketdata.MarketDataBakService;
import kd.tmc.md.business.validate.forex.ForexQuoteSaveOppValidator;

/**
 * 示例：在平台替身上做宿主的那部分工作，依次运行保存校验、保存服务和历史备份
 */
public class ForexQuoteExample {
    public static void main(String[] args) {
        DynamicObject quote = newQuote("FQ-001");
        DynamicObject noDateQuote = newQuote("FQ-002");
        // Clears only the first input row's date, so FQ-002 gets the missing-date message and
        // FQ-001 none.
        noDateQuote.getDynamicObjectCollection("quoteinput").get(0).set("date", null);
        ExtendedDataEntity[] dataEntities = {new ExtendedDataEntity(quote), new ExtendedDataEntity(noDateQuote)};
        ForexQuoteSaveOppValidator validator = new ForexQuoteSaveOppValidator();
        // Messages are kept per wrapper instance, so they are read back through the same array
        // elements.
        validator.validate(dataEntities);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            System.out.println(dataEntity.getDataEntity().getString("billno") + " 校验信息：" + validator.getErrorMessages(dataEntity));
        }

        // Saving before backing up gives the quote its id, which the history row then records as
        // sourcebillid.
        new ForexQuoteSaveOpService().process(new DynamicObject[]{quote});
        new MarketDataBakService().process(new DynamicObject[]{quote});
        System.out.println("已保存单据 id：" + quote.getPkValue());
        // The history entity has its own store, separate from md_forexquote.
        for (DynamicObject history : SaveServiceHelper.rows("md_forexquote_h")) {
            System.out.println("历史库：id " + history.getPkValue() + "，sourcebillid " + history.get("sourcebillid")
                    + "，enable " + history.get("enable") + "，billstatus " + history.get("billstatus")
                    + "，issuetime " + history.getDate("issuetime") + "，输出页 " + history.getDynamicObjectCollection("quoteoutput").size() + " 行");
        }

        // One day before the 16 Dec snapshot, so history now holds an enabled row with a later
        // issue time than the quote.
        quote.set("issuetime", date(2026, 12, 15));
        new ForexQuoteSaveOpService().process(new DynamicObject[]{quote});
        System.out.println("提前发布时间后再保存，issavehistorytip：" + quote.get("issavehistorytip"));
    }

    /**
     * 一张完整的外汇报价：EUR/USD、USD/JPY 为输入，EUR/JPY 经中间币 USD 交叉汇率
     */
    public static DynamicObject newQuote(String billno) {
        // Entity and field names must exist in the entity layouts, or newDynamicObject and set
        // throw IllegalArgumentException.
        DynamicObject quote = TmcDataServiceHelper.newDynamicObject("md_forexquote");
        quote.set("billno", billno);
        // Saved as A; the backup test expects its history copy to carry C.
        quote.set("billstatus", "A");
        quote.set("issuetime", date(2026, 12, 16));
        quote.set("issuezone", baseData("bd_timezone", 1L, "UTC+8"));
        // A currpairs row pairs a pkid with the base data object in fbasedataid; the backup test
        // shows pkid dropped and fbasedataid kept.
        addRow(quote, "currpairs", "pkid", 1L, "fbasedataid", baseData("bd_currpair", 1L, "EUR/JPY"));
        DynamicObject calendar = baseData("bd_workcalendar", 1L, "CN");
        // Both input pairs get a specify/specify define row with the sys rule and an input row.
        // Each define row sets the forward quotation, date axis and adjust method that this setup
        // requires.
        for (String quoteType : new String[]{"EUR/USD", "USD/JPY"}) {
            DynamicObject defineRow = addRow(quote, "define", "quotetype", quoteType, "spotmethod", "specify",
                    "fowardmethod", "specify", "daterule", "sys", "dateadjustmethod", "following",
                    "fowardquotation", "points", "dateaxis", "standard");
            // The work calendar is an entry nested inside each define row, not on the quote
            // itself.
            addRow(defineRow, "workcalendar", "pkid", 1L, "fbasedataid", calendar);
            // Full buy, sell and mid prices with a date, the combination the validator accepts for
            // an input row.
            addRow(quote, "quoteinput", "date", date(2026, 12, 16), "buyprice", new BigDecimal("1.10"),
                    "sellprice", new BigDecimal("1.12"), "midprice", new BigDecimal("1.11"));
        }
        // Cross pair with rule none; the validator requires a date axis and a middle currency for
        // it, and both are given here.
        addRow(quote, "define", "quotetype", "EUR/JPY", "spotmethod", "crossExRate", "fowardmethod", "crossExRate",
                "daterule", "none", "dateaxis", "standard", "midcurrency", baseData("bd_currency", 1L, "USD"));
        // Three pairs times two terms gives six output rows, with EUR/JPY last at indexes 4 and 5.
        // Buy 1.10 is below sell 1.12, and both legs cover Today and 1M, so the quote passes every
        // output check.
        for (String quoteType : new String[]{"EUR/USD", "USD/JPY", "EUR/JPY"}) {
            for (String term : new String[]{"Today", "1M"}) {
                addOutput(quote, quoteType, term, "1.10", "1.12");
            }
        }
        return quote;
    }

    public static DynamicObject addOutput(DynamicObject quote, String quoteType, String term, String buyPrice, String sellPrice) {
        // Prices come in as strings so BigDecimal keeps them exact, for example 1.10 rather than a
        // binary double.
        return addRow(quote, "quoteoutput", "output_quotetype", quoteType, "output_term", term,
                "output_buyprice", new BigDecimal(buyPrice), "output_sellprice", new BigDecimal(sellPrice));
    }

    /** 新增分录行，按 字段名、值 依次赋值 */
    public static DynamicObject addRow(DynamicObject parent, String entryName, Object... fieldValues) {
        // fieldValues alternate field name and value; a name that is not a String throws
        // ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException on the last
        // name.
        DynamicObject row = parent.getDynamicObjectCollection(entryName).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    private static DynamicObject baseData(String entityName, long id, String number) {
        DynamicObject baseData = TmcDataServiceHelper.newDynamicObject(entityName);
        baseData.set("id", id);
        baseData.set("number", number);
        // The name repeats the number, so printed base data shows the same code either way.
        baseData.set("name", number);
        return baseData;
    }

    public static Date date(int year, int month, int day) {
        // GregorianCalendar months start at 0, so date(2026, 12, 16) passes 11, which is December;
        // the time is midnight in the default time zone.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }
}
