package unnamed;

// The hero's spell and ultimate skills.
public final class Skills {
    public boolean spellRunning;
    public boolean ultimateRunning;

    public final void endSpell() {
        this.spellRunning = false;
    }

    public final void endUltimate() {
        this.ultimateRunning = false;
    }
}
