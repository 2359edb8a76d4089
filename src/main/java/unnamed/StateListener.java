/*
 * Callbacks the video player calls as its state changes: one method each for normal, preparing,
 * playing, paused, error and auto-complete.
 */
package unnamed;

/**
 * 播放器状态的回调接口: the video player reports each change of its state.
 */
public interface StateListener {

    public void onStateNormal();

    public void onStatePreparing();

    public void onStatePlaying();

    public void onStatePause();

    public void onStateError();

    public void onStateAutoComplete();
}
