// 平台替身：实体布局，读取类路径上所有 entities.txt 中的布局
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * entities.txt 每行一个布局：名称=字段,字段,...；字段名后加 [] 表示同名布局的分录，加 :显示名 给出显示名称
 */
public class DynamicObjectType {
    private static final Map<String, String> SPECS = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    static {
        try {
            // Layouts are read from every entities.txt on the class path here, not from the
            // platform's form metadata.
            Enumeration<URL> files = DynamicObjectType.class.getClassLoader().getResources("entities.txt");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] spec = line.trim().split("=", 2);
                        if (spec.length == 2 && !line.startsWith("#")) {
                            SPECS.put(spec[0].trim(), spec[1].trim());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private DynamicObjectType(String name) {
        this.name = name;
    }

    /** 按名称取布局，未知的名称抛出异常 */
    public static synchronized DynamicObjectType of(String name) {
        DynamicObjectType type = TYPES.get(name);
        if (type == null) {
            String spec = SPECS.get(name);
            if (spec == null) {
                throw new IllegalArgumentException("未知的实体：" + name);
            }
            type = new DynamicObjectType(name);
            TYPES.put(name, type);
            for (String field : spec.split(",")) {
                String[] parts = field.trim().split(":", 2);
                boolean entry = parts[0].endsWith("[]");
                String fieldName = parts[0].replace("[]", "");
                type.properties.add(new Property(fieldName, parts.length > 1 ? parts[1] : fieldName,
                        entry ? of(fieldName) : null));
            }
        }
        return type;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return name;
    }

    /** 字段：分录字段带有其行的布局 */
    public static class Property implements IDataEntityProperty {
        private final String name;
        private final String displayName;
        private final DynamicObjectType entryType;

        Property(String name, String displayName, DynamicObjectType entryType) {
            this.name = name;
            this.displayName = displayName;
            this.entryType = entryType;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        public DynamicObjectType getEntryType() {
            return entryType;
        }
    }
}
