// 框架替身：单据状态
package kd.tmc.fbp.common.enums;

public enum TcBillStatusEnum {
    AUDIT("C");

    private final String value;

    TcBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
