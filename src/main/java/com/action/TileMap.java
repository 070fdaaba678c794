/*
 * Loads a tile map and its tileset from resources under /mp/, tracks a pixel view over the map,
 * and paints the visible tiles. All state is static, and the constructor must run first because it
 * sets the view size, tile size, draw mode and off-screen buffer. loadMap reloads the tileset only
 * when the map names a different one, then reads the layer and collision grids and places the view
 * near the map's start tile. In buffered mode the buffer image is a wrap-around store: setView and
 * setViewTile refill all of it, and paintBuffered redraws only the row or column that enters as
 * the view crosses a tile edge. loadLevelSprites and loadSpriteExtensionProperties read sprite
 * records and the sprite type table into other classes.
 */
package com.action;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap {

	/**
	 * viewX and viewY are the view's top-left corner in map pixels, scrollDX and scrollDY are the
	 * per-update scroll steps, and bufferRow and bufferCol are the map tile that the buffer was
	 * last filled from.
	 */
	private static int viewX, viewY, scrollDX, scrollDY, bufferRow, bufferCol,
			mapRows, mapCols, viewTileCol, viewTileRow, offsetX, offsetY,
			layerCount;

	private static short tileId, viewWidth, viewHeight, bufferWidth,
			bufferHeight;

	/**
	 * Size of the buffer in tiles, one more than the view needs so that a part-scrolled edge tile
	 * still has room.
	 */
	private static byte tilesHigh, tilesWide;

	/**
	 * newMap is true when the last loadMap had to load a different tileset.
	 */
	private static boolean directDraw = false, newMap = true;

	private static Image bufferImage;

	private static Graphics bufferGraphics;

	/**
	 * Tile ids per [layer][row][col], stored as signed bytes and read as 0..255. 0 is blank,
	 * 1..staticTileCount are static images, and higher ids are animated entries.
	 */
	protected static byte[][][] layers;
	protected static byte[][] collision;

	private static String tilesetName = null;
	private static String mapName = null;
	private static String resourceName = null;

	protected static int startRow;
	protected static int startCol;

	protected static int tileSize;

	protected static int tilesetRows, staticTileCount;

	protected static int tilesetCols, animatedTileCount;

	/**
	 * Entries 1..animatedTileCount give the 1-based image number for each animated id minus
	 * staticTileCount. Entry 0 is not filled.
	 */
	protected static short[] animatedTileIds;

	protected static byte[] animDelays;

	/**
	 * Per-image flags set while a map is read. The array is cleared to null once loading ends, so
	 * marking happens only right after loadTileImages.
	 */
	protected static byte[] tileUsed;

	protected static Image[] tileImages;

	/**
	 * When true, loadMap reloads the tileset on every call and loadMapData frees the images the
	 * map does not use.
	 */
	private static boolean UsingTempMap = false;

	public TileMap(int viewWidth, int viewHeight, int tileSize,
			boolean directDraw) {
		scrollDY = 0;
		scrollDX = 0;
		viewY = 0;
		viewX = 0;
		TileMap.viewWidth = (short) viewWidth;
		TileMap.viewHeight = (short) viewHeight;
		TileMap.tileSize = tileSize;

		// Example: with tileSize 16, a height of 176 fits exactly 11 tiles, giving 12; a height of
		// 180 gives 11 + 2 = 13.
		tilesHigh = (viewHeight % tileSize) == 0 ? (byte) (viewHeight / tileSize + 1)
				: (byte) (viewHeight / tileSize + 2);
		tilesWide = (viewWidth % tileSize) == 0 ? (byte) (viewWidth / tileSize + 1)
				: (byte) (viewWidth / tileSize + 2);

		bufferWidth = (short) (tilesWide * tileSize);
		bufferHeight = (short) (tilesHigh * tileSize);
		TileMap.directDraw = directDraw;

		if (!TileMap.directDraw) {
			// Example: 13 tiles wide at 16 pixels makes the buffer 208 pixels wide.
			bufferImage = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = bufferImage.getGraphics();
		}
	}

	/**
	 * Integer division gives the tile under the view's top-left corner, and the whole buffer is
	 * redrawn from there. In direct mode only the position is stored.
	 */
	public static final void setView(int x, int y) {
		viewX = x;
		viewY = y;
		bufferRow = viewY / tileSize;
		bufferCol = viewX / tileSize;

		// Buffer the mapData to be drawn
		if (!directDraw) {
			renderLayers(bufferRow, bufferCol, 0, tilesHigh, 0, tilesWide);
		}
	}

	public static final void setViewTile(short row, short col) {
		bufferRow = row;
		bufferCol = col;
		viewX = colToPixel(col);
		viewY = rowToPixel(row);

		if (!directDraw) {
			renderLayers(bufferRow, bufferCol, 0, tilesHigh, 0, tilesWide);
		}
	}

	/**
	 * Order matters here. checkUseNewTile sets mapName and newMap, the tileset header must be
	 * loaded before loadMapData because it reads staticTileCount and animatedTileIds, and the
	 * grids must exist before the view is placed.
	 */
	public static final boolean loadMap(String fileName) {
		startCol = 0;
		startRow = 0;
		checkUseNewTile(fileName);

		if (UsingTempMap) {
			releaseTiles();
			// The tileset name is mapName without its last four characters, so mapName must be at
			// least four characters long.
			tilesetName = mapName.substring(0, mapName.length() - 4);
			loadTileImages();
			loadTileset();
		} else {
			if (TileMap.newMap) {
				releaseTiles();

				tilesetName = mapName.substring(0, mapName.length() - 4);
				loadTileImages();
				loadTileset();
			}
		}

		loadMapData(fileName);

		System.gc();
		layerCount = layers.length;
		mapRows = layers[0].length;
		mapCols = layers[0][0].length;

		// Places the start tile two columns in from the left and tilesHigh - 2 rows down in the
		// view. Example: tilesHigh 12, startRow 20 on a 40-row map keeps nStartRow 20, so the
		// view's top row is 10. With startRow 0 the value becomes 10 and the top row is 0.
		int nStartCol = (startCol - 2) < 0 ? 2 : startCol;
		nStartCol = (startCol + tilesWide - 2) > layers[0][0].length ? layers[0][0].length
				- tilesWide + 3
				: nStartCol;
		int nStartRow = (startRow - tilesHigh + 2) < 0 ? tilesHigh - 2
				: startRow;
		nStartRow = (startRow + tilesHigh - 2) > layers[0].length ? layers[0].length - 1
				: nStartRow;
		setViewTile((short) (nStartRow - (tilesHigh - 2)), (short) (nStartCol - 2));
		// True when a different tileset was loaded.
		return newMap;
	}

	/**
	 * Resource layout: 2 skipped bytes, then a little-endian count of type entries, each a 16-bit
	 * id and a 20-byte name. Three 16-bit counts follow, then that many 44-byte sprite records. A
	 * null fileName reuses the resource name that loadMapData last read.
	 */
	public static final void loadLevelSprites(String fileName, SpriteTable enemySprites,
			SpriteTable npcSprites, SpriteTable triggers) {
		short count = 0;
		byte[] record = new byte[62];
		byte[] counts = new byte[6];
		byte[] nameBytes = new byte[20];
		byte[] word = new byte[2];
		try {

			Object loader = new Object();
			InputStream is;

			if (fileName != null) {
				resourceName = fileName;
			}
			is = loader.getClass().getResourceAsStream(
					"/mp/" + resourceName);

			is.skip(2);

			word[0] = (byte) is.read();
			word[1] = (byte) is.read();
			// The low byte is masked so it cannot sign-extend over the high byte.
			count = (short) ((word[1] << 8) | word[0] & 0xff);

			// The range is taken once before the loop, so exactly count entries are registered,
			// starting at the current type count.
			int end = count + SpriteTypeData.getTypeCount();
			for (int index = SpriteTypeData.getTypeCount(); index < end; index++) {
				word[0] = (byte) is.read();
				word[1] = (byte) is.read();
				short typeId = (short) ((word[1] << 8) | (word[0] & 0xff));
				is.read(nameBytes, 0, 20);
				SpriteTypeData.loadCharacterData(typeId, bytesToString(nameBytes, 0, 20),
						index);
			}

			is.read(counts, 0, 6);
			short startCount = (short) ((counts[1] << 8) | (counts[0] & 0xff));
			short saveCount = (short) ((counts[3] << 8) | (counts[2] & 0xff));
			short triggerCount = (short) ((counts[5] << 8) | (counts[4] & 0xff));

			enemySprites.reset();
			npcSprites.reset();
			triggers.reset();

			// Each record holds, at byte offsets: key 0, x 2, y 4, table 6, kind 7, tile 9, name
			// 11..30, type id 31, action 39, order 40, priority 41, flip flag 42.
			for (int n = 0; n < startCount + saveCount + triggerCount; n++) {
				is.read(record, 0, 44);
				short key = (short) ((record[1] << 8) | (record[0] & 0xff));
				short x = (short) ((record[3] << 8) | (record[2] & 0xff));
				short y = (short) ((record[5] << 8) | (record[4] & 0xff));
				byte tableKind = record[6];
				short kind = (short) ((record[8] << 8) | (record[7] & 0xff));
				short tile = (short) ((record[10] << 8) | (record[9] & 0xff));
				String name = bytesToString(record, 11, 20);
				short typeId = (short) ((record[32] << 8) | (record[31] & 0xff));
				byte action = record[39];
				byte order = record[40];
				byte priority = record[41];
				boolean flipped = (record[42] != 0) ? true : false;
				short[] properties = SpriteTypeData.getTypeRow((int) typeId);
				// Table 0 is enemies, 1 is NPCs and 2 is triggers. Records with any other table
				// value are read and dropped.
				switch (tableKind) {
				case 0:
					enemySprites.addSprite(SpriteTypeData
							.findSpriteIndex(typeId), key, x, y, typeId,
							(byte) kind, tile, name, action, properties, order,
							priority, flipped);
					break;

				case 1:
					npcSprites.addSprite(
							SpriteTypeData.findSpriteIndex(typeId),
							key,
							x,
							y,
							typeId,
							(byte) kind,
							tile,
							name,
							action,
							properties,
							order,
							priority,
							flipped);
					break;

				case 2:
					triggers.addSprite(SpriteTypeData.findSpriteIndex(typeId), key,
							x, y, typeId, (byte) kind, tile, name,
							action, properties, order, priority, flipped);
					break;

				default:
					break;
				}
			}
			is.close();
		} catch (Exception e) {
			System.out.println("LoadLevelSprite error:" + e.toString());
		}
	}

	/**
	 * Moves the view by the scroll steps and clamps it to the range 0 .. map size minus view size.
	 * Example: 20 columns of 16 pixels and a 176-pixel view allow viewX up to 144.
	 */
	public static final void updateScroll() {
		if (scrollDX != 0) {
			viewX = ((viewX + scrollDX) <= 0) ? 0 : (viewX + scrollDX);
			viewX = ((viewX + viewWidth) > (mapCols) * tileSize) ? (mapCols)
					* tileSize
					- viewWidth
					: viewX;
		}
		if (scrollDY != 0) {
			viewY = ((viewY + scrollDY) <= 0) ? 0 : (viewY + scrollDY);
			viewY = ((viewY + viewHeight) > (mapRows) * tileSize) ? (mapRows)
					* tileSize
					- viewHeight
					: viewY;
		}
	}

	/**
	 * Loads the tileset images and gives each one an unused flag for loadMapData to set.
	 */
	private static final void loadTileImages() {

		tileImages = ImageLoader.loadImagePieces(
				"/da/" + tilesetName + ".data", null);

		tileUsed = new byte[tileImages.length];
		for (int idx = 0; idx < tileUsed.length; idx++) {
			tileUsed[idx] = 0;
		}
	}

	public static final void paint(Graphics g) {

		if (directDraw) {
			paintDirect(g);
		} else {
			paintBuffered(g);
		}
	}

	/**
	 * Draws straight to g on every call. Layers are painted in index order, so later layers cover
	 * earlier ones.
	 */
	private static final void paintDirect(Graphics g) {
		// Make sure we draw the complete surface for the given view (+/- 1
		// tile)
		int maxRows = (viewHeight % tileSize) == 0 ? viewHeight
				/ tileSize + 1 : viewHeight
				/ tileSize + 2;
		int maxCols = (viewWidth % tileSize) == 0 ? viewWidth
				/ tileSize + 1 : viewWidth
				/ tileSize + 2;

		int tY = pixelToRow(viewY);

		int tX = pixelToCol(viewX);

		tY = tY < 0 ? 0 : tY;
		tX = tX < 0 ? 0 : tX;

		// Pixels that the views overlaps adjacent tiles
		int overX = viewX & (tileSize - 1);
		// This equals viewX mod tileSize only when tileSize is a power of two. Example: tileSize
		// 16 and viewX 37 give 5.
		int overY = viewY & (tileSize - 1);

		// Paint that stuff!
		for (int layer = 0; layer < layerCount; layer++) {
			for (int y = 0; y < maxRows; y++) {
				for (int x = 0; x < maxCols; x++) {
					// Are we in range?
					if ((tY + y < mapRows) && (tX + x < mapCols)) {
						tileId = layers[layer][tY + y][tX + x];

						// Hit blank ID == 0x00?
						if (tileId != 0x0) {
							// Make sure the ID is positive
							tileId = tileId < 0 ? (short) (tileId + 0x100) : tileId;

							// Is tile animated?
							if (tileId > staticTileCount) {
								// Get current frame for animated tile
								tileId = animatedTileIds[tileId - staticTileCount];
								// Draw animated tile
								g.drawRegion(tileImages[tileId - 1], 0, 0,
										tileSize,
										tileSize, Sprite.TRANS_MIRROR, (x
												* tileSize - overX),
										(y * tileSize - overY),
										(Graphics.TOP | Graphics.LEFT));
							} else {
								// Draw ordinary tile
								g.drawImage(tileImages[tileId - 1], (x
										* tileSize - overX), (y
										* tileSize - overY),
										(Graphics.TOP | Graphics.LEFT));
							}

						}

					}
				}
			}
		}
	}

	/**
	 * Buffer cell (c % tilesWide, r % tilesHigh) holds map tile (r, c), so the buffer's start
	 * point moves with the view. Up to four copies of the image are drawn to join the wrapped
	 * parts into one picture.
	 */
	private static final void paintBuffered(Graphics g) {
		try {
			viewTileCol = pixelToCol(viewX);
			viewTileRow = pixelToRow(viewY);
			viewTileRow = viewTileRow < 0 ? 0 : viewTileRow;
			viewTileCol = viewTileCol < 0 ? 0 : viewTileCol;

			// Pixels that the views overlaps adjacent tiles
			offsetX = viewX & (tileSize - 1);
			offsetY = viewY & (tileSize - 1);

			if (viewTileRow != bufferRow || viewTileCol != bufferCol) {
				// Update bufferImage
				shiftBuffer(viewTileRow, viewTileCol, offsetX, offsetY);
			}

			// Example: tilesWide 13, tileSize 16, viewTileCol 15, offsetX 5. 15 % 13 = 2, so drawX
			// is -37 and buffer column 2 lands at x -5. The second copy starts at -5 + 208 - 32 =
			// 171, which is where the first copy ends.
			int drawX = (-offsetX - (((viewTileCol % tilesWide) * tileSize)));
			int drawY = (-offsetY - (((viewTileRow % tilesHigh) * tileSize)));

			g.drawImage(bufferImage, drawX, drawY, (Graphics.TOP | Graphics.LEFT));
			if ((viewTileCol % tilesWide) != 0) {
				g.drawImage(bufferImage, (-offsetX + (bufferWidth - ((viewTileCol % tilesWide) * tileSize))), drawY,
						(Graphics.TOP | Graphics.LEFT));
			}
			if ((viewTileRow % tilesHigh) != 0) {
				g.drawImage(bufferImage, drawX, (-offsetY + (bufferHeight - ((viewTileRow % tilesHigh) * tileSize))),
						(Graphics.TOP | Graphics.LEFT));
			}
			if ((viewTileRow % tilesHigh) != 0 && (viewTileCol % tilesWide) != 0) {
				g.drawImage(
						bufferImage,
						(-offsetX + (bufferWidth - ((viewTileCol % tilesWide) * tileSize))),
						(-offsetY + (bufferHeight - ((viewTileRow % tilesHigh) * tileSize))),
						(Graphics.TOP | Graphics.LEFT));
			}

		} catch (Exception e) {
			System.out.println("PaintMap Error: " + e.toString());
		}
	}

	/**
	 * The switch value is bufferRow - row. A step of one tile down redraws the bottom row slot,
	 * and a step of one tile up redraws the top slot. Larger jumps redraw nothing here and only
	 * record the new row. Rows are handled before columns, so the column pass uses the new row and
	 * also fills the corner cell.
	 */
	private static final void shiftBuffer(int row, int col, int overX, int overY) {
		switch (-(row - bufferRow)) {
		case -1:
			renderLayers(row, col, (tilesHigh - 1), tilesHigh, 0, tilesWide);
			break;
		case 1:
			renderLayers(row, col, 0, 1, 0, tilesWide);
			break;
		default:
		}
		bufferRow = row;

		switch (-(col - bufferCol)) {
		case -1:
			renderLayers(row, col, 0, tilesHigh, (tilesWide - 1), tilesWide);
			break;
		case 1:
			renderLayers(row, col, 0, tilesHigh, 0, 1);
			break;
		default:
		}
		bufferCol = col;
	}

	/**
	 * Redraws the given range of buffer cells, offset from map tile (row, col), into each cell's
	 * wrapped position. Cells outside the map, and blank ids, are left as they are.
	 */
	private static final void renderLayers(int row, int col, int rowStart,
			int rowEnd, int colStart, int colEnd) {
		int layer = 0;
		int rowOff = 0;
		int colOff = 0;
		try {
			for (layer = 0; layer < layerCount; layer++) {
				for (rowOff = rowStart; rowOff < rowEnd; rowOff++) {
					for (colOff = colStart; colOff < colEnd; colOff++) {
						// Are we in range?
						if ((row + rowOff < mapRows) && (col + colOff < mapCols)) {
							tileId = layers[layer][row + rowOff][col + colOff];

							// Hit blank ID == 0x00?
							if (tileId != 0x0) {
								// Make sure the ID is positive
								tileId = tileId < 0 ? (short) (tileId + 0x100) : tileId;
								// Is tile animated?
								if (tileId > staticTileCount) {
									// Get current frame for animated tile
									tileId = animatedTileIds[tileId - staticTileCount];
									// An animated id is swapped for its image number and drawn
									// mirrored.
									bufferGraphics.drawRegion(tileImages[tileId - 1],
											0, 0, tileSize,
											tileSize, Sprite.TRANS_MIRROR,
											(((col + colOff) % tilesWide) * tileSize),
											(((row + rowOff) % tilesHigh) * tileSize),
											(Graphics.TOP | Graphics.LEFT));
								} else {
									// Draw ordinary tile
									bufferGraphics
											.drawImage(
													tileImages[tileId - 1],
													(((col + colOff) % tilesWide) * tileSize),
													(((row + rowOff) % tilesHigh) * tileSize),
													(Graphics.TOP | Graphics.LEFT));
								}

							}

						}
					}
				}
			}

		} catch (Exception e) {
			// The message reports the layer, the map cell and the tile id that were being drawn
			// when the error occurred.
			System.out.println("BufferMap Error: Layer[" + layer + "][" + (row + rowOff)
					+ "][" + (col + colOff) + "]=" + tileId + "" + e.toString());
		}

	}

	public static final void setScrollX(int x) {
		scrollDX = x;
	}

	public static final void setScrollY(int y) {
		scrollDY = y;
	}

	public static final int getViewWidth() {
		return viewWidth;
	}

	public static final int getViewHeight() {
		return viewHeight;
	}

	public static final int getViewX() {
		return viewX;
	}

	public static final int getViewY() {
		return viewY;
	}

	public static final int rowToPixel(short row) {
		return row * tileSize;
	}

	public static final int colToPixel(short col) {
		return col * tileSize;
	}

	/**
	 * Division truncates toward zero, so pixels -15..-1 map to row 0.
	 */
	public static final int pixelToRow(long y) {
		return (int) (y / tileSize);
	}

	public static final int pixelToCol(long x) {
		return (int) (x / tileSize);
	}

	/**
	 * Turns a map pixel into a screen pixel relative to the view, cut to a short.
	 */
	public static final short toScreenX(long x) {
		return (short) (x - viewX);
	}

	public static final short toScreenY(long y) {
		return (short) (y - viewY);
	}

	/**
	 * Returns -1 for points past the bottom or right edge. Only those upper bounds are checked, so
	 * x and y must not be negative. Example: tileSize 16 and point (40, 70) read collision[4][2].
	 */
	public static final byte getCollision(int x, int y) {
		byte result = -1;
		int row = y / tileSize;
		int col = x / tileSize;
		if (row < collision.length && col < collision[0].length)
			result = collision[row][col];
		return result;
	}

	public static final int getMapPixelWidth() {
		return mapCols * tileSize;
	}

	public static final int getMapPixelHeight() {
		return mapRows * tileSize;
	}

	/**
	 * Layout: 20 skipped bytes, then unsigned 16-bit little-endian row and column counts, then
	 * rows × cols 16-bit values in row order. These replace SpriteTypeData.typeTable.
	 */
	public static final void loadSpriteExtensionProperties(String fileName) {
		int value = 0;
		byte[] word = new byte[2];
		// 通过给定的文件名读取相应的SpriteExtendPropertiesData数据
		try {
			Object c = new Object();
			InputStream is = null;
			is = c.getClass().getResourceAsStream("/mp/" + fileName);
			is.skip(20);
			value = is.read();
			word[0] = (byte) value;
			value = is.read();
			word[1] = (byte) value;
			short rows = (short) (((word[1] & 0xFF) << 8) | (word[0] & 0xFF));
			value = is.read();
			word[0] = (byte) value;
			value = is.read();
			word[1] = (byte) value;
			short cols = (short) (((word[1] & 0xFF) << 8) | (word[0] & 0xFF));
			SpriteTypeData.typeTable = null;

			SpriteTypeData.typeTable = new short[rows][cols];

			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					value = is.read();
					word[0] = (byte) value;
					value = is.read();
					word[1] = (byte) value;
					SpriteTypeData.typeTable[i][j] = (short) (((word[1] & 0xFF) << 8) | (word[0] & 0xFF));
				}
			}

			is.close();

			System.gc();
		} catch (Exception e) {
			System.out.println("LoadSpriteExtentionProperties: "
					+ e.toString());
		}
	}

	/**
	 * Reads the tileset name stored at byte 3 of the map file. newMap is true when no name was
	 * known before or the name differs. If the read fails, mapName and newMap keep their earlier
	 * values.
	 */
	private static void checkUseNewTile(String fileName) {
		byte[] nameBytes = new byte[20];
		String mapNameNew = null;
		try {
			Object c = new Object();
			InputStream is = c.getClass().getResourceAsStream("/mp/" + fileName);
			is.skip(3);
			is.read(nameBytes, 0, 20);
			mapNameNew = bytesToString(nameBytes, 0, 20);
			newMap = false;
			if (mapName == null || !mapName.equals(mapNameNew)) {
				newMap = true;
			}
			mapName = null;
			mapName = mapNameNew;
			is.close();

		} catch (Exception e) {
			System.out.println("CheckUseNewTile err: " + e.toString()
					+ " MapName:" + fileName);
		}
	}

	/**
	 * Layout: 3 skipped bytes, then two 20-byte names. The first is the tileset name, already read
	 * by checkUseNewTile; the second is kept for loadLevelSprites. Next come a layer count byte,
	 * rows and columns as 16-bit little-endian values, start row and column as signed bytes, then
	 * all layer bytes and one collision byte per cell.
	 */
	private static void loadMapData(String fileName) {

		byte[] nameBytes = new byte[20];
		short numLayers = -1;
		short numRows = -1;
		short numCols = -1;
		byte[] word = new byte[2];
		try {
			releaseMapData();// 清楚地图

			Object c = new Object();
			InputStream is = c.getClass().getResourceAsStream("/mp/" + fileName);
			is.skip(3);
			is.read(nameBytes, 0, 20);
			is.read(nameBytes, 0, 20);
			resourceName = null;
			resourceName = bytesToString(nameBytes, 0, 20);

			int b = is.read();
			numLayers = (byte) b;

			b = is.read();
			word[0] = (byte) b;
			b = is.read();
			word[1] = (byte) b;
			numRows = (short) (((word[1] & 0xFF) << 8) | (word[0] & 0xFF));

			b = is.read();
			word[0] = (byte) b;
			b = is.read();
			word[1] = (byte) b;
			numCols = (short) (((word[1] & 0xFF) << 8) | (word[0] & 0xFF));

			b = is.read();
			startRow = (byte) b;
			b = is.read();
			startCol = (byte) b;

			layers = new byte[numLayers][numRows][numCols];
			collision = new byte[numRows][numCols];

			for (int layer = 0; layer < layers.length; layer++) {
				for (int row = 0; row < layers[0].length; row++) {
					for (int col = 0; col < layers[0][0].length; col++) {
						b = is.read();
						layers[layer][row][col] = (byte) b;
						short finalTileId = (short) (layers[layer][row][col] < 0 ? layers[layer][row][col] + 0x100
								: layers[layer][row][col]);
						// 更新使用标记
						if (tileUsed != null) {
							// Animated ids mark the image their table entry points to rather than
							// their own index.
							if (finalTileId > 0) {
								if (finalTileId > staticTileCount) {
									tileUsed[animatedTileIds[finalTileId
											- staticTileCount] - 1] = 1;
								} else {
									tileUsed[finalTileId - 1] = 1;
								}
							}
						}
					}
				}
			}

			for (int row = 0; row < layers[0].length; row++) {
				for (int col = 0; col < layers[0][0].length; col++) {
					collision[row][col] = (byte) is.read();
				}
			}

			// Release tile images that this map does not use
			if (tileUsed != null && UsingTempMap) {
				for (int i = 0; i < tileUsed.length; i++) {
					if (tileUsed[i] == 0) {
						tileImages[i] = null;
					}
				}
			}

			tileUsed = null;

			is.close();

			System.gc();

		} catch (Exception e) {

			System.out.println("Load map err: " + e.toString() + " MapName:"
					+ fileName);
		}
	}

	/**
	 * Reads the header of the tileset resource named by mapName. It replaces the tileSize given to
	 * the constructor. Animated ids start after the cols × rows static tiles. Example: 8 × 6 gives
	 * 48 static tiles, so tile byte 50 uses animatedTileIds[2].
	 */
	private static void loadTileset() {
		byte[] nameBytes = new byte[20];
		int value = 0;
		byte[] word = new byte[2];
		try {
			Object loader = new Object();
			InputStream is = loader.getClass().getResourceAsStream(
					"/mp/" + mapName);
			is.skip(1);
			value = is.read(nameBytes, 0, 20);
			tilesetName = null;
			tilesetName = bytesToString(nameBytes, 0, 20);
			tilesetName = tilesetName.substring(0, tilesetName.length());
			value = is.read();
			tileSize = (byte) value;
			value = is.read();
			tilesetCols = (byte) value;
			value = is.read();
			tilesetRows = (byte) value;
			value = is.read();
			word[0] = (byte) value;
			value = is.read();
			word[1] = (byte) value;
			animatedTileCount = (short) (((word[1]) << 8) | ((word[0]) & 0xff));

			staticTileCount = tilesetCols * tilesetRows;

			// One slot larger than the count, so the arrays can be indexed from 1.
			animatedTileIds = new short[animatedTileCount + 1];
			animDelays = new byte[animatedTileCount + 1];

			for (int idx = 1; idx < animatedTileCount + 1; idx++) {
				value = is.read();
				word[0] = (byte) value;
				value = is.read();
				word[1] = (byte) value;
				animatedTileIds[idx] = (short) (((word[1]) << 8) | (word[0]) & 0xff);
			}

			for (int idx = 1; idx < animatedTileCount + 1; idx++) {
				value = is.read();
				animDelays[idx] = (byte) value;
			}
			is.close();

		} catch (Exception e) {
			System.out.println("Load Tile Err:" + e.toString());
		}
	}

	/**
	 * Each byte becomes one char, so only single-byte text is read correctly. trim removes leading
	 * and trailing chars at or below a space, including zero padding.
	 */
	private static String bytesToString(byte[] data, int offset, int length) {
		StringBuffer buffer = new StringBuffer();
		for (int idx = offset; idx < length + offset; idx++) {
			buffer.append((char) data[idx]);
		}

		return buffer.toString().trim();
	}

	/**
	 * Drops the tileset arrays, then runs the collector and pauses 500 ms. Each call blocks for
	 * about half a second.
	 */
	private static final void releaseTiles() {

		if (tileImages != null) {
			tileImages = null;
			animDelays = null;
			animatedTileIds = null;

		}
		try {
			System.gc();// collect objects that marked by garbage
			Thread.yield();// cede execution to other thread
			Thread.sleep(500);
		} catch (Exception e) {

		}

	}

	/**
	 * Frees the grids only when both exist. The pause after it runs on every call.
	 */
	private static final void releaseMapData() {

		if (collision != null && layers != null) {

			for (int row = 0; row < collision.length; row++) {
				collision[row] = null;
			}
			collision = null;
			for (int layer = 0; layer < layers.length; layer++) {
				for (int row = 0; row < layers[layer].length; row++) {
					layers[layer][row] = null;
				}
				layers[layer] = null;
			}

			layers = null;

		}

		try {
			System.gc();// collect objects that marked by garbage
			Thread.yield();// cede execution to other thread
			Thread.sleep(500);
		} catch (Exception e) {

		}

	}

	/**
	 * The buffer image is dropped only when asked and only in buffered mode. With the helpers'
	 * pauses, one call blocks for about 1.5 seconds.
	 */
	public static final void release(boolean releaseBuffer) {
		if (releaseBuffer && !directDraw) {
			if (bufferImage != null) {
				bufferImage = null;
				bufferGraphics = null;
			}
		}
		releaseTiles();
		releaseMapData();
		tilesetName = null;
		mapName = null;
		resourceName = null;

		try {
			System.gc();// collect objects that marked by garbage
			Thread.yield();// cede execution to other thread
			Thread.sleep(500);
		} catch (Exception e) {

		}
	}

}
