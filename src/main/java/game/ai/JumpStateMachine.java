/*
 * Drives a patrolling enemy that jumps at the player, through a state machine keyed on
 * actionState. The first update reads three spawn values and starts patrolling. Each later update
 * advances the animation and forces the dying state once stats[0] is zero or less. It then runs
 * one branch: 0 patrols and picks a near or far jump, 1 and 2 rise, 3 comes back down to spawnY
 * and resumes patrol, 5 dies, and 7 waits. Every horizontal move in states 1 to 3 is clamped to
 * the same window around spawnX that gates the jump checks in state 0.
 */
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
            obj.clearFlag(1074266112);
            obj.stats[0] = obj.readData(16399);
            obj.counters[0] = obj.readData(16400);
            obj.counters[1] = obj.readData(16401);
            obj.setActionState(0);
            obj.beginAction(2);
            return;
        }
        obj.offerAsTarget();
        obj.stepAnimation();
        // Runs before the switch, so every state can be cut short by death. The actionState != 5
        // guard keeps beginAction(6) from restarting on every later frame.
        if (obj.actionState != 5 && obj.stats[0] <= 0) {
            obj.setActionState(5);
            obj.beginAction(6);
        }
        // The result of intersects is not used here, so the call only matters for its effects
        // inside Enemy.
        obj.intersects(GameWorld.player);
        GameActor player = GameWorld.player;
        switch (obj.actionState) {
            case 0:
                obj.posX += obj.velX;
                // mirror() is called on every frame the patrol leaves the range given by
                // counters[1], not only on the first such frame.
                if (!obj.isInRange(obj.counters[1])) {
                    obj.mirror();
                }
                // counters[1] << 8 puts the patrol half-width on the posX scale; for example
                // counters[1] = 40 gives a window of spawnX ± 10240. The player must be inside it
                // before either jump is considered.
                if (player.posX >= obj.spawnX - (obj.counters[1] << 8)
                        && player.posX <= obj.spawnX + (obj.counters[1] << 8)) {
                    // Near jump: the player is at most 12800 below (or anywhere above) and 7680 to
                    // 11520 away horizontally, which is 30 to 45 after a shift right by 8.
                    if (obj.faces(GameWorld.player)
                            && player.posY - obj.posY <= 12800
                            && Math.abs(player.posX - obj.posX) <= 11520
                            && Math.abs(player.posX - obj.posX) >= 7680) {
                        obj.setActionState(1);
                        obj.beginAction(3);
                        return;
                    }
                    // Far jump: the vertical band (12800, 25600] cannot overlap the near jump's
                    // band, so at most one of the two checks can pass in a frame.
                    if (obj.faces(GameWorld.player)
                            && player.posY - obj.posY <= 25600
                            && player.posY - obj.posY > 12800
                            && Math.abs(player.posX - obj.posX) <= 17920
                            && Math.abs(player.posX - obj.posX) >= 12800) {
                        obj.setActionState(2);
                        obj.beginAction(4);
                        return;
                    }
                }
                break;
            case 1:
            case 2:
                // Both jump states share this integration; the acceleration goes through
                // scaleForMode each frame before velocity is applied to position.
                obj.velX += GameActor.scaleForMode(obj.accelX);
                obj.posX += obj.velX;
                obj.velY += GameActor.scaleForMode(obj.accelY);
                obj.posY += obj.velY;
                // Clamps keep the jump inside the same window used to trigger it, even when velX
                // would carry it further.
                if (obj.posX <= obj.spawnX - (obj.counters[1] << 8)) {
                    obj.posX = obj.spawnX - (obj.counters[1] << 8);
                }
                if (obj.posX >= obj.spawnX + (obj.counters[1] << 8)) {
                    obj.posX = obj.spawnX + (obj.counters[1] << 8);
                }
                // posY is capped at 10 above player.posY, so the rise never passes that line.
                if (obj.posY >= player.posY - 10) {
                    obj.posY = player.posY - 10;
                }
                // The flag ends the rise and hands over to state 3, which brings the enemy back
                // down.
                if (obj.hasFlag(1140850688)) {
                    obj.setActionState(3);
                    obj.beginAction(5);
                    return;
                }
                break;
            case 3:
                obj.posX += obj.velX;
                obj.velY += GameActor.scaleForMode(obj.accelY);
                // velY still grows by accelY here, but it is subtracted from posY, so posY moves
                // the opposite way to states 1 and 2.
                obj.posY -= obj.velY;
                if (obj.posX <= obj.spawnX - (obj.counters[1] << 8)) {
                    obj.posX = obj.spawnX - (obj.counters[1] << 8);
                }
                if (obj.posX >= obj.spawnX + (obj.counters[1] << 8)) {
                    obj.posX = obj.spawnX + (obj.counters[1] << 8);
                }
                // Snapping to spawnY exactly keeps every later patrol at the same height.
                if (obj.posY <= obj.spawnY) {
                    obj.posY = obj.spawnY;
                    obj.setActionState(0);
                    obj.beginAction(2);
                    return;
                }
                break;
            case 5:
                // Dying moves by a fixed velY with no acceleration until the flag lets kill run.
                obj.posY += obj.velY;
                if (obj.hasFlag(1140850688)) {
                    obj.kill(false);
                }
                break;
            // There is no return after switching to state 3, so the stats[0] check below can still
            // override it to state 5 in the same frame.
            case 7:
                if (obj.hasFlag(1140850688)) {
                    obj.setActionState(3);
                    obj.beginAction(5);
                }
                if (obj.stats[0] <= 0) {
                    obj.setActionState(5);
                    obj.beginAction(6);
                    return;
                }
                break;
        }
    }
}
