/*
 * Kinds of user operation, from opening the app to reading, commenting and sharing.
 */
package com.qualaza.epaper.enums;

/**
 * 操作类型
 */
public enum OperationType {
    OPEN_APP,//打开APP

    READ_NEWS,

    ADD_COMMENT,

    OPEN_AD,

    SHARE_NEWS,

    READ_TIME_STREAM,

    READ_INVESTMENTNEWS,

    READ_INVESTMENTAUTHORNEWS,

    READ_NEWSPAPER//阅读报纸
}
