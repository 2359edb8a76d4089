package com.qualaza.epaper.enums;

/**
 * 记录状态
 */
public enum RecordStateType {

    /**
     * 已取消的
     */
    CancellationOfSuccess,
    /**
     * 确认中
     */
    InConfirmation,
    /**
     * 确认失败
     */
    FailedToConfirm,
    /**
     * 确认成功
     */
    ConfirmSuccess
}
