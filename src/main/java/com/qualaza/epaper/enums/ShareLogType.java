/*
 * Kinds of shared content that a share record can describe.
 */
package com.qualaza.epaper.enums;

/**
 * 分享记录的状态
 */
public enum ShareLogType {
    TEXT_LOG, WEB_LOG, PHOTO_LOG,EXPRESSNEWS_LOG,ALBUM_LOG,LIVE_LOG
}
