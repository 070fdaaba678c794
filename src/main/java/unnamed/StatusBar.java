/*
 * Keeps the HUD's switches and countdown end times, and paints the life and stamina bars with a
 * seconds countdown beside them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The HUD: the hero's life and stamina, spell and ultimate state and their countdowns.
public final class StatusBar {
    boolean[] flags = new boolean[4];
    boolean spellActive;
    boolean ultimateActive;
    long[] countdownEnd = new long[2];

    public final void setFlag(int index, boolean value) {
        this.flags[index] = value;
    }

    public final void setSpellActive(boolean active) {
        this.spellActive = active;
    }

    public final void setUltimateActive(boolean active) {
        this.ultimateActive = active;
    }

    /**
     * Stores an absolute end time, so paint works out the time left each frame and nothing has to
     * tick the countdown.
     */
    public final void startCountdown(int index, int millis) {
        this.countdownEnd[index] = GameWorld.currentTimeMillisIfRunning() + millis;
    }

    // stats: 0 life, 1 max life, 2 stamina, 3 max stamina
    public final void paint(Graphics g, short[] stats) {
        GameWorld.drawBar(g, 4, 4, 80, 6, stats[0], stats[1], 4210752, 14492680);
        GameWorld.drawBar(g, 4, 12, 80, 4, stats[2], stats[3], 4210752, 49152);
        long left = this.countdownEnd[0] - GameWorld.currentTimeMillisIfRunning();
        g.setColor(16777215);
        if (left > 0) {
            // Rounds up to whole seconds: 2500 ms left shows 3 and 1 ms shows 1, and nothing is
            // drawn once the time is up. Anchor 20 is TOP|LEFT in MIDP.
            g.drawString(String.valueOf(left / 1000 + 1), 90, 2, 20);
        }
    }
}
