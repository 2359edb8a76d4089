/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player.IjkMediaPlayer). The
 * native libraries are not loaded (there are none for a JVM): loading and profiling do nothing,
 * and a player never plays.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {

    /** Loads the player's native libraries with this loader (null: the system one); none here. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }
}
