/*
 * Paints the entries of a SpriteLayer by sprite kind; kind 1 is handed to GameWorld.enemySprites
 * with the entry's sprite id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.action.SpriteLayer;

public final class SpriteEffect extends SpriteLayer {
	public SpriteEffect(final int layerCount, final int layerHeight, final int rowCapacity, final int layerWidth) {
		super(layerCount, layerHeight, rowCapacity, layerWidth);
	}
	@Override
	public final void paintEntry(final Graphics graphics, final int layer, final int entry) {
		final byte spriteKind = getSpriteKind(layer, entry);
		final short spriteId = getSpriteId(layer, entry);
		// Kind 0 and any other kind draw nothing.
		switch (spriteKind) {
			case 0: {
				break;
			}
			case 1: {
				GameWorld.enemySprites.onPaintSprite(graphics, spriteId);
				break;
			}
		}
	}
}
