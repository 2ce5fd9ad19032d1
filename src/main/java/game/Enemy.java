/*
 * Base behaviour for the actor subclasses. reset drops physics for category-2 actors. update
 * serves type 8, which does nothing, and type 9, which steers the player's camera while the player
 * is inside its area. The helpers cover contact attacks, turn-back tests, target registration and
 * drawing, and subclasses call them from their own update state machines. Several helpers share
 * the static boxes tmpBoxA and tmpBoxB, so a box must be read before the next helper call fills it
 * again.
 */
package game;

import game.graphics.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class Enemy extends GameActor
{

	/**
	 * Four pairs of action ids; the last two rows hold the same pair.
	 */
	public static final byte ACTION_PAIRS[][] =
	{
		{
			0, 1
		}, {
			2, 3
		}, {
			4, 5
		}, {
			4, 5
		}
	};

	public final void reset()
	{
		super.reset();
		if(hasCategory(2))
		{
			clearPhysics();
			moveFlags |= 0x1000000;
		}
	}

	public void update()
	{
		// Outside game states 13 and 14, an actor that removeIfDone reports as done stops updating
		// here.
		if(GameWorld.state != 13 && GameWorld.state != 14 && removeIfDone())
			return;
		if(hasFlag(-2147483616))
			return;
		// Behaviour is chosen by this actor's entry in the type id table, not by its class.
		switch(GameWorld.typeIds[typeId])
		{
		case 8:
			break;

		case 9:
			GameActor enemy = this;
			// One-time setup, since the flag is cleared afterwards: nine data words go into
			// counters 0-3 and 5-9, and slot 4 is skipped.
			if(enemy.hasFlag(1074266112))
			{
				enemy.counters[0] = enemy.readData(16399);
				enemy.counters[1] = enemy.readData(16400);
				enemy.counters[2] = enemy.readData(16401);
				enemy.counters[3] = enemy.readData(16402);
				enemy.counters[5] = enemy.readData(16403);
				enemy.counters[6] = enemy.readData(16404);
				enemy.counters[7] = enemy.readData(16405);
				enemy.counters[8] = enemy.readData(16406);
				enemy.counters[9] = enemy.readData(16407);
				enemy.clearFlag(1074266112);
			}
			// A nonzero counters[5] ties the zone to up to four linked actors in counters[6..9],
			// and a negative id skips that slot. Once none has positive stats[0], the zone kills
			// itself, clears the camera flags and both lock counters.
			if(enemy.counters[5] != 0)
			{
				boolean allDead = true;
				for(int i = 0; i < 4; i++)
					if(enemy.counters[i + 6] >= 0)
					{
						GameActor linked = GameActor.getOrCreate(enemy.counters[i + 6], false);
						if(linked != null && linked.stats[0] > 0)
						{
							allDead = false;
							break;
						}
					}

				if(allDead)
				{
					enemy.kill(false);
					GameWorld.player.cameraFlags = 0;
					enemy.counters[0] = enemy.counters[1] = 0;
					return;
				}
			}
			// The zone's area comes from its data record rather than its bounding box, and it is
			// tested against the player's box 1.
			GameActor.readBoxData(enemy.dataIndex, GameActor.tmpBoxA);
			GameWorld.player.getWorldBox(1, GameActor.tmpBoxB);
			if(!GraphicsUtil.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB))
			{
				// Outside the area, only an unlinked zone with a lock set releases the camera, and
				// it does so on every frame the player stays out.
				if(enemy.counters[5] == 0 && (enemy.counters[0] != 0 || enemy.counters[1] != 0))
					GameWorld.player.cameraFlags = 0;
				return;
			}
			// With no lock, the low nibbles of counters[2] and counters[3] go to bits 8-11 and
			// 0-3. With locks set, the anchors take the zone's pixel position (posX >> 8). For
			// example, only counters[0] set gives bit 0x2000000 and anchorX.
			if(enemy.counters[0] == 0 && enemy.counters[1] == 0)
			{
				GameWorld.player.cameraFlags |= (enemy.counters[2] & 0xf) << 8;
				GameWorld.player.cameraFlags |= enemy.counters[3] & 0xf;
			} else
			if(enemy.counters[0] != 0 && enemy.counters[1] != 0)
			{
				GameActor.anchorX = enemy.posX >> 8;
				GameActor.anchorY = enemy.posY >> 8;
				GameWorld.player.cameraFlags |= 0x8000000;
			} else
			if(enemy.counters[0] != 0)
			{
				GameWorld.player.cameraFlags |= 0x2000000;
				GameActor.anchorX = enemy.posX >> 8;
			} else
			if(enemy.counters[1] != 0)
			{
				GameWorld.player.cameraFlags |= 0x4000000;
				GameActor.anchorY = enemy.posY >> 8;
			}
			// The zone's actionId is shifted into bit 24 and up on top of the bits set above.
			GameWorld.player.cameraFlags |= enemy.actionId << 24;
			return;

		}
	}

	/**
	 * Returns true only when the sequence is ready, the boxes overlap and the player is not in
	 * action state 4, 5, 6 or 38. The player is then flagged, given hit info and a hit delay, and
	 * turned to face this enemy. In those four states the player takes damage instead and false is
	 * returned.
	 */
	public final boolean attack(Player2 player2)
	{
		if(isSequenceReady() && intersects(player2))
		{
			if(player2.actionState != 5 && player2.actionState != 6 && player2.actionState != 4 && player2.actionState != 38)
			{
				player2.setFlag(0x40800000);
				setHitInfo(player2);
				loadHitDelay();
				if(!player2.faces(this))
					player2.mirror();
				return true;
			}
			Animation pack = GameWorld.animations[animId];
			// Damage is the frame's low nibble plus attack minus defence, with a floor of 1 on
			// that part. For example, nibble 2, stats[4] 7 and defence 3 give 2+4=6, while defence
			// 9 gives 2+1=3.
			player2.takeDamage((byte)pack.getLowNibble(actionId, sequenceIndex) + (stats[4] - player2.stats[5] > 0 ? stats[4] - player2.stats[5] : 1));
		}
		return false;
	}

	public final boolean shouldRetreat(int maxDistance)
	{
		if(maxDistance <= 0)
			return false;
		// Positions are 8-bit fixed point, so >> 8 gives pixels.
		int x = posX >> 8;
		int homeX = spawnX >> 8;
		getWorldBox(1, GameActor.tmpBoxA);
		// Probes the 16-pixel tile one row below the box bottom at the front edge. That is the
		// right edge unless facing is -1, and tile 2 or any tile from 10 up counts as ground.
		int tileRow = GameActor.tmpBoxA[3] / 16 + 1;
		int edgeX = getFacing() != -1 ? GameActor.tmpBoxA[2] : GameActor.tmpBoxA[0];
		int tile = TileMap.tileAt(edgeX / 16, tileRow);
		boolean solid = tile >= 10 || tile == 2;
		// turn back when too far from home, blocked, or without ground ahead
		return (Math.abs(x - homeX) > maxDistance && (homeX - x) * getFacing() < 0) || GameActor.wallAhead || !solid;
	}

	public final void offerAsTarget()
	{
		Player2 player2 = GameWorld.player;
		// (box[2]+box[0]) << 7 is the box centre in fixed point, so both sides compare the centres
		// of the two boxes.
		boolean leftOfPlayer = posX + (boundingBox[2] + boundingBox[0] << 7) < player2.posX + (player2.boundingBox[2] + player2.boundingBox[0] << 7);
		GameActor current = leftOfPlayer ? player2.leftTarget : player2.rightTarget;
		// Keeps the current target on this side when it is no farther from the player by
		// approxHypot, so ties favour the existing target.
		if(current != null && GraphicsUtil.approxHypot(player2.posX - current.posX, player2.posY - current.posY) <= GraphicsUtil.approxHypot(player2.posX - posX, player2.posY - posY))
			return;
		if(leftOfPlayer)
			player2.leftTarget = this;
		else
			player2.rightTarget = this;
	}

	public final void draw(Graphics g)
    {
        if(animId < 0)
            return;
        Animation a = GameWorld.animations[animId];
        // World fixed-point position minus the camera gives screen pixels.
        int ix = (posX >> 8) - GameWorld.cameraX;
        int iy = (posY >> 8) - GameWorld.cameraY;
        a.draw(g, actionId, sequenceIndex, ix, iy, hasFlag(-2147483647));
        drawFloatingTexts(g, (posX >> 8) - GameWorld.cameraX, (posY >> 8) - GameWorld.cameraY);
    }

	public final byte[][] getFrames()
	{
		// The second frame array is always empty.
		return new byte[][]{GameActor.animKeys, new byte[0]};
	}
}
