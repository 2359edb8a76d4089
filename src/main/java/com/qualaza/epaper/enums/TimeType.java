/*
 * Names of the formats that time values can be rendered in.
 */
package com.qualaza.epaper.enums;

/**
 * 时间格式化格式
 */
public enum TimeType {
    DEFAULT,DEFAULT_CHINESS,DEFAULT_SHORT,DEFAULT_CHINESS_SHORT,FROMNOW,DEFAULT_YEAR,YEARTIME,DEFAULT_MONTH,DEFAULT_DAY,DEFAULT_CHINESE_TWO,DEFAULT_NORMAL_TIME, YEAR_CHINESE
}
