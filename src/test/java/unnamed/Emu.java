package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game in MicroEmulator (headless, records in memory) and reaches its classes,
// which live in the emulator's own class loader, by reflection.
final class Emu {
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
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(20);
        }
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
        }, 10000);
        set("GameCanvas.frameDelay", Byte.valueOf((byte) 10));
        return get(screen(), "mainMenu");
    }

    static Class type(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
    }

    static Field field(Class c, String name) throws Exception {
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
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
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
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(80);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(80);
    }

    // From the copyright notice to a new game in save slot 0, sound off; waits for the level.
    static Object startNewGame() throws Exception {
        final Object menu = startAtMenu();
        key(LEFT_SOFT);
        waitFor(new Check() {
            public boolean done() throws Exception {
                return ((Byte) get(menu, "state")).intValue() == 8;
            }
        }, 8000);
        key(RIGHT_SOFT);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        waitFor(new Check() {
            public boolean done() throws Exception {
                return ((Byte) get("GameCanvas.stage")).intValue() == 3 && ((Byte) get("GameCanvas.transition")).intValue() == 0
                        && ((Byte) get("GameCanvas2.mode")).intValue() == 1;
            }
        }, 30000);
        return get("GameCanvas2.heroSprites");
    }

    static void hold(int code, long millis) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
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
        return check.done();
    }
}
