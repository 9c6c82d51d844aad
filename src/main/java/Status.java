/**
 * Application phase: 1 while the ending is handed off (exitToMenu), 0 otherwise.
 */
public class Status {
    public static int phase;

    public static void setPhase(int p) {
        phase = p;
    }
}
