package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// STAND-IN for the outside loader / paid-SMS SDK that the phone build links.
// It shows nothing at start and lets the game go on; its purchase dialog walks
// the phases GameConfig2 expects, but a payment always answers unpaid unless a
// test's own call sets answerPaid.
public final class StartupLoader {
    public int phaseWait = 1;
    public int phaseRetry = 3;
    public int phaseSkip = 3;
    public int phaseDone = 4;
    public int phaseNext = 5;
    public int phase = 0;
    private static boolean answerPaid = false;
    private int point;
    private int background;
    private MIDlet midlet;

    // Only tests call this: the stand-in has no real payment to make.
    static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public final void setBackground(int color) {
        this.background = color;
    }

    public final boolean isReady() {
        return false;
    }

    public final void start(MIDlet owner, String gameId, String model, String content, String text, String key, boolean enabled, int limit, int unused, int width, int height) {
        this.midlet = owner;
    }

    public final String getText(int point) {
        if (point == 10) {
            return "\u5f00\u542f\u540e\u7eed\u5173\u5361";
        }
        if (point == 11) {
            return "\u5f00\u542f\u5168\u90e8\u6e38\u620f";
        }
        return "\u9053\u5177\u793c\u5305" + (point + 1);
    }

    public final void setSelection(int point, int unused) {
        this.point = point;
        this.phase = this.phaseWait;
    }

    // Sends the payment for the selected point: true when paid.
    public final boolean advance() {
        return answerPaid;
    }

    public final void finishText() {
        this.phase = this.phaseWait;
    }

    public final void paint(Graphics g) {
        g.setColor(this.background);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.drawString(getText(this.point), 10, 10, 20);
        if (this.phase == this.phaseRetry) {
            g.drawString("\u652f\u4ed8\u672a\u6210\u529f", 10, 40, 20);
        } else if (this.phase == this.phaseNext) {
            g.drawString("\u652f\u4ed8\u6210\u529f", 10, 40, 20);
        }
    }
}
