// 平台替身：删除服务，删除满足全部条件的已保存行
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static void delete(String entityName, QFilter[] filters) {
        // Deletes from the in-memory store here, not from the platform database.
        SaveServiceHelper.rows(entityName).removeIf(row -> Arrays.stream(filters).allMatch(filter -> filter.matches(row)));
    }
}
