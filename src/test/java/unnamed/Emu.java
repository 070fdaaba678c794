package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game in MicroEmulator (headless, records in memory) and reaches its classes,
// which live in the emulator's own class loader, by reflection.
final class Emu {
    /**
     * Negative codes for the soft keys, fire and arrows; number keys are sent as their characters,
     * as key('2') does.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static Object midlet;

    static void start() throws Exception {
        Headless.main(new String[] {"unnamed.MainMid"});
        waitFor(new Check() {
            public boolean done() {
                return MIDletBridge.getCurrentMIDlet() != null;
            }
        }, 30000);
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    // Starts the game and waits for the main menu's first screen (the copyright notice).
    static Object startAtMenu() throws Exception {
        start();
        waitFor(new Check() {
            public boolean done() throws Exception {
                return screen() != null && get(screen(), "mainMenu") != null
                        && ((Byte) get("GameCanvas.stage")).intValue() == 2 && ((Byte) get("GameCanvas.transition")).intValue() == 0;
            }
        }, 30000);
        set("GameCanvas.frameDelay", Byte.valueOf((byte) 10));
        return get(screen(), "mainMenu");
    }

    static Class type(String name) throws Exception {
        // Game classes must come from the MIDlet's own loader; a name with no dot is taken from
        // the unnamed package.
        return midlet.getClass().getClassLoader().loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
    }

    static Field field(Class c, String name) throws Exception {
        // Walks up the superclasses, since getDeclaredField sees only a class's own fields.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    // A static field ("Class.field") or an object's field.
    static Object get(String path) throws Exception {
        // The last dot splits class from field, so a full name such as
        // com.se.game.goods.GoodsManager.money works.
        int dot = path.lastIndexOf('.');
        return field(type(path.substring(0, dot)), path.substring(dot + 1)).get(null);
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    static void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        field(type(path.substring(0, dot)), path.substring(dot + 1)).set(null, value);
    }

    static Object call(Object owner, String name, Object... args) throws Exception {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matched by name and argument count only: the first overload found wins, and
                // boxed arguments must fit its parameters.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // A Class owner means a static call, with null as the receiver.
                    return m.invoke(owner instanceof Class ? null : owner, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object screen() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static void key(int code) throws Exception {
        hold(code, 80);
    }

    // Sends a key press or release (none once the MIDlet has ended), then waits until the display
    // has handled it and the game has played a whole frame since, however slow the machine.
    static void send(int code, boolean down) throws Exception {
        if (ended()) {
            return;
        }
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        if (down) {
            display.keyPressed(code);
        } else {
            display.keyReleased(code);
        }
        // callSerially is queued behind the key event, so the latch counting down means the
        // display has handled it.
        final CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        waitFor(new Check() {
            public boolean done() throws Exception {
                return handled.getCount() == 0 || ended();
            }
        }, 10000);
        // Two frame changes, so at least one whole frame began after the key was handled.
        frames(2, null);
    }

    // the MIDlet has ended (exit, or the more-games address)
    static boolean ended() throws Exception {
        return get(midlet, "instance") == null || !((Boolean) get("GameCanvas.running")).booleanValue();
    }

    static long frame() throws Exception {
        return ((Long) get(screen(), "frameStart")).longValue();
    }

    // Waits until the check (if any) holds, or the game has begun n more frames without it
    // (at once if the game is paused or ended: it plays no frames then); true if the check holds.
    static boolean frames(int n, Check check) throws Exception {
        // Gives up after 20 s however many frames are still due.
        long end = System.currentTimeMillis() + 20000;
        long last = -1;
        while (n > 0 && System.currentTimeMillis() < end && !(check != null && check.done()) && !ended()
                && !((Boolean) get(screen(), "paused")).booleanValue()) {
            long now = frame();
            // The first reading only sets last, so n counts frame changes seen after the call, not
            // the frame already running.
            if (now != last && last >= 0) {
                n--;
            }
            last = now;
            Thread.sleep(5);
        }
        // Checked once more at the end: false on time out, pause or end unless the check holds
        // then.
        return check != null && check.done();
    }

    // From the copyright notice to a new game in save slot 0, sound off; waits for the level.
    static Object startNewGame() throws Exception {
        final Object menu = startAtMenu();
        // Menu state 8 must be reached before the next keys, or they land on the notice.
        key(LEFT_SOFT);
        waitFor(new Check() {
            public boolean done() throws Exception {
                return ((Byte) get(menu, "state")).intValue() == 8;
            }
        }, 30000);
        key(RIGHT_SOFT);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        waitFor(new Check() {
            public boolean done() throws Exception {
                return ((Byte) get("GameCanvas.stage")).intValue() == 3 && ((Byte) get("GameCanvas.transition")).intValue() == 0
                        && ((Byte) get("GameWorld.mode")).intValue() == 1;
            }
        }, 60000);
        return get("GameWorld.hero");
    }

    static void hold(int code, long millis) throws Exception {
        send(code, true);
        Thread.sleep(millis);
        send(code, false);
        // The pause after the release keeps the next press apart from this one.
        Thread.sleep(80);
    }

    static int x(Object table, int index) throws Exception {
        return ((Integer) call(table, "getPosX", index)).intValue();
    }

    static int y(Object table, int index) throws Exception {
        return ((Integer) call(table, "getPosY", index)).intValue();
    }

    interface Check {
        boolean done() throws Exception;
    }

    static boolean waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (check.done()) {
                return true;
            }
            Thread.sleep(30);
        }
        // One last check once the time is up, so a check that holds just then still counts.
        return check.done();
    }
}
