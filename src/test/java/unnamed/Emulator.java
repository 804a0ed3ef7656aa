package unnamed;

import com.MainMidlet;

import org.microemu.app.Headless;

// Starts com.MainMidlet once in MicroEmulator's headless host, with the system class loader so that
// the tests see the game's own classes. The game loop is stopped: the tests run its ticks themselves.
final class Emulator {
    private Emulator() {
    }

    static synchronized void start() {
        // MainMidlet.canvas is null only until the first start.
        if (MainMidlet.canvas == null) {
            Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "com.MainMidlet"});
            // Waits up to 10 s for the midlet to make its canvas.
            for (int i = 0; i < 100 && MainMidlet.canvas == null; i++) {
                sleep(100);
            }
            // With the loop stopped only the tests tick. The 200 ms lets the loop thread finish
            // the tick and sleep it was in.
            MainMidlet.canvas.stop();
            sleep(200);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Unchecked, so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    // a key press and release as MainCanvas hands them on, then one tick
    static void press(int keyCode, int gameAction) {
        GameCanvas.keyEvent(keyCode, gameAction, true);
        GameCanvas.keyEvent(keyCode, gameAction, false);
        GameCanvas.tick();
    }

    // the key held down for the given ticks
    static void hold(int keyCode, int ticks) {
        GameCanvas.keyEvent(keyCode, 0, true);
        // ticks - 1 held, plus the tick after release, makes the given count.
        ticks(ticks - 1);
        GameCanvas.keyEvent(keyCode, 0, false);
        GameCanvas.tick();
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            GameCanvas.tick();
        }
    }

    static void closeDialogs() {
        // Up to 50 presses, while a dialog is paging.
        for (int i = 0; i < 50 && Dialog.isPaging; i++) {
            press('5', 0);
        }
    }

    // "Новая игра" on the title menu, its first dialog read
    static void newGame() {
        start();
        GameCanvas.paused = false;
        // A game already running is quit to the title, so the press below starts a new one.
        if (World.isLoaded) {
            // "Выйти" of the in-game menu
            synchronized (GameCanvas.class) {
                ImageAssets.handleAction(22);
            }
        }
        press('5', 0);
        closeDialogs();
    }

    // as a door or a teleport does it
    static void travel(int map, int tileX, int tileY) {
        World.setLevelData(new short[]{(short) map, (short) tileX, (short) tileY});
        // One tick applies the new level data.
        GameCanvas.tick();
        closeDialogs();
    }

    static Monster monster() {
        for (int i = 0; i < World.actors.size; i++) {
            if (World.actors.get(i) instanceof Monster) {
                return (Monster) World.actors.get(i);
            }
        }
        // Null when no monster is among the actors.
        return null;
    }

    // how many of the item the backpack holds
    static int count(int itemId) {
        int count = 0;
        for (int row = 0; row < Hero.inventory.length; row++) {
            for (int col = 0; col < Hero.inventory[row].length; col++) {
                if (Hero.inventory[row][col][0] == itemId) {
                    // Index 2 of a slot is its amount, summed over all slots with the item.
                    count += Hero.inventory[row][col][2];
                }
            }
        }
        return count;
    }

    // the notices on the screen
    static String notices() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < Dialog.messages.size(); i++) {
            text.append(((Message) Dialog.messages.elementAt(i)).text).append('|');
        }
        if (Dialog.currentMessage != null && Dialog.currentMessage.active) {
            text.append(Dialog.currentMessage.text);
        }
        return text.toString();
    }
}
