/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player.IMediaPlayer). ijkplayer is
 * not served and its native decoder cannot load on a JVM; this is the player interface only.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    boolean isPlaying();

    void stop();

    void release();
}
