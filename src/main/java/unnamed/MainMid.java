/*
 * Starts the game on the first launch, puts the game screen back on later starts, and offers ways
 * to quit or to open a link and then quit. The screen, a SplashScene, is built in initialize(),
 * which also starts the thread that runs it.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMid extends MIDlet {
    public MainMid instance;
    public boolean ready;
    private SplashScene screen;
    public static int launchCount = 0;

    /**
     * Relies on instance, which only initialize() sets, and clears it after notifying the
     * platform.
     */
    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Passes the pause on to the screen's hideNotify, so the app pauses the same way as when the
     * screen is hidden.
     */
    protected final void pauseApp() {
        screen.hideNotify();
    }

    protected final void startApp() throws MIDletStateChangeException {
        // launchCount is static, so only the first start builds and launches a GameWorld. Any
        // later start only puts the screen back on the display.
        if (launchCount == 0) {
            new GameWorld(this, 0).launch();
            launchCount++;
        } else {
            showScreen();
        }
    }

    public final void exit() {
        try {
            instance.destroyApp(true);
            return;
        } catch (MIDletStateChangeException e) {
            return;
        }
    }

    /**
     * Asks the platform to open the link in GameConfig2.strings[0], then exits whether or not that
     * request succeeds.
     */
    public final void openUrlAndExit() {
        try {
            platformRequest(GameConfig2.strings[0]);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }

        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }

    }

    public void initialize() {
        ready = true;
        instance = this;
        screen = new SplashScene(this);
        // the game loop starts once the whole screen is built
        new Thread(screen).start();
    }

    public void showScreen() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void onCreate() {
        initialize();
    }

    public void resumeScreen() throws MIDletStateChangeException {
        showScreen();
    }
}
