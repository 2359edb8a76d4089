/*
 * Adds a display duration and a show window to BaseAd. No method here checks the window, so
 * whoever shows the ad must compare the current time with startTime and endTime itself.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 开屏广告 (the splash-screen ad). It is shown only inside its start/end window.
 */
public class OpeningAd extends BaseAd implements Serializable {

    private static final long serialVersionUID = -3225210444619046324L;

    /**
     * seconds the ad stays on the splash screen, as text
     */
    private String displayTime;
    /**
     * first moment the ad may be shown, in ms
     */
    private long startTime;
    /**
     * last moment the ad may be shown, in ms
     */
    private long endTime;

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
