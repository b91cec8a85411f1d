/*
 * Wraps one shared static MIDI Player for the whole game. load creates the player from a stream,
 * realizes and prefetches it, sets endless looping and full volume, and closes the stream whether
 * or not that succeeded. play starts it unless there is no player, it is already started, or
 * paused is set; stop halts only a started player; release stops, closes and clears it, after
 * which play and stop return at once until load runs again.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * midi音乐播放类
 */
public final class MusicPlayer {
    /**
     * controls pause mode
     */
    public static boolean paused = false;
    /**
     * midi player
     */
    private static Player player = null;
    /**
     * Obtained in load from the player's controls; VolumeControl levels run from 0 to 100.
     */
    private static VolumeControl volumeControl;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private MusicPlayer() {
    }

    /**
     * 获得当前的播放器
     *
     * @return The player requested
     */
    public static Player getPlayer() {
        return player;
    }

    /**
     * 加载该场景的音乐文件
     *
     * @param musicStream  the stream of music to load
     */
    public static void load(InputStream musicStream) {
        // The outer finally closes the stream after every outcome, including the early return from
        // the inner catch.
        try {
            try {
                //创建midi格式的播放器
                player = Manager.createPlayer(musicStream, "audio/midi");
                //准备播放器
                player.realize();
                // Realize then prefetch moves the player through REALIZED to PREFETCHED, so a
                // later start has less to do.
                player.prefetch();
                //无限循环播放
                player.setLoopCount(-1);
                //使用音量控制器
                volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
                // Full volume. If the platform offers no VolumeControl, getControl returns null
                // and the NullPointerException here lands in the catch below.
                volumeControl.setLevel(100);

            } catch (Exception e) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                Log.log("@<com.synolix.engine._tools.SynoLixMusic.initMusic> media");
                e.printStackTrace();
                Log.newLine();
                // The alert is skipped only when screenMode and consoleMode are both true.
                if (GameConfig.screenMode && GameConfig.consoleMode) {
                    return;
                }
                Alert alert = new Alert(e.toString(), "@<com.synolix.engine._tools.SynoLixMusic.initMusic>  出现异常!", null, AlertType.ERROR);
                alert.setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        } finally {
            try {
                musicStream.close();
            } catch (IOException ex) {
                //以异常形式处理
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
                ex.printStackTrace();
                Log.newLine();
            }
        }
    }

    /**
     * 播放当前音乐
     *
     */
    public static void play() {
        //播放器为空或已在播放时，不播放
        if (player == null || player.getState() == Player.STARTED) {
            // Checking STARTED keeps a running track from being restarted.
            return;
        }
        try {
            //暂停模式，不播放
            if (paused) {
                // While paused, the player stays in whatever state it already has.
                return;
            }
            //预先加载
            player.prefetch();
            //播放当前音乐
            player.start();
            Log.log("音乐开始播放");
            //异常捕获和异常提示
        } catch (MediaException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            Log.log("@<com.synolix.engine._tools.SynoLixMusic.playMusic>");
            e.printStackTrace();
            Log.newLine();
            //调试提示框
            if (GameConfig.screenMode && GameConfig.consoleMode) {
                return;
            }
            Alert alert = new Alert(e.toString(), "@<com.synolix.engine._tools.SynoLixMusic.playMusic>  出现异常!", null, AlertType.ERROR);
            alert.setTimeout(-2);
            TheInnOfJustice.getDisplay().setCurrent(alert);
        }
    }

    /**
     * 停止播放当前音乐
     */
    public static void stop() {
        // Only a STARTED player is stopped; a stopped player keeps its media position for play to
        // resume from.
        if (player == null || player.getState() != Player.STARTED) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException e) {
            //以异常形式处理
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        }
    }

    /**
     * 销毁播放器
     */
    public static void release() {
        // A started player is stopped first and any player is then closed; clearing the field
        // makes play and stop return at once until the next load.
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
                //异常捕获和异常提示
            } catch (MediaException e) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                Log.log("@<com.synolix.engine._tools.SynoLixMusic.releasePlayer>  ");
                e.printStackTrace();
                Log.newLine();
                if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                    Alert alert = new Alert(e.toString(), "@<com.synolix.engine._tools.SynoLixMusic.releasePlayer>  出现异常!", null, AlertType.ERROR);
                    alert.setTimeout(-2);
                    TheInnOfJustice.getDisplay().setCurrent(alert);
                }
            }
        }
        if (player != null) {
            player.close();
        }
        player = null;
        System.gc();
    }
}
