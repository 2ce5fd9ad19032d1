package game;

public final class Log {

    // reports the message when the condition does not hold
    public static void check(boolean cond, String message) {
        // Prints and goes on rather than throwing, so a failed check never stops the game.
        if (!cond) {
            System.out.println(message);
        }
    }
}
