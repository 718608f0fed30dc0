/*
 * Plays a MIDI resource named /name.mid through an MMAPI Player that the constructor realizes and
 * prefetches. The one-argument form loops without end (loop count -1); the other takes the count
 * from its caller. If preparation fails, the stream is closed and the player is either null or
 * short of PREFETCHED, and in both cases start does nothing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {

    private Player player;

    public MidiPlayer(String name) {
        String path = new StringBuffer().append("/").append(name).append(".mid").toString();
        InputStream in = getClass().getResourceAsStream(path);
        try {
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(-1);
        } catch (Exception e) {
            // The stream of a player that could not be prepared is closed here.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception closeEx) {
                }
            }
        }
    }

    public MidiPlayer(String name, int loopCount) {
        String path = new StringBuffer().append("/").append(name).append(".mid").toString();
        InputStream in = getClass().getResourceAsStream(path);
        try {
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
        } catch (Exception e) {
            // The stream of a player that could not be prepared is closed here.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception closeEx) {
                }
            }
        }
    }

    public final void start() {
        // After stop the player is back in PREFETCHED, so a stopped tune can be started again; a
        // tune already playing is left alone.
        if (player != null && player.getState() == Player.PREFETCHED) {
            try {
                player.start();
            } catch (MediaException e) {
            }
        }
    }

    public final void stop() {
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }
    }

    public final void close() {
        if (player == null) {
            return;
        }
        player.close();
        // With the field null, later start, stop and close calls do nothing.
        player = null;
    }
}
