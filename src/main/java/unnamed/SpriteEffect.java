package unnamed;

import javax.microedition.lcdui.Graphics;

import com.action.SpriteLayer;

public final class SpriteEffect extends SpriteLayer {
	public SpriteEffect(final int n, final int n2, final int n3, final int n4) {
		super(n, n2, n3, n4);
	}
	@Override
	public final void paintEntry(final Graphics graphics, final int n, final int n2) {
		final byte spriteKind = getSpriteKind(n, n2);
		final short spriteId = getSpriteId(n, n2);
		switch (spriteKind) {
			case 0: {
				break;
			}
			case 1: {
				GameCanvas2.enemySprites.onPaintSprite(graphics, spriteId);
				break;
			}
		}
	}
}
