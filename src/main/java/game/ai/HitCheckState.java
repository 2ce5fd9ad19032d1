package game.ai;

import game.Enemy;
import game.GameActor;
import game.GameWorld;
import game.graphics.GraphicsUtil;

public final class HitCheckState extends Enemy {

    /**
     * stateData[0] is the damage dealt to the player while the attack box
     * touches the player's body box.
     */
    public final void update() {
        HitCheckState obj = this;
        // first update: read the spawn parameters
        if (obj.hasFlag(1074266112)) {
            obj.clearFlag(1074266112);
            obj.counters[0] = obj.readData(16399);
            obj.beginAction(0);
            return;
        }
        obj.offerAsTarget();
        obj.stepPhysics();
        obj.stepAnimation();
        // Shared scratch boxes are filled right before the test; nothing may reuse them in
        // between.
        obj.getWorldBox(2, GameActor.tmpBoxA);
        GameWorld.player.getWorldBox(1, GameActor.tmpBoxB);
        // Stun is set only when applyDamage returns true, not on every overlap.
        if (GraphicsUtil.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB)
                && GameWorld.player.applyDamage(obj.counters[0])) {
            GameWorld.player.stunTimer = 10;
        }
    }
}
