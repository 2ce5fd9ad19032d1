/*
 * Moves under physics with flag -2147483392 set and dies on hitting a wall.
 */
package game.ai;

import game.Enemy;
import game.GameActor;

public final class Idle extends Enemy
{

	
	public final void update()
	{
		GameActor enemy = this;
		enemy.setFlag(-2147483392);
		enemy.stepPhysics();
		if(GameActor.wallAhead)
			enemy.kill(false);
	}
}
