/*
 * Quote methods for define rows; getValue returns the constant's own name, the string stored in
 * those rows.
 */
package kd.tmc.md.common.enums;

/**
 * 报价方式：报价定义行的即期报价方式、远期报价方式取其值
 */
public enum CalMethodEnum {
    specify,        // 输入
    crossExRate,    // 交叉汇率
    ycDeduction;    // 衍生远期曲线推算

    public String getValue() {
        return name();
    }
}
