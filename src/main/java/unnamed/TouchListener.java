package unnamed;

/**
 * 播放器按钮的回调接口: the video player reports taps on its fullscreen and back buttons.
 */
public interface TouchListener {

    /**
     * The fullscreen button was tapped (the player goes fullscreen).
     */
    public void onFullscreenClick();

    /**
     * The back button was tapped in fullscreen (the player leaves fullscreen).
     */
    public void onBackButtonClick();
}
