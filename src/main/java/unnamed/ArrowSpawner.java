/*
 * Drives short-lived projectile and area-effect sprites: the spawn helpers push new sprites into
 * GameWorld.effects, onTick moves each sprite and checks its collisions against the hero, the
 * enemy table and the boss, and onAnimationEnd decides whether a finished animation removes a
 * sprite, restarts its animation or spawns follow-up effects. Behaviour is chosen first by sprite
 * type and then by kind and anim mode; in the shared block at the end of onTick, kind 1 sprites
 * freeze, burn, stun or poison enemies and the boss, while kind 2 sprites hurt the hero.
 * Per-sprite counters live in the tile field, and for type 27 also in points[0]. Several types use
 * their stored layer order and priority as their velocity. onTick does nothing while
 * GameWorld.actorsFrozen is set, and a separate static counter, reset by resetStage, makes
 * paintStage draw a five-step sequence of circles, wedges and lines, one step per call.
 */
package unnamed;

import com.action.SpriteTable;
import com.action.TileMap;
import com.se.base.GraphicsUtil;
import com.se.base.MathUtil;

import javax.microedition.lcdui.Graphics;

public final class ArrowSpawner extends SpriteTable {

	public ArrowSpawner() {
		super(true);
		allocate(70, (byte) 4);
	}

	/**
	 * Spawns one type-25 sprite. Direction 0 moves up and starts 37 px above posY. Direction 1
	 * moves down and shifts 2 px left. Direction 2 moves left, flipped, from 18 px left and 15 px
	 * up, and any other value moves right from 18 px right and 15 px up. dx and dy are cast to
	 * byte, so speed must stay within -128..127. The last argument packs three direction frames
	 * per variant, e.g. variant 1 shot to the right gives 2 + 1 * 3 = 5.
	 */
	public final void shootDirected(int posX, int posY, int variant, int speed, int direction) {
		int dx = 0;
		int dy = 0;
		boolean flipped = false;
		int frame = 0;
		if (direction == 0) {
			dy = -speed;
			frame = 0;
			posY -= 37;
		} else if (direction == 1) {
			dy = speed;
			frame = 1;
			posX -= 2;
		} else if (direction == 2) {
			posX -= 18;
			posY -= 15;
			dx = -speed;
			flipped = true;
			frame = 2;
		} else {
			posX += 18;
			posY -= 15;
			dx = speed;
			frame = 2;
		}
		GameWorld.effects.acquireSlot(posX, posY, (short) 25,
				(byte) 1, (byte) 0, flipped, "", (byte) dx, (byte) dy, (byte) (frame + variant * 3));
	}

	/**
	 * Spawns eight type-12 sprites at one point, moving outwards along the four axes at 4 and
	 * along the four diagonals at 3 per axis, so the diagonal speed (about 4.2) stays close to the
	 * axial speed.
	 */
	public final void emitRadialBurst(int posX, int posY, int kind) {
		GameWorld.effects.acquireSlot(posX, posY, (short) 12,
				(byte) kind, (byte) 1, false, "", (byte) -4, (byte) 0, (byte) 0);
		GameWorld.effects.acquireSlot(posX, posY, (short) 12,
				(byte) kind, (byte) 1, false, "", (byte) 4, (byte) 0, (byte) 0);
		GameWorld.effects.acquireSlot(posX, posY, (short) 12,
				(byte) kind, (byte) 1, false, "", (byte) 0, (byte) -4,
				(byte) 0);
		GameWorld.effects.acquireSlot(posX, posY, (short) 12,
				(byte) kind, (byte) 1, false, "", (byte) 0, (byte) 4, (byte) 0);
		GameWorld.effects.acquireSlot(posX, posY, (short) 12,
				(byte) kind, (byte) 1, false, "", (byte) -3, (byte) -3,
				(byte) 0);
		GameWorld.effects.acquireSlot(posX, posY, (short) 12,
				(byte) kind, (byte) 1, false, "", (byte) 3, (byte) 3, (byte) 0);
		GameWorld.effects.acquireSlot(posX, posY, (short) 12,
				(byte) kind, (byte) 1, false, "", (byte) -3, (byte) 3,
				(byte) 0);
		GameWorld.effects.acquireSlot(posX, posY, (short) 12,
				(byte) kind, (byte) 1, false, "", (byte) 3, (byte) -3,
				(byte) 0);
	}

