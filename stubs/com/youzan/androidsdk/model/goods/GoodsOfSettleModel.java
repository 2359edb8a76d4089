/*
 * Stand-in for the Youzan SDK's GoodsOfSettleModel (com.youzan.androidsdk.model.goods.GoodsOfSettleModel): goods in the cart, as the shop page
 * reports it. No shop page reports anything here, so it carries no fields.
 */
package com.youzan.androidsdk.model.goods;

public class GoodsOfSettleModel {
}
