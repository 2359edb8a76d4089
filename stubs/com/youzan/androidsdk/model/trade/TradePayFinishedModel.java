/*
 * Stand-in for the Youzan SDK's TradePayFinishedModel (com.youzan.androidsdk.model.trade.TradePayFinishedModel): a finished payment, as the shop page
 * reports it. No shop page reports anything here, so it carries no fields.
 */
package com.youzan.androidsdk.model.trade;

public class TradePayFinishedModel {
}
