/*
 * Runs three boss variants, told apart by sprite type 163, 164 or 165, that live in slot 0 of a
 * one-slot sprite table. spawn sets each type's stats; onTick handles the stun and burn timers and
 * then hands off to a per-type update. Each update runs a state machine on aiState: 0 roams, 1
 * starts the chosen attack, and 2 plays it out until onAnimationEnd or returnToHover sends it back
 * to 0. Every hit goes through takeDamage: directly, from takeArrowHit, from the status methods or
 * from tryCombo. A lethal hit ends in kill, which clears GameWorld.bossActive, spawns effects and
 * drops loot. Timers, aiState, direction and counters are single fields rather than per slot, and
 * the status methods always act on slot 0.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.action.SpriteTable;
import com.action.TileMap;
import com.se.base.MathUtil;

public final class Creature extends SpriteTable {

    /**
     * Timers count ticks. stunTimer makes onTick skip the AI while it is above zero. burnTimer
     * deals 50 base damage per tick, so a fresh burn of 75 ticks queues 3750 base damage before
     * randomization.
     */
    int health, maxHealth, elementPower, element, defense, stunTimer, burnTimer, actionTimer;
	/**
	 * aiTimer counts roaming ticks up to 15 * aiLevel before an attack starts, so a lower aiLevel
	 * attacks sooner: 11 waits 165 ticks, 5 waits 75.
	 */
	public int aiTimer, aiLevel;
	/**
	 * aiState: 0 roams, 1 means an attack was just chosen, and 2 means the attack selected by
	 * aiType is in progress.
	 */
	public byte aiState, aiType;
    /**
     * Allocated only by spawn(163), and only updateType163 uses it, so that update needs a
     * type-163 spawn first. The three entries build up toward the special-attack thresholds 375,
     * 450 and 525.
     */
    short[] counters;
	
    /**
     * A countdown inside attacks: 6 for type 163's burst and 105 chase ticks for type 164. kill
     * resets it.
     */
    public int phase;
    /**
     * While roaming, 0 moves left and 1 moves right. During attacks the same field holds the
     * attack's current step.
     */
    public byte direction;
	/**
	 * Type 164's rain countdown for aiTypes 4 and 6. One projectile falls each time it is a
	 * multiple of 15.
	 */
	int attackTimer;

    /**
     * Marks a boss as active as soon as the object is built, before spawn. kill clears the flag
     * only for types 163–165.
     */
    public Creature() {
        super(true);
        allocate(1, (byte) 3);
        GameWorld.bossActive = true;
    }

    /**
     * Also frees the sine table that spawn(164) loads, and drops the type-163 counters.
     */
    public final void dispose() {
        reset();
        MathUtil.releaseSinTable();
        counters = null;
    }

	/**
	 * Only ids 163, 164 and 165 set stats. Any other id keeps whatever health, defense and element
	 * values the fields already hold.
	 */
	public final void spawn(int id, int x, int y) {
        if (id == 163) {
            
			counters = new short[3];
            maxHealth = 300000;
            health = maxHealth;
            defense = 30;
            element = 4;
            elementPower = 8;
			// The counters start part of the way toward their thresholds rather than at zero.
			counters[0] = 0x0F;
			counters[1] = 0x05;
			counters[2] = 0x16;
        
        } else if (id == 164) {
          
			maxHealth = 500000;
            health = maxHealth;
            defense = 50;
            element = 1;
            elementPower = 8;
			try {
                
				// Type 164's ring attack needs MathUtil.sin. An IOException is only printed, and
				// the spawn carries on.
				MathUtil.loadSinTable();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        
        } else if (id == 165) {
            
			maxHealth = 800000;
            health = maxHealth;
            defense = 80;
            element = 3;
            elementPower = 10;
        }
        // Clears status timers so that a reused instance does not start stunned or burning.
        stunTimer = 0;
        burnTimer = 0;
        actionTimer = 0;
		insertSprite(0, x, y, (short) id, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        // Starts animation mode 2, the mode the roam state keeps the boss in.
        initFrame(0, 2, 0);
	}
	
	/**
	 * Draws a filled ellipse as wide as slot 0's bounds and half as tall, with its top at the
	 * sprite's y. For example, bounds {-20,-40,20,0} give a 40×20 ellipse. Nothing is drawn while
	 * slot 0 is inactive.
	 */
	public final void drawShadow(Graphics g)
	{
		g.setColor(0x002F2B28);
		if (!isInactive(0))
		{
			short bounds[] = getBounds(0);
			int h = bounds[3] - bounds[1];
			h /= 2;
			g.fillArc(TileMap.toScreenX(getPosX(0) + bounds[0]),
			TileMap.toScreenY(getPosY(0)),
			bounds[2] - bounds[0], h, 0, 360);
		}
	}
	
	/**
	 * Maps the boss type to loot kind 8, 9 or 10. Any other type drops kind 0.
	 */
	public final void dropLootFor(int idx)
	{
		int kind = 0;
		if (getSpriteType(idx) == 163)
			kind = 8;
		else
		if (getSpriteType(idx) == 164)
			kind = 9;
		else
		if (getSpriteType(idx) == 165)
			kind = 10;
		GameWorld.enemySprites.dropLoot(kind, getPosX(idx), getPosY(idx));
	}
	
	
    /**
     * With defeated false the sprite is only reset and deactivated: no explosion, inventory mark
     * or loot.
     */
    public final void kill(int idx, boolean defeated) {
		if (defeated) {
			GameWorld.hitEffects.acquireSlot(getPosX(idx), getPosY(idx), (short) 20, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
		}
        actionTimer = 0;
        burnTimer = 0;
        stunTimer = 0;
        phase = 0;
        if (getSpriteType(idx) == 163 || getSpriteType(idx) == 164 || getSpriteType(idx) == 165) {
          
			GameWorld.bossActive = false;
			if (defeated) {
				// spreadX and spreadY keep adding random steps, and each is taken modulo 65 when
				// used, so every burst stays within 0..64 of the position. For example, 30 plus 50
				// gives 80, and 80 % 65 places the burst at 15.
				int spreadX = MathUtil.randomBelow(65);
				for (int spreadY = MathUtil.randomBelow(65), k = 0; k < 10; k++) {
					spreadX += MathUtil.randomBelow(65);
					spreadY += MathUtil.randomBelow(65);
					GameWorld.hitEffects.acquireSlot(getPosX(idx) + spreadX % 65, getPosY(idx) + spreadY % 65, (short) 20, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
				}
        
			}
		}
		// Deactivated before loot is dropped. The type and position are still read afterwards, so
		// the slot's data must survive setInactive.
		setInactive(idx, true);
		if (defeated) {
			Inventory.mark(getSpriteType(idx));
			dropLootFor(idx);
		}
	}
	
	/**
	 * Moves the boss up 8 per tick until its screen y is below 80, then ends the attack by
	 * resetting direction and aiState to roam.
	 */
	public final void returnToHover(int idx)
	{
		if (TileMap.toScreenY(getPosY(idx)) >= 80)
			setDelta(idx, (byte)0, (byte)-8);
		else
		{
			direction = 0;
			aiState = 0;
		}
	}
	
	/**
	 * Draws a 150-pixel health bar centred on the sprite, 75 pixels above it, and hides it during
	 * cutscenes.
	 */
	public final void onPaintSprite(Graphics g, int idx) {
		if (!ScriptRunner.isCutscene() && (getSpriteType(idx) == 163 || getSpriteType(idx) == 164 || getSpriteType(idx) == 165)) {
            int y = TileMap.toScreenY(getPosY(idx));
			y -= 75;
			GameWorld.drawBar(g, TileMap.toScreenX(getPosX(idx)) - 75, y, 150, 6, health, maxHealth, 0x009B3D31, 0x00DD2408);
		}
	}

    /**
     * Nothing moves while enemies are disabled, actors are frozen or a dialog is open.
     */
    public final void onTick(int idx) {
        if (EnemyManager.disabled || GameWorld.actorsFrozen || Dialog.isShowing()) {
			return;
		}
        // While stunned the AI and advance are skipped entirely, so the boss stands still, but
        // tryCombo still lets the hero's melee land.
        if (stunTimer > 0) {
            stunTimer--;
			tryCombo(idx);
			return;
		}
        // Burn damage comes before the AI, so this call can kill the boss. The update and advance
        // still run for the rest of this tick.
        if (burnTimer > 0) {
			takeDamage(idx, 50);
			burnTimer--;
		}
		if (getSpriteType(idx) == 163) {
            updateType163(idx);
		} else if (getSpriteType(idx) == 164) {
            updateType164(idx);
        } else if (getSpriteType(idx) == 165) {
            updateType165(idx);
        }
		advance(idx);
	}
	
	/**
	 * Each type's update puts a wind-up animation on the boss, and this method is where it ends.
	 * For type 165, the end of mode 5 is the whole attack and returns the boss to roaming.
	 */
	public final void onAnimationEnd(int idx) {
		if (getSpriteType(idx) == 163) {
            updateType163Action(idx);
        } else if (getSpriteType(idx) == 164) {
            updateType164Action(idx);
        } else if (getSpriteType(idx) == 165 && getAnimMode(idx) == 5) {
            aiState = 0;
        }
	}

    public final void takeDamage(int idx, int dmg) {
        if (isInactive(idx)) {
			return;
		}
        // Damage is scaled up by randDmg per mille. With dmg 1000 and randDmg 90, dmg becomes
        // 1090, and since randDmg is over 80 it rises to 1091 with display type 1.
        int showType = 4;
		int randDmg = MathUtil.randomWithin(0, 100);
		dmg = dmg + dmg * randDmg / 1000;
		if (randDmg > 80) {
            showType = 1;
            dmg++;
        }
		// A coin flip makes the hit critical: ×1.5 plus 1, which turns 1091 into 1637, with
		// display type 0 and screen shake.
		if (MathUtil.randomWithin(0, 100) < 50) {
			dmg *= 3;
			dmg /= 2;
			dmg++;
			showType = 0;
			Weather.setShake(10, true);
		}
		if (dmg <= 0)
			dmg = 1;
		// Health loses the full amount. Only the floating number is capped at 9999.
		health -= dmg;
		if (dmg > 9999)
			dmg = 9999;
		GameWorld.spawnFloatText(dmg, TileMap.toScreenX(getPosX(idx)), TileMap.toScreenY(getPosY(idx)) - 64, showType);
		// With three of item 7, type 163 cannot go below half health, and this branch never runs
		// the death check.
		if (Inventory.countOf(7) == 3 && getSpriteType(idx) == 163)
		{
			if (health < maxHealth / 2)
				health = maxHealth / 2;
        } else if (getSpriteType(idx) == 165) {
            // Type 165 marks item 10 and starts "movie4" before kill, which marks the type as
            // well.
            if (health <= 0) {
				Inventory.mark(10);
				GameWorld.scriptRunner.script.triggerEvent("movie4");
				GameWorld.movieFlag = false;
				kill(idx, true);
                health = 0;
            }
        } else if (getSpriteType(idx) == 164 && Inventory.countOf(0x15) == 3) {
            // With three of item 0x15, type 164's first drop to 90% (450000 of 500000) while
            // movieFlag is set moves NPC type 5 to the boss and hides slot 0 without calling kill,
            // so bossActive stays set and no loot drops. The return skips the death check.
            if (health <= maxHealth * 9 / 10 && GameWorld.movieFlag) {
				int index = GameWorld.npcSprites.findSpriteIndex((short)5);
				GameWorld.npcSprites.setPosition(index, getPosX(idx), getPosY(idx));
				setInactive(0, true);
				GameWorld.hero.queueAction(1);
				GameWorld.scriptRunner.script.triggerEvent("Task21_m0");
				GameWorld.movieFlag = false;
                return;
			}
            if (health <= 0) {
                health = 0;
                // Type minus 155 gives 8, 9 or 10, the same numbers dropLootFor uses as loot
                // kinds.
                Inventory.mark(getSpriteType(idx) - 155);
				kill(idx, true);
			}
		} else if (health <= 0) {
			Inventory.mark(getSpriteType(idx) - 155);
            health = 0;
            kill(idx, true);
		}
    }

    /**
     * The hero's computeDamage gets this boss's defense and element. The status calls pass false,
     * so they add no fixed damage of their own.
     */
    public final void takeArrowHit(int dx, int dy, int attackType) {
        if (isInactive(0))
        {
			return;
		}
        takeDamage(0, GameWorld.hero.computeDamage(defense, element, elementPower));
        GameWorld.hitEffects.acquireSlot(getPosX(0), getPosY(0), (short) 22, (byte) 0, (byte) 0, isFlipped(0), "", (byte) 0, (byte) 0, (byte) 1);
        if (attackType == 1) {
            freeze(false);
        } else if (attackType == 2) {
            burn(false);
        } else if (attackType == 3) {
            poison(false);
        } else {
            GameWorld.hitEffects.acquireSlot(getPosX(0), getPosY(0), (short) 19, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) MathUtil.randomWithin(0, 2));
        }
	}

    /**
     * Deals 3300 when damaged and spawns effect 19. It does not set stunTimer; only freeze does.
     */
    public final void stun(boolean damaged) {
        if (isInactive(0))
		{
			return;
		}
        if (damaged) {
            takeDamage(0, 3300);
        }
        GameWorld.hitEffects.acquireSlot(getPosX(0), getPosY(0), (short) 19, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
    }

    public final void poison(boolean damaged) {
        if (isInactive(0)) {
			return;
		}
        if (damaged) {
            takeDamage(0, 2700);
        }
        GameWorld.hitEffects.acquireSlot(getPosX(0), getPosY(0), (short) 13, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
    }

    public final void freeze(boolean damaged) {
        if (isInactive(0)) {
			return;
		}
        if (damaged) {
            takeDamage(0, 3000);
        }
        // 60 ticks during which onTick skips the AI.
        stunTimer = 60;
        GameWorld.hitEffects.acquireSlot(getPosX(0), getPosY(0), (short) 11, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2);
    }

    public final void burn(boolean damaged) {
        if (isInactive(0)) {
			return;
		}
        // The burn effect spawns only when the boss is not already burning. Burning again resets
        // the timer to 75 without stacking another effect.
        if (burnTimer <= 0) {
			GameWorld.hitEffects.spawn(3, getPosX(0), getPosY(0), 3, getLayerOrder(0));
		}
        burnTimer = 75;
        if (damaged) {
            takeDamage(0, 3600);
        }
        GameWorld.hitEffects.acquireSlot(getPosX(0), getPosY(0), (short) 17, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
    }
	
	/**
	 * Hits the boss when the hero is in state 2, both hero slot-1 values checked here are
	 * non-zero, and the hitboxes overlap. Because every update calls it, the hit repeats on each
	 * tick those conditions hold.
	 */
	public final void tryCombo(int idx)
	{
		// Hero form 6 never deals melee damage here.
		if (GameWorld.hero.form == 6)
			return;
		if (GameWorld.hero.state == 2 && GameWorld.hero.getPivotX(1) != 0 && GameWorld.hero.getOffsetY(1) != 0
			&& GameUtils.collides(GameWorld.hero, 2, false, this, idx, true))
		{
			GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx) - 7, (short)19, (byte)0,
			(byte)0, false, "", (byte)0, (byte)0, Hero.comboStep);
			GameWorld.hitEffects.acquireSlot(getPosX(idx), getPosY(idx), (short)22, (byte)0,
			(byte)0, isFlipped(idx), "", (byte)0, (byte)0, (byte)1);
			takeDamage(idx, GameWorld.hero.computeDamage(defense, element, elementPower));
			Hero.drainPending = true;
		}
	}
	
	public final void updateType163Action(int idx)
	{
		// Mode 3 is the wind-up started when aiState went to 1. When it finishes, aiType decides
		// the follow-up.
		if (getAnimMode(idx) == 3)
		{
			// aiType 0 goes on to mode 5. The end of mode 5 is handled at the bottom of this
			// method.
			if (aiType == 0)
				initFrame(idx, 5, 0);
			else
			if (aiType == 1)
			{
				initFrame(idx, 6, 0);
				direction = 1;
			}
			else
			if (aiType == 2)
			{
				// aiType 2 starts the burst in mode 4 with 6 ticks of phase, which updateType163
				// counts down.
				initFrame(idx, 4, 0);
				phase = 6;
			}
			else
			if (aiType == 3)
			{
				// aiTypes 3 to 6 spawn their effects at once and return to roaming on the same
				// call.
				initFrame(idx, 2, 0);
				for (int i = 0; i < 5; i++)
					GameWorld.effects.acquireSlot((TileMap.getViewX() + MathUtil.randomWithin(0x0A, GameCanvas.screenWidth - 0x0A)),
					(TileMap.getViewY() + MathUtil.randomWithin(0x0A, GameCanvas.screenHeight - 0x0A)), (short)31,
					(byte)3, (byte)0x3C, false, "", (byte)0, (byte)0, (byte)0);
			
				aiState = 0;
			}
			else
			if (aiType == 4)
			{
				initFrame(idx, 2, 0);
				for (int i = 0; i < 10; i++)
					GameWorld.effects.acquireSlot((TileMap.getViewX() + MathUtil.randomWithin(0x0A, GameCanvas.screenWidth - 0x0A)),
					(TileMap.getViewY() + MathUtil.randomWithin(0x0A, GameCanvas.screenHeight - 0x0A)), (short)31,
					(byte)3, (byte)0x7F, false, "", (byte)0, (byte)0,
					(byte)MathUtil.randomWithin(1, 9));
			
				aiState = 0;
			}
			else
			if (aiType == 5)
			{
				initFrame(idx, 2, 0);
				// Six effects around the hero, at ±16/-32, ±32/0 and ±16/+32.
				GameWorld.effects.acquireSlot(GameWorld.hero.getPosX(0) - 16, GameWorld.hero.getPosY(0) - 32, (short)12, (byte)3,
				(byte)80, false, "", (byte)0, (byte)0, (byte)0);
				GameWorld.effects.acquireSlot(GameWorld.hero.getPosX(0) + 16, GameWorld.hero.getPosY(0) - 32, (short)12, (byte)3,
				(byte)80, false, "", (byte)0, (byte)0, (byte)0);
				GameWorld.effects.acquireSlot(GameWorld.hero.getPosX(0) - 32, GameWorld.hero.getPosY(0), (short)12, (byte)3,
				(byte)80, false, "", (byte)0, (byte)0, (byte)0);
				GameWorld.effects.acquireSlot(GameWorld.hero.getPosX(0) + 32, GameWorld.hero.getPosY(0), (short)12, (byte)3,
				(byte)80, false, "", (byte)0, (byte)0, (byte)0);
				GameWorld.effects.acquireSlot(GameWorld.hero.getPosX(0) - 16, GameWorld.hero.getPosY(0) + 32, (short)12, (byte)3,
				(byte)80, false, "", (byte)0, (byte)0, (byte)0);
				GameWorld.effects.acquireSlot(GameWorld.hero.getPosX(0) + 16, GameWorld.hero.getPosY(0) + 32, (short)12, (byte)3,
				(byte)80, false, "", (byte)0, (byte)0, (byte)0);
			
				aiState = 0;
			}
			else
			if (aiType == 6)
			{
				// type picks a quadrant: 0 is (+x,+y), 1 is (-x,+y), 2 is (+x,-y) and 3 is
				// (-x,-y). The cluster sits 32..64 from the hero, and each effect adds 0..16 of
				// jitter.
				int type = MathUtil.randomWithin(0, 4);
				int x = MathUtil.randomWithin(32, 64);
				int y = MathUtil.randomWithin(32, 64);
				if (type == 1 || type == 3)
					x = -x;
				if (type == 2 || type == 3)
					y = -y;
				for (int i = 0; i < 3; i++)
					GameWorld.effects.acquireSlot(GameWorld.hero.getPosX(0) + x + MathUtil.randomWithin(0, 16), GameWorld.hero.getPosY(0) + y
					+ MathUtil.randomWithin(0, 16), (short)12, (byte)4, (byte)80, false, "",
					(byte)0, (byte)0, (byte)0);
			
				aiState = 0;
			}
		}
		else
		if (getAnimMode(idx) == 5 && aiType == 0)
			aiState = 0;
	}
	
	public final void updateType163(int idx)
	{
		int basicType = 0;
		int dx = 0;
		int dy = 0;
		int healthPercent;
		// lower health makes the boss act faster and charges its special attacks
		if ((healthPercent = health * 100 / maxHealth) > 80)
		{
			aiLevel = 11;
			basicType = 3;
		}
		else
		if (healthPercent > 50)
		{
			aiLevel = 9;
			basicType = 4;
			counters[0]++;
		}
		else
		if (healthPercent > 20)
		{
			aiLevel = 7;
			basicType = 4;
			counters[0]++;
			counters[1]++;
		}
		else
		{
			aiLevel = 5;
			basicType = 4;
			counters[0]++;
			counters[1]++;
			counters[2]++;
		}
		// Counters are checked in order 0, 1, 2, so only the first one over its threshold fires on
		// a tick. The others keep counting and fire later.
		if (aiState == 0)
			if (counters[0] > 375)
			{
				counters[0] = 0;
				aiType = 4;
				aiState = 1;
                direction = 0;
			}
			else
			if (counters[1] > 450)
			{
				counters[1] = 0;
				aiType = 5;
				aiState = 1;
                direction = 0;
			}
			else
			if (counters[2] > 525)
			{
				counters[2] = 0;
				aiType = 6;
				aiState = 1;
                direction = 0;
			}
			else
			if (aiTimer < 15 * aiLevel)
				aiTimer++;
			else
			{
				aiTimer = 0;
				aiState = 1;
                direction = 0;
                // Above 80% the random bound is 3; lower tiers raise it to 4.
                aiType = (byte) MathUtil.randomWithin(0, basicType);
				System.out.print("deal ai");
			}
		else
		if (aiState == 1)
		{
			System.out.print((new StringBuffer()).append("aitype:").append(aiType).toString());
			aiState = 2;
			// aiType 2 skips the wind-up and first flies to the screen centre in mode 2.
			if (aiType == 2)
			{
                direction = 1;
				initFrame(idx, 2, 0);
			} else
			{
				initFrame(idx, 3, 0);
			}
		}
		// Roaming bounces between 40 pixels from each screen edge at 4 per tick, and climbs 4 per
		// tick while the screen y is above 85.
		if (aiState == 0)
        {
            if (getAnimMode(idx) != 2) {
                initFrame(idx, 2, 0);
			}
            short x = TileMap.toScreenX(getPosX(idx));
			short y = TileMap.toScreenY(getPosY(idx));
            if (x < 40 && direction == 0) {
                direction = 1;
            } else if (x > GameCanvas.screenWidth - 40 && direction == 1) {
                direction = 0;
            }
			if (y > 85)
				dy = -4;
            if (direction == 0) {
                dx = -4;
            } else if (direction == 1) {
                dx = 4;
            }
			setDelta(idx, (byte)dx, (byte)dy);
        } else if (aiState > 1) {
            // Dive: when the sprite passes 40 pixels below the screen it switches to step 2 and
            // climbs back with returnToHover. Each tick of contact hurts the hero by 50 with
            // knockback.
            if (aiType == 1) {
                if (direction == 1) {
                    short y = TileMap.toScreenY(getPosY(idx));
                    if (y > GameCanvas.screenHeight + 40) {
                        direction = 2;
                        initFrame(idx, 2, 0);
                    }
					if (GameUtils.collides(this, idx, true, GameWorld.hero, 0, true)) {
                        GameWorld.hero.takeDamage(50);
                        GameWorld.hero.knockback(4);
                    }
                } else if (direction == 2) {
                    returnToHover(idx);
                }
            } else if (aiType == 0) {
                // When mode, pivot and offset all equal 5, a fan of five effects fires 40 below
                // the boss with the mirrored value pairs (0,8), (±2,6) and (±4,4).
                if (getAnimMode(idx) == 5 && getPivotX(idx) == 5 && getOffsetY(idx) == 5) {
                    GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 8, (byte) 0);
                    GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) -2, (byte) 6, (byte) 0);
                    GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) 2, (byte) 6, (byte) 0);
                    GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) -4, (byte) 4, (byte) 0);
                    GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) 4, (byte) 4, (byte) 0);
                }
            } else if (aiType == 2) {
                // Step 1 closes in at 8 per axis until it is within 10 pixels of the centre. Then
                // mode 3 and step 2 wait for updateType163Action to start mode 4.
                if (direction == 1) {
                    short x = TileMap.toScreenX(getPosX(idx));
                    short y = TileMap.toScreenY(getPosY(idx));
                    if (x < GameCanvas.screenWidth / 2 - 10) {
                        dx = 8;
                    } else if (x > GameCanvas.screenWidth / 2 + 10) {
                        dx = -8;
                    }
                    if (y < GameCanvas.screenHeight / 2 - 10) {
                        dy = 8;
                    } else if (y > GameCanvas.screenHeight / 2 + 10) {
                        dy = -8;
                    }
                    if (dx == 0 && dy == 0) {
                        initFrame(idx, 3, 0);
                        direction = 2;
                    } else {
						setDelta(idx, (byte)dx, (byte)dy);
                    }
                } else if (direction == 3) {
                    returnToHover(idx);
                }
                if (getAnimMode(idx) == 4) {
                    // Starting from 6, even phases 4, 2 and 0 each fire an eight-way volley, three
                    // in all. The next tick switches to step 3 to climb back.
                    if (phase > 0) {
                        phase--;
                        if (phase % 2 == 0) {
                            GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1);
                            GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2);
                            GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 3);
                            GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 4);
                            GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 5);
                            GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 6);
                            GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 7);
                            GameWorld.effects.acquireSlot(getPosX(idx), getPosY(idx), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 8);
                        }

                    } else {
                        initFrame(idx, 2, 0);
                        direction = 3;
                    }

                }
            }
        }
		tryCombo(idx);
	}
    
    public final void updateType164Action(int idx)
	{
        // Same wind-up handling for type 164. Its attacks sometimes position effects from slot 0
        // rather than idx.
        if (getAnimMode(idx) == 3) {
            if (aiType == 0) {
                initFrame(idx, 4, 0);
            } else if (aiType == 1) {
                initFrame(idx, 5, 0);
                direction = 1;
            } else if (aiType == 2) {
                initFrame(idx, 2, 0);
                direction = 1;
                // 105 ticks of chasing the hero in updateType164.
                phase = (5 * 21);
                // ring of eight projectiles around the boss
                for (int i = 0; i < 360; i += 45) {
                    // The product is shifted right by 8, dividing the scaled sine by 256 to give a
                    // 60-pixel radius, and the ring is lifted 20 pixels.
                    int x = getPosX(0) + (60 * MathUtil.sin(i) >> 8);
                    int y = getPosY(0) + (60 * MathUtil.cos(i) >> 8) - 20;
                    GameWorld.effects.acquireSlot(x, y, (short) 33, (byte) 4, (byte) (i / 3), false, "", (byte) i, (byte) 0, (byte) 0);
                }
            } else if (aiType == 3) {
                // One column every 50 pixels, from x 40 up to 40 short of the right edge. On a
                // 240-wide screen that gives columns at 40, 90, 140 and 190. Each column gets a
                // pair at the top and bottom with opposite values 40 and -40.
                for (int j = 40; j < GameCanvas.screenWidth - 40; j += 50) {
                    GameWorld.effects.acquireSlot(TileMap.getViewX() + j, TileMap.getViewY() + 0x28, (short) 10, (byte) 10, (byte) 2, false, "", (byte) 40, (byte) 0, (byte) 0);
                    GameWorld.effects.acquireSlot(TileMap.getViewX() + j, (TileMap.getViewY() + GameCanvas.screenHeight) - 0x14, (short) 10, (byte) 10, (byte) 2, false, "", (byte) -40, (byte) 0, (byte) 0);
                }
                aiState = 0;
                direction = 0;
            } else if (aiType == 4) {
                if (direction == 0) {
                    // 15 ticks rain one projectile, and aiType 6's 45 ticks rain three, at timer
                    // values 45, 30 and 15.
                    attackTimer = 15;
                    direction = 1;
                    initFrame(idx, 2, 0);
                }
            } else if (aiType == 6) {
                if (direction == 0) {
                    attackTimer = 45;
                    direction = 1;
                    initFrame(idx, 2, 0);
                }
            } else if (aiType == 5) {
                initFrame(idx, 2, 0);
                for (int i = 0; i < 10; i++) {
                    GameWorld.effects.acquireSlot((TileMap.getViewX() + MathUtil.randomWithin(0x0A, GameCanvas.screenWidth - 0x0A)), (TileMap.getViewY() + MathUtil.randomWithin(0x0A, GameCanvas.screenHeight - 0x0A)), (short) 33, (byte) 11, (byte) 60, false, "", (byte) 0, (byte) 0, (byte) 0);
                }
                aiState = 0;
                direction = 0;
            }
        } else if (getAnimMode(idx) == 4 && aiType == 0) {
            initFrame(idx, 2, 0);
            GameWorld.effects.acquireSlot(getPosX(0), getPosY(0) + 30, (short) 33, (byte) 3, (byte) 15, false, "", (byte) 0, (byte) 4, (byte) 0);
            aiState = 0;
        }
    }

    public final void updateType164(int idx) {
        int dx = 0;
        int dy = 0;
        // 105 roaming ticks between attacks, with the same choose, wind-up and attack flow as type
        // 163 but no health tiers.
        aiLevel = 7;
        if (aiState == 0) {
            if (aiTimer >= 15 * aiLevel) {
                aiTimer = 0;
                aiState = 1;
                direction = 0;
                aiType = (byte) MathUtil.randomWithin(0, 7);
                System.out.print("deal ai");
            } else {
                aiTimer++;
            }
        } else if (aiState == 1) {
            aiState = 2;
            initFrame(idx, 3, 0);
        }
        if (aiState == 0) {
            if (getAnimMode(idx) != 2) {
                initFrame(idx, 2, 0);
            }
            short x = TileMap.toScreenX(getPosX(idx));
            short y = TileMap.toScreenY(getPosY(idx));
            if (x < 40 && direction == 0) {
                direction = 1;
            } else if (x > GameCanvas.screenWidth - 40 && direction == 1) {
                direction = 0;
            }
            if (y > 85) {
                dy = -4;
            }
            if (direction == 0) {
                dx = -4;
            } else if (direction == 1) {
                dx = 4;
            }
			setDelta(idx, (byte)dx, (byte)dy);
        } else if (aiState > 1) {
            if (aiType == 1) {
                if (direction == 1) {
                    short y = TileMap.toScreenY(getPosY(idx));
                    if (y > GameCanvas.screenHeight + 40) {
                        direction = 2;
                        initFrame(idx, 2, 0);
                    }
                    if (GameUtils.collides(this, idx, true, GameWorld.hero, 0, true)) {
                        GameWorld.hero.takeDamage(50);
                        GameWorld.hero.knockback(4);
                    }
                } else if (direction == 2) {
                    returnToHover(idx);
                }
            } else if (aiType == 2) {
                if (direction == 1) {
                    if (phase > 0) {
                        phase--;
                        // Chases the hero at 2 per axis for each tick of phase, then climbs back.
                        if (GameWorld.hero.getPosX(0) > getPosX(idx)) {
                            dx = 2;
                        } else {
                            dx = -2;
                        }
                        if (GameWorld.hero.getPosY(0) > getPosY(idx)) {
                            dy = 2;
                        } else {
                            dy = -2;
                        }
                        setDelta(idx, (byte) dx, (byte) dy);
                    } else {
                        direction = 2;
                    }
                } else if (direction == 2) {
                    returnToHover(idx);
                }
            } else if ((aiType == 6 || aiType == 4) && direction == 1) {
                if (attackTimer % 15 == 0) {
                    // The x lands between three quarters and five quarters of the screen width
                    // right of the view's left edge, and the projectile starts at the view's top
                    // edge.
                    int x = TileMap.getViewX() + GameCanvas.screenWidth * 3 / 4 + MathUtil.randomWithin(0, GameCanvas.screenWidth / 2);
                    GameWorld.effects.acquireSlot(x, TileMap.getViewY(), (short) 14, (byte) 10, (byte) 0, false, "", (byte) (attackTimer / 15), (byte) 0, (byte) 1);
                }
                // The timer runs out and ends the attack, going back to roaming without
                // returnToHover.
                attackTimer--;
                if (attackTimer <= 0) {
                    direction = 0;
                    aiState = 0;
                }
            }
        }
		tryCombo(idx);
    }

    public final void updateType165(int idx) {
        int dx = 0;
        int dy = 0;
        // 90 roaming ticks between attacks. The attack itself is the mode-5 animation, after which
        // onAnimationEnd returns the boss to roaming.
        aiLevel = 6;
        if (aiState == 0) {
            if (aiTimer >= 15 * aiLevel) {
                aiTimer = 0;
                aiState = 1;
                direction = 0;
                aiType = (byte) MathUtil.randomWithin(0, 7);
                System.out.print("deal ai");
            } else {
                aiTimer++;
            }
        } else if (aiState == 1) {
            aiState = 2;
            initFrame(idx, 5, 0);
        }
        if (aiState == 0) {
            if (getAnimMode(idx) != 2) {
                initFrame(idx, 2, 0);
            }
            short x = TileMap.toScreenX(getPosX(idx));
            short y = TileMap.toScreenY(getPosY(idx));
            if (x < 40 && direction == 0) {
                direction = 1;
            } else if (x > GameCanvas.screenWidth - 40 && direction == 1) {
                direction = 0;
            }
            if (y > 85) {
                dy = -4;
            }
            if (direction == 0) {
                dx = -4;
            } else if (direction == 1) {
                dx = 4;
            }
            setDelta(idx, (byte)dx, (byte)dy);
        }
		tryCombo(idx);
    }
}
