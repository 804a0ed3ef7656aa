/*
 * Runs the game from a full-screen Canvas. start makes a thread whose loop calls GameCanvas.tick,
 * repaints, waits for that paint to finish, then sleeps so that each pass takes about 100 ms. stop
 * ends the loop by clearing the thread field, which the loop checks on each pass. Key presses and
 * releases go to GameCanvas.keyEvent together with their game action. goTo resets the shared
 * static state of DialogPanel, pauses GameCanvas and shows a GameScreen that has its own repaint
 * thread.
 */
package unnamed;

import com.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// the Canvas of MainMidlet: its thread runs the game loop of GameCanvas, a tick every 100 ms
public final class MainCanvas extends Canvas implements Runnable {
    private Thread loop;

    public MainCanvas() {
        setFullScreenMode(true);
    }

    public void start() {
        loop = new Thread(this);
        loop.start();
    }

    public void stop() {
        loop = null;
    }

    public void run() {
        // The loop runs only while the stored thread is this one, so stop, or a second start,
        // makes an older thread leave at the end of its pass.
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            GameCanvas.tick();
            repaint();
            // serviceRepaints blocks until paint has run, so each tick and the frame that shows it
            // alternate and never overlap.
            serviceRepaints();
            try {
                // A pass of 30 ms sleeps 70 ms, and one of 95 ms or more still sleeps the 10 ms
                // floor.
                Thread.sleep(Math.max(10, 100 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        GameCanvas.paint(g);
    }

    protected void keyPressed(int keyCode) {
        GameCanvas.keyEvent(keyCode, action(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        GameCanvas.keyEvent(keyCode, action(keyCode), false);
    }

    private int action(int keyCode) {
        try {
            // getGameAction throws for a code that is no key, and 0 is passed on instead.
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    // GameCanvas.TITLE (5): back to the title menu
    public void switchState(int mode) {
        if (mode == GameCanvas.TITLE) {
            GameCanvas.showTitle();
        } else {
            GameUtil.applyState(mode, -1);
        }
    }

    // opens the cheat screen (GameScreen) in a DialogPanel mode, -1 for the list of cheats
    public void goTo(int mode) {
        GameScreen screen = new GameScreen();
        // These DialogPanel fields are static and shared, so each one is reset to keep a former
        // dialog's selection, lock or title from carrying over.
        DialogPanel.mode = mode;
        DialogPanel.active = true;
        DialogPanel.selected = 0;
        DialogPanel.topIndex = 0;
        DialogPanel.actionReady = false;
        DialogPanel.exitPending = false;
        DialogPanel.locked = false;
        DialogPanel.title = "";
        GameScreen.lastKey = 0;
        GameCanvas.currentInput = -1;
        GameCanvas.paused = true;
        GameCanvas.currentScreen = screen;
        GameScreen.running = true;
        GameScreen.repaintThread = new Thread(screen);
        GameScreen.repaintThread.start();
        Display.getDisplay(MainMidlet.instance).setCurrent(screen);
    }
}
