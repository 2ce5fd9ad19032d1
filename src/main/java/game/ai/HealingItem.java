/*
 * Heal item: setup stores the amount in counters[0]. While in action 0, touching the player adds
 * that HP, posts a text with the amount and starts action 1, and flag 0x44000000 then removes it.
 */
package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;

public final class HealingItem extends Enemy
{
	
	public final void update()
	{
		GameActor enemy = this;
		if(enemy.hasFlag(1074266112))
		{
			enemy.clearFlag(1074266112);
			enemy.setActionState(0);
			enemy.counters[0] = enemy.readData(16399);
			return;
		}
		if(enemy.actionId == 0)
		{
			if(enemy.hitsTarget(GameWorld.player))
			{
				GameWorld.player.addHp(enemy.counters[0]);
				// Uses the first null message slot; if all are full, no text is shown.
				for(int i = 0; i < GameWorld.messages.length; i++)
					if(GameWorld.messages[i] == null)
					{
						GameWorld.messages[i] = new StringBuffer().append("\u751F\u547D+ ").append(enemy.counters[0]).toString();
						break;
					}

				enemy.beginAction(1);
				return;
			}
		} else
		if(enemy.hasFlag(0x44000000))
		{
			enemy.kill(false);
			return;
		}
	}
}
