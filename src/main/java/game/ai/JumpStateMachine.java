package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;

public final class JumpStateMachine extends Enemy {

    /**
     * Patrols around its origin within stateData[1] (in 1/256 units) and
     * jumps toward the player when the player comes close enough.
     */
    public final void update() {
        JumpStateMachine obj = this;
        // first update: read the spawn parameters
        if (obj.hasFlag(1074266112)) {
            obj.resetFlag(1074266112);
            obj.healthData[0] = obj.readData(16399);
            obj.stateData[0] = obj.readData(16400);
            obj.stateData[1] = obj.readData(16401);
            obj.setState(0);
            obj.beginAction(2);
            return;
        }
        obj.updateBoxes();
        obj.updateSequence();
        GameActor actor = obj;
        if (obj.lastState != 5 && actor.healthData[0] <= 0) {
            actor.setState(5);
            actor.beginAction(6);
        }
        obj.intersects(GameWorld.player);
        GameActor player = GameWorld.player;
        switch (obj.lastState) {
            case 0:
                GameActor walker = obj;
                walker.x += walker.speedX;
                if (!obj.isInRange(obj.stateData[1])) {
                    obj.mirror();
                }
                if (player.x >= obj.originX - (obj.stateData[1] << 8)
                        && player.x <= obj.originX + (obj.stateData[1] << 8)) {
                    if (obj.isFacing(GameWorld.player)
                            && player.y - obj.y <= 12800
                            && Math.abs(player.x - obj.x) <= 11520
                            && Math.abs(player.x - obj.x) >= 7680) {
                        obj.setState(1);
                        obj.beginAction(3);
                        return;
                    }
                    if (obj.isFacing(GameWorld.player)
                            && player.y - obj.y <= 25600
                            && player.y - obj.y > 12800
                            && Math.abs(player.x - obj.x) <= 17920
                            && Math.abs(player.x - obj.x) >= 12800) {
                        obj.setState(2);
                        obj.beginAction(4);
                        return;
                    }
                }
                break;
            case 1:
            case 2:
                GameActor jumper = obj;
                jumper.speedX += GameActor.scaleForMode(jumper.accelX);
                jumper.x += jumper.speedX;
                jumper.speedY += GameActor.scaleForMode(jumper.accelY);
                jumper.y += jumper.speedY;
                if (obj.x <= obj.originX - (obj.stateData[1] << 8)) {
                    obj.x = obj.originX - (obj.stateData[1] << 8);
                }
                if (obj.x >= obj.originX + (obj.stateData[1] << 8)) {
                    obj.x = obj.originX + (obj.stateData[1] << 8);
                }
                if (obj.y >= player.y - 10) {
                    obj.y = player.y - 10;
                }
                if (obj.hasFlag(1140850688)) {
                    obj.setState(3);
                    obj.beginAction(5);
                    return;
                }
                break;
            case 3:
                GameActor lander = obj;
                lander.x += lander.speedX;
                lander.speedY += GameActor.scaleForMode(lander.accelY);
                lander.y -= lander.speedY;
                if (obj.x <= obj.originX - (obj.stateData[1] << 8)) {
                    obj.x = obj.originX - (obj.stateData[1] << 8);
                }
                if (obj.x >= obj.originX + (obj.stateData[1] << 8)) {
                    obj.x = obj.originX + (obj.stateData[1] << 8);
                }
                if (obj.y <= obj.originY) {
                    obj.y = obj.originY;
                    obj.setState(0);
                    obj.beginAction(2);
                    return;
                }
                break;
            case 5:
                obj.y += obj.speedY;
                if (obj.hasFlag(1140850688)) {
                    obj.kill(false);
                }
                break;
            case 7:
                if (obj.hasFlag(1140850688)) {
                    obj.setState(3);
                    obj.beginAction(5);
                }
                if (obj.healthData[0] <= 0) {
                    obj.setState(5);
                    obj.beginAction(6);
                    return;
                }
                break;
        }
    }
}
