package com.se.script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ScriptRunner;

/*
 * Runs the game's scripts. A script file is UTF-8 text, read from the classpath root as
 * "/" + name by loadScript, and holds any number of named scripts:
 *
 *     # a comment; blank lines are skipped
 *     :movie4                     starts the script "movie4" (it ends at the next ':' line)
 *     12 30                       a command: its opcode, then its arguments
 *     19 "Rudy: come here" 2      a quoted string may hold spaces; \" and \\ escape
 *     14 Task21_m0                a bare word that is not a whole number is a string too
 *     57 5 1 (61 4) 2             (op arg ...) is a value: 61, 64, 66 or 67
 *
 * A value is worked out by runner.evalValue(op) each time its argument is read, and while
 * it is, getByte/getInt/getString answer the value's own arguments (values may nest).
 * getString of a number gives its digits; getInt of a string, or of an argument the line
 * does not have, gives 0 (getString gives "").
 *
 * triggerEvent queues a loaded script by name (an unknown name is ignored). Each update()
 * starts queued scripts, oldest first, in free slots, then steps every running script: its
 * command goes to runner.runCommand(op); true moves on to the next command (in the same
 * frame), false tries the same command again next frame. A script ends after its last
 * command, or when a command calls finishCurrent().
 *
 * Constructor: debug prints what is dropped; maxScripts = scripts running at once;
 * maxEvents = triggered scripts that may wait for a slot (more are dropped);
 * maxSteps = commands one script may run in a frame.
 */
public final class ScriptEngine {
    ScriptRunner runner;
    private boolean debug;
    private int maxEvents;
    private int maxSteps;
    private Hashtable scripts = new Hashtable();
    private Vector queue = new Vector();
    private Object[][][] running;
    private int[] lines;
    private int current = -1;
    private Object[] args;
    private int pos;

    public ScriptEngine(ScriptRunner runner, boolean debug, int maxScripts, int maxEvents, int maxSteps) {
        this.runner = runner;
        this.debug = debug;
        this.maxEvents = maxEvents;
        this.maxSteps = maxSteps;
        this.running = new Object[maxScripts][][];
        this.lines = new int[maxScripts];
    }

    // Forgets every loaded, queued and running script.
    public final void reset() {
        this.scripts.clear();
        this.queue.removeAllElements();
        for (int slot = 0; slot < this.running.length; slot++) {
            this.running[slot] = null;
        }
    }

    public final byte getByte(int index) {
        return (byte) getInt(index);
    }

    public final int getInt(int index) {
        Object arg = getArg(index);
        if (arg instanceof Integer) {
            return ((Integer) arg).intValue();
        }
        if (arg instanceof Object[]) {
            Object[] outer = this.args;
            this.args = (Object[]) arg;
            int value = this.runner.evalValue(((Integer) this.args[0]).intValue());
            this.args = outer;
            return value;
        }
        return 0;
    }

    public final String getString(int index) {
        Object arg = getArg(index);
        if (arg instanceof String) {
            return (String) arg;
        }
        return arg == null ? "" : String.valueOf(getInt(index));
    }

    private Object getArg(int index) {
        if (this.args == null || index < 0 || index + 1 >= this.args.length) {
            return null;
        }
        return this.args[index + 1];
    }

    // Adds the file's scripts, replacing any loaded under the same names.
    public final void loadScript(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("no script file " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            bytes.write(b);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8") + "\n:";
        String title = null;
        Vector commands = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.startsWith(":")) {
                if (title != null) {
                    Object[][] script = new Object[commands.size()][];
                    commands.copyInto(script);
                    this.scripts.put(title, script);
                }
                title = line.substring(1).trim();
                commands.removeAllElements();
            } else if (line.length() > 0 && !line.startsWith("#") && title != null) {
                this.pos = 0;
                commands.addElement(parse(line));
            }
        }
    }

    // Reads words up to the line's end or a ')'; the first must be the opcode.
    private Object[] parse(String line) throws IOException {
        Vector items = new Vector();
        while (this.pos < line.length()) {
            char c = line.charAt(this.pos++);
            if (c == ')') {
                break;
            } else if (c == '(') {
                items.addElement(parse(line));
            } else if (c == '"') {
                StringBuffer word = new StringBuffer();
                while (this.pos < line.length() && (c = line.charAt(this.pos++)) != '"') {
                    if (c == '\\' && this.pos < line.length()) {
                        c = line.charAt(this.pos++);
                    }
                    word.append(c);
                }
                items.addElement(word.toString());
            } else if (c > ' ') {
                int start = this.pos - 1;
                while (this.pos < line.length() && line.charAt(this.pos) > ' ' && "()\"".indexOf(line.charAt(this.pos)) < 0) {
                    this.pos++;
                }
                String word = line.substring(start, this.pos);
                try {
                    items.addElement(new Integer(Integer.parseInt(word)));
                } catch (NumberFormatException e) {
                    items.addElement(word);
                }
            }
        }
        if (items.size() == 0 || !(items.elementAt(0) instanceof Integer)) {
            throw new IOException("script line without opcode: " + line);
        }
        Object[] command = new Object[items.size()];
        items.copyInto(command);
        return command;
    }

    public final void triggerEvent(String name) {
        Object[][] script = (Object[][]) this.scripts.get(name);
        if (script == null || script.length == 0 || this.queue.size() >= this.maxEvents) {
            if (this.debug) {
                System.out.println("script dropped: " + name);
            }
            return;
        }
        this.queue.addElement(script);
    }

    // Ends the script whose command is being run.
    public final void finishCurrent() {
        if (this.current >= 0) {
            this.running[this.current] = null;
        }
    }

    // Called once a frame.
    public final void update() {
        int slot;
        for (slot = 0; slot < this.running.length && this.queue.size() > 0; slot++) {
            if (this.running[slot] == null) {
                this.running[slot] = (Object[][]) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
                this.lines[slot] = 0;
            }
        }
        for (slot = 0; slot < this.running.length; slot++) {
            this.current = slot;
            for (int step = 0; step < this.maxSteps && this.running[slot] != null; step++) {
                Object[][] script = this.running[slot];
                this.args = script[this.lines[slot]];
                if (!this.runner.runCommand(((Integer) this.args[0]).intValue())) {
                    break;
                }
                if (this.running[slot] == script && ++this.lines[slot] >= script.length) {
                    this.running[slot] = null;
                }
            }
        }
        this.current = -1;
        this.args = null;
    }
}
