package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;
import game.graphics.GraphicsUtil;

/**
 * Breakable container: hits or player contact start the next action, and when it ends it dies and
 * spawns counters[1] actors of type counters[0].
 */
public final class Spawner extends Enemy
{

	/**
	 * Starts as the setup-time actionId and is incremented before it is used as the break action.
	 */
	private int spawnCount;

	
	public final void update()
	{
		Spawner enemy = this;
		if(enemy.hasFlag(1074266112))
		{
			enemy.clearFlag(1074266112);
			enemy.stats[0] = enemy.readData(16399);
			spawnCount = enemy.actionId;
			enemy.counters[0] = enemy.readData(16400);
			enemy.counters[1] = enemy.readData(16401);
			enemy.setActionState(0);
			return;
		}
		enemy.offerAsTarget();
		enemy.stepPhysics();
		// Hit flags force state 1 before the switch, skipping the spawnCount step in state 0.
		if(enemy.hasFlag(0x40100000) || enemy.hasFlag(0x40800000))
			enemy.setActionState(1);
		switch(enemy.actionState)
		{
		case 0:
			GameWorld.player.getWorldBox(2, GameActor.tmpBoxA);
			enemy.getWorldBox(1, GameActor.tmpBoxB);
			if(GraphicsUtil.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB) || enemy.hasFlag(0x40100000))
			{
				enemy.setActionState(1);
				enemy.setFlag(0x40200000);
				spawnCount++;
				enemy.beginAction(spawnCount);
				return;
			}
			break;
			
		case 1:
			if(enemy.hasFlag(0x44000000))
			{
				enemy.kill(false);
				// A type of -1 disables spawning, and any other negative type skips each
				// iteration.
				if(enemy.counters[0] != -1)
				{
					for(int i = 0; i < enemy.counters[1]; i++)
					{
						if(enemy.counters[0] < 0)
							continue;
						GameActor spawned;
						// Each spawned actor faces -1 when its flag -2147483647 is set, otherwise
						// 1.
						if((spawned = GameActor.spawn(enemy.counters[0], enemy.posX, enemy.posY, false)).hasFlag(-2147483647))
							spawned.setFacing(-1);
						else
							spawned.setFacing(1);
					}
					return;
				}
				
			}
			
		}
	}
}
