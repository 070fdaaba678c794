/*
 * Keeps a fixed-capacity pool of animated sprites as parallel arrays indexed by slot. Each slot's
 * frame timing, looping and movement come from action and frame records fetched from
 * SpriteTypeData. allocate must run before the slot methods; slots are then filled by addSprite,
 * insertSprite or acquireSlot, and release drops the arrays. On each pass, queueVisible or
 * paintAll advances every active slot's animation, calls onTick, tests the frame bounds against
 * the TileMap view, and then queues the sprite on a SpriteLayer or paints it. Subclasses react
 * through onAnimationEnd, onTick and onPaintSprite, which do nothing here.
 */
package com.action;

import javax.microedition.lcdui.Graphics;

import unnamed.GameWorld;

public class SpriteTable {
    private byte[] frameCount; //当前帧持续的 tick 数
    private byte[] stepX; //图片X坐标的步长
    private byte[] stepY; //图片Y坐标的步长
    /**
     * A negative value, set by insertSprite and acquireSlot, makes the next advanceAnimation
     * decode the slot's action from frame 0.
     */
    private byte[] frameTick; //当前帧已播放的 tick 数
    private byte[] loopStartFrame; //循环的起始帧
    private byte[] alternateAnim; //播放到末尾后切换的动作
    private byte[] spriteKind; //精灵种类
    private byte[] layerOrder; //图片层级
    private byte[] priority; //优先级
    private byte[] anchorX, anchorY; //起始坐标
    private byte[] offsetX, pivotX; //偏移量
    private byte[] offsetY, pivotY, altOffsetY; //偏移量
    private byte[] boundsHeight; //边界高度
    private byte[] frameIndex; //当前帧的图片索引
    private byte[] deltaX, deltaY; //图片坐标的移动增量
    private byte[] animMode; //当前动作
    private byte[] sheetId; //数据集
    private short[] spriteKey; //精灵标识
    private short[] loopEndFrame; //循环末尾
    private short[] currentFrame; //当前帧
    private short[] tileIndex; //图块索引
    private short[] frameOffset;  //动作帧数据的偏移
    private short[] spriteType; //图片的类型
    private byte[] header; //动作头数据缓存
    private byte[] frameData; //帧数据缓存
    /**
     * addSprite and insertSprite write to this slot, and acquireSlot resumes its free-slot search
     * here; each fill leaves it one past the filled slot.
     */
    private int nextSlot; //下一个空闲槽位的查找位置
    /**
     * Set on each pass to the first visible slot minus visibleMargin, floored at 0. Unless cyclic,
     * the next pass starts here.
     */
    private int firstVisible; //第一张可视
    private int[] posX, posY; //坐标
    private String[] labels; //Label
    protected short[][] pointSets; //点集合表
    private boolean[] flipped; //翻转
    private boolean[] pingPong; //播放到末尾后切换动作
    private boolean[] loops; //循环
    private boolean[] visible; //可视
    /**
     * allocate and reset set this true for every slot; only slots holding false are animated,
     * tested and drawn.
     */
    private boolean[] inactive; //槽位是否空闲
    private boolean cyclic; //每次都从第一个槽位开始遍历
    private byte layerId; //层级ID
    private int visibleMargin = 4; //可视边距
    /**
     * Overwritten by each updateVisibility call with the left, top, right and bottom of the slot
     * being tested.
     */
    private short[] boundsBuffer = new short[4]; //私有缓存
    private byte[] frameHeader = new byte[4]; //私有缓存
    private byte[] subSystemIndex; //数据集索引
    private byte[] subActionIndex; //数据集索引


    /**
     * With cyclic true, every pass starts from slot 0 and paintAll never stops early at the view's
     * right edge.
     */
    public SpriteTable(boolean cyclic) {
        this.header = new byte[6]; //动作头数据缓存
        this.frameData = new byte[12]; //帧数据缓存
        this.firstVisible = 0;
        this.cyclic = cyclic;
    }

    public SpriteTable() {
        this.header = new byte[6]; //动作头数据缓存
        this.frameData = new byte[12]; //帧数据缓存
        this.cyclic = false;
        this.firstVisible = 0;
    }

