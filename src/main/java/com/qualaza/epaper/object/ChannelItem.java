/*
 * A serializable channel record with public fields; only channelId has a getter, and any caller
 * can write any field directly.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 频道 (a channel of the channel manager: its id, name, whether the user added it, and its place).
 */
public class ChannelItem implements Serializable {

    private static final long serialVersionUID = 3112591228561267527L;



    public int channelId;
    public String channelName;
    public int type;
    public int status;
    public int sortOrder;

    public int getChannelId() {
        return channelId;
    }
}
