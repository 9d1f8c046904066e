// 平台替身：保存服务，每个实体一份内存中的已保存行
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    /**
     * Rows stay in a static in-memory map here, not in the platform's database.
     */
    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private static long lastId;

    /** 没有 id 的行取新 id，id 相同的已保存行被替换 */
    public static synchronized void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getPkValue() == null) {
                dataEntity.set("id", ++lastId);
            }
            List<DynamicObject> rows = rows(dataEntity.getDataEntityType().getName());
            rows.removeIf(row -> dataEntity.getPkValue().equals(row.getPkValue()));
            rows.add(dataEntity);
        }
    }

    /** 实体的已保存行 */
    public static synchronized List<DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new ArrayList<>());
    }
}