    /**
     * 帧数据初始化
     *
     * @param count 数组的个数
     * @param layer 层级
     */
    public final void allocate(int count, byte layer) {
        this.frameCount = new byte[count]; //当前帧持续的 tick 数
        this.stepX = new byte[count]; //图片X坐标的步长
        this.stepY = new byte[count]; //图片Y坐标的步长
        this.frameTick = new byte[count]; //当前帧已播放的 tick 数
        this.loopStartFrame = new byte[count]; //循环的起始帧
        this.alternateAnim = new byte[count]; //播放到末尾后切换的动作
        this.spriteKind = new byte[count]; //精灵种类
        this.anchorX = new byte[count]; //起始坐标
        this.anchorY = new byte[count]; //起始坐标
        this.offsetX = new byte[count]; //偏移量
        this.offsetY = new byte[count]; //偏移量
        this.pivotY = new byte[count]; //偏移量
        this.altOffsetY = new byte[count]; //偏移量
        this.boundsHeight = new byte[count]; //边界高度
        this.frameIndex = new byte[count]; //当前帧的图片索引
        this.deltaX = new byte[count]; //图片坐标的移动增量
        this.deltaY = new byte[count]; //图片坐标的移动增量
        this.animMode = new byte[count]; //当前动作
        this.layerOrder = new byte[count]; //图片层级
        this.sheetId = new byte[count]; //数据集
        this.priority = new byte[count]; //优先级
        this.pivotX = new byte[count]; //偏移量
        this.loopEndFrame = new short[count]; //循环末尾
        this.currentFrame = new short[count]; //当前帧
        this.tileIndex = new short[count]; //图块索引
        this.labels = new String[count];
        this.frameOffset = new short[count]; //动作帧数据的偏移
        this.spriteType = new short[count]; //图片的类型
        this.pointSets = new short[count][];
        this.spriteKey = new short[count]; //精灵标识
        this.posX = new int[count]; //坐标
        this.posY = new int[count]; //坐标
        this.flipped = new boolean[count];
        this.pingPong = new boolean[count];
        this.loops = new boolean[count];
        this.visible = new boolean[count];
        this.inactive = new boolean[count];
        this.nextSlot = 0;
        this.layerId = layer;
        this.subSystemIndex = new byte[count]; //数据集索引
        this.subActionIndex = new byte[count]; //数据集索引
        // All slots start inactive, so acquireSlot can hand out any of them.
        for (int i = 0; i < this.spriteType.length; ++i) {
            this.inactive[i] = true;
        }
    }

    /**
     * Fills the slot at nextSlot without checking whether it is free, decodes the given action at
     * frame 0 at once, and moves nextSlot forward by one. Filling past capacity throws
     * ArrayIndexOutOfBoundsException. Unlike insertSprite, it takes the sheet id directly and
     * leaves visible unchanged.
     */
    protected final void addSprite(byte sheet, short key, int x, int y, short type, byte kind, short tile, String label, byte action, short[] points, byte order, byte prio, boolean flip) {
        this.spriteKey[this.nextSlot] = key;
        this.posX[this.nextSlot] = x;
        this.posY[this.nextSlot] = y;
        this.spriteKind[this.nextSlot] = kind;
        this.tileIndex[this.nextSlot] = tile;
        this.labels[this.nextSlot] = label;
        this.sheetId[this.nextSlot] = sheet; //数据集ID
        this.spriteType[this.nextSlot] = type;
        this.inactive[this.nextSlot] = false;
        this.pointSets[this.nextSlot] = points;
        this.layerOrder[this.nextSlot] = order;
        this.priority[this.nextSlot] = prio;
        this.flipped[this.nextSlot] = flip;
        // A negative index from indexOfTypeId marks the slot as having no sub action, which
        // initFrame and paintSprite both check.
        this.subSystemIndex[this.nextSlot] = (byte) SpriteTypeData.indexOfTypeId(type);
        this.initFrame(this.nextSlot, action, 0);
        ++this.nextSlot;
    }


    public final void setPosition(int index, int x, int y) {
        this.posX[index] = x;
        this.posY[index] = y;
    }

    public final void setDelta(int index, byte dx, byte dy) {
        this.deltaX[index] = dx;
        this.deltaY[index] = dy;
    }

    public final void setFlipped(int index, boolean flip) {
        this.flipped[index] = flip;
    }

