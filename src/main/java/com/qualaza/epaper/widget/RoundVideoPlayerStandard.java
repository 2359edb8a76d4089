/*
 * Video player that keeps all of its base class's playback behaviour and only supplies the app's
 * own player layout through getLayoutId.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

import com.qualaza.epaper.R;

//自定义视频播放器控件，通过JZVideoPlayer的get...LayoutId()方法来指定播放器布局
public class RoundVideoPlayerStandard extends JZVideoPlayerStandard {
    public RoundVideoPlayerStandard(Context context) {
        super(context);
    }

    public RoundVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_standard;
    }

}
