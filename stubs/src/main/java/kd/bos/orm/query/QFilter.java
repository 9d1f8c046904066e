// 平台替身：查询条件，支持 "=" 与 ">"，and 的条件并入本条件
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** 行是否满足本条件及并入的全部条件 */
    public boolean matches(DynamicObject row) {
        Object rowValue = row.get(property);
        boolean matched;
        if ("=".equals(cp)) {
            matched = rowValue == null || value == null ? Objects.equals(rowValue, value) : compare(rowValue, value) == 0;
        } else if (">".equals(cp)) {
            matched = rowValue != null && value != null && compare(rowValue, value) > 0;
        } else {
            // Only = and > are handled here; the platform's QFilter accepts further operators,
            // such as in and <.
            throw new IllegalArgumentException("不支持的比较符：" + cp);
        }
        return matched && ands.stream().allMatch(filter -> filter.matches(row));
    }

    /** 数值与其文本相等，日期按时间比较 */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object left, Object right) {
        if (left instanceof Number || right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left instanceof Date && right instanceof Date) {
            return Long.compare(((Date) left).getTime(), ((Date) right).getTime());
        }
        return ((Comparable) left).compareTo(right);
    }
}
