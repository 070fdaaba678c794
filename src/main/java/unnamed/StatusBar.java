package unnamed;

// The HUD: spell and ultimate state and their countdowns.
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

    public final void startCountdown(int index, int millis) {
        this.countdownEnd[index] = GameCanvas2.currentTimeMillisIfRunning() + millis;
    }
}
