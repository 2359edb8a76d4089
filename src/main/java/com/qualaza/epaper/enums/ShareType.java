/*
 * Forms a share can take, such as article, photo, link, album or live.
 */
package com.qualaza.epaper.enums;

/**
 * 分享形式
 */
public enum ShareType {
    TEXTARTICLE_SHARE,PHOTO_SHARE,LINK_SHARE,PHOTOARTICLE_SHARE,EXPRESSNEWS_SHARE,WEB_LINK_SHARE,ALBUM_SHARE,LIVE_SHARE
}
