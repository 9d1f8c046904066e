/*
 * Saves manually entered forex quotes only when the quote history holds no enabled record from the
 * same document with a later issue time; otherwise it sets issavehistorytip on the document
 * instead of saving.
 */
package kd.tmc.md.business.opservice.forex;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 手工录入报价保存操作
 *  报价历史库中不存在更晚发布的启用数据时保存单据，否则标记历史提示
 */
public class ForexQuoteSaveOpService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject dataEntity : dataEntities) {
            Date issuetime  = dataEntity.getDate("issuetime");
            // Matches history rows whose sourcebillid is this document's key, issued strictly
            // after this document's issuetime, with enable equal to 1.
            QFilter qFilter = new QFilter("sourcebillid", "=", dataEntity.getPkValue())
                    .and(new QFilter("issuetime", ">", issuetime))
                    .and(new QFilter("enable", "=", "1"));
            if (!TmcDataServiceHelper.exists("md_forexquote_h", new QFilter[]{qFilter})){
                SaveServiceHelper.save(new DynamicObject[]{dataEntity});
            } else {
                dataEntity.set("issavehistorytip",true);
            }
        }
    }
}
