// 框架替身：数据服务，查的是保存服务替身的已保存行
package kd.tmc.fbp.common.helper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcDataServiceHelper {
    /** 按实体布局新建空对象，未知实体抛出异常 */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(DynamicObjectType.of(entityName));
    }

    /** 是否有满足全部条件的已保存行 */
    public static boolean exists(String entityName, QFilter[] filters) {
        // Scans the in-memory saved rows here instead of querying the database.
        return SaveServiceHelper.rows(entityName).stream().anyMatch(row -> Arrays.stream(filters).allMatch(filter -> filter.matches(row)));
    }
}
