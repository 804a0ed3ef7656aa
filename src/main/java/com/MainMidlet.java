/*
 * Boots the game and holds the purchase SMS settings as static fields for other classes to read;
 * startApp builds and starts the canvas once, and destroyApp stops it.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.MainCanvas;

public class MainMidlet extends MIDlet {
    public static MainMidlet instance;
    public static MainCanvas canvas;
    // the purchase SMS: smsPrefix + "BY" + smsPrice + " " + smsChannel + smsGameId + " IF<cheat>" to smsNumber
    public static String smsPrefix = "DBL";
    public static String smsPrice = "3";
    public static String smsChannel = "RU";
    public static String smsGameId = "17";
    public static String smsNumber = "7132";

    protected void startApp() {
        // startApp runs again on each resume, so this guard keeps a second canvas from being built
        // and started.
        if (instance == null) {
            instance = this;
            canvas = new MainCanvas();
            canvas.switchState(GameCanvas.TITLE);
            canvas.start();
        }
        // On resume, a paused game gets back its saved screen instead of the canvas.
        Display.getDisplay(this).setCurrent(GameCanvas.paused ? (Displayable) GameCanvas.currentScreen : canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }
}
