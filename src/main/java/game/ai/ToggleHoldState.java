package game.ai;

import game.Enemy;
import game.GameWorld;

public final class ToggleHoldState extends Enemy {

    /**
     * Once status reaches 1, switches the world to script state 7 and removes
     * itself; otherwise keeps a flag set while the player touches it.
     */
    public final void update() {
        ToggleHoldState obj = this;
        boolean touched = obj.isTriggeredBy(GameWorld.player);
        if (obj.moveTimer == 1) {
            GameWorld.setScriptState(7);
            obj.kill(false);
        } else {
            // The touch flag tested here still holds last update's value, because it is refreshed
            // below. moveTimer advances only while both flags are set.
            if (obj.hasFlag(1140850688)
                    && obj.hasFlag(-2147483640)) {
                obj.moveTimer += obj.getSpeedScale();
                obj.clearFlag(1140850688);
            }
            if (touched) {
                obj.setFlag(-2147483640);
            } else {
                obj.clearFlag(-2147483640);
            }
        }
    }
}
