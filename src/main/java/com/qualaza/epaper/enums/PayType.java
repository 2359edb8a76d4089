package com.qualaza.epaper.enums;

/**
 * Reordering these constants changes ordinal() for every constant after the moved one.
 */
public enum PayType {
    //付费咨询
    PAY_CONSULTATION,
    //赠与打赏
    PAY_GRATUITY,
    //账户充值
    PAY_RECHARGE,

}
