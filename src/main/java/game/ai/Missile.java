/*
 * Loot that pays one gold. Without a data record it launches at a random angle with gravity 512.
 * It rests once grounded, and touching the player sets counters[1] to 1.
 */
package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;
import game.Player2;
import game.graphics.GraphicsUtil;

public final class Missile extends Enemy
{

	
	public final void update()
	{
		GameActor enemy = this;
		if(enemy.hasFlag(1074266112))
		{
			enemy.clearFlag(1074266112);
			enemy.setActionState(0);
			if(enemy.dataIndex < 0)
			{
				// velX is -5..5 pixels and velY is 5..12 pixels upward, shifted into fixed point.
				enemy.velX = GraphicsUtil.randomInt(-5, 5) << 8;
				enemy.velY = -GraphicsUtil.randomInt(5, 12) << 8;
				enemy.accelY = 512;
			}
			enemy.counters[0] = enemy.readData(16399);
			enemy.stepPhysics();
			return;
		}
		if(enemy.counters[1] == 1)
		{
			// The screen target offset by 12 pixels plus the camera gives a world target, and the
			// item moves 6400/256 = 25 pixels toward it each frame.
			int i = (GameWorld.targetX - 12) + GameWorld.cameraX << 8;
			int j = (GameWorld.targetY - 12) + GameWorld.cameraY << 8;
			int angle = GraphicsUtil.angleOf(i - enemy.posX, j - enemy.posY);
			enemy.velX = GraphicsUtil.cosScaled(6400, angle);
			enemy.velY = GraphicsUtil.sinScaled(6400, angle);
			enemy.posX += enemy.velX;
			enemy.posY += enemy.velY;
			// Arrives when its y reaches or passes the target y.
			if(enemy.posY >= j)
			{
				GameWorld.player.addGold(1);
				enemy.kill(false);
				enemy.setFlag(-2147483520);
			}
			return;
		}
		Player2 player2 = GameWorld.player;
		enemy.stepPhysics();
		if(GameActor.onGround)
			enemy.velX = 0;
		if(enemy.hitsTarget(player2))
			enemy.counters[1] = 1;
	}
}
