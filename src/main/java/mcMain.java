import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the loader while GameCanvas loads its images and the save, then makes the
 * canvas current and starts its thread.
 */
public class mcMain extends MIDlet {
    /** Boot screen; the canvas constructor calls load() once after each of its three stages. */
    public Loader loader;
    private Display display;
    private GameCanvas canvas;

    public static void log(String s) {
        System.out.println(s);
    }

    public static void reportError(String s) {
        System.err.println(s);
    }

    protected void startApp() {
        // startApp runs again after pauseApp; the canvas is built once
        if (loader != null) {
            return;
        }
        display = Display.getDisplay(this);
        loader = new Loader();
        display.setCurrent(loader);
        // built off the MIDlet thread, so the loader is painted while the canvas loads
        new Thread() {
            public void run() {
                canvas = new GameCanvas(mcMain.this);
                display.setCurrent(canvas);
                new Thread(canvas).start();
            }
        }.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (GameCanvas.instance != null) {
            GameCanvas.instance.stopMusic();
        }
        notifyDestroyed();
    }

    // startGame and exitToMenu hand off around the opening and the ending. The canvas stays
    // current: another screen would hide it, and hideNotify suspends the game.
    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void release() {
    }

    public void showMenu() {
    }

    /** Progress bar of the three loading stages. */
    public static class Loader extends Canvas {
        public int step;

        public void load() {
            step++;
            repaint();
            serviceRepaints();
        }

        protected void paint(Graphics g) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            g.drawRect(37, 100, 101, 8);
            g.fillRect(38, 101, 100 * step / 3, 7);
        }
    }
}
