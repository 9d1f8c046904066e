// 平台替身：按布局字段名存取值的数据对象
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicObjectType entryType = ((DynamicObjectType.Property) property).getEntryType();
            if (entryType != null) {
                values.put(property.getName(), new DynamicObjectCollection(entryType));
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        return values.get(property(name).getName());
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    /** 分录字段取值行的副本，不与来源共用行 */
    public void set(String name, Object value) {
        property(name);
        if (values.get(name) instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) values.get(name);
            rows.clear();
            for (DynamicObject source : (DynamicObjectCollection) value) {
                DynamicObject row = rows.addNew();
                source.values.forEach(row::set);
            }
        } else {
            values.put(name, value);
        }
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Object getPkValue() {
        return get("id");
    }

    private IDataEntityProperty property(String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " 没有字段 " + name);
        }
        return property;
    }
}
