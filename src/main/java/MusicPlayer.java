import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps the J2ME {@link Player} API for looping MIDI background music.
 */
public final class MusicPlayer {

    private Player player;
    private VolumeControl volumeControl;
    private byte volume = 100;
    private boolean playing;
    public String songName;

    /**
     * Loads the given MIDI resource (packed or plain, depending on the device
     * settings) into a new player set to loop forever; {@link #start()} plays it.
     */
    public final void play(String resourceName) {
        try {
            // An earlier player is stopped and released before loading.
            if (player != null) {
                stop();
                release();
            }
            byte[] data = null;

            if (DeviceInfo.packedResources) {
                data = ImageLoader.loadBytes(resourceName, DeviceInfo.loadMode);
            } else {
                data = TextUtil.readBytes(resourceName, true);
            }

            // A missing resource returns early, leaving the player and songName as they were.
            if (data == null) {
                return;
            }

            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            // songName is set before player creation, so it names this resource even if
            // createPlayer or realize throws.
            songName = resourceName;
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            // A loop count of -1 repeats indefinitely.
            player.setLoopCount(-1);
            player.prefetch();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setLoopCount(int count) {
        if (player != null) {
            player.setLoopCount(count);
        }
    }

    /**
     * Applies a master volume level to the active player.
     *
     * @param level volume (0-100 per the J2ME VolumeControl contract)
     */
    public final void setVolume(int level) {
        // The byte cast holds 0 to 100 exactly; values above 127 would wrap.
        volume = (byte) level;
        if (player != null) {
            // Fetched again on each call because every play creates a new Player.
            volumeControl =
                (VolumeControl) player.getControl("VolumeControl");
        }
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }
    }

    public final void start() {
        if (player == null || playing) {
            return;
        }
        try {
            player.start();
        } catch (MediaException ex) {
            ex.printStackTrace();
            return;
        }
        playing = true;
    }

    public final void stop() {
        if (player == null || !playing) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        playing = false;
    }

    public final void release() {
        if (player != null) {
            // deallocate runs before close. With keepPlayer set, close is skipped and only the
            // reference is dropped.
            player.deallocate();
            if (!DeviceInfo.keepPlayer) {
                player.close();
            }
            player = null;
        }
        // The collection request and 20 ms pause run on every call, even when there is no player.
        System.gc();
        try {
            Thread.sleep(20L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
