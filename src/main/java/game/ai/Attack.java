/*
 * Contact-damage actor. Its first update stores a damage amount in counters[6] and starts action
 * 0. Each later update offers it as a target, applies pending hits and damages the player when its
 * box 2 overlaps the player's box 1.
 */
package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;
import game.graphics.GraphicsUtil;

public final class Attack extends Enemy
{

	
	public final void update()
	{
		Attack enemy = this;
		if(enemy.hasFlag(1074266112))
		{
			enemy.clearFlag(1074266112);
			enemy.counters[6] = enemy.readData(16399);
			enemy.beginAction(0);
			return;
		}
		enemy.offerAsTarget();
		enemy.applyPendingHit();
		enemy.getWorldBox(2, GameActor.tmpBoxA);
		GameWorld.player.getWorldBox(1, GameActor.tmpBoxB);
		if(GraphicsUtil.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB) && GameWorld.player.applyDamage(enemy.counters[6]))
		{
			// Stun is set only when applyDamage reports success.
			GameWorld.player.stunTimer = 10;
			return;
		}
	}
}
