/*
 * Falling hazard: touching the player deals stats[4] damage, and contact, ground or a wall kills
 * it.
 */
package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;

public final class Trap extends Enemy
{
	
	public final void update()
	{
		GameActor enemy = this;
		enemy.stepPhysics();
		if(enemy.hitsTarget(GameWorld.player))
		{
			GameWorld.player.takeDamage(enemy.stats[4]);
			enemy.kill(false);
		}
		if(GameActor.onGround || GameActor.wallAhead)
			enemy.kill(false);
	}
}
