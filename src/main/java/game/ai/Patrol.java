/*
 * Moving platform that shuttles along one axis between two pixel bounds and pauses between legs.
 * It carries the player while it is the player's parent.
 */
package game.ai;

import game.Enemy;
import game.GameWorld;

public final class Patrol extends Enemy
{

	
	public final void update()
	{
		Patrol enemy = this;
		if(enemy.hasFlag(1074266112))
		{
			enemy.clearFlag(1074266112);
			enemy.counters[0] = enemy.readData(16399);
			enemy.counters[1] = enemy.readData(16400);
			enemy.counters[2] = enemy.readData(16401);
			enemy.counters[3] = enemy.readData(16402);
			// counters[3] chooses the mode: 0 and 1 vertical, 2 and 3 horizontal. counters[2] is
			// the span and counters[6] the direction, and counters[4] and counters[5] are the high
			// and low bounds. Example: mode 0 with spawnY 100 and span 40 gives direction -1,
			// counters[4]=100 and counters[5]=60, so it moves up first.
			if(enemy.counters[3] == 0)
			{
				enemy.counters[6] = -1;
				enemy.counters[4] = enemy.spawnY >> 8;
				enemy.counters[5] = (enemy.spawnY >> 8) + enemy.counters[2] * enemy.counters[6];
			} else
			if(enemy.counters[3] == 1)
			{
				enemy.counters[6] = 1;
				enemy.counters[5] = enemy.spawnY >> 8;
				enemy.counters[4] = (enemy.spawnY >> 8) + enemy.counters[2] * enemy.counters[6];
			} else
			if(enemy.counters[3] == 2)
			{
				enemy.counters[6] = -1;
				enemy.counters[4] = enemy.spawnX >> 8;
				enemy.counters[5] = (enemy.spawnX >> 8) + enemy.counters[2] * enemy.counters[6];
			} else
			if(enemy.counters[3] == 3)
			{
				enemy.counters[6] = 1;
				enemy.counters[5] = enemy.spawnX >> 8;
				enemy.counters[4] = (enemy.spawnX >> 8) + enemy.counters[2] * enemy.counters[6];
			}
			enemy.setActionState(0);
			return;
		}
		GameWorld.player.intersects(enemy);
		enemy.moveTimer += enemy.getSpeedScale();
		switch(enemy.actionState)
		{
		case 0:
			// Pauses until moveTimer passes 10 speed-scale steps, then moves at |counters[1]|
			// pixels per step in the current direction.
			if(enemy.moveTimer > 10 * enemy.getSpeedScale())
			{
				enemy.setActionState(1);
				if(enemy.counters[3] == 1 || enemy.counters[3] == 0)
					enemy.velY = Math.abs(enemy.counters[1]) * enemy.counters[6] << 8;
				else
					enemy.velX = Math.abs(enemy.counters[1]) * enemy.counters[6] << 8;
			}
			break;
			
		case 1:
			enemy.integrate();
			if(enemy.counters[6] == 1)
			{
				if(enemy.counters[3] == 1 || enemy.counters[3] == 0)
				{
					// On reaching a bound the position snaps to it, the direction flips and the
					// platform pauses.
					if(enemy.posY >= enemy.counters[4] << 8)
					{
						enemy.posY = enemy.counters[4] << 8;
						enemy.counters[6] = -enemy.counters[6];
						enemy.setActionState(0);
					}
					
				} else
				if(enemy.posX >= enemy.counters[4] << 8)
				{
					enemy.posX = enemy.counters[4] << 8;
					enemy.counters[6] = -enemy.counters[6];
					enemy.setActionState(0);
				}
				break;
			}
			if(enemy.counters[3] == 1 || enemy.counters[3] == 0)
			{
				if(enemy.posY <= enemy.counters[5] << 8)
				{
					enemy.posY = enemy.counters[5] << 8;
					enemy.counters[6] = -enemy.counters[6];
					enemy.setActionState(0);
				}
			} else
			if(enemy.posX <= enemy.counters[5] << 8)
			{
				enemy.posX = enemy.counters[5] << 8;
				enemy.counters[6] = -enemy.counters[6];
				enemy.setActionState(0);
			}
			break;
		}
		if(GameWorld.player.parent != null && GameWorld.player.parent == enemy)
		{
			// The rider is kept on the top edge, and on horizontal platforms it gets the
			// platform's velX as bumpX, which is zero during pauses.
			GameWorld.player.posY = enemy.posY + (enemy.boundingBox[1] << 8);
			if(enemy.counters[3] == 2 || enemy.counters[3] == 3)
				GameWorld.player.bumpX = enemy.velX;
			if(enemy.actionState == 0)
				GameWorld.player.bumpX = 0;
		}
	}
}
