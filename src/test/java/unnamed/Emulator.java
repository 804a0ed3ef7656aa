package unnamed;

import com.MainMidlet;

import org.microemu.app.Headless;

// Starts com.MainMidlet once in MicroEmulator's headless host, with the system class loader so that
// the tests see the game's own classes. The game loop is stopped: the tests run its ticks themselves.
final class Emulator {
    private Emulator() {
    }

    static synchronized void start() {
        if (MainMidlet.canvas == null) {
            Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "com.MainMidlet"});
            for (int i = 0; i < 100 && MainMidlet.canvas == null; i++) {
                sleep();
            }
            MainMidlet.canvas.stop();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // a key press and release as MainCanvas hands them on, then one tick
    static void press(int keyCode, int gameAction) {
        GameCanvas.keyEvent(keyCode, gameAction, true);
        GameCanvas.keyEvent(keyCode, gameAction, false);
        GameCanvas.tick();
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            GameCanvas.tick();
        }
    }

    // "Новая игра" on the title menu
    static void newGame() {
        start();
        press('5', 0);
    }
}
