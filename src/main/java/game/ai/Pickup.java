/*
 * Under flag 0x40100000, even actions 0-8 pay gold from data 16399 and advance to the next odd
 * action. When that action ends, kill(true) is used if data 16400 is 1.
 */
package game.ai;

import game.Enemy;
import game.GameWorld;

public final class Pickup extends Enemy
{
	
	public final void update()
	{
		if(hasFlag(0x40100000))
		{
			if(actionId == 0 || actionId == 2 || actionId == 4 || actionId == 6 || actionId == 8)
			{
				GameWorld.player.addGold(readData(16399));
				beginAction(actionId + 1);
				counters[0] = 1;
				return;
			}
			if(hasFlag(0x44000000))
			{
				if(readData(16400) == 1)
					kill(true);
				else
					kill(false);
				return;
			}
		}
	}
}
