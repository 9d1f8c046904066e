/*
 * Copies market data documents into a history entity whose name is the source entity name plus
 * "_h", currently only for md_forexquote. For each document it first deletes history rows with the
 * same source key and issue time, so a rerun replaces the snapshot instead of duplicating it. It
 * then builds a new history object by copying every property except id and multilanguagetext,
 * including entry collections row by row. It stamps the source link and status fields, cleans up
 * forex work calendar rows, and saves.
 */
package kd.tmc.md.business.opservice.marketdata;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.TcBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class MarketDataBakService extends AbstractTmcBizOppService {
    /**
     * 将需要备份的行情数据单据复制保存到对应的历史库实体
     *
     * @param dataEntities 单据实体列表
     * @throws KDException 业务异常处理类
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject dataEntity : dataEntities) {
            // Only entity names returned by bakHistoryDataList are backed up; other documents pass
            // through untouched.
            if (bakHistoryDataList().contains(dataEntity.getDataEntityType().getName()))
                bakHistoryData(dataEntity);
        }
    }
    private void bakHistoryData(DynamicObject dataEntity) {
        // 行情数据历史库
        String hisEntity    = dataEntity.getDataEntityType().getName() + "_h";  // 历史数据实体
        copyAndSaveHistory(dataEntity, hisEntity);  //行情数据历史库
    }

    private void copyAndSaveHistory(DynamicObject dataEntity, String hisEntity) {
        //删除重复数据
        QFilter qFilter = new QFilter("sourcebillid","=",dataEntity.getPkValue());
        qFilter.and("issuetime", "=", dataEntity.getDate("issuetime"));
        // Deleting first keeps at most one history row per source document and issue time.
        DeleteServiceHelper.delete(hisEntity, qFilter.toArray());
        //创建历史数据实体
        DynamicObject dataEntity_h = TmcDataServiceHelper.newDynamicObject(hisEntity);
        DataEntityPropertyCollection propertys = dataEntity.getDataEntityType().getProperties();
        for (IDataEntityProperty property : propertys) {
            if (!"id".equals(property.getName()) && (!"multilanguagetext".equals(property.getName()))) {
                if (dataEntity.get(property) instanceof DynamicObjectCollection){
                    // Entry collections are rebuilt rather than assigned: a new history row is
                    // added for each source row and its fields are copied one by one.
                    DynamicObjectCollection entrys = (DynamicObjectCollection) dataEntity_h.get(property);
                    DynamicObjectCollection colls = (DynamicObjectCollection) dataEntity.get(property);
                    for (DynamicObject info : colls) {
                        DynamicObject entry = entrys.addNew();
                        DataEntityPropertyCollection props = entry.getDataEntityType().getProperties();
                        DynamicObjectType type = colls.getDynamicObjectType();
                        // currpairs 分录不复制 pkid，其他分录不复制 id
                        for (IDataEntityProperty prop : props) {
                            // Rows of the collection type whose string form is currpairs skip
                            // pkid, while all other entry types skip id, so the source row's key
                            // field is not copied.
                            if ((!"id".equals(prop.getName()) && !"currpairs".equals(type.toString())) || ("currpairs".equals(type.toString()) && !"pkid".equals(prop.getName())))
                                entry.set(prop, info.get(prop));
                        }
                    }
                    // Skips the plain assignment below, which handles only non-collection
                    // properties.
                    continue;
                }
                dataEntity_h.set(property, dataEntity.get(property));
            }
        }
        // These stamps override any copied values: sourcebillid links back for the duplicate
        // delete and later lookups, enable is 1 and status is audited.
        dataEntity_h.set("sourcebillid",dataEntity.getPkValue());
        dataEntity_h.set("enable",1);
        dataEntity_h.set("billstatus", TcBillStatusEnum.AUDIT.getValue());
        dataEntity_h.set("issuezone",dataEntity.getDynamicObject("issuezone"));
        beforeSaveOp(hisEntity,dataEntity_h);//特殊保存操作
        SaveServiceHelper.save(new DynamicObject[]{dataEntity_h});
    }

    /**
     * 保存历史数据的特殊处理
     * @param hisEntity   //历史数据实体
     * @param dataEntity_h     //具体数据
     */
    private void beforeSaveOp(String hisEntity, DynamicObject dataEntity_h) {
        // 外汇报价历史：清除交易日历信息中的pkid，基础资料转为主键值
        if ("md_forexquote_h".equals(hisEntity)){
            // Work calendar rows lose pkid, and a filled fbasedataid reference is replaced by its
            // primary key value; empty references stay as they are.
            for (DynamicObject defineRow : dataEntity_h.getDynamicObjectCollection("define") ){
                for (DynamicObject workCalendar : defineRow.getDynamicObjectCollection("workcalendar") ){
                    workCalendar.set("pkid",null);
                    DynamicObject baseData = workCalendar.getDynamicObject("fbasedataid");
                    if (EmptyUtil.isNoEmpty(baseData)){
                        workCalendar.set("fbasedataid",baseData.getPkValue());
                    }
                }
            }
        }
    }

    /**
     * 保存历史数据的实体
     * @return  需要保存的实体数据
     */
    private List<String> bakHistoryDataList(){
        // Backing up another entity means adding its name here and having a matching "_h" entity
        // for newDynamicObject to create.
        return Collections.singletonList("md_forexquote");
    }

}
