// 平台替身：多语言文本，直接用给出的中文文本
package kd.bos.dataentity.resource;

public class ResManager {
    /** 以参数依次填入 {0}、{1} ... */
    public static String loadKDString(String text, String key, String project, Object... args) {
        // Key and project are ignored here; the platform looks text up by key.
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
