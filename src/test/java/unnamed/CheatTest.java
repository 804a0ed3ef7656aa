package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.MainMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CheatTest {
    private Graphics graphics;
    private GameScreen screen;

    // the cheat list opened from the game, its repaint thread left to the test
    @Before
    public void openTheCheatList() {
        Emulator.newGame();
        graphics = Image.createImage(240, 320).getGraphics();
        MainMidlet.canvas.goTo(-1);
        screen = (GameScreen) GameCanvas.currentScreen;
        // Stops the screen's repaint thread so the test alone paints.
        GameScreen.running = false;
        // the repaint thread's last frame is painted on the emulator's thread: let it pass before the keys
        Emulator.sleep(300);
        screen.paint(graphics);
    }

    @After
    public void unpaid() {
        org.microemu.cldc.sms.Connection.setPaid(false);
    }

    private void key(int keyCode) {
        screen.keyPressed(keyCode);
        screen.paint(graphics);
        screen.paint(graphics);
    }

    private void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    // OK on the cheat of the second line ("30000 золота"), then the sending and its result shown
    private void buyGold() {
        // -2 moves to the second line, -6 is the left soft key.
        key(-2);
        key(-6);
        assertEquals(2, DialogPanel.mode);
        send();
    }

    // the left soft key, then the sending and its result shown
    private void send() {
        key(-6);
        // Waits up to 3 s, polling every 100 ms, until the sending and its notice are over.
        for (int i = 0; i < 30 && (DialogPanel.locked || DialogPanel.isShowing()); i++) {
            Emulator.sleep(100);
            screen.paint(graphics);
        }
        screen.paint(graphics);
    }

    @Test
    public void theUnpaidPurchaseIsRefusedAndGrantsNothing() {
        buyGold();
        assertEquals("sms://" + MainMidlet.smsNumber, org.microemu.cldc.sms.Connection.lastAddress);
        assertEquals(MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF18",
            org.microemu.cldc.sms.Connection.lastText);
        // Unpaid: no gold, and the cheat screen stays open over the paused game.
        assertEquals(0, Hero.stats[8]);
        assertTrue(GameCanvas.paused);
        assertTrue(DialogPanel.active);
        // Two right soft key presses go back to the list, a third leaves the screen.
        key(-7);
        key(-7);
        assertEquals(-1, DialogPanel.mode);
        key(-7);
        assertFalse(GameCanvas.paused);
    }

    @Test
    public void aPaidPurchaseGrantsTheCheat() {
        // The After method sets it back, so other tests send unpaid.
        org.microemu.cldc.sms.Connection.setPaid(true);
        buyGold();
        assertEquals(30000, Hero.stats[8]);
        assertFalse(GameCanvas.paused);
    }

    // "Посоветовать другу" on the title menu: the number typed into its box gets the screen's line
    @Test
    public void theRecommendationGoesToTheTypedNumberAndCancelLeadsBackToTheTitle() {
        // Leaves the cheat list for the game before its menu action is run.
        key(-7);
        synchronized (GameCanvas.class) {
            // Held on the same lock as Emulator.newGame when it runs this action.
            ImageAssets.handleAction(22);
        }
        for (int i = 0; i < 3; i++) {
            Emulator.press('8', 0);
        }
        Emulator.press('5', 0);
        screen = (GameScreen) GameCanvas.currentScreen;
        GameScreen.running = false;
        Emulator.sleep(300);
        assertEquals(6, DialogPanel.mode);
        org.microemu.cldc.sms.Connection.lastAddress = null;
        // 0 is a digit here, not the cheat screen's quit
        type("891612340");
        // Nine digits are too few: nothing is sent and the sending is skipped.
        send();
        assertEquals(null, org.microemu.cldc.sms.Connection.lastAddress);
        assertTrue(DialogPanel.skipped);
        // Two more digits make the 11-digit number that is sent.
        type("567");
        assertEquals("89161234056", DialogPanel.title);
        send();
        assertEquals("sms://89161234056", org.microemu.cldc.sms.Connection.lastAddress);
        assertEquals("Рекомендуйте эту игру своему другу", org.microemu.cldc.sms.Connection.lastText);
        // After sending the screen stays in mode 6 with the number kept.
        assertEquals(6, DialogPanel.mode);
        assertEquals("89161234056", DialogPanel.title);
        key(-7);
        // the emulator shows the canvas from its own event thread
        for (int i = 0; i < 20 && Display.getDisplay(MainMidlet.instance).getCurrent() != MainMidlet.canvas; i++) {
            Emulator.sleep(100);
        }
        assertSame(MainMidlet.canvas, Display.getDisplay(MainMidlet.instance).getCurrent());
        // No world until the keys below pick an entry of the title menu.
        assertFalse(World.isLoaded);
        for (int i = 0; i < 3; i++) {
            Emulator.press('2', 0);
        }
        Emulator.press('5', 0);
        assertTrue(World.isLoaded);
    }
}
