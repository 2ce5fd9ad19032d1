/*
 * Waits for flag 0x44000000, then kills itself.
 */
package game.ai;

import game.Enemy;

public final class Vanish extends Enemy
{

	
	public final void update()
	{
		if(hasFlag(0x44000000))
			kill(false);
	}
}
