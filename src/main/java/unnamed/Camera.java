package unnamed;

import com.action.SpriteTable;
import com.action.TileMap;
import com.se.base.MathUtil;

import javax.microedition.lcdui.Graphics;

public final class Camera {
    int extentX, extentY;
    int viewX, viewY;
    int minX, minY, maxX, maxY;
    int centerX = 120, centerY = 160;
    int halfW = 72, halfH = 112;
    int mode;
    SpriteTable target;
    int targetIndex;

    public Camera(int tileW, int tileH, int rows, boolean flag) {
        // the map is only accessed statically afterwards
        new TileMap(tileW, tileH, rows, flag);
    }

    public final void enter(String mapFile) {
        TileMap.loadMap(mapFile);
        setViewSize(120, 160, 40, 54);
        resetBounds();
        return;
    }

    public final void resetBounds() {
        setBounds(0, 0, TileMap.getMapPixelWidth(), TileMap.getMapPixelHeight());
        return;
    }

    public final void setViewSize(int cx, int cy, int hw, int hh) {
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

    public final void moveTo(int x, int y) {
        TileMap.setView(
            MathUtil.clamp(x, 0, TileMap.getMapPixelWidth() - TileMap.getViewWidth()),
            MathUtil.clamp(y, 0, TileMap.getMapPixelHeight() - TileMap.getViewHeight())
        );
        mode = 0;
        return;
    }

    public final void focusOn(SpriteTable table, int index, int speedX, int speedY) {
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
        viewX = MathUtil.clamp(x, minX, maxX - TileMap.getViewWidth());
        viewY = MathUtil.clamp(y, minY, maxY - TileMap.getViewHeight());
        extentX = speedX;
        extentY = speedY;
        mode = 1;
        return;
    }

    public final int getMode() {
        return mode;
    }

    // steps the view towards x, y; true once it no longer moves
    private boolean reachedPoint(int x, int y) {
        int sx = MathUtil.moveToward(x, TileMap.getViewX(), extentX);
        int sy = MathUtil.moveToward(y, TileMap.getViewY(), extentY);
        int ox = TileMap.getViewX(), oy = TileMap.getViewY();
        TileMap.setScrollX(sx);
        TileMap.setScrollY(sy);
        TileMap.updateScroll();
        if (ox == TileMap.getViewX() && oy == TileMap.getViewY()) {
            return true;
        }
        return false;
    }

    private int computeStep(int camera, int actorLo, int maxPos, int range, int actorCoord, int viewLo, int viewHi) {
        int step = 0;
        if (camera != 0 && (step = MathUtil.reflectAtBounds(camera, actorCoord, viewLo, viewHi, 0)) != 0) {
            step = MathUtil.reflectAtBounds(step, actorLo, maxPos, range, step);
        }
        return step;
    }

    private void updateTracking(int actorX, int actorY, int speedX, int speedY) {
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
            if (reachedPoint(viewX, viewY)) {
                mode = 0;
            }
        } else if (mode == 2) {
            updateTracking(target.getPosX(targetIndex), target.getPosY(targetIndex), target.getDeltaX(targetIndex), target.getDeltaY(targetIndex));
        } else if (mode == 3) {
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

    public final void clearTarget() {
        TileMap.release(true);
        target = null;
        return;
    }
}