    public final void setInactive(int index, boolean value) {
        this.inactive[index] = value;
    }

    /**
     * Does nothing when GameWorld.checkKeyDd15() returns true; in that case getSpriteKey,
     * getAnchorX and getTile return 0.
     */
    public final void setTile(int index, byte tile) {
        if (GameWorld.checkKeyDd15()) {
            return;
        }
        this.tileIndex[index] = tile;
    }

    public final short getSpriteKey(int index) {
        if (GameWorld.checkKeyDd15()) {
            return 0;
        }
        return this.spriteKey[index];
    }

    /**
     * Linear scan that returns the first slot whose key matches, inactive slots included, or -1.
     * Slots filled by insertSprite or acquireSlot carry key 0, so searching for 0 finds the first
     * such slot.
     */
    public final int findSpriteIndex(short key) {
        int result = -1;
        for (int i = 0; i < this.spriteKey.length; ++i) {
            if (this.spriteKey[i] == key) {
                result = i;
                break;
            }
        }
        return result;
    }

    public final short[] getPoints(int index) {
        return this.pointSets[index];
    }


    /**
     * When flipped, the anchor is mirrored using offsetX as the extent; for example, anchor 3 with
     * offset 10 becomes -13.
     */
    public final byte getAnchorX(int index) {
        if (GameWorld.checkKeyDd15()) {
            return 0;
        }
        return this.flipped[index] ? (byte) (-this.anchorX[index] - this.offsetX[index]) : this.anchorX[index];
    }


    public final byte getAnchorY(int index) {
        return this.anchorY[index];
    }

    public final byte getOffsetX(int index) {
        return this.offsetX[index];
    }

    public final byte getPivotX(int index) {
        return this.pivotX[index];
    }


    /**
     * When flipped, the value is mirrored as in getAnchorX, with altOffsetY as the extent.
     */
    public final byte getOffsetY(int index) {
        return this.flipped[index] ? (byte) (-this.offsetY[index] - this.altOffsetY[index]) : this.offsetY[index];
    }

    public final byte getPivotY(int index) {
        return this.pivotY[index];
    }

    public final byte getAltOffsetY(int index) {
        return this.altOffsetY[index];
    }

    public final byte getBoundsHeight(int index) {
        return this.boundsHeight[index];
    }

    public final int getAnimMode(int index) {
        return this.animMode[index];
    }

    public final int getFrameIndex(int index) {
        return this.frameIndex[index];
    }

    public final int getPosX(int index) {
        return this.posX[index];
    }


    public final int getPosY(int index) {
        return this.posY[index];
    }

    public final int getDeltaX(int index) {
        return this.deltaX[index];
    }

    public final int getDeltaY(int index) {
        return this.deltaY[index];
    }

    public final boolean isFlipped(int index) {
        return this.flipped[index];
    }


    public final byte getSpriteKind(int index) {
        return this.spriteKind[index];
    }

    public final short getTile(int index) {
        if (GameWorld.checkKeyDd15()) {
            return 0;
        }
        return this.tileIndex[index];
    }

    public final short getSpriteType(int index) {
        return this.spriteType[index];
    }

    public final boolean isInactive(int index) {
        return this.inactive[index];
    }

    public final byte getLayerOrder(int index) {
        return this.layerOrder[index];
    }

    public final byte getPriority(int index) {
        return this.priority[index];
    }

    /**
     * Returns the capacity given to allocate, not the number of active slots.
     */
    public final int size() {
        return this.spriteType.length;
    }

    public final String getLabel(int index) {
        return this.labels[index];
    }

    /**
     * Moves the slot by the delta last set by advanceAnimation or setDelta.
     */
    public final void advance(int index) {
        this.posX[index] += this.deltaX[index];
        this.posY[index] += this.deltaY[index];
    }

    /**
     * 切换到指定动作的指定帧
     *
     * @param index 槽位下标
     * @param action 动作
     * @param frame 起始帧
     */
    public final void initFrame(int index, int action, int frame) {
        if (GameWorld.checkKeyDd2()) {
            return;
        }
        this.currentFrame[index] = (short) frame;
        this.animMode[index] = (byte) action;
        // The header must be decoded first, because decodeFrame locates the frame through the
        // frameOffset that the header sets.
        this.decodeHeader(index);
        this.decodeFrame(index);
        // Looked up for each action so paintSprite can draw the matching overlay; left unchanged
        // when the type has no sub action.
        if (this.subSystemIndex[index] > -1) {
            this.subActionIndex[index] = (byte) SpriteTypeData.findActionIndex(this.subSystemIndex[index], (byte) action);
        }
    }

