/*
 * Tests the save validator's messages for each document. The cases cover an empty output page,
 * define fields required by quote method and date rule, input dates and complete price or points
 * sets, and buy above sell. They also cover the cross-rate leg check, which only documents that
 * passed the earlier checks receive. Each case starts from the complete quote built by newQuote
 * and changes one thing. validate returns one message list per document, in argument order.
 */
package kd.tmc.md.business.validate.forex;

import static kd.tmc.md.ForexQuoteExample.addOutput;
import static kd.tmc.md.ForexQuoteExample.addRow;
import static kd.tmc.md.ForexQuoteExample.newQuote;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class ForexQuoteSaveOppValidatorTest {
    private static List<List<String>> validate(DynamicObject... quotes) {
        // The wrappers are kept so messages can be looked up by the same instances; a document
        // without errors gives an empty list.
        ExtendedDataEntity[] dataEntities = Arrays.stream(quotes).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        ForexQuoteSaveOppValidator validator = new ForexQuoteSaveOppValidator();
        validator.validate(dataEntities);
        return Arrays.stream(dataEntities).map(validator::getErrorMessages).collect(Collectors.toList());
    }

    private static String required(int row, String displayName) {
        // Row numbers are 1-based: required(1, "中间币") means the first define row.
        return "第" + row + "行分录的" + displayName + "不能为空。";
    }

    @Test
    public void completeQuotePassesAndFaultyQuoteGetsMessages() {
        DynamicObject faulty = newQuote("FQ-2");
        // With no output rows, this single message is the only one expected.
        faulty.getDynamicObjectCollection("quoteoutput").clear();
        assertEquals(Arrays.asList(List.of(), List.of("报价输出页的数据为空，请检查。")), validate(newQuote("FQ-1"), faulty));
    }

    @Test
    public void requiredFieldsFollowMethodsAndDateRule() {
        DynamicObject quote = newQuote("UNITTEST-1");
        // Replaces the define rows with four rows that have no quote type, so only the
        // required-field rules apply.
        quote.getDynamicObjectCollection("define").clear();
        addRow(quote, "define", "spotmethod", "specify", "fowardmethod", "specify", "daterule", "sys");
        addRow(quote, "define", "spotmethod", "specify", "fowardmethod", "crossExRate", "daterule", "none");
        addRow(quote, "define", "spotmethod", "specify", "fowardmethod", "ycDeduction", "daterule", "none");
        addRow(quote, "define", "spotmethod", "crossExRate", "fowardmethod", "specify", "daterule", "none",
                "fowardquotation", "points", "dateaxis", "standard");
        // Messages come row by row in a fixed order. Row 1 (specify, sys) needs forward quotation,
        // date axis and date adjust method. Row 2 (forward crossExRate) needs a date axis and a
        // middle currency. Row 3 (ycDeduction) needs both yield curves, right currency first, and
        // a date axis. Row 4 already has a forward quotation and date axis, so it needs only a
        // middle currency.
        assertEquals(List.of(required(1, "远期报价"), required(1, "日期轴"), required(1, "日期调整方法"),
                required(2, "日期轴"), required(2, "中间币"),
                required(3, "右币收益率曲线"), required(3, "左币收益率曲线"), required(3, "日期轴"),
                required(4, "中间币")), validate(quote).get(0));
    }

    @Test
    public void inputRowsNeedDateOnceAndAFullPriceOrPointsSet() {
        DynamicObject noDates = newQuote("FQ-3");
        // Both input rows lack a date, yet the expected list holds the message once.
        noDates.getDynamicObjectCollection("quoteinput").forEach(row -> row.set("date", null));
        DynamicObject pointsOnly = newQuote("FQ-4");
        // Buy, sell and mid points without any price are a complete set and pass.
        addRow(pointsOnly, "quoteinput", "date", noDates.getDate("issuetime"), "buypoints", BigDecimal.ONE, "sellpoints", BigDecimal.ONE, "midpoints", BigDecimal.ONE);
        DynamicObject partial = newQuote("FQ-5");
        // Buy and sell prices with mid points form neither a full price set nor a full points set,
        // so this row fails.
        addRow(partial, "quoteinput", "date", noDates.getDate("issuetime"), "buyprice", BigDecimal.ONE, "sellprice", BigDecimal.ONE, "midpoints", BigDecimal.ONE);
        assertEquals(List.of(List.of("录入页存在未录入“日期”的数据，请检查。"), List.of(), List.of("录入页存在未录入“价格”或“点数”的数据，请检查。")),
                validate(noDates, pointsOnly, partial));
    }

    @Test
    public void buyAboveSellListsTenTermsPerQuoteTypeAndCutsMore() {
        DynamicObject quote = newQuote("UNITTEST-2");
        // EUR/USD gets T1 to T10 and USD/JPY T1 to T11, all with buy 2 above sell 1.
        addOutput(quote, "EUR/USD", "Today", "2", "1");
        for (int i = 1; i <= 11; i++) {
            if (i <= 10) {
                addOutput(quote, "EUR/USD", "T" + i, "2", "1");
            }
            addOutput(quote, "USD/JPY", "T" + i, "2", "1");
        }
        String terms = IntStream.rangeClosed(1, 10).mapToObj(i -> "T" + i).collect(Collectors.joining("、"));
        // Each quote type gets its own line in the one message: two spaces around the terms joined
        // by 、, and a closing newline.
        String first = "EUR/USD期限为  " + terms + "  的买入价大于卖出价，数据错误。\n";
        // EUR/USD lists exactly ten terms with no ellipsis, while USD/JPY's eleven stop at T10
        // followed by ...
        assertEquals(List.of(first + "USD/JPY期限为  " + terms + " ...  的买入价大于卖出价，数据错误。\n"), validate(quote).get(0));
    }

    @Test
    public void crossRateTermsNeedBothLegsOnDocumentsThatPassedFirst() {
        DynamicObject missingLeg = newQuote("FQ-6");
        // The 3M cross term has only the EUR leg, EUR/USD, and no USD/JPY 3M, so the leg message
        // names 3M.
        addOutput(missingLeg, "EUR/JPY", "3M", "1", "2");
        addOutput(missingLeg, "EUR/USD", "3M", "1", "2");
        DynamicObject bothLegs = newQuote("FQ-7");
        addOutput(bothLegs, "EUR/JPY", "3M", "1", "2");
        // Reversed legs, USD/EUR and JPY/USD, still count, so this document passes.
        addOutput(bothLegs, "USD/EUR", "3M", "1", "2");
        addOutput(bothLegs, "JPY/USD", "3M", "1", "2");
        DynamicObject failedFirst = newQuote("FQ-8");
        addOutput(failedFirst, "EUR/JPY", "3M", "1", "2");
        // This document also lacks the 3M legs but gets only the date message, because it failed
        // an earlier check.
        failedFirst.getDynamicObjectCollection("quoteinput").get(0).set("date", null);
        assertEquals(List.of(List.of("交叉汇率报价项目EUR/JPY经中间币USD的两条腿缺少期限为 3M 的报价，请检查。"), List.of(),
                List.of("录入页存在未录入“日期”的数据，请检查。")), validate(missingLeg, bothLegs, failedFirst));
    }
}
