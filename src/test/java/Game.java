import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.microemu.app.Headless;

/**
 * Test helper: runs mcMain in the headless phone emulator, sends keys to the canvas as a player
 * does and reads the game's state.
 */
public class Game {
    public static GameCanvas canvas;
    public static mcMain midlet;

    /** Starts mcMain once per test JVM and waits for the main menu. */
    public static void start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] { "--appclassloader", "system", "mcMain" });
            waitFor(() -> GameCanvas.instance != null && GameCanvas.instance.gameState == 2, 30000);
            canvas = GameCanvas.instance;
            midlet = (mcMain) get(canvas, "midlet");
        }
    }

    /**
     * From the main menu (or from play, through the pause menu): Start, New game, and from the
     * story screen into level n (the story screen's level is set to n - 1, as after clearing it).
     */
    public static void startLevel(int n) throws Exception {
        if (canvas.gameState == 3) {
            // leave the level through the pause menu's Main menu
            press(-7);
            waitFor(() -> (Boolean) get(canvas, "pauseMenuOpen"), 2000);
            press(-2);
            press(-2);
            press(-5);
            waitFor(() -> canvas.gameState == 2, 3000);
        }
        press(-5);
        waitFor(() -> canvas.gameState == 10, 3000);
        press(-5);
        if (waitFor(() -> canvas.gameState == 101 || canvas.gameState == 11, 5000) && canvas.gameState == 11) {
            press(-5);
        }
        waitFor(() -> canvas.gameState == 101, 5000);
        set(GameCanvas.class, "currentLevel", n - 1);
        press(-5);
        org.junit.Assert.assertTrue("level " + n + " is played", waitFor(() -> canvas.gameState == 3
                && canvas.player != null && level() == n && canvas.player.health == 9, 10000));
    }

    /** Puts the player at x on the ground and waits for the view to follow. */
    public static void teleport(int x) throws Exception {
        canvas.player.state = 0;
        canvas.player.y = 155;
        canvas.player.x = x;
        int[] last = { -1 };
        waitFor(() -> {
            int now = canvas.camera.scrollX;
            boolean still = now == last[0];
            last[0] = now;
            Thread.sleep(150);
            return still && canvas.player.y == 155 && canvas.player.state == 0;
        }, 10000);
    }

    /** Waits for n more frames of play to be painted. */
    public static void frames(int n) throws Exception {
        int start = i("frameCounter");
        waitFor(() -> i("frameCounter") >= start + n, 5000);
    }

    public static int level() throws Exception {
        return ((Integer) get(GameCanvas.class, "currentLevel")).intValue();
    }

    /** Holds right until the player reaches x. */
    public static boolean walkTo(int x) throws Exception {
        canvas.keyPressed(-4);
        boolean ok = waitFor(() -> canvas.player.x >= x, 20000);
        canvas.keyReleased(-4);
        return ok;
    }

    /** Calls one of the canvas's own methods that takes no arguments. */
    public static void call(String method) throws Exception {
        java.lang.reflect.Method m = GameCanvas.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(canvas);
    }

    /** Presses a key and holds it until the game has taken it, then releases it. */
    public static void press(int key) throws Exception {
        canvas.keyPressed(key);
        waitFor(() -> !GameCanvas.keyPending, 2000);
        canvas.keyReleased(key);
        Thread.sleep(60);
    }

    /** Holds a key down for ms milliseconds. */
    public static void hold(int key, int ms) throws Exception {
        canvas.keyPressed(key);
        Thread.sleep(ms);
        canvas.keyReleased(key);
    }

    public static boolean waitFor(Check check, int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) {
                return true;
            }
            Thread.sleep(5);
        }
        return check.ok();
    }

    public static boolean musicStarted() {
        return GameCanvas.music != null && GameCanvas.music.getState() == Player.STARTED;
    }

    public static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    public static int i(String name) throws Exception {
        return ((Integer) get(canvas, name)).intValue();
    }

    public static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    private static Field field(Object o, String name) throws Exception {
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public interface Check {
        boolean ok() throws Exception;
    }
}
