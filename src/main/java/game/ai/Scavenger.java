/*
 * Setup sets attack to the player's stats[4]*3+1, so 4 gives 13. With a data record it is a pickup
 * that adds data 16399 to player.stats[21]. Without one it travels and strikes type-35 actors or
 * live flagged category-1 actors, ending in action 3 or when it goes offscreen.
 */
package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;

public final class Scavenger extends Enemy
{
	
	public final void update()
	{
		Scavenger enemy = this;
		if(enemy.hasFlag(1074266112))
		{
			enemy.clearFlag(1074266112);
			enemy.stats[4] = (short)(GameWorld.player.stats[4] * 3 + 1);
			enemy.setActionState(0);
		}
		if(enemy.dataIndex >= 0)
		{
			if(enemy.hitsTarget(GameWorld.player))
			{
				GameWorld.player.stats[21] += enemy.readData(16399);
				enemy.kill(false);
			}
			return;
		}
		enemy.stepPhysics();
		switch(enemy.actionState)
		{
		case 0:
			// The loop does not stop at the first hit, so several actors can be struck on one
			// frame.
			for(int i = GameWorld.firstActor; i >= 0; i = GameWorld.nextActor[i])
			{
				GameActor other = GameWorld.actors[i];
				if((GameWorld.typeIds[other.typeId] == 35 || other.hasCategory(1) && other != enemy && other.hasFlag(-2147483640) && other.stats[0] > 0) && enemy.intersects(other))
				{
					enemy.setActionState(1);
					enemy.beginAction(3);
					if(GameWorld.typeIds[other.typeId] == 35)
						other.setFlag(0x40100000);
					else
					{
						other.setFlag(0x40800000);
						enemy.setHitInfo(other);
					}
				}
			}

			if(GameActor.wallAhead)
			{
				enemy.setActionState(1);
				enemy.beginAction(3);
			}
			if(enemy.isOffscreen(20, 10))
			{
				enemy.kill(false);
				return;
			}
			break;
			
		case 1:
			if(enemy.hasFlag(0x44000000))
				enemy.kill(false);
			break;
		}
	}
}