	/**
	 * Spawns four motionless type-13 sprites stacked at one point; they differ only in the last
	 * argument, 0 to 3.
	 */
	public final void emitPoison(int posX, int posY, int kind) {
		GameWorld.effects.acquireSlot(posX, posY, (short) 13,
				(byte) kind, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
		GameWorld.effects.acquireSlot(posX, posY, (short) 13,
				(byte) kind, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1);
		GameWorld.effects.acquireSlot(posX, posY, (short) 13,
				(byte) kind, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2);
		GameWorld.effects.acquireSlot(posX, posY, (short) 13,
				(byte) kind, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 3);
	}

	/**
	 * Runs for a slot whose animation has finished. Types 16 to 19 always end here, and types that
	 * match no branch are left untouched.
	 */
	public final void onAnimationEnd(int index) {
		if (getSpriteType(index) == 19 || getSpriteType(index) == 16
				|| getSpriteType(index) == 17 || getSpriteType(index) == 18) {
			setInactive(index, true);
		} else if (getSpriteType(index) == 11) {
			// Type 11: modes 1 and 3 end the sprite, with mode 3 leaving a type-16 hit effect
			// behind; mode 0 switches to animation 4 instead of ending.
			if (getAnimMode(index) == 1 || getAnimMode(index) == 3) {
				if (getAnimMode(index) == 3)
					GameWorld.hitEffects.acquireSlot(getPosX(index),
							getPosY(index), (short) 16, (byte) 0,
							(byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
				setInactive(index, true);
			}
			if (getAnimMode(index) == 0) {
				initFrame(index, 4, 0);
			}
		} else if (getSpriteType(index) == 14) {
			if (getAnimMode(index) == 1) {
				GameWorld.hitEffects.acquireSlot(getPosX(index),
						getPosY(index), (short) 14, (byte) 0, (byte) 0,
						false, "", (byte) 0, (byte) 0, (byte) 0);
				// Kind 10 acts only once the sprite is left of the hero or below the hero; until
				// then nothing is removed and the sprite keeps animating.
				if (getSpriteKind(index) == 10) {
					if (getPosX(index) < GameWorld.hero.getPosX(0)
							|| getPosY(index) > GameWorld.hero.getPosY(0)) {
						// Layer order 2 lays a horizontal row of type-10 effects across the view
						// at the sprite's y, otherwise a vertical column at its x, one every 40 px
						// starting at 20; a 240 px wide screen gives x = 20, 60, ..., 220, six
						// effects.
						if (getLayerOrder(index) == 2) {
							for (int x = 20; x < GameCanvas.screenWidth; x += 40) {
								GameWorld.effects.acquireSlot(
										TileMap.getViewX() + x,
										getPosY(index), (short) 10,
										(byte) 2, (byte) 0, false, "",
										(byte) 0, (byte) 0, (byte) 0);
							}
						} else {
							for (int y = 20; y < GameCanvas.screenHeight; y += 40) {
								GameWorld.effects.acquireSlot(
										getPosX(index),
										TileMap.getViewY() + y,
										(short) 10, (byte) 2, (byte) 0, false,
										 "", (byte) 0, (byte) 0, (byte) 0);
							}
						}
						setInactive(index, true);
						Weather.setShake(12, true);
					}
				} else {
					// Other kinds land only on a random draw above 7, and only while the sprite is
					// left of the screen centre plus 40 px and more than 40 px below the top; a
					// miss keeps the sprite for another cycle.
					if (MathUtil.randomWithin(0, 10) > 7) {
						if (TileMap.toScreenX(getPosX(index)) < GameCanvas.screenWidth
								/ 2 + 40
								&& TileMap.toScreenY(getPosY(index)) > 40) {
							GameWorld.hitEffects.acquireSlot(getPosX(index),
									getPosY(index), (short) 10,
									(byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0,
									(byte) 0);
							setInactive(index, true);
							Weather.setShake(12, true);
						}
					}
				}
			} else if (getAnimMode(index) == 0) {
				setInactive(index, true);
			}

		} else if (getSpriteType(index) == 12 || getSpriteType(index) == 13 || getSpriteType(index) == 27) {
			// For type 27 in modes 0-2 or 5, every finished cycle emits a type-27 hit effect and
			// counts down points[0], which onTick loads from the tile; a count of 3 ends the
			// sprite with a final effect on the third cycle. A count already at 0 counts nothing,
			// leaving only the off-screen removal below.
			if (getSpriteType(index) == 27 && (getAnimMode(index) < 3 || getAnimMode(index) == 5)) {
				GameWorld.hitEffects.acquireSlot(getPosX(index),
						getPosY(index), (short) 27, (byte) 0,
						(byte) 0, false, "", (byte) 0, (byte) 0,
						(byte) 3);
				if (getPoints(index)[0] > 0) {
					getPoints(index)[0]--;
					if (getPoints(index)[0] == 0) {
						GameWorld.hitEffects.acquireSlot(getPosX(index),
								getPosY(index), (short) 27, (byte) 0,
								(byte) 0, false, "", (byte) 0, (byte) 0,
								(byte) 4);
						setInactive(index, true);
					}
				}
			}
			// Types 12, 13 and 27 are removed once their screen position leaves the 0..screenWidth
			// by 0..screenHeight rectangle.
			if (!MathUtil.pointInRect(TileMap
							.toScreenX(getPosX(index)), TileMap
							.toScreenY(getPosY(index)), 0,
							GameCanvas.screenWidth, 0,
							GameCanvas.screenHeight))
				setInactive(index, true);

		} else if (getSpriteType(index) == 15) {
			// Type 15 rises 16 px per tick in onTick. Only at an animation end more than 100 px
			// above the screen top does it restore the fade, re-enable enemies, queue hero action
			// 1, freeze all enemies and deal 2500 to the boss.
			if (TileMap.toScreenY(getPosY(index)) < -100) {
				Weather.restoreFade();
				EnemyManager.disabled = false;
				GameWorld.hero.queueAction(1);
				// Scatters type-11 effects over the view in rows every 60 px, each row split into
				// screenWidth / 30 cells with one random point per cell. A 240 by 320 screen gives
				// 6 rows of 8, at most 48 effects, skipping points on or above the screen top or
				// at world x 0 or less.
				for (int y = 0; y < GameCanvas.screenHeight; y += 60) {
					int rowY = TileMap.getViewY() + y;
					for (int x = 0; x < GameCanvas.screenWidth / 30; x++) {
						int px = TileMap.getViewX()
								+ MathUtil.randomWithin(x * 30,
										(x + 1) * 30);
						int py = rowY + MathUtil.randomWithin(0, 60);
						if (TileMap.toScreenY(py) > 0
							&& px > 0) {
							GameWorld.effects.acquireSlot(px,
									py, (short) 11,
									(byte) 1, (byte) 0, false, "",
									(byte) 0, (byte) 0, (byte) 0);
						}
					}
				}
				GameWorld.enemySprites.freezeAll();
				if (GameWorld.boss != null) {
					GameWorld.boss.freeze(false);
					GameWorld.boss.takeDamage(0, 2500);
				}
				setInactive(index, true);
				return;
			}
		} else if (getSpriteType(index) == 10) {
			// Kind 10 restarts its animation while the tile counter lasts, moving down by its
			// layer order each time; tile 2 with layer order 8 plays three cycles and moves 16 px
			// before ending. Other kinds of type 10 end after one cycle.
			if (getSpriteKind(index) == 10) {
				if (getTile(index) > 0) {
					setTile(index, (byte) (getTile(index) - 1));
					setPosition(
							index,
							getPosX(index),
							getPosY(index)
									+ getLayerOrder(index));
					initFrame(index, 0, 0);
				} else
					setInactive(index, true);
			} else
				setInactive(index, true);
		}
	}

	/**
	 * Advances one sprite by one tick. The first chain handles type 25 and type 10, the second
	 * handles movement and hero hits for the other types, and the last block applies status
	 * effects. One index can pass through all three in the same tick, and advance may still run
	 * after setInactive.
	 */
	public final void onTick(int index) {
		if (GameWorld.actorsFrozen)
			return;
		
		int screenX, screenY;
		// Type 25: a collision value of 1 at the current position ends the sprite at once;
		// otherwise it tests enemies, then the boss, then moves.
		if (getSpriteType(index) == 25) {
			try {
				if (TileMap.getCollision(getPosX(index), getPosY(index)) != 1) {
					// Only enemies whose timer is TIMER_ACTIVE are tested, and the break stops at
					// the first hit, so one sprite knocks back at most one enemy per tick; the
					// boss test below still runs after that hit.
					for (int enemy = 0; enemy < GameWorld.enemySprites.enemyCount; enemy++) {
						if (GameWorld.enemySprites.timers[enemy] == EnemyManager.TIMER_ACTIVE
								&& GameUtils.collides(
										this, index, true,
										GameWorld.enemySprites,
										GameWorld.enemySprites.spriteSlots[enemy],
										true)) {
							// Dividing by 3 reverses the frame + variant * 3 packing used by
							// shootDirected, e.g. 5 / 3 = 1.
							GameWorld.enemySprites.knockback(
									GameWorld.enemySprites.spriteSlots[enemy],
									getLayerOrder(index),
									getPriority(index),
									getAnimMode(index) / 3);
							setInactive(index, true);
							break;
						}
					}
					if (GameWorld.boss != null
							&& !GameWorld.boss.isInactive(0)) {
						if (GameUtils.collides(GameWorld.boss, 0,
								true, this, index,
								true)) {
							GameWorld.boss
									.takeArrowHit(
											getLayerOrder(index),
											getPriority(index),
											getAnimMode(index) / 3);
							setInactive(index, true);
						}
					}
					// Layer order and priority hold the velocity; the screen test uses the
					// position before advance applies this tick's move.
					setDelta(index, getLayerOrder(index), getPriority(index));
					screenX = TileMap.toScreenX(getPosX(index));
					screenY = TileMap.toScreenY(getPosY(index));
					if (screenX < 0 || screenX > GameCanvas.screenWidth
							|| screenY < 0
							|| screenY > GameCanvas.screenHeight)
						setInactive(index, true);
					advance(index);
				} else {
					setInactive(index, true);
				}
			} catch (Exception exception) {
			}
		} else if (getSpriteType(index) == 10) {
			// Kind 1 with a positive offset X spawns a copy into this table at its position plus
			// layer order and priority, with the same velocity, on every tick that this point is
			// on screen, and calls Weather.setShake each time.
			if (getSpriteKind(index) == 1) {
				if (getOffsetX(index) > 0) {
					if (MathUtil.pointInRect(
							TileMap
									.toScreenX(getPosX(index)
											+ getLayerOrder(index)),
							TileMap
									.toScreenY(getPosY(index)
											+ getPriority(index)), 0,
							GameCanvas.screenWidth, 0,
							GameCanvas.screenHeight)) {
						acquireSlot(getPosX(index) + getLayerOrder(index),
								getPosY(index) + getPriority(index), (short) 10,
								(byte) 1, (byte) 0, false, "",
								getLayerOrder(index),
								getPriority(index), (byte) 0);
						Weather.setShake(16, true);
					}
				}
			} else if (getSpriteKind(index) == 2 || getSpriteKind(index) == 10) {
				// Kinds 2 and 10 vanish on touching the hero, dealing 500 damage and igniting it.
				if (GameUtils.collides(
						this, index, true,
						GameWorld.hero, 0, true)) {
					setInactive(index, true);
					GameWorld.hero.takeDamage(500);
					GameWorld.hero.castIgnite();
				}
			}
		}

		if (getSpriteType(index) == 14) {
			screenX = TileMap.toScreenX(getPosX(index));
			screenY = TileMap.toScreenY(getPosY(index));

			// Mode 1 moves down and left by 10 px per axis each tick, so only the left and bottom
			// edges (with a 20 px margin) remove it. Mode 0 stays put and is removed 20 px beyond
			// any edge.
			if (getAnimMode(index) == 1) {
				if (screenX < -20 || screenY > GameCanvas.screenHeight + 20) {
					setInactive(index, true);
				} else {
					setDelta(index, (byte) -10,
							(byte) 10);
					advance(index);
				}
			} else if (getAnimMode(index) == 0) {
				if (screenX < -20 || screenX > GameCanvas.screenWidth + 20
						|| screenY < -20
						|| screenY > GameCanvas.screenHeight + 20) {
					setInactive(index, true);
				} else {
					setDelta(index, (byte) 0, (byte) 0);
					advance(index);
				}
			}

		} else if (getSpriteType(index) == 15) {
			// Type 15 rises 16 px per tick; its removal and its effects happen in onAnimationEnd.
			setDelta(index, (byte) 0, (byte) -16);
			advance(index);
		} else if (getSpriteType(index) == 27) {
			// The tile value is moved into points[0] once and the tile is cleared, so the
			// countdown in onAnimationEnd is reloaded only when the tile is set again.
			if (getTile(index) > 0) {
				getPoints(index)[0] = getTile(index);
				setTile(index, (byte) 0);
			}
			advance(index);
		} else if (getSpriteType(index) == 31) {
			screenX = TileMap.toScreenX(getPosX(index));
			screenY = TileMap.toScreenY(getPosY(index));

			// Kind 2 in mode 0 moves by its stored layer order and priority; the screen position
			// was read before the move.
			if (getSpriteKind(index) == 2 && getAnimMode(index) == 0) {
				setDelta(index, getLayerOrder(index), getPriority(index));
				if (screenX < 0 || screenX > GameCanvas.screenWidth || screenY < 0
						|| screenY > GameCanvas.screenHeight) {
					setInactive(index, true);
				} else {
					advance(index);
				}
				if (GameUtils.collides(
						this, index, true,
						GameWorld.hero, 0, true)) {
					setInactive(index, true);
					GameWorld.hero.takeDamage(100);
					GameWorld.hero.castConfusion();
					GameWorld.hero.knockback(2);
				}
			} else if (getSpriteKind(index) == 3) {
				// Kind 3 counts its tile down each tick. At zero, mode 0 bursts into four type-12
				// kind-2 sprites along the axes at speed 4, and other modes leave one type-31
				// sprite carrying the mode.
				setTile(index, (byte) (getTile(index) - 1));
				if (getTile(index) <= 0) {
					if(getAnimMode(index) == 0) {
						GameWorld.effects.acquireSlot(getPosX(index),
								getPosY(index), (short) 12,
								(byte) 2, (byte) 0, false, "", (byte) -4, (byte) 0, (byte) 0);
						GameWorld.effects.acquireSlot(getPosX(index),
								getPosY(index), (short) 12,
								(byte) 2, (byte) 0, false, "", (byte) 4, (byte) 0, (byte) 0);
						GameWorld.effects.acquireSlot(getPosX(index),
								getPosY(index), (short) 12,
								(byte) 2, (byte) 0, false, "", (byte) 0, (byte) -4, (byte) 0);
						GameWorld.effects.acquireSlot(getPosX(index),
								getPosY(index), (short) 12,
								(byte) 2, (byte) 0, false, "", (byte) 0, (byte) 4, (byte) 0);
					}else {
						GameWorld.effects.acquireSlot(getPosX(index),
								getPosY(index), (short) 31,
								(byte) 2, (byte) 0, false, "", (byte) -4, (byte) 0, (byte) getAnimMode(index));
					}
					
					setInactive(index, true);
				} else {
					// While more than 10 ticks remain, nonzero modes step through 1 to 8, one per
					// tick, with 8 wrapping to 1.
					if (getAnimMode(index) > 0 && getSpriteKind(index) == 3
							&& getTile(index) > 10) {
						int anim = getAnimMode(index);
						anim++;
						if (anim > 8) {
							anim = 1;
						}
						initFrame(index, anim, 0);
					}
				}
				// Mode-0 sprites stay after touching the hero, so they hit again on every tick of
				// contact; the others end on the hit.
				if (GameUtils.collides(
						this, index, true,
						GameWorld.hero, 0, true)) {
					GameWorld.hero.castConfusion();
					GameWorld.hero.knockback(2);
					GameWorld.hero.takeDamage(100);
					if(getAnimMode(index) != 0)
						setInactive(index, true);
				}
			} else {
				// The remaining cases, including kind 2 outside mode 0, move by their existing
				// delta, end on hitting the hero and are removed off screen.
				if (GameUtils.collides(
						this, index, true,
						GameWorld.hero, 0, true)) {
					GameWorld.hero.takeDamage(100);
					GameWorld.hero.castConfusion();
					GameWorld.hero.knockback(2);
					setInactive(index, true);
				}
				if (screenX < 0 || screenX > GameCanvas.screenWidth || screenY < 0
						|| screenY > GameCanvas.screenHeight) {
					setInactive(index, true);
				} else {
					advance(index);
				}
			}
		} else if (getSpriteType(index) == 33) {
			// Kind 3 counts its tile down while moving by layer order and priority. At zero it
			// splits into two kind-3 sprites moving at (-2, 4) and (2, 4), both spawned with 15 as
			// the fifth argument.
			if (getSpriteKind(index) == 3) {
				setTile(index, (byte) (getTile(index) - 1));
				setDelta(index, getLayerOrder(index), getPriority(index));
				if (getTile(index) <= 0) {
					setInactive(index, true);
					GameWorld.effects.acquireSlot(getPosX(index),
							getPosY(index), (short) 33, (byte) 3,
							(byte) 15, false, "", (byte) -2,
							(byte) 4, (byte) 0);
					GameWorld.effects.acquireSlot(getPosX(index),
							getPosY(index), (short) 33, (byte) 3,
							(byte) 15, false, "", (byte) 2,
							(byte) 4, (byte) 0);
				}
				// Only the bottom edge and 50 px beyond either side remove it; rising above the
				// top does not.
				screenX = TileMap.toScreenX(getPosX(index));
				if (TileMap.toScreenY(getPosY(index)) > GameCanvas.screenHeight
						|| screenX < -50 || screenX > GameCanvas.screenWidth + 50) {
					setInactive(index, true);
				}
				if (GameUtils.collides(
						this, index, true,
						GameWorld.hero, 0, true)) {
					setInactive(index, true);
					GameWorld.hero.takeDamage(500);
					GameWorld.hero.castIgnite();
				}
			} else if (getSpriteKind(index) == 4) {
				// Kind 4 orbits the boss while the boss phase is positive, and ends with a hit
				// effect once the phase is 0 or less.
				if (GameWorld.boss.phase <= 0) {
					GameWorld.hitEffects.acquireSlot(getPosX(index),
							getPosY(index), (short) 10,
							(byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
					setInactive(index, true);
				} else {
					// The tile stores the orbit step, 0 to 119, which fits a byte. Each step adds
					// 3 to the angle argument, so one orbit takes 120 ticks; step 30 passes 90.
					int angleStep = getTile(index);
					angleStep++;
					if (angleStep >= 120) {
						angleStep = 0;
					}
					setTile(index, (byte) angleStep);
					// circle around the boss, 60 px radius in 8.8 fixed point
					setPosition(
							index,
							GameWorld.boss.getPosX(0) + (60
									* MathUtil.sin(angleStep * 3) >> 8),
							GameWorld.boss.getPosY(0) + (60
									* MathUtil.cos(angleStep * 3) >> 8) - 20);
				}
				if (GameUtils.collides(
						this, index, true,
						GameWorld.hero, 0, true)) {
					setInactive(index, true);
					GameWorld.hero.takeDamage(500);
					GameWorld.hero.castIgnite();
				}
			} else if (getSpriteKind(index) == 11) {
				// Kind 11 lives for its tile count in ticks, then leaves a type-10 kind-2 effect.
				setTile(index, (byte) (getTile(index) - 1));
				if (getTile(index) <= 0) {
					GameWorld.effects.acquireSlot(getPosX(index),
							getPosY(index), (short) 10,
							(byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
					setInactive(index, true);
				}
				if (GameUtils.collides(
						this, index, true,
						GameWorld.hero, 0, true)) {
					setInactive(index, true);
					GameWorld.hero.takeDamage(500);
					GameWorld.hero.castIgnite();
				}
			}
			// Every type-33 kind moves here, including sprites just marked inactive.
			advance(index);
		} else if (getSpriteType(index) == 12) {
			// Kinds 3 and 4 live for their tile count. Kind 4 homes on the hero by 2 px per axis,
			// choosing each sign by comparison: a hero to the right and above gives (2, -2), and
			// an equal coordinate gives -2. The hero hit does not remove the sprite, so it repeats
			// on every tick of contact.
			if (getSpriteKind(index) == 3 || getSpriteKind(index) == 4) {
				setTile(index, (byte) (getTile(index) - 1));
				if (getTile(index) <= 0) {
					setInactive(index, true);
				} else {
					if (getSpriteKind(index) == 4) {
						int dx;
						if (GameWorld.hero.getPosX(0) > getPosX(index)) {
							dx = 2;
						} else {
							dx = -2;
						}
						int dy;
						if (GameWorld.hero.getPosY(0) > getPosY(index)) {
							dy = 2;
						} else {
							dy = -2;
						}
						setDelta(index, (byte) dx, (byte) dy);
					}
				}
				if (GameUtils.collides(
						this, index, true,
						GameWorld.hero, 0, true)) {
					GameWorld.hero.castConfusion();
					GameWorld.hero.takeDamage(200);
					GameWorld.hero.knockback(3);
				}
			} else {
				// Other kinds move by layer order and priority, and only kind 2 hurts the hero.
				if (getSpriteKind(index) == 2) {
					if (GameUtils.collides(
							this, index, true,
							GameWorld.hero, 0, true)) {
						GameWorld.hero.castConfusion();
						GameWorld.hero.takeDamage(200);
						GameWorld.hero.knockback(3);
					}
				}
				setDelta(index, getLayerOrder(index), getPriority(index));
			}
			advance(index);
		} else if (getSpriteType(index) == 13) {
			advance(index);
		}
		// Kind 1 sprites with a positive pivot X affect enemies and the boss: type 11 in mode 0
		// freezes, type 10 on frame 2 burns, type 12 stuns and type 13 poisons. Kind 2 sprites
		// hurt the hero instead, and other kinds do nothing here.
		if (getSpriteType(index) == 11 || getSpriteType(index) == 10
				|| getSpriteType(index) == 12 || getSpriteType(index) == 13
				|| getSpriteType(index) == 27) {
			if (getSpriteKind(index) != 2) {
				if (getSpriteKind(index) == 1) {
					if(getPivotX(index) > 0){
						if (getSpriteType(index) == 11) {
							if (getAnimMode(index) == 0) {
								for (int enemy = 0; enemy < GameWorld.enemySprites.enemyCount; enemy++) {
									// Enemies whose freeze timer is above 0 are skipped, so freeze
									// is applied only to enemies not already counting down.
									if (GameWorld.enemySprites.timers[enemy] == EnemyManager.TIMER_ACTIVE
											&& GameWorld.enemySprites.freezeTimer[enemy] <= 0
											&& GameUtils
													.collides(
															this,
															index, true,
															GameWorld.enemySprites,
															GameWorld.enemySprites.spriteSlots[enemy],
															true)) {
										GameWorld.enemySprites.freeze(
												GameWorld.enemySprites.spriteSlots[enemy],
												true);
									}
								}
								if (GameWorld.boss != null
										&& !GameWorld.boss.isInactive(0)) {
									if (GameUtils.collides(
											GameWorld.boss,
											0, true, this,
											index, true))
										GameWorld.boss.freeze(true);
								}
							}
						} else if (getSpriteType(index) == 10) {
	
							// Burning happens only while this sprite shows frame 2, and only
							// enemies whose tile is 0 or less are hit.
							if (getFrameIndex(index) == 2) {
								for (int enemy = 0; enemy < GameWorld.enemySprites.enemyCount; enemy++) {
									if (GameWorld.enemySprites.timers[enemy] == EnemyManager.TIMER_ACTIVE
											&& GameWorld.enemySprites
													.getTile(GameWorld.enemySprites.spriteSlots[enemy]) <= 0
											&& GameUtils
													.collides(
															this,
															index, true,
															GameWorld.enemySprites,
															GameWorld.enemySprites.spriteSlots[enemy],
															true)) {
										GameWorld.enemySprites.burn(
												GameWorld.enemySprites.spriteSlots[enemy],
												getDeltaX(index),
												getDeltaY(index), true);
									}
								}
								if (GameWorld.boss != null
										&& !GameWorld.boss.isInactive(0)) {
									if (GameUtils.collides(
											GameWorld.boss,
											0, true, this,
											index, true))
										GameWorld.boss.burn(true);
								}
							}
						} else if (getSpriteType(index) == 12) {
							for (int enemy = 0; enemy < GameWorld.enemySprites.enemyCount; enemy++) {
								if (GameWorld.enemySprites.timers[enemy] == EnemyManager.TIMER_ACTIVE
										&& GameWorld.enemySprites
												.getTile(GameWorld.enemySprites.spriteSlots[enemy]) <= 0
										&& GameUtils
												.collides(this,
														index, true,
														GameWorld.enemySprites,
														GameWorld.enemySprites.spriteSlots[enemy],
														true)) {
									// Stun also passes this sprite's remaining tile count along
									// with its velocity.
									GameWorld.enemySprites
											.stun(
													GameWorld.enemySprites.spriteSlots[enemy],
													getDeltaX(index),
													getDeltaY(index),
													getTile(index),
													true);
								}
							}
							if (GameWorld.boss != null
									&& !GameWorld.boss.isInactive(0)) {
								if (GameUtils
										.collides(GameWorld.boss,
												0, true, this,
												index, true))
									GameWorld.boss.stun(true);
							}
						} else if (getSpriteType(index) == 13) {
							for (int enemy = 0; enemy < GameWorld.enemySprites.enemyCount; enemy++) {
								if (GameWorld.enemySprites.timers[enemy] == EnemyManager.TIMER_ACTIVE
										&& GameWorld.enemySprites
												.getTile(GameWorld.enemySprites.spriteSlots[enemy]) <= 0
										&& GameUtils
												.collides(this,
														index, true,
														GameWorld.enemySprites,
														GameWorld.enemySprites.spriteSlots[enemy],
														true)) {
									GameWorld.enemySprites
											.poison(
													GameWorld.enemySprites.spriteSlots[enemy],
													getDeltaX(index),
													getDeltaY(index),
													true);
								}
							}
							if (GameWorld.boss != null
									&& !GameWorld.boss.isInactive(0)) {
								if (GameUtils
										.collides(GameWorld.boss,
												0, true, this,
												index, true))
									GameWorld.boss.poison(true);
							}
						}
					}
				}
			} else {
				if (getSpriteType(index) == 27) {
					// Type 27 in modes 0-2 hits the hero once. Layer order 1 deals 1000 and any
					// other value deals 50, then the sprite ends.
					if (getAnimMode(index) < 3) {
						if (GameUtils.collides(
								this, index,
								true, GameWorld.hero, 0,
								true)) {
							GameWorld.hitEffects.acquireSlot(getPosX(index),
									getPosY(index), (short) 27, (byte) 0,
									(byte) 0, false, "", (byte) 0, (byte) 0,
									(byte) 4);
							GameWorld.hero.castPoison();
							if(getLayerOrder(index) == 1){
								GameWorld.hero.takeDamage(1000);
							}else
								GameWorld.hero.takeDamage(50);
							setInactive(index, true);
						}
					}
				} else if (getSpriteType(index) != 10) {
					// Type 10 kind 2 already hit the hero in the first chain, so it is skipped
					// here. Type 13 is not removed on a hit, so it poisons and deals 500 on every
					// tick of contact.
					if (getSpriteType(index) == 13) {
						if (GameUtils.collides(
								this, index,
								true, GameWorld.hero, 0,
								true)) {
							GameWorld.hitEffects.acquireSlot(GameWorld.hero.getPosX(0),
									GameWorld.hero.getPosY(0), (short) 18, (byte) 0,
									(byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
							GameWorld.hero.castPoison();
							GameWorld.hero.takeDamage(500);
						}
					} else if (getSpriteType(index) == 11) {

						if (GameUtils.collides(
								this, index,
								true, GameWorld.hero, 0,
								true)) {
							GameWorld.hitEffects.acquireSlot(GameWorld.hero.getPosX(0),
									GameWorld.hero.getPosY(0), (short) 16, (byte) 0,
									(byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
							// Both outcomes deal 100. A draw below 50 calls spawnEffect; otherwise
							// the hero is knocked back.
							if (MathUtil.randomWithin(0, 100) < 50) {
								GameWorld.hero.takeDamage(100);
								GameWorld.hero.spawnEffect();
							} else {
								GameWorld.hero.takeDamage(100);
								GameWorld.hero.knockback(2);
							}
						}
					}
				}
			}
		}
	}

	public final void onPaintSprite(Graphics g, int index) {

	}

	/**
	 * A value of 5 or more means idle, so starting at 5 keeps paintStage silent until resetStage
	 * runs.
	 */
	public static int stage = 5;
	public static int stageColor = 0xffffff;

	public static final void resetStage() {
		stage = 0;
	}

	/**
	 * Each call draws the current stage in stageColor and then advances it, so five calls after
	 * resetStage play stages 0 to 4 once. The three circle stages pass decreasing sizes to
	 * drawThickCircle.
	 */
	public static final void paintStage(Graphics g, int x, int y) {
		if (stage < 5) {
			g.setColor(stageColor);
			switch (stage) {
			case 0:
				GraphicsUtil.drawThickCircle(g, x, y, 56, 60);
				break;
			case 1:
				GraphicsUtil.drawThickCircle(g, x, y, 20, 30);
				break;
			case 2:
				GraphicsUtil.drawThickCircle(g, x, y, 10, 20);
				break;
			case 3:
				// Stage 3 draws a 10 px dot and three narrow wedges of a circle of radius 170
				// around (x, y). The wedges start at 100, 340 and 250 degrees and span 15, 30 and
				// 20 degrees.
				int rx = x - 170;
				int ry = y - 170;
				g.fillArc(x - 5, y - 5, 10, 10, 0,
						360);
				g.fillArc(rx, ry, 340,
						340, 100, 15);
				g.fillArc(rx, ry, 340,
						340, 340, 30);
				g.fillArc(rx, ry, 340,
						340, 250, 20);
				break;
			case 4:
				// Stage 4 draws five fixed line segments around the point.
				g.drawLine(x - 12, y - 40, x - 24, y - 80);
				g.drawLine(x - 30, y - 100, x - 36, y - 120);
				g.drawLine(x + 40, y + 4, x + 100, y + 10);
				g.drawLine(x - 6, y + 14, x - 12, y + 28);
				g.drawLine(x - 48, y + 112, x - 60, y + 140);
				break;
			}
			stage++;
		}
	}

}
