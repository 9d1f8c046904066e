/*
 * Checks one cross-rate quote type against the output rows: each term quoted for the pair must
 * also be quoted on both legs through the define row's middle currency. It reads the output rows
 * once, sorting terms into three sets: the pair's own terms, first-leg terms and second-leg terms.
 * It then drops every pair term found in both leg sets. It returns null when nothing is left,
 * otherwise a localized message listing the missing terms.
 */
package kd.tmc.md.common.helper;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

/**
 * 外汇报价校验工具
 */
public class ForexQuoteValidateHelper {
    /**
     * 校验交叉汇率日期联动规则：交叉汇率报价项目的每个期限，经中间币的两条腿（中间币与货币对中一个币种组成的报价项目）都须有报价
     *
     * @param quoteType  报价项目，如 EUR/JPY
     * @param defineRow  报价定义行
     * @param outputRows 报价输出页数据
     * @return 错误信息，校验通过时为 null
     */
    public static String validateCrossRateDate(String quoteType, DynamicObject defineRow, DynamicObjectCollection outputRows) {
        // Precondition: the define row carries a midcurrency object with a number, such as USD.
        String midCurrency = defineRow.getDynamicObject("midcurrency").getString("number");
        // Expects the LEFT/RIGHT form, so EUR/JPY gives EUR as the first currency and JPY as the
        // second.
        String[] currencies = quoteType.split("/");
        // Insertion order keeps the terms in output-row order for the message, and a repeated term
        // is counted once.
        Set<String> terms = new LinkedHashSet<>();
        Set<String> firstLegTerms = new HashSet<>();
        Set<String> secondLegTerms = new HashSet<>();
        // A row goes to the first matching set only, and rows for any other quote type are
        // ignored.
        for (DynamicObject row : outputRows) {
            String rowQuoteType = row.getString("output_quotetype");
            String term = row.getString("output_term");
            if (quoteType.equals(rowQuoteType)) {
                terms.add(term);
            } else if (isLeg(rowQuoteType, midCurrency, currencies[0])) {
                firstLegTerms.add(term);
            } else if (isLeg(rowQuoteType, midCurrency, currencies[1])) {
                secondLegTerms.add(term);
            }
        }
        // 两条腿都有报价的期限通过校验
        terms.removeIf(term -> firstLegTerms.contains(term) && secondLegTerms.contains(term));
        if (terms.isEmpty()) {
            return null;
        }
        // {0} is the pair, {1} the middle currency, {2} the remaining terms joined with 、.
        return ResManager.loadKDString("交叉汇率报价项目{0}经中间币{1}的两条腿缺少期限为 {2} 的报价，请检查。",
                "ForexQuoteValidateHelper_0", "tmc-md-business", quoteType, midCurrency, String.join("、", terms));
    }

    /**
     * 报价项目是否由中间币与给定币种组成
     */
    private static boolean isLeg(String quoteType, String midCurrency, String currency) {
        // Either order counts as a leg: for USD and EUR, both USD/EUR and EUR/USD match.
        return (midCurrency + "/" + currency).equals(quoteType) || (currency + "/" + midCurrency).equals(quoteType);
    }
}
