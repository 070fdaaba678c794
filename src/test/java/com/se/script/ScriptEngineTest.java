/*
 * Drives a ScriptEngine update by update against one script file and checks each step through
 * GoodsManager.money, the only world state its commands touch. setUp clears the static money and
 * GameWorld.busy, links the runner and engine to each other and loads the file, so every test
 * starts with nothing queued. Each test triggers events by name, runs a counted number of updates
 * through frames, and then asserts the money.
 */
package com.se.script;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import com.se.base.MathUtil;
import com.se.game.goods.GoodsManager;

import unnamed.GameWorld;
import unnamed.ScriptRunner;

// Runs src/test/resources/enginetest.txt through the real ScriptRunner, using only
// commands that touch no world object: 12 (wait), 14, 15, 51 (money += n), value 61.
public class ScriptEngineTest {
    ScriptRunner runner;
    ScriptEngine engine;

    @Before
    public void setUp() throws IOException {
        GoodsManager.money = 0;
        GameWorld.busy = false;
        this.runner = new ScriptRunner();
        // one script at a time, two may wait
        this.engine = new ScriptEngine(this.runner, false, 1, 2, 10);
        // The runner is handed the engine here, before any update, so that its commands can reach
        // the engine that calls them.
        this.runner.script = this.engine;
        this.engine.loadScript("enginetest.txt");
    }

    private void frames(int count, int money) {
        for (int i = 0; i < count; i++) {
            this.engine.update();
        }
        assertEquals(money, GoodsManager.money);
    }

    @Test
    public void argumentsAndValues() {
        // The same seed is set twice: once to draw the roll the test expects, and again so that a
        // draw by the script repeats that sequence, making the expected money 5 plus roll.
        MathUtil.random = new Random(3);
        int roll = MathUtil.randomWithin(0, 100);
        MathUtil.random = new Random(3);
        this.engine.triggerEvent("values");
        frames(1, 5 + roll);
        assertEquals(0, this.engine.getInt(0));
        assertEquals("", this.engine.getString(0));
    }

    @Test
    public void blockingCommandIsRetried() {
        this.engine.triggerEvent("wait");
        // While busy, the waiting command makes no progress for two updates; once it is cleared
        // the script goes on, and the money reaches 11 three updates later.
        GameWorld.busy = true;
        frames(2, 0);
        GameWorld.busy = false;
        frames(1, 1);
        frames(1, 1);
        frames(1, 11);
    }

    @Test
    public void eventsRunInOrder() {
        this.engine.triggerEvent("a");
        this.engine.triggerEvent("b");
        this.engine.triggerEvent("b");
        frames(1, 1);
        frames(1, 1);
        frames(1, 11);
        frames(3, 11);
    }

    @Test
    public void finishAndMissing() {
        this.engine.triggerEvent("missing");
        this.engine.triggerEvent("chain");
        frames(1, 0);
        frames(1, 100);
        frames(1, 100);
    }

    @Test
    public void resetForgetsAll() {
        this.engine.triggerEvent("b");
        this.engine.reset();
        this.engine.triggerEvent("b");
        frames(2, 0);
    }

    @Test(expected = IOException.class)
    public void missingFile() throws IOException {
        this.engine.loadScript("no-such-file");
    }
}
