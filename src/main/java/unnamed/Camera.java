/*
 * Scrolls the static TileMap view in one of four modes that update advances once per call: 0 idle,
 * 1 sliding to a fixed goal, 2 tracking a sprite, and 3 panning to a sprite before switching to
 * tracking. enter loads a map and resets the focus zone and scroll bounds. setView and focusOn
 * clamp their goals to those bounds, while moveTo jumps directly and leaves the camera idle.
 * Tracking keeps the target inside a zone of centerX±halfW by centerY±halfH in screen coordinates.
 */
package unnamed;

import com.action.SpriteTable;
import com.action.TileMap;
import com.se.base.MathUtil;

import javax.microedition.lcdui.Graphics;

public final class Camera {
    /**
     * Per-update scroll speeds used by reachedPoint in modes 1 and 3.
     */
    int stepX, stepY;
    int goalX, goalY;
    /**
     * Scroll limits in map pixels; the view's left edge may range from minX to maxX minus the view
     * width.
     */
    int minX, minY, maxX, maxY;
    /**
     * With the defaults the tracking zone spans x 48..192 and y 48..272 on screen.
     */
    int centerX = 120, centerY = 160;
    int halfW = 72, halfH = 112;
    int mode;
    SpriteTable target;
    int targetIndex;

    /**
     * The TileMap instance is built only for its static state.
     */
    public Camera(int viewWidth, int viewHeight, int tileSize, boolean directDraw) {
        // the map is only accessed statically afterwards
        new TileMap(viewWidth, viewHeight, tileSize, directDraw);
    }

    public final void enter(String mapFile) {
        TileMap.loadMap(mapFile);
        // The focus center is reset to 120,160 with a 40 by 54 half-size zone, each clamped by
        // setViewSize.
        setViewSize(120, 160, 40, 54);
        resetBounds();
        return;
    }

    public final void resetBounds() {
        setBounds(0, 0, TileMap.getMapPixelWidth(), TileMap.getMapPixelHeight());
        return;
    }

    public final void setViewSize(int cx, int cy, int hw, int hh) {
        // Each value is limited to half the view size; for a 240-wide view, centerX and halfW can
        // be at most 120.
        centerX = MathUtil.clamp(cx, 0, TileMap.getViewWidth() >> 1);
        centerY = MathUtil.clamp(cy, 0, TileMap.getViewHeight() >> 1);
        halfW = MathUtil.clamp(hw, 0, TileMap.getViewWidth() >> 1);
        halfH = MathUtil.clamp(hh, 0, TileMap.getViewHeight() >> 1);
        return;
    }

    public final void setBounds(int left, int top, int right, int bottom) {
        minX = MathUtil.clamp(left, 0, TileMap.getMapPixelWidth());
        minY = MathUtil.clamp(top, 0, TileMap.getMapPixelHeight());
        maxX = MathUtil.clamp(right, 0, TileMap.getMapPixelWidth());
        maxY = MathUtil.clamp(bottom, 0, TileMap.getMapPixelHeight());
        return;
    }

    /**
     * Clamped to the whole map rather than to minX..maxX; setting mode 0 cancels any slide or
     * tracking.
     */
    public final void moveTo(int x, int y) {
        TileMap.setView(
            MathUtil.clamp(x, 0, TileMap.getMapPixelWidth() - TileMap.getViewWidth()),
            MathUtil.clamp(y, 0, TileMap.getMapPixelHeight() - TileMap.getViewHeight())
        );
        mode = 0;
        return;
    }

    public final void focusOn(SpriteTable table, int index, int speedX, int speedY) {
        // The goal places the sprite at the focus center; mode is set to 3 last because setTarget
        // sets 2.
        setView(table.getPosX(index) - centerX, table.getPosY(index) - centerY, speedX, speedY);
        setTarget(table, index);
        mode = 3;
        return;
    }

    public final void setTarget(SpriteTable table, int index) {
        target = table;
        targetIndex = index;
        mode = 2;
        return;
    }

    public final void setView(int x, int y, int speedX, int speedY) {
        goalX = MathUtil.clamp(x, minX, maxX - TileMap.getViewWidth());
        goalY = MathUtil.clamp(y, minY, maxY - TileMap.getViewHeight());
        stepX = speedX;
        stepY = speedY;
        mode = 1;
        return;
    }

    public final int getMode() {
        return mode;
    }

    // steps the view towards x, y; true once it no longer moves
    private boolean reachedPoint(int x, int y) {
        // Completion is detected by the view not changing after updateScroll, so a goal the map
        // edge prevents reaching also ends the slide.
        int sx = MathUtil.moveToward(x, TileMap.getViewX(), stepX);
        int sy = MathUtil.moveToward(y, TileMap.getViewY(), stepY);
        int ox = TileMap.getViewX(), oy = TileMap.getViewY();
        TileMap.setScrollX(sx);
        TileMap.setScrollY(sy);
        TileMap.updateScroll();
        if (ox == TileMap.getViewX() && oy == TileMap.getViewY()) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when speed is 0 or when the first reflectAtBounds call, which compares the actor's
     * screen position with the zone, yields 0; otherwise the step is passed through a second call
     * against the view limits.
     */
    private int computeStep(int speed, int viewPos, int viewMin, int viewMax, int actorPos, int zoneMin, int zoneMax) {
        int step = 0;
        if (speed != 0 && (step = MathUtil.reflectAtBounds(speed, actorPos, zoneMin, zoneMax, 0)) != 0) {
            step = MathUtil.reflectAtBounds(step, viewPos, viewMin, viewMax, step);
        }
        return step;
    }

    private void updateTracking(int actorX, int actorY, int speedX, int speedY) {
        // The actor is converted to screen coordinates so it can be compared with the zone, and
        // the sprite's own delta is used as the speed, so the view moves at the sprite's pace.
        int sx = computeStep(speedX, TileMap.getViewX(), minX, maxX - GameCanvas.screenWidth, TileMap.toScreenX(actorX), centerX - halfW, centerX + halfW);
        int sy = computeStep(speedY, TileMap.getViewY(), minY, maxY - GameCanvas.screenHeight, TileMap.toScreenY(actorY), centerY - halfH, centerY + halfH);
        TileMap.setScrollX(sx);
        TileMap.setScrollY(sy);
        TileMap.updateScroll();
        return;
    }

    public final void update() {
        if (mode == 0) {
            return;
        }
        if (mode == 1) {
            if (reachedPoint(goalX, goalY)) {
                mode = 0;
            }
        } else if (mode == 2) {
            // Position and delta are read fresh on every call, so moving targets are followed.
            updateTracking(target.getPosX(targetIndex), target.getPosY(targetIndex), target.getDeltaX(targetIndex), target.getDeltaY(targetIndex));
        } else if (mode == 3) {
            // The goal is recomputed on every call, so a moving target is chased until the view
            // stops, after which tracking takes over.
            if (reachedPoint(target.getPosX(targetIndex) - centerX, target.getPosY(targetIndex) - centerY)) {
                mode = 2;
            }
        }
        return;
    }

    public final void draw(Graphics g) {
        TileMap.paint(g);
        return;
    }

    /**
     * Frees the map and drops the sprite table reference; mode is left as it was.
     */
    public final void release() {
        TileMap.release(true);
        target = null;
        return;
    }
}
