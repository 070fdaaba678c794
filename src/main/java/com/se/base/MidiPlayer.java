/*
 * Plays background MIDI tracks through the MMAPI Manager with one shared Player. toggle,
 * setEnabled, queueTrack and stop(false) only record a request in state. applyPending later
 * carries out that request and sets state back to 0. Outside applyPending, only stop(true)
 * releases the player at once. The enabled flag gates playTrack, so a queued track is dropped
 * while music is off.
 */
package com.se.base;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    public static boolean enabled;
    // 0 = idle, 1 = play pending, 2 = stop pending.
    public static byte state = 0;
    public static String trackName;
    public static byte loopCount;

    private static Player player = null;
    private static InputStream stream = null;

    static int volume = 80;

    public static final void toggle() {
        enabled = !enabled;
        setEnabled(enabled);
    }

    public static final void setEnabled(final boolean flag) {
        enabled = flag;
        if (enabled) {
            // Replays the last queued trackName and loopCount when applyPending next runs.
            requestPlay();
        } else {
            stop(false);
        }
    }

    public static final void queueTrack(
            final String name,
            final int loops) {
        trackName = name;
        state = 1;
        loopCount = (byte) loops;
    }

    public static final void stop(final boolean immediately) {
        if (immediately) {
            state = 0;
            stopTrack();
        } else {
            state = 2;
        }
    }

    public static final void requestPlay() {
        state = 1;
    }

    public static final void applyPending() {
        if (state == 1) {
            playTrack(trackName, loopCount);
            state = 0;
        } else if (state == 2) {
            stopTrack();
            state = 0;
        }
    }

    static final void playTrack(
            final String name,
            final int loops) {
        if (!enabled) {
            return;
        }
        boolean done = false;
        while (!done) {
            done = true;
            stopTrack();
            try {
                // Class.getResourceAsStream resolves a relative name against the String class's
                // package, so the name needs a leading slash to reach a resource at the root.
                stream = name.getClass().getResourceAsStream(name);
                player = Manager.createPlayer(stream, "audio/midi");
                player.realize();
                player.prefetch();
                // In MMAPI a loop count of -1 repeats without end; volume uses the 0..100 scale of
                // VolumeControl.
                player.setLoopCount(loops);
                VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
                control.setLevel(volume);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                // Releases whatever the failed attempt had already opened.
                stopTrack();
            }
        }
    }

    static final void stopTrack() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
            if (stream != null) {
                stream.close();
                stream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

}
