/*
 * Inert until isTriggeredBy the player, then switches by onGround between airborne state 1 (action
 * 1) and running state 2 (action 2). Being blocked in the air, or a wall on the ground, moves it
 * to state 3, where flag 0x44000000 kills it.
 */
package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;

public final class Chase extends Enemy
{

	
	public final void update()
	{
		if(hasFlag(1074266112))
		{
			setActionState(0);
			clearFlag(1074266112);
		}
		GameActor player = GameWorld.player;
		setFlag(-2147483392);
		// Physics steps only after the trigger.
		if(actionState != 0)
			stepPhysics();
		if(hitsTarget(player) && (actionState == 1 || actionState == 2))
			player.applyDamage(player.stats[0]);
		switch(actionState)
		{
		case 0:
			if(isTriggeredBy(player))
			{
				setActionState(1);
				beginAction(1);
				return;
			}
			break;

		case 1:
			if(GameActor.blocked)
			{
				setActionState(3);
				beginAction(3);
				return;
			}
			if(GameActor.onGround)
			{
				setActionState(2);
				beginAction(2);
				return;
			}
			break;

		case 2:
			if(GameActor.wallAhead)
			{
				setActionState(3);
				beginAction(3);
				return;
			}
			if(!GameActor.onGround)
			{
				setActionState(1);
				beginAction(1);
				return;
			}
			break;
			
		case 3:
			if(hasFlag(0x44000000))
				kill(false);
			break;
		}
	}
}
