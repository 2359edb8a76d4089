/*
 * Stand-in for the Youzan SDK's AbsAddUpEvent (com.youzan.androidsdk.event.AbsAddUpEvent): called when goods were put in the cart.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsOfSettleModel;

import java.util.List;

public abstract class AbsAddUpEvent implements Event {

    public abstract void call(Context context, List<GoodsOfSettleModel> list);
}
