/*
 * Trade-date rule with a single constant, sys; getValue returns that name.
 */
package kd.tmc.md.common.enums;

/**
 * 交易日日期规则
 */
public enum DateRuleEnum {
    sys;    // 系统标准

    public String getValue() {
        return name();
    }
}
