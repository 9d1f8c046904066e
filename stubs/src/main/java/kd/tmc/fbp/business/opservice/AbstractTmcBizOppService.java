// 框架替身：操作服务插件的基类
package kd.tmc.fbp.business.opservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService {
    public abstract void process(DynamicObject[] dataEntities) throws KDException;
}
