/*
 * Melee or ranged enemy run as a state machine on actionState: 0 patrols, 1 chases, 2 backs off, 3
 * attacks, 4 is hurt and 5 dies. Setup loads stats and the range counters from data. Each frame
 * first handles pending hits, then falling and physics, then a sight test that chooses between
 * patrolling and chasing. Death rolls a weighted item drop from five data slots.
 */
package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;
import game.Player2;
import game.graphics.GraphicsUtil;

public final class Brute extends Enemy
{

	
	public final void update()
	{
		if(GameWorld.state != 13 && GameWorld.state != 14 && removeIfDone())
			return;
		Brute enemy = this;
		if(enemy.hasFlag(1074266112))
		{
			// Setup also loads counters: [0] attack reach, [1] sight range, [2] patrol distance,
			// [3] unused here, [4] 1 for ranged.
			enemy.setFlag(-2147483392);
			enemy.clearFlag(1074266112);
			enemy.setActionState(0);
			enemy.fallDown();
			enemy.stats[0] = enemy.readData(16399);
			enemy.stats[4] = enemy.readData(16400);
			enemy.stats[5] = enemy.readData(16402);
			enemy.counters[3] = enemy.readData(16401);
			enemy.counters[0] = enemy.readData(16405);
			enemy.counters[1] = enemy.readData(16404);
			enemy.counters[2] = enemy.readData(16403);
			enemy.counters[4] = enemy.readData(16421);
			return;
		}
		// Flag 0x40000200 is set when the death action ends, after which each update only clears
		// flags and returns.
		if(enemy.hasFlag(0x40000200))
		{
			enemy.clearFlag(-2147483392);
			return;
		}
		Player2 player2 = GameWorld.player;
		enemy.applyPendingHit();
		// The XOR is positive when the player's x offset and the facing share a sign, so knockback
		// direction is set only while hurt or dying.
		enemy.setKnockbackDir((enemy.actionState == 4 || enemy.actionState == 5) && (player2.posX - enemy.posX ^ enemy.getFacing()) > 0);
		if(enemy.hasFlag(0x40100000))
		{
			if(enemy.stats[0] <= 0)
			{
				enemy.setActionState(5);
				enemy.beginAction(11);
				// roll for a drop, weighted by the chance of each slot
				int chances[] = new int[5];
				int total = 0;
				chances[0] = enemy.readData(16407);
				chances[1] = enemy.readData(16409);
				chances[2] = enemy.readData(16412);
				chances[3] = enemy.readData(16415);
				chances[4] = enemy.readData(16418);
				for(int j = 0; j < chances.length; j++)
					total += chances[j];

				int roll;
				// Chances are parts per thousand. With chances 100 and 50 and the rest 0, the
				// total is 150. A roll of 120 lands in slot 1, a roll of 180 drops nothing, and a
				// roll of 0 matches no range and keeps the default slot 0.
				if((roll = GraphicsUtil.randomInt(0, 1000)) <= total)
				{
					int sum = 0;
					int slot = 0;
					for(int k = 0; k < chances.length; k++)
					{
						if(roll > sum && roll <= sum + chances[k])
						{
							slot = k;
							break;
						}
						sum += chances[k];
					}

					short second = 0;
					short first = 0;
					if(slot == 0)
					{
						short dropType = enemy.readData(16422);
						short dropValue = enemy.readData(16408);
						GameActor drop = null;
						if(dropType >= 0)
							drop = GameActor.spawn(dropType, enemy.posX, enemy.posY, enemy.getFacing() == -1);
						if(drop != null)
						{
							// The drop's update runs before these counters are written, so the
							// values below replace anything its first update stored there.
							drop.update();
							drop.counters[0] = dropValue;
						}
					} else
					{
						short dropType = enemy.readData(16423);
						if(slot == 1)
						{
							second = enemy.readData(16411);
							first = enemy.readData(16410);
						} else
						if(slot == 2)
						{
							second = enemy.readData(16414);
							first = enemy.readData(16413);
						} else
						if(slot == 3)
						{
							second = enemy.readData(16417);
							first = enemy.readData(16416);
						} else
						if(slot == 4)
						{
							second = enemy.readData(16420);
							first = enemy.readData(16419);
						}
						GameActor drop = null;
						if(dropType >= 0)
							drop = GameActor.spawn(dropType, enemy.posX, enemy.posY, enemy.getFacing() == -1);
						if(drop != null)
						{
							drop.update();
							drop.counters[0] = first;
							drop.counters[1] = second;
						}
					}
				}
			} else
			{
				enemy.setActionState(4);
			}
			enemy.clearFlag(0x40100000);
			enemy.clearFlag(0x44000000);
			enemy.setFlag(0x42000000);
			// Each hit, fatal or not, turns the enemy to face the player.
			if(!enemy.faces(player2))
				enemy.mirror();
		}
		enemy.getWorldBox(1, GameActor.tmpBoxA);
		enemy.checkTileCollision(GameActor.tmpBoxA, enemy.getFacing());
		// Unsupported and still: starts a fall at 768 velocity and acceleration, which is 3 pixels
		// in fixed point.
		if(!GameActor.onParent && enemy.velY == 0 && enemy.accelY == 0)
		{
			enemy.velY = 768;
			enemy.accelY = 768;
		}
		enemy.stepPhysics();
		int facing = enemy.getFacing();
		int sightRange = enemy.counters[1];
		int maxHeightDiff = 50;
		int selfX = enemy.posX >> 8;
		int selfY = enemy.posY >> 8;
		enemy.getWorldBox(1, GameActor.tmpBoxA);
		GameActor target = GameWorld.player;
		int targetX = target.posX >> 8;
		int targetY = target.posY >> 8;
		target.getWorldBox(1, GameActor.tmpBoxB);
		// the player is seen when ahead, at a similar height, within range and in line of sight
		boolean inSight = false;
		if((targetX - selfX) * facing >= 0 && Math.abs((GameActor.tmpBoxA[3] + GameActor.tmpBoxA[1]) / 2 - (GameActor.tmpBoxB[3] + GameActor.tmpBoxB[1]) / 2) < maxHeightDiff)
			if(Math.abs(targetX - selfX) >= sightRange)
				inSight = false;
			else
			if(GameActor.hasLineOfSight(selfX, selfY + enemy.boundingBox[1], targetX, targetY + target.boundingBox[3]) || GameActor.hasLineOfSight(selfX, selfY + enemy.boundingBox[1], targetX, targetY + target.boundingBox[1]))
				inSight = true;
		boolean touching = enemy.hitsTarget(player2);
		enemy.moveTimer++;
		switch(enemy.actionState)
		{
		case 0:
			// The patrol cycle is walk (5), turn-back (3, marked by counters[5]=1) and then 7,
			// which mirrors and walks again.
			if(enemy.actionId == 5)
			{
				if(enemy.shouldRetreat(enemy.counters[2]))
				{
					enemy.beginAction(3);
					enemy.counters[5] = 1;
				}
			} else
			if(enemy.actionId == 7)
			{
				if(enemy.hasFlag(0x44000000))
				{
					enemy.mirror();
					enemy.beginAction(5);
				}
			} else
			if(enemy.actionId == 3 && enemy.hasFlag(0x44000000) && enemy.counters[5] == 1)
			{
				enemy.beginAction(7);
				enemy.counters[5] = 0;
			}
			if(touching || inSight)
			{
				if(!enemy.faces(player2))
					enemy.mirror();
				enemy.setActionState(1);
				return;
			}
			break;
			
		case 1:
			if(!enemy.faces(player2))
				enemy.mirror();
			if(!inSight)
			{
				enemy.setActionState(0);
				enemy.beginAction(5);
				return;
			}
			// counters[0] is the reach in pixels; beyond it the enemy walks unless a wall is
			// ahead.
			if(Math.abs(player2.posX - enemy.posX) > enemy.counters[0] << 8)
			{
				if(enemy.actionId != 5 && !GameActor.wallAhead)
					enemy.beginAction(5);
				break;
			}
			enemy.setActionState(3);
			// Picks attack action 9 with a chance of data 16406 per thousand, otherwise action 8.
			if(GraphicsUtil.randomInt(0, 1000) < enemy.readData(16406))
				enemy.beginAction(9);
			else
				enemy.beginAction(8);
			return;
			
		case 2:
			if(enemy.hasFlag(0x44000000))
			{
				enemy.counters[6]++;
				enemy.beginAction(6);
			}
			// Backing off ends after two back-step actions, or as soon as there is no ground or
			// there is a wall behind.
			if(enemy.counters[6] >= 2 || !GameActor.groundBack || GameActor.wallBehind)
			{
				enemy.setActionState(1);
				enemy.beginAction(5);
				return;
			}
			break;
			
		case 3:
			// A ranged brute spawns its projectile at the top-left of box 2 on each update where
			// that box is non-empty, and passes on its attack stat.
			if(enemy.counters[4] == 1)
			{
				short projectileType;
				if((projectileType = enemy.readData(16425)) >= 0)
				{
					enemy.getWorldBox(2, GameActor.tmpBoxA);
					if(GameActor.tmpBoxA[0] != GameActor.tmpBoxA[2] && GameActor.tmpBoxA[1] != GameActor.tmpBoxA[3])
					{
						GameActor projectile;
						if((projectile = GameActor.spawn(projectileType, GameActor.tmpBoxA[0] << 8, GameActor.tmpBoxA[1] << 8, enemy.getFacing() == -1)) != null)
							projectile.stats[4] = enemy.stats[4];
					}
				}
			} else
			{
				enemy.attack(player2);
			}
			if(enemy.hasFlag(0x44000000))
				if(GameActor.groundBack && !GameActor.wallBehind)
				{
					enemy.setActionState(2);
					enemy.beginAction(6);
					enemy.counters[6] = 0;
				} else
				{
					enemy.setActionState(1);
					enemy.beginAction(3);
				}
			break;
			
		case 4:
			if(enemy.hasFlag(0x44000000))
			{
				// Hurt actions 0 and 1 return to the chase at once, while action 2 chains through
				// 10 and 4 first.
				if(enemy.actionId == 0 || enemy.actionId == 1)
				{
					enemy.setActionState(1);
					enemy.beginAction(3);
					enemy.clearFlag(0x42000000);
				} else
				if(enemy.actionId == 2)
					enemy.beginAction(10);
				else
				if(enemy.actionId == 10)
					enemy.beginAction(4);
				else
				if(enemy.actionId == 4)
				{
					enemy.setActionState(1);
					enemy.beginAction(3);
					enemy.clearFlag(0x42000000);
				}
			}
			break;
			
		case 5:
			if(enemy.hasFlag(0x44000000))
			{
				// When the death action ends, flag 0x40000200 is set so later updates stop early.
				enemy.setFlag(0x40000200);
				enemy.clearFlag(-2147483640);
				enemy.setFlag(0x40200000);
			}
			break;
		}
	}
}
