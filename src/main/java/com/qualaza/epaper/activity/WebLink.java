package com.qualaza.epaper.activity;

/**
 * 单页视图界面: the in-app browser every screen opens links in (extras "link", "title",
 * "share_gone", "openAD", "fromPush", "menuData", "clickCatName", "isInitAudio"). The screen is
 * WebLinkTest's, under the name its callers use.
 */
public class WebLink extends WebLinkTest {
}
