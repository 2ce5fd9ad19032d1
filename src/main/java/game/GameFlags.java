package game;

/**
 * Static, so the one switch holds for every actor and effect at once.
 */
public final class GameFlags {
    // when set, actors and effects are updated but not drawn
    public static boolean skipDraw = false;
}
