/*
 * Validates forex quote documents before saving, in two passes. The first pass checks each
 * document on its own. The output page must have rows. Each definition row must fill the fields
 * its spot method, forward method and date rule require. Input rows need a date and either a full
 * price set or a full points set. No output term may have a buy price above its sell price. The
 * second pass applies cross-rate date rules through ForexQuoteValidateHelper, only to documents
 * the first pass did not fail.
 */
package kd.tmc.md.business.validate.forex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.md.common.enums.CalMethodEnum;
import kd.tmc.md.common.enums.DateRuleEnum;
import kd.tmc.md.common.helper.ForexQuoteValidateHelper;

/**
 * 外汇报价保存校验
 */
public class ForexQuoteSaveOppValidator extends AbstractTmcBizOppValidator {
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // 逐单校验必录项、录入页数据及买卖价
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Per-document checks must run first, because validateCrossRateDate skips documents
            // that already have errors.
            validate(dataEntity);
        }

        // 交叉汇率日期规则校验
        validateCrossRateDate(dataEntities);
    }

    private void validate(ExtendedDataEntity dataEntity) {
        // 报价输出页的数据为空，则校验失败
        if (EmptyUtil.isEmpty(dataEntity.getDataEntity().getDynamicObjectCollection("quoteoutput"))){
            // An empty output page only adds a message; the remaining checks still run.
            addErrorMessage(dataEntity, ResManager.loadKDString("报价输出页的数据为空，请检查。", "ForexQuoteSaveOppValidator_4", "tmc-md-business"));
        }

        DynamicObjectCollection defineRows =  dataEntity.getDataEntity().getDynamicObjectCollection("define");
        for (int rowIndex = 0; rowIndex < defineRows.size(); rowIndex++) {
            DynamicObject defineRow = defineRows.get(rowIndex);
            String spotMethod = defineRow.getString("spotmethod");      // 即期报价方式
            String fowardMethod = defineRow.getString("fowardmethod");  // 远期报价方式
            String dateRule = defineRow.getString("daterule");          // 交易日日期规则
            // The forward method decides the required fields. Specify needs the forward quotation
            // and date axis. Cross rate needs only the date axis. Yield curve deduction needs both
            // currency yield curves and the date axis. Any other value requires nothing here.
            if (fowardMethod.equals(CalMethodEnum.specify.getValue())) {
                // 远期报价方式：输入
                validateMustInput(dataEntity, defineRow, rowIndex, "fowardquotation","dateaxis");
            } else if (fowardMethod.equals(CalMethodEnum.crossExRate.getValue())) {
                // 远期报价方式：交叉汇率
                validateMustInput(dataEntity,defineRow, rowIndex,"dateaxis");
            } else if (fowardMethod.equals(CalMethodEnum.ycDeduction.getValue())) {
                // 远期报价方式 = 衍生远期曲线推算
                validateMustInput(dataEntity,defineRow,rowIndex, "rcuryieldcurve","lcuryieldcurve","dateaxis");
            }
            // A middle currency is needed whenever either spot or forward uses cross rate. For
            // example, cross-rate spot with a specify forward checks fowardquotation and dateaxis
            // and also midcurrency.
            if (spotMethod.equals(CalMethodEnum.crossExRate.getValue()) || fowardMethod.equals(CalMethodEnum.crossExRate.getValue())) {
                // 即期报价/远期报价方式：交叉汇率
                validateMustInput(dataEntity,defineRow, rowIndex, "midcurrency");
            }
            // Putting the constant first means a null daterule is simply unequal; only the
            // system-standard rule requires an adjustment method.
            if(DateRuleEnum.sys.getValue().equals(dateRule)){
                // 交易日日期规则为系统标准
                validateMustInput(dataEntity,defineRow, rowIndex, "dateadjustmethod");
            }
        }

        DynamicObjectCollection inputRows = dataEntity.getDataEntity().getDynamicObjectCollection("quoteinput");// 录入页数据
        for (int rowIndex = 0; rowIndex < inputRows.size(); rowIndex++) {
            DynamicObject inputRow = inputRows.get(rowIndex);
            // 判断是否录入“日期“字段
            if (EmptyUtil.isEmpty(inputRow.get("date"))) {
                addErrorMessage(dataEntity,ResManager.loadKDString("录入页存在未录入“日期”的数据，请检查。", "ForexQuoteSaveOppValidator_3", "tmc-md-business"));
                // Stops at the first row without a date, so this problem is reported once per
                // document, and later rows are not checked for prices either.
                break;
            }
            // “买入价”、“卖出价”、“中间价”与“买入点”、“卖出点”、“中间点”至少有一组完整录入
            if(EmptyUtil.isAnyoneEmpty(inputRow.get("buyprice"), inputRow.get("sellprice"), inputRow.get("midprice"))
                    && EmptyUtil.isAnyoneEmpty(inputRow.get("buypoints"), inputRow.get("sellpoints"), inputRow.get("midpoints"))) {
                // Fails only when both groups are incomplete; for example, buy, sell and mid price
                // all filled passes even if every points field is empty.
                addErrorMessage(dataEntity,ResManager.loadKDString("录入页存在未录入“价格”或“点数”的数据，请检查。", "ForexQuoteSaveOppValidator_1", "tmc-md-business"));
                break;
            }
        }
        // The price comparison runs here once for the document, whatever definition rows it has.
        validatePrice(dataEntity);
    }

    /**
     * 验证必录项
     *
     * @param dataEntity 原单据数据实体
     * @param entryRow   原单据分录行数据
     * @param rowIndex 当前行号
     * @param columnKeys 需要验证的列字段
     */
    private void validateMustInput(ExtendedDataEntity dataEntity, DynamicObject entryRow, int rowIndex, String... columnKeys) {
        for (String columnKey : columnKeys) {
            if (isValNull(entryRow, columnKey)) {
                // Row numbers in the message are 1-based, so rowIndex 0 shows as row 1, and the
                // column's display name comes from the entry metadata.
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("第{0}行分录的{1}不能为空。", "ForexQuoteSaveOppValidator_0", "tmc-md-business",(rowIndex + 1),entryRow.getDataEntityType().getProperties().get(columnKey).getDisplayName()));
            }
        }
        // Each call also reruns the buy/sell price check on the whole output page, except for
        // documents whose billno starts with UNITTEST.
        if (!dataEntity.getDataEntity().getString("billno").startsWith("UNITTEST")) {
            //单元测试单据不校验买卖价
            validatePrice(dataEntity);
        }
    }

    private boolean isValNull(DynamicObject entryRow, String columnKey) {
        Object rowVal = entryRow.get(columnKey);
        return EmptyUtil.isEmpty(rowVal);
    }

    /**
     * 校验买入价格是否大于卖出价格
     *
     * @param dataEntity 原单据数据实体
     */
    private void validatePrice(ExtendedDataEntity dataEntity) {
        DynamicObjectCollection outputRows = dataEntity.getDataEntity().getDynamicObjectCollection("quoteoutput");
        Map<String,List<String>> map = new LinkedHashMap<>();
        for (int i = 0; i < outputRows.size(); i++) {
            DynamicObject row = outputRows.get(i);
            // Today 期限不参与校验
            if(!"Today".equals(row.get("output_term")) && ((BigDecimal)row.get("output_buyprice")).compareTo((BigDecimal) row.get("output_sellprice")) > 0){
                // Offending terms are grouped by quote type, and LinkedHashMap keeps quote types
                // in first-seen order in the messages.
                map.computeIfAbsent((String)row.get("output_quotetype"), k -> new ArrayList<>());
                map.get(row.get("output_quotetype")).add((String)row.get("output_term"));
            }
        }
        if(EmptyUtil.isNoEmpty(map)){
            // At most max + 1 terms, indices 0 to 9, are listed per quote type. The list has a
            // leading space, "、" between terms and a trailing space, so two terms T1 and T2 give "
            // T1、T2 ". Longer lists are cut after index 9 and followed by "... ".
            int max = 9;
            StringBuilder errorMsgBuilder =new StringBuilder();
            for(Map.Entry<String,List<String>> entry: map.entrySet()){
                StringBuilder itemsBuilder = new StringBuilder();
                List<String> items = entry.getValue();
                for(int i=0 ;i < items.size() && i <= max;i++){
                    if(i==0)itemsBuilder.append(" ");
                    itemsBuilder.append(items.get(i));
                    if( i==max || i== items.size()-1)itemsBuilder.append(" ");else itemsBuilder.append("、");
                }
                if(items.size() > max + 1){itemsBuilder.append("... ");}
                errorMsgBuilder.append(ResManager.loadKDString("{0}期限为 {1} 的买入价大于卖出价，数据错误。"
                        ,"ForexQuoteSaveOppValidator_2", "tmc-md-business",entry.getKey(),itemsBuilder.toString()));
                // Each quote type's line is appended to errorMsgBuilder, and all lines are reported
                // together as one message.
                errorMsgBuilder.append( "\n");
            }
            addErrorMessage(dataEntity,errorMsgBuilder.toString());
        }
    }

    /**
     * 校验交叉汇率日期联动规则
     * @param dataEntities 单据数据实体数组
     */
    private void validateCrossRateDate(ExtendedDataEntity[] dataEntities) {
        //跳过已校验失败的单据
        List<ExtendedDataEntity> excludeEntities = getFalseDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if(!excludeEntities.contains(dataEntity)){
                DynamicObjectCollection defineRows =  dataEntity.getDataEntity().getDynamicObjectCollection("define");
                for (int rowIndex = 0; rowIndex < defineRows.size(); rowIndex++) {
                    DynamicObject defineRow = defineRows.get(rowIndex);
                    String quoteType    = defineRow.getString("quotetype");
                    String spotMethod   = defineRow.getString("spotmethod");      // 即期报价方式
                    String fowardMethod = defineRow.getString("fowardmethod");    // 远期报价方式
                    if (spotMethod.equals(CalMethodEnum.crossExRate.getValue()) || fowardMethod.equals(CalMethodEnum.crossExRate.getValue())) {
                        // 任一报价方式为“交叉汇率”的报价项目校验交叉汇率日期联动规则
                        validateCrossDate(dataEntity, quoteType, defineRow);
                    }
                }
            }
        }
    }

    /**
     * 校验交叉汇率规则
     * @param dataEntity 单据数据实体
     * @param quoteType  报价项目
     * @param defineRow  报价定义行
     */
    private void validateCrossDate(ExtendedDataEntity dataEntity,String quoteType,DynamicObject defineRow) {
        DynamicObjectCollection outputRows = dataEntity.getDataEntity().getDynamicObjectCollection("quoteoutput");
        // The helper returns an error text, and only a non-empty result is reported for the
        // document.
        String msg = ForexQuoteValidateHelper.validateCrossRateDate(quoteType, defineRow, outputRows);
        if (EmptyUtil.isNoEmpty(msg)) {
            addErrorMessage(dataEntity, msg);
        }
    }
}
