/*
 * Stand-in for the Youzan SDK's event base (com.youzan.androidsdk.event.Event): a shop page event
 * a YouzanBrowser can be subscribed to.
 */
package com.youzan.androidsdk.event;

public interface Event {
}
