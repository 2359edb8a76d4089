/*
 * Stand-in for the Youzan SDK's GoodsOfCartModel (com.youzan.androidsdk.model.goods.GoodsOfCartModel): goods bought at once, as the shop page
 * reports it. No shop page reports anything here, so it carries no fields.
 */
package com.youzan.androidsdk.model.goods;

public class GoodsOfCartModel {
}