    /**
     * 读取当前动作的头数据
     *
     * @param index 槽位下标
     */
    private final void decodeHeader(int index) {
        // header[0..1] is a little-endian offset into the frame records, header[2] and header[5]
        // are flags, header[3] is the loop start, header[4] the next action and header[7] the loop
        // end. The tick is reset to 1.
        this.header = SpriteTypeData.getActionRecord(this.sheetId[index], this.animMode[index]);
        this.frameOffset[index] = (short) (this.header[1] << 8 | this.header[0] & 255);
        this.loops[index] = this.header[2] != 0;
        this.loopStartFrame[index] = this.header[3];
        this.alternateAnim[index] = this.header[4];
        this.pingPong[index] = this.header[5] != 0;
        this.loopEndFrame[index] = this.header[7];
        this.frameTick[index] = 1;
    }

    /**
     * 读取当前帧的数据
     *
     * @param index 槽位下标
     */
    private final void decodeFrame(int index) {
        // Twelve bytes for the slot's current frame, located by sheet, frame number and the
        // action's frameOffset.
        this.frameData = SpriteTypeData.getFrameRecord(this.sheetId[index], this.currentFrame[index], this.frameOffset[index]);
        this.frameIndex[index] = this.frameData[0];
        this.frameCount[index] = this.frameData[1];
        this.stepX[index] = this.frameData[2];
        this.stepY[index] = this.frameData[3];
        this.anchorX[index] = this.frameData[4];
        this.anchorY[index] = this.frameData[5];
        this.offsetX[index] = this.frameData[6];
        this.pivotX[index] = this.frameData[7];
        this.offsetY[index] = this.frameData[8];
        this.pivotY[index] = this.frameData[9];
        this.altOffsetY[index] = this.frameData[10];
        this.boundsHeight[index] = this.frameData[11];
    }

    /**
     * 获取当前帧的边界
     *
     * @param index 索引
     */
    public final short[] getBounds(int index) {
        // The frame header holds four little-endian shorts: x, y, width and height. Width and
        // height are taken as 0..255, and x is mirrored when flipped. For example, x -2 with width
        // 10 spans -2..8, and flipped it spans -8..2. A new {left, top, right, bottom} array is
        // returned on each call.
        byte[] data = SpriteTypeData.getFrameHeader(this.sheetId[index], this.frameIndex[index]);
        short[] bounds = new short[]{(short) (data[1] << 8 | data[0] & 255), (short) (data[3] << 8 | data[2] & 255), (short) (data[5] << 8 | data[4] & 255), (short) (data[7] << 8 | data[6] & 255)};
        int width = bounds[2] < 0 ? bounds[2] + 256 : bounds[2];
        int height = bounds[3] < 0 ? bounds[3] + 256 : bounds[3];
        bounds[0] = this.flipped[index] ? (short) (-bounds[0] - width) : bounds[0];
        bounds[2] = (short) (bounds[0] + width);
        bounds[3] = (short) (bounds[1] + height);
        return bounds;
    }

    /**
     * 推进一个 tick 的动画
     *
     * @param index 索引
     * @return 仍停留在当前帧时为 1，切换到下一帧时为 0
     */
    public final byte advanceAnimation(int index) {
        // The frame changes once the tick reaches frameCount. With frameCount 3, after a decode
        // the tick goes 1 to 2 and 2 to 3 (each returning 1), and the third call advances the
        // frame (returning 0), so each frame lasts three calls.
        byte result = 0;
        if (this.frameTick[index] < 0) {
            // Slots filled by insertSprite or acquireSlot carry tick -1, so their action is
            // decoded here on the first pass rather than when inserted.
            this.initFrame(index, this.animMode[index], 0);
        }
        if (this.frameTick[index] >= this.frameCount[index]) {
            ++this.currentFrame[index];
            this.frameTick[index] = 1;
            // updateLoop runs before decodeFrame, so a frame past the loop end is wrapped or held
            // before its record is read.
            this.updateLoop(index);
            this.decodeFrame(index);

        } else {
            result = 1;
            ++this.frameTick[index];
            this.updateLoop(index);
        }
        // The horizontal step is negated for flipped sprites so they move the mirrored way.
        this.deltaX[index] = this.flipped[index] ? (byte) (-this.stepX[index]) : this.stepX[index];
        this.deltaY[index] = this.stepY[index];
        return result;
    }

