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
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 25,
				(byte) 1, (byte) 0, flipped, "", (byte) dx, (byte) dy, (byte) (frame + variant * 3));
	}

	public final void emitRadialBurst(int posX, int posY, int speed) {
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 12,
				(byte) speed, (byte) 1, false, "", (byte) -4, (byte) 0, (byte) 0);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 12,
				(byte) speed, (byte) 1, false, "", (byte) 4, (byte) 0, (byte) 0);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 12,
				(byte) speed, (byte) 1, false, "", (byte) 0, (byte) -4,
				(byte) 0);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 12,
				(byte) speed, (byte) 1, false, "", (byte) 0, (byte) 4, (byte) 0);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 12,
				(byte) speed, (byte) 1, false, "", (byte) -3, (byte) -3,
				(byte) 0);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 12,
				(byte) speed, (byte) 1, false, "", (byte) 3, (byte) 3, (byte) 0);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 12,
				(byte) speed, (byte) 1, false, "", (byte) -3, (byte) 3,
				(byte) 0);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 12,
				(byte) speed, (byte) 1, false, "", (byte) 3, (byte) -3,
				(byte) 0);
	}

	public final void emitLayers(int posX, int posY, int speed) {
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 13,
				(byte) speed, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 13,
				(byte) speed, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 13,
				(byte) speed, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2);
		GameCanvas2.effects.acquireSlot(posX, posY, (short) 13,
				(byte) speed, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 3);
	}

	public final void onFrameChanged(int index) {
		if (getSpriteType(index) == 19 || getSpriteType(index) == 16
				|| getSpriteType(index) == 17 || getSpriteType(index) == 18) {
			setInactive(index, true);
		} else if (getSpriteType(index) == 11) {
			if (getAnimMode(index) == 1 || getAnimMode(index) == 3) {
				if (getAnimMode(index) == 3)
					GameCanvas2.hitEffects.acquireSlot(getPosX(index),
							getPosY(index), (short) 16, (byte) 0,
							(byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
				setInactive(index, true);
			}
			if (getAnimMode(index) == 0) {
				initFrame(index, 4, 0);
			}
		} else if (getSpriteType(index) == 14) {
			if (getAnimMode(index) == 1) {
				GameCanvas2.hitEffects.acquireSlot(getPosX(index),
						getPosY(index), (short) 14, (byte) 0, (byte) 0,
						false, "", (byte) 0, (byte) 0, (byte) 0);
				if (getSpriteKind(index) == 10) {
					if (getPosX(index) < GameCanvas2.heroSprites.getPosX(0)
							|| getPosY(index) > GameCanvas2.heroSprites.getPosY(0)) {
						if (getLayerOrder(index) == 2) {
							for (int x = 20; x < GameCanvas.screenWidth; x += 40) {
								GameCanvas2.effects.acquireSlot(
										TileMap.getViewX() + x,
										getPosY(index), (short) 10,
										(byte) 2, (byte) 0, false, "",
										(byte) 0, (byte) 0, (byte) 0);
							}
						} else {
							for (int y = 20; y < GameCanvas.screenHeight; y += 40) {
								GameCanvas2.effects.acquireSlot(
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
					if (MathUtil.randomWithin(0, 10) > 7) {
						if (TileMap.toScreenX(getPosX(index)) < GameCanvas.screenWidth
								/ 2 + 40
								&& TileMap.toScreenY(getPosY(index)) > 40) {
							GameCanvas2.hitEffects.acquireSlot(getPosX(index),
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
			if (getSpriteType(index) == 27 && (getAnimMode(index) < 3 || getAnimMode(index) == 5)) {
				GameCanvas2.hitEffects.acquireSlot(getPosX(index),
						getPosY(index), (short) 27, (byte) 0,
						(byte) 0, false, "", (byte) 0, (byte) 0,
						(byte) 3);
				if (getPoints(index)[0] > 0) {
					getPoints(index)[0]--;
					if (getPoints(index)[0] == 0) {
						GameCanvas2.hitEffects.acquireSlot(getPosX(index),
								getPosY(index), (short) 27, (byte) 0,
								(byte) 0, false, "", (byte) 0, (byte) 0,
								(byte) 4);
						setInactive(index, true);
					}
				}
			}
			if (!MathUtil.pointInRect(TileMap
							.toScreenX(getPosX(index)), TileMap
							.toScreenY(getPosY(index)), 0,
							GameCanvas.screenWidth, 0,
							GameCanvas.screenHeight))
				setInactive(index, true);

		} else if (getSpriteType(index) == 15) {
			if (TileMap.toScreenY(getPosY(index)) < -100) {
				Weather.restoreFade();
				EnemyManager.disabled = false;
				GameCanvas2.heroSprites.queueAction(1);
				for (int y = 0; y < GameCanvas.screenHeight; y += 60) {
					int rowY = TileMap.getViewY() + y;
					for (int x = 0; x < GameCanvas.screenWidth / 30; x++) {
						int px = TileMap.getViewX()
								+ MathUtil.randomWithin(x * 30,
										(x + 1) * 30);
						int py = rowY + MathUtil.randomWithin(0, 60);
						if (TileMap.toScreenY(py) > 0
							&& px > 0) {
							GameCanvas2.effects.acquireSlot(px,
									py, (short) 11,
									(byte) 1, (byte) 0, false, "",
									(byte) 0, (byte) 0, (byte) 0);
						}
					}
				}
				GameCanvas2.enemySprites.updateBurnTimers();
				if (GameCanvas2.boss != null) {
					GameCanvas2.boss.guard(false);
					GameCanvas2.boss.takeDamage(0, 2500);
				}
				setInactive(index, true);
				return;
			}
		} else if (getSpriteType(index) == 10) {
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

	public final void onTick(int tick) {
		if (GameCanvas2.actorsFrozen)
			return;
		
		int screenX, screenY;
		if (getSpriteType(tick) == 25) {
			try {
				if (TileMap.getCollision(getPosX(tick), getPosY(tick)) != 1) {
					for (int i3 = 0; i3 < GameCanvas2.enemySprites.enemyCount; i3++) {
						if (GameCanvas2.enemySprites.timers[i3] == -10
								&& GameUtils.collides(
										this, tick, true,
										GameCanvas2.enemySprites,
										GameCanvas2.enemySprites.targets[i3],
										true)) {
							GameCanvas2.enemySprites.knockback(
									GameCanvas2.enemySprites.targets[i3],
									getLayerOrder(tick),
									getPriority(tick),
									getAnimMode(tick) / 3);
							setInactive(tick, true);
							break;
						}
					}
					if (GameCanvas2.boss != null
							&& !GameCanvas2.boss.isInactive(0)) {
						if (GameUtils.collides(GameCanvas2.boss, 0,
								true, this, tick,
								true)) {
							GameCanvas2.boss
									.doAttack(
											getLayerOrder(tick),
											getPriority(tick),
											getAnimMode(tick) / 3);
							setInactive(tick, true);
						}
					}
					setDelta(tick, getLayerOrder(tick), getPriority(tick));
					screenX = TileMap.toScreenX(getPosX(tick));
					screenY = TileMap.toScreenY(getPosY(tick));
					if (screenX < 0 || screenX > GameCanvas.screenWidth
							|| screenY < 0
							|| screenY > GameCanvas.screenHeight)
						setInactive(tick, true);
					advance(tick);
				} else {
					setInactive(tick, true);
				}
			} catch (Exception exception) {
			}
		} else if (getSpriteType(tick) == 10) {
			if (getSpriteKind(tick) == 1) {
				if (getOffsetX(tick) > 0) {
					if (MathUtil.pointInRect(
							TileMap
									.toScreenX(getPosX(tick)
											+ getLayerOrder(tick)),
							TileMap
									.toScreenY(getPosY(tick)
											+ getPriority(tick)), 0,
							GameCanvas.screenWidth, 0,
							GameCanvas.screenHeight)) {
						acquireSlot(getPosX(tick) + getLayerOrder(tick),
								getPosY(tick) + getPriority(tick), (short) 10,
								(byte) 1, (byte) 0, false, "",
								getLayerOrder(tick),
								getPriority(tick), (byte) 0);
						Weather.setShake(16, true);
					}
				}
			} else if (getSpriteKind(tick) == 2 || getSpriteKind(tick) == 10) {
				if (GameUtils.collides(
						this, tick, true,
						GameCanvas2.heroSprites, 0, true)) {
					setInactive(tick, true);
					GameCanvas2.heroSprites.takeDamage(500);
					GameCanvas2.heroSprites.castIgnite();
				}
			}
		}

		if (getSpriteType(tick) == 14) {
			screenX = TileMap.toScreenX(getPosX(tick));
			screenY = TileMap.toScreenY(getPosY(tick));

			if (getAnimMode(tick) == 1) {
				if (screenX < -20 || screenY > GameCanvas.screenHeight + 20) {
					setInactive(tick, true);
				} else {
					setDelta(tick, (byte) -10,
							(byte) 10);
					advance(tick);
				}
			} else if (getAnimMode(tick) == 0) {
				if (screenX < -20 || screenX > GameCanvas.screenWidth + 20
						|| screenY < -20
						|| screenY > GameCanvas.screenHeight + 20) {
					setInactive(tick, true);
				} else {
					setDelta(tick, (byte) 0, (byte) 0);
					advance(tick);
				}
			}

		} else if (getSpriteType(tick) == 15) {
			setDelta(tick, (byte) 0, (byte) -16);
			advance(tick);
		} else if (getSpriteType(tick) == 27) {
			if (getTile(tick) > 0) {
				getPoints(tick)[0] = getTile(tick);
				setTile(tick, (byte) 0);
			}
			advance(tick);
		} else if (getSpriteType(tick) == 31) {
			screenX = TileMap.toScreenX(getPosX(tick));
			screenY = TileMap.toScreenY(getPosY(tick));

			if (getSpriteKind(tick) == 2 && getAnimMode(tick) == 0) {
				setDelta(tick, getLayerOrder(tick), getPriority(tick));
				if (screenX < 0 || screenX > GameCanvas.screenWidth || screenY < 0
						|| screenY > GameCanvas.screenHeight) {
					setInactive(tick, true);
				} else {
					advance(tick);
				}
				if (GameUtils.collides(
						this, tick, true,
						GameCanvas2.heroSprites, 0, true)) {
					setInactive(tick, true);
					GameCanvas2.heroSprites.takeDamage(100);
					GameCanvas2.heroSprites.castFire();
					GameCanvas2.heroSprites.startDash(2);
				}
			} else if (getSpriteKind(tick) == 3) {
				setTile(tick, (byte) (getTile(tick) - 1));
				if (getTile(tick) <= 0) {
					if(getAnimMode(tick) == 0) {
						GameCanvas2.effects.acquireSlot(getPosX(tick),
								getPosY(tick), (short) 12,
								(byte) 2, (byte) 0, false, "", (byte) -4, (byte) 0, (byte) 0);
						GameCanvas2.effects.acquireSlot(getPosX(tick),
								getPosY(tick), (short) 12,
								(byte) 2, (byte) 0, false, "", (byte) 4, (byte) 0, (byte) 0);
						GameCanvas2.effects.acquireSlot(getPosX(tick),
								getPosY(tick), (short) 12,
								(byte) 2, (byte) 0, false, "", (byte) 0, (byte) -4, (byte) 0);
						GameCanvas2.effects.acquireSlot(getPosX(tick),
								getPosY(tick), (short) 12,
								(byte) 2, (byte) 0, false, "", (byte) 0, (byte) 4, (byte) 0);
					}else {
						GameCanvas2.effects.acquireSlot(getPosX(tick),
								getPosY(tick), (short) 31,
								(byte) 2, (byte) 0, false, "", (byte) -4, (byte) 0, (byte) getAnimMode(tick));
					}
					
					setInactive(tick, true);
				} else {
					if (getAnimMode(tick) > 0 && getSpriteKind(tick) == 3
							&& getTile(tick) > 10) {
						int anim = getAnimMode(tick);
						anim++;
						if (anim > 8) {
							anim = 1;
						}
						initFrame(tick, anim, 0);
					}
				}
				if (GameUtils.collides(
						this, tick, true,
						GameCanvas2.heroSprites, 0, true)) {
					GameCanvas2.heroSprites.castFire();
					GameCanvas2.heroSprites.startDash(2);
					GameCanvas2.heroSprites.takeDamage(100);
					if(getAnimMode(tick) != 0)
						setInactive(tick, true);
				}
			} else {
				if (GameUtils.collides(
						this, tick, true,
						GameCanvas2.heroSprites, 0, true)) {
					GameCanvas2.heroSprites.takeDamage(100);
					GameCanvas2.heroSprites.castFire();
					GameCanvas2.heroSprites.startDash(2);
					setInactive(tick, true);
				}
				if (screenX < 0 || screenX > GameCanvas.screenWidth || screenY < 0
						|| screenY > GameCanvas.screenHeight) {
					setInactive(tick, true);
				} else {
					advance(tick);
				}
			}
		} else if (getSpriteType(tick) == 33) {
			if (getSpriteKind(tick) == 3) {
				setTile(tick, (byte) (getTile(tick) - 1));
				setDelta(tick, getLayerOrder(tick), getPriority(tick));
				if (getTile(tick) <= 0) {
					setInactive(tick, true);
					GameCanvas2.effects.acquireSlot(getPosX(tick),
							getPosY(tick), (short) 33, (byte) 3,
							(byte) 15, false, "", (byte) -2,
							(byte) 4, (byte) 0);
					GameCanvas2.effects.acquireSlot(getPosX(tick),
							getPosY(tick), (short) 33, (byte) 3,
							(byte) 15, false, "", (byte) 2,
							(byte) 4, (byte) 0);
				}
				screenX = TileMap.toScreenX(getPosX(tick));
				if (TileMap.toScreenY(getPosY(tick)) > GameCanvas.screenHeight
						|| screenX < -50 || screenX > GameCanvas.screenWidth + 50) {
					setInactive(tick, true);
				}
				if (GameUtils.collides(
						this, tick, true,
						GameCanvas2.heroSprites, 0, true)) {
					setInactive(tick, true);
					GameCanvas2.heroSprites.takeDamage(500);
					GameCanvas2.heroSprites.castIgnite();
				}
			} else if (getSpriteKind(tick) == 4) {
				if (GameCanvas2.boss.phase <= 0) {
					GameCanvas2.hitEffects.acquireSlot(getPosX(tick),
							getPosY(tick), (short) 10,
							(byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
					setInactive(tick, true);
				} else {
					int show = getTile(tick);
					show++;
					if (show >= 120) {
						show = 0;
					}
					setTile(tick, (byte) show);
					// circle around the boss, 60 px radius in 8.8 fixed point
					setPosition(
							tick,
							GameCanvas2.boss.getPosX(0) + (60
									* MathUtil.sin(show * 3) >> 8),
							GameCanvas2.boss.getPosY(0) + (60
									* MathUtil.cos(show * 3) >> 8) - 20);
				}
				if (GameUtils.collides(
						this, tick, true,
						GameCanvas2.heroSprites, 0, true)) {
					setInactive(tick, true);
					GameCanvas2.heroSprites.takeDamage(500);
					GameCanvas2.heroSprites.castIgnite();
				}
			} else if (getSpriteKind(tick) == 11) {
				setTile(tick, (byte) (getTile(tick) - 1));
				if (getTile(tick) <= 0) {
					GameCanvas2.effects.acquireSlot(getPosX(tick),
							getPosY(tick), (short) 10,
							(byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
					setInactive(tick, true);
				}
				if (GameUtils.collides(
						this, tick, true,
						GameCanvas2.heroSprites, 0, true)) {
					setInactive(tick, true);
					GameCanvas2.heroSprites.takeDamage(500);
					GameCanvas2.heroSprites.castIgnite();
				}
			}
			advance(tick);
		} else if (getSpriteType(tick) == 12) {
			if (getSpriteKind(tick) == 3 || getSpriteKind(tick) == 4) {
				setTile(tick, (byte) (getTile(tick) - 1));
				if (getTile(tick) <= 0) {
					setInactive(tick, true);
				} else {
					if (getSpriteKind(tick) == 4) {
						int x;
						if (GameCanvas2.heroSprites.getPosX(0) > getPosX(tick)) {
							x = 2;
						} else {
							x = -2;
						}
						int y;
						if (GameCanvas2.heroSprites.getPosY(0) > getPosY(tick)) {
							y = 2;
						} else {
							y = -2;
						}
						setDelta(tick, (byte) x, (byte) y);
					}
				}
				if (GameUtils.collides(
						this, tick, true,
						GameCanvas2.heroSprites, 0, true)) {
					GameCanvas2.heroSprites.castFire();
					GameCanvas2.heroSprites.takeDamage(200);
					GameCanvas2.heroSprites.startDash(3);
				}
			} else {
				if (getSpriteKind(tick) == 2) {
					if (GameUtils.collides(
							this, tick, true,
							GameCanvas2.heroSprites, 0, true)) {
						GameCanvas2.heroSprites.castFire();
						GameCanvas2.heroSprites.takeDamage(200);
						GameCanvas2.heroSprites.startDash(3);
					}
				}
				setDelta(tick, getLayerOrder(tick), getPriority(tick));
			}
			advance(tick);
		} else if (getSpriteType(tick) == 13) {
			advance(tick);
		}
		if (getSpriteType(tick) == 11 || getSpriteType(tick) == 10
				|| getSpriteType(tick) == 12 || getSpriteType(tick) == 13
				|| getSpriteType(tick) == 27) {
			if (getSpriteKind(tick) != 2) {
				if (getSpriteKind(tick) == 1) {
					if(getPivotX(tick) > 0){
						if (getSpriteType(tick) == 11) {
							if (getAnimMode(tick) == 0) {
								for (int i3 = 0; i3 < GameCanvas2.enemySprites.enemyCount; i3++) {
									if (GameCanvas2.enemySprites.timers[i3] == -10
											&& GameCanvas2.enemySprites.freezeTimer[i3] <= 0
											&& GameUtils
													.collides(
															this,
															tick, true,
															GameCanvas2.enemySprites,
															GameCanvas2.enemySprites.targets[i3],
															true)) {
										GameCanvas2.enemySprites.freeze(
												GameCanvas2.enemySprites.targets[i3],
												true);
									}
								}
								if (GameCanvas2.boss != null
										&& !GameCanvas2.boss.isInactive(0)) {
									if (GameUtils.collides(
											GameCanvas2.boss,
											0, true, this,
											tick, true))
										GameCanvas2.boss.guard(true);
								}
							}
						} else if (getSpriteType(tick) == 10) {
	
							if (getFrameIndex(tick) == 2) {
								for (int i3 = 0; i3 < GameCanvas2.enemySprites.enemyCount; i3++) {
									if (GameCanvas2.enemySprites.timers[i3] == -10
											&& GameCanvas2.enemySprites
													.getTile(GameCanvas2.enemySprites.targets[i3]) <= 0
											&& GameUtils
													.collides(
															this,
															tick, true,
															GameCanvas2.enemySprites,
															GameCanvas2.enemySprites.targets[i3],
															true)) {
										GameCanvas2.enemySprites.castAttack(
												GameCanvas2.enemySprites.targets[i3],
												getDeltaX(tick),
												getDeltaY(tick), true);
									}
								}
								if (GameCanvas2.boss != null
										&& !GameCanvas2.boss.isInactive(0)) {
									if (GameUtils.collides(
											GameCanvas2.boss,
											0, true, this,
											tick, true))
										GameCanvas2.boss.shoot(true);
								}
							}
						} else if (getSpriteType(tick) == 12) {
							for (int i3 = 0; i3 < GameCanvas2.enemySprites.enemyCount; i3++) {
								if (GameCanvas2.enemySprites.timers[i3] == -10
										&& GameCanvas2.enemySprites
												.getTile(GameCanvas2.enemySprites.targets[i3]) <= 0
										&& GameUtils
												.collides(this,
														tick, true,
														GameCanvas2.enemySprites,
														GameCanvas2.enemySprites.targets[i3],
														true)) {
									GameCanvas2.enemySprites
											.stun(
													GameCanvas2.enemySprites.targets[i3],
													getDeltaX(tick),
													getDeltaY(tick),
													getTile(tick),
													true);
								}
							}
							if (GameCanvas2.boss != null
									&& !GameCanvas2.boss.isInactive(0)) {
								if (GameUtils
										.collides(GameCanvas2.boss,
												0, true, this,
												tick, true))
									GameCanvas2.boss.hop(true);
							}
						} else if (getSpriteType(tick) == 13) {
							for (int i3 = 0; i3 < GameCanvas2.enemySprites.enemyCount; i3++) {
								if (GameCanvas2.enemySprites.timers[i3] == -10
										&& GameCanvas2.enemySprites
												.getTile(GameCanvas2.enemySprites.targets[i3]) <= 0
										&& GameUtils
												.collides(this,
														tick, true,
														GameCanvas2.enemySprites,
														GameCanvas2.enemySprites.targets[i3],
														true)) {
									GameCanvas2.enemySprites
											.poison(
													GameCanvas2.enemySprites.targets[i3],
													getDeltaX(tick),
													getDeltaY(tick),
													true);
								}
							}
							if (GameCanvas2.boss != null
									&& !GameCanvas2.boss.isInactive(0)) {
								if (GameUtils
										.collides(GameCanvas2.boss,
												0, true, this,
												tick, true))
									GameCanvas2.boss.strike(true);
							}
						}
					}
				}
			} else {
				if (getSpriteType(tick) == 27) {
					if (getAnimMode(tick) < 3) {
						if (GameUtils.collides(
								this, tick,
								true, GameCanvas2.heroSprites, 0,
								true)) {
							GameCanvas2.hitEffects.acquireSlot(getPosX(tick),
									getPosY(tick), (short) 27, (byte) 0,
									(byte) 0, false, "", (byte) 0, (byte) 0,
									(byte) 4);
							GameCanvas2.heroSprites.castPoison();
							if(getLayerOrder(tick) == 1){
								GameCanvas2.heroSprites.takeDamage(1000);
							}else
								GameCanvas2.heroSprites.takeDamage(50);
							setInactive(tick, true);
						}
					}
				} else if (getSpriteType(tick) != 10) {
					if (getSpriteType(tick) == 13) {
						if (GameUtils.collides(
								this, tick,
								true, GameCanvas2.heroSprites, 0,
								true)) {
							GameCanvas2.hitEffects.acquireSlot(GameCanvas2.heroSprites.getPosX(0),
									GameCanvas2.heroSprites.getPosY(0), (short) 18, (byte) 0,
									(byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
							GameCanvas2.heroSprites.castPoison();
							GameCanvas2.heroSprites.takeDamage(500);
						}
					} else if (getSpriteType(tick) == 11) {

						if (GameUtils.collides(
								this, tick,
								true, GameCanvas2.heroSprites, 0,
								true)) {
							GameCanvas2.hitEffects.acquireSlot(GameCanvas2.heroSprites.getPosX(0),
									GameCanvas2.heroSprites.getPosY(0), (short) 16, (byte) 0,
									(byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
							if (MathUtil.randomWithin(0, 100) < 50) {
								GameCanvas2.heroSprites.takeDamage(100);
								GameCanvas2.heroSprites.castBlast();
							} else {
								GameCanvas2.heroSprites.takeDamage(100);
								GameCanvas2.heroSprites.startDash(2);
							}
						}
					}
				}
			}
		}
	}

	public final void onPaintSprite(Graphics g, int tick) {

	}

	public static int stage = 5;
	public static int WHITE = 0xffffff;

	public static final void resetStage() {
		stage = 0;
	}

	public static final void paintStage(Graphics g, int x, int y) {
		if (stage < 5) {
			g.setColor(WHITE);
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