    /**
     * 动作播放到末尾时循环或切换动作
     *
     * @param index 索引
     */
    private final void updateLoop(int index) {
        // At the loop end, a looping action returns to loopStartFrame and a non-looping one stays
        // on its last frame. For example, with end 6 and start 2, frame 6 becomes 2, or 5 if the
        // action does not loop.
        if (this.pingPong[index]) {
            if (this.currentFrame[index] >= this.loopEndFrame[index]) {
                this.currentFrame[index] = this.loops[index] ? this.loopStartFrame[index] : (short) (this.currentFrame[index] - 1);
                this.onAnimationEnd(index);
                // onAnimationEnd sees the wrapped or held frame; then initFrame switches to
                // alternateAnim at frame 0 and re-reads the header and frame.
                this.initFrame(index, this.alternateAnim[index], 0);
            }
        } else if (this.currentFrame[index] >= this.loopEndFrame[index]) {

            this.currentFrame[index] = this.loops[index] ? this.loopStartFrame[index] : (short) (this.currentFrame[index] - 1);
            // The tick is reset so the wrapped frame gets its full duration; the action stays the
            // same.
            this.frameTick[index] = 1;
            this.onAnimationEnd(index);
        }
    }

    /**
     * Per-pass update for layered drawing: each active slot from the start slot on is animated,
     * ticked and tested, and visible ones go to the layer with positions narrowed to short. Any
     * exception ends the pass and is only logged.
     */
    public final void queueVisible(Graphics graphics, SpriteLayer layer, boolean sorted) {
        try {
            this.firstVisible = this.cyclic ? 0 : this.firstVisible;
            byte found = 0;
            for (int i = this.firstVisible; i < this.spriteType.length; ++i) {
                if (!this.inactive[i]) {
                    this.advanceAnimation(i);
                    this.onTick(i);
                    this.updateVisibility(i);
                    if (found == 0 && this.visible[i]) {
                        // With margin 4, a first visible slot of 10 makes the next non-cyclic pass
                        // start at 6, and a first visible slot of 2 makes it start at 0.
                        this.firstVisible = (i - this.visibleMargin < 0 ? 0 : i - this.visibleMargin);
                        found = 1;
                    }
                    if (this.visible[i]) {
                        layer.insertSprite(sorted, this.layerId, (short) i, (short) this.posX[i], (short) this.posY[i], this.frameIndex[i], this.sheetId[i], this.flipped[i]);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("move Expection " + e);
        }
    }

    /**
     * Draws the base frame, then the sub-action overlay when both the type and action indices were
     * found, then calls onPaintSprite.
     */
    public final void paintSprite(Graphics graphics, int index) {
        SpriteTypeData.paintFrame(graphics, this.posX[index], this.posY[index], this.sheetId[index], this.frameIndex[index], this.flipped[index]);
        if (this.subSystemIndex[index] > -1 && this.subActionIndex[index] > -1) {
            SpriteTypeData.paintAction(graphics, this.subSystemIndex[index], this.subActionIndex[index], this.posX[index], this.posY[index], this.sheetId[index], this.currentFrame[index], this.flipped[index]);
        }
        this.onPaintSprite(graphics, index);
    }

    public void onAnimationEnd(int index) {
    }

    public void onPaintSprite(Graphics graphics, int index) {
    }

    public void onTick(int index) {
    }

    /**
     * Computes the frame box as getBounds does, but into boundsBuffer. The slot is visible when
     * the box overlaps the view: right and bottom above 0, and left and top below the view width
     * and height. For example, screen x -12 with a right bound of 10 gives -2, so the slot is
     * hidden.
     */
    protected final void updateVisibility(int index) {
        short screenX = TileMap.toScreenX(this.posX[index]);
        short screenY = TileMap.toScreenY(this.posY[index]);
        this.frameHeader = SpriteTypeData.getFrameHeader(this.sheetId[index], this.frameIndex[index]);
        this.boundsBuffer[0] = (short) (this.frameHeader[1] << 8 | this.frameHeader[0] & 255);
        this.boundsBuffer[1] = (short) (this.frameHeader[3] << 8 | this.frameHeader[2] & 255);
        this.boundsBuffer[2] = (short) (this.frameHeader[5] << 8 | this.frameHeader[4] & 255);
        this.boundsBuffer[3] = (short) (this.frameHeader[7] << 8 | this.frameHeader[6] & 255);
        int width = this.boundsBuffer[2] < 0 ? this.boundsBuffer[2] + 256 : this.boundsBuffer[2];
        int height = this.boundsBuffer[3] < 0 ? this.boundsBuffer[3] + 256 : this.boundsBuffer[3];
        this.boundsBuffer[0] = this.flipped[index] ? (short) (-this.boundsBuffer[0] - width) : this.boundsBuffer[0];
        this.boundsBuffer[2] = (short) (this.boundsBuffer[0] + width);
        this.boundsBuffer[3] = (short) (this.boundsBuffer[1] + height);
        if (this.visible[index]) {
            if (screenX + this.boundsBuffer[2] <= 0 || screenY + this.boundsBuffer[3] <= 0 || screenX + this.boundsBuffer[0] >= TileMap.getViewWidth() || screenY + this.boundsBuffer[1] >= TileMap.getViewHeight()) {
                this.visible[index] = false;
            }
        } else if (screenX + this.boundsBuffer[2] > 0 && screenY + this.boundsBuffer[3] > 0 && screenX + this.boundsBuffer[0] < TileMap.getViewWidth() && screenY + this.boundsBuffer[1] < TileMap.getViewHeight()) {
            this.visible[index] = true;
        } else {
            this.visible[index] = false;
        }

    }

    /**
     * Writes the caller's slot without checking whether it is free, resolves the sheet from the
     * type, and marks the slot active and visible. Action decoding is deferred by setting the tick
     * to -1, and nextSlot ends one past the slot. Does nothing when GameWorld.checkKeyDd2() is
     * true.
     */
    public final void insertSprite(int slot, int x, int y, short type, byte kind, byte tile, boolean flip, String label, byte order, byte prio, byte action) {
        short[] points = null;
        if (GameWorld.checkKeyDd2()) {
            return;
        }
        this.nextSlot = slot;
        this.spriteKey[slot] = 0;
        this.posX[slot] = x;
        this.posY[slot] = y;
        this.spriteKind[slot] = kind;
        this.tileIndex[slot] = tile;
        this.labels[slot] = label;
        this.sheetId[slot] = SpriteTypeData.findSpriteIndex(type);
        this.spriteType[slot] = type;
        this.inactive[slot] = false;
        this.flipped[slot] = flip;
        this.visible[slot] = true;
        this.layerOrder[slot] = order;
        this.priority[slot] = prio;
        this.frameTick[slot] = -1;
        this.animMode[slot] = action;
        points = SpriteTypeData.getTypeRow(type);
        this.subSystemIndex[slot] = (byte) SpriteTypeData.indexOfTypeId(type);
        this.pointSets[slot] = points;
        ++this.nextSlot;
    }


    /**
     * Scans from nextSlot for an inactive slot and, if none is found, rescans from 0. The first
     * free slot is filled like insertSprite and its index returned, or -1 when every slot is
     * active. A nextSlot at or beyond the last index restarts at 0, so with 8 slots and nextSlot 7
     * the first attempt already covers slots 0 to 7.
     */
    public final int acquireSlot(int x, int y, short type, byte kind, byte tile, boolean flip, String label, byte order, byte prio, byte action) {
        int slot = 0;
        boolean found = false;
        // 从当前位置向后查找空闲槽位，找不到时从头再找一次
        for (int attempt = 0; attempt < 2; ++attempt) {
            this.nextSlot = this.nextSlot >= this.spriteType.length - 1 ? 0 : this.nextSlot;
            for (slot = this.nextSlot; slot < this.spriteType.length; ++slot) {
                if (this.inactive[slot]) {
                    found = true;
                    break;
                }
                // Advancing here keeps nextSlot equal to slot when a free one is found.
                ++this.nextSlot;
            }
            if (!found) {
                this.nextSlot = 0;
                continue;
            }
            short[] points = null;

            this.nextSlot = slot;
            this.spriteKey[slot] = 0;
            this.posX[slot] = x;
            this.posY[slot] = y;
            this.spriteKind[slot] = kind;
            this.tileIndex[slot] = tile;
            this.labels[slot] = label;
            this.sheetId[slot] = SpriteTypeData.findSpriteIndex(type);
            this.spriteType[slot] = type;
            this.inactive[slot] = false;
            this.flipped[slot] = flip;
            this.visible[slot] = true;
            this.layerOrder[slot] = order;
            this.priority[slot] = prio;
            this.frameTick[slot] = -1;
            this.animMode[slot] = action;
            points = SpriteTypeData.getTypeRow(type);

            this.subSystemIndex[slot] = (byte) SpriteTypeData.indexOfTypeId(type);
            this.pointSets[slot] = points;
            ++this.nextSlot;
            break;
        }
        // nextSlot was moved past the filled slot, so nextSlot - 1 is that slot.
        return found ? this.nextSlot - 1 : -1;
    }

    /**
     * Does the same per-slot update as queueVisible but paints visible slots directly. When not
     * cyclic and a visible slot has been seen, the first invisible slot whose x lies beyond the
     * view's right edge ends the pass. Later slots are then neither animated nor painted until the
     * next pass.
     */
    public final void paintAll(Graphics graphics) {
        try {
            this.firstVisible = this.cyclic ? 0 : this.firstVisible;
            byte found = 0;
            for (int i = this.firstVisible; i < this.spriteType.length; ++i) {
                if (!this.inactive[i]) {
                    this.advanceAnimation(i);
                    this.onTick(i);
                    this.updateVisibility(i);
                    if (found == 0 && this.visible[i]) {
                        this.firstVisible = i - this.visibleMargin < 0 ? 0 : i - this.visibleMargin;
                        found = 1;
                    }
                    if (!this.cyclic && !this.visible[i] && found != 0 && this.posX[i] > TileMap.getViewX() + TileMap.getViewWidth()) {
                        return;
                    }
                    if (this.visible[i]) {
                        this.paintSprite(graphics, i);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Paint Expection " + e);
        }
    }

    /**
     * Frees every slot without clearing its data; the fill methods overwrite a slot when it is
     * reused.
     */
    public final void reset() {
        for (int i = 0; i < this.spriteType.length; ++i) {
            this.inactive[i] = true;
        }
        this.resetCursor();
    }

    /**
     * Skipped when GameWorld.checkKeyDd2() is true, which leaves both cursors as they were.
     */
    protected final void resetCursor() {
        if (GameWorld.checkKeyDd2()) {
            return;
        }
        this.nextSlot = 0;
        this.firstVisible = 0;
    }

    /**
     * Drops the per-slot arrays, so most slot methods fail until allocate runs again. It then
     * requests garbage collection and sleeps 500 ms, ignoring any exception.
     */
    public final void release() {
        try {
            this.frameCount = null;
            this.stepX = null;
            this.stepY = null;
            this.frameTick = null;
            this.loopStartFrame = null;
            this.alternateAnim = null;
            this.spriteKind = null;
            this.layerOrder = null;
            this.priority = null;
            this.animMode = null;
            this.anchorX = null;
            this.anchorY = null;
            this.offsetX = null;
            this.pivotX = null;
            this.offsetY = null;
            this.pivotY = null;
            this.altOffsetY = null;
            this.boundsHeight = null;
            this.frameIndex = null;
            this.deltaX = null;
            this.deltaY = null;
            this.sheetId = null;
            this.loopEndFrame = null;
            this.currentFrame = null;
            this.tileIndex = null;
            this.labels = null;
            this.frameOffset = null;
            this.spriteType = null;
            this.nextSlot = 0;
            this.firstVisible = 0;
            this.posX = null;
            this.posY = null;
            this.flipped = null;
            this.pingPong = null;
            this.loops = null;
            this.visible = null;
            this.inactive = null;
            this.subSystemIndex = null;
            this.subActionIndex = null;
            System.gc();
            Thread.sleep(500L);
        } catch (Exception e) {
        }
    }

}
