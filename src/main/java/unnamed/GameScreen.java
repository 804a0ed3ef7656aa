/*
 * Draws a full-screen modal panel over the game and drives it from the single key code that
 * keyPressed stores in the shared lastKey field. Its paint method shows either a scrollable menu
 * (mode -1) or a wrapped, pageable message for the current DialogPanel.mode. Paint also consumes
 * lastKey to move the selection, scroll, enter a phone number (mode 6), send an SMS on confirm,
 * and either leave or go back on cancel. Once DialogPanel.actionReady is set and DialogPanel stops
 * showing, it applies the chosen mode's effect to Hero or World and hands the display back to
 * MainMidlet.canvas. State is shared through static fields, and setting running to false ends the
 * 100 ms repaint loop in run.
 */
package unnamed;

import com.MainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every paint call both draws one frame and advances the dialog state, so how often run calls
 * repaint also sets how often input is handled.
 */
public final class GameScreen extends Canvas implements Runnable {
   /**
    * Cleared to null on each path that returns to the game canvas, together with running.
    */
   public static Thread repaintThread = null;
   /**
    * Loop flag for run; the exit paths in paint set it to false, which lets the repaint thread
    * finish.
    */
   public static boolean running = false;
   /**
    * Holds one pending key: raw key codes, 'e' (101) for confirm and 'd' (100) for cancel. Paint
    * handlers reset it to 0 once they act on it, so each press is handled at most once.
    */
   public static int lastKey = 0;

   static {
      int[] keypadKeys = new int[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*'};
   }

   /**
    * Full-screen mode lets paint use the whole display, including the soft-key label row at the
    * bottom.
    */
   public GameScreen() {
      this.setFullScreenMode(true);
   }

   /**
    * Calls repaint about ten times per second until running is false; paint does the input
    * handling, so this loop is what polls the keys.
    */
   public final void run() {
      while(running) {
         this.repaint();

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Only records the key here; paint acts on it during the next repaint.
    */
   public final void keyPressed(int keyCode) {
      // Pressing 0 exits the application from any mode except 6, where digits are typed into the
      // phone number field.
      if (keyCode == KEY_NUM0 && DialogPanel.mode != 6) {
         MainMidlet.instance.notifyDestroyed();
      }

      // A later press overwrites an unhandled earlier one, because only a single key is kept.
      lastKey = keyCode;
      // Key codes -6 and -7 are mapped to 'e' and 'd', which paint compares as 101 (confirm) and
      // 100 (cancel).
      if (keyCode == -6) {
         lastKey = 'e';
      }

      if (keyCode == -7) {
         lastKey = 'd';
      }

   }

   /**
    * The fixed 240x320 clear covers the whole screen. Drawing then uses DialogPanel.width and
    * height as the panel area.
    */
   protected final void paint(Graphics g) {
      g.setColor(0);
      g.setClip(0, 0, 240, 320);
      g.fillRect(0, 0, 240, 320);
      g.setFont(GameCanvas.font);
      // Nothing besides the black clear is drawn unless DialogPanel.active is set.
      if (DialogPanel.active) {
         g.setColor(0);
         g.setClip(0, 0, DialogPanel.width, DialogPanel.height);
         g.fillRect(0, 0, DialogPanel.width, DialogPanel.height);
         // Graphics anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so uiImages[1] sits on
         // both sides 20 px above the screen bottom. uiImages[2] is drawn top-left at two heights.
         if (ImageAssets.uiImages != null) {
            g.drawImage(ImageAssets.uiImages[1], 0, GameCanvas.screenHeight - 20, 36);
            g.drawImage(ImageAssets.uiImages[1], GameCanvas.screenWidth, GameCanvas.screenHeight - 20, 40);
            g.drawImage(ImageAssets.uiImages[2], 0, GameCanvas.screenHeight - 20, 0);
            g.drawImage(ImageAssets.uiImages[2], 0, 0, 0);
         }

         // Mode -1 is the menu list, drawn one centred row per item starting at topIndex.
         if (DialogPanel.mode == -1) {
            // Row pitch is the font height plus one pixel. Rows stop before they cross endY, which
            // keeps 25 px at the bottom for the arrows and soft-key labels.
            int lineHeight = g.getFont().getHeight() + 1;
            int width = DialogPanel.width;
            int height = DialogPanel.height;
            int endY = height - 25;
            int lastVisible = 0;
            g.setClip(0, 0, DialogPanel.width, DialogPanel.height);
            // Recomputed each frame: it turns true only when the loop below hits a row that does
            // not fit.
            DialogPanel.hasMoreBelow = false;

            for(int i = DialogPanel.topIndex; i < DialogPanel.items.length; ++i) {
               int drawY;
               // Row k of the window has its baseline at 5 + lineHeight*(k+1). With lineHeight 15
               // and height 320, endY is 295, so 19 rows fit (k = 0..18) before this break.
               if ((drawY = 5 + lineHeight * (i - DialogPanel.topIndex + 1)) > endY) {
                  DialogPanel.hasMoreBelow = true;
                  break;
               }

               // Unselected rows are grey (0xAAAAAA); the row at selected gets a highlight colour.
               g.setColor(11184810);
               if (i == DialogPanel.selected) {
                  g.setColor(14780957);
               }

               g.drawString(DialogPanel.items[i], DialogPanel.width >> 1, drawY - lineHeight, 17);
               lastVisible = i;
            }

            // hasMoreAbove depends only on whether the window has been scrolled away from item 0.
            if (DialogPanel.topIndex > 0) {
               DialogPanel.hasMoreAbove = true;
            } else {
               DialogPanel.hasMoreAbove = false;
            }

            // Both arrows are drawn whenever either direction can scroll, in red with a white
            // argument passed to drawArrow.
            if (DialogPanel.hasMoreAbove || DialogPanel.hasMoreBelow) {
               g.setColor(16711680);
               DialogPanel.drawArrow(g, width >> 1, height - 17, 0, 16777215, 0);
               g.setColor(16711680);
               DialogPanel.drawArrow(g, width >> 1, height - 5, 1, 16777215, 0);
            }

            // Up is -1 or KEY_NUM2 and down is -2 or KEY_NUM8. Any other value, including 0, goes
            // into this branch and changes nothing.
            if (lastKey != -1 && lastKey != KEY_NUM2) {
               if (lastKey == -2 || lastKey == KEY_NUM8) {
                  // Selection moves down and wraps to 0 after the last item.
                  DialogPanel.selected = (DialogPanel.selected + 1) % DialogPanel.items.length;
                  // When more rows lie below and the selection moves onto the first hidden row,
                  // the window scrolls one row so the selection stays visible.
                  if (DialogPanel.hasMoreBelow) {
                     if (DialogPanel.selected == lastVisible + 1) {
                        ++DialogPanel.topIndex;
                     }
                  } else if (DialogPanel.selected < DialogPanel.topIndex) {
                     DialogPanel.selected = 0;
                     DialogPanel.topIndex = 0;
                  }

                  lastKey = 0;
               }
            } else {
               // Adding items.length before the modulo keeps the result non-negative. For example,
               // with 5 items and selected 0, (0-1+5)%5 gives 4.
               DialogPanel.selected = (DialogPanel.selected - 1 + DialogPanel.items.length) % DialogPanel.items.length;
               // Moving onto the row just above the window scrolls it up one row; the clamp guards
               // topIndex against going below 0.
               if (DialogPanel.hasMoreAbove) {
                  if (DialogPanel.selected == DialogPanel.topIndex - 1) {
                     --DialogPanel.topIndex;
                     if (DialogPanel.topIndex < 0) {
                        DialogPanel.topIndex = 0;
                     }
                  }
               } else if (DialogPanel.selected > lastVisible) {
                  DialogPanel.selected = DialogPanel.items.length - 1;
                  DialogPanel.topIndex = DialogPanel.items.length - 1 - (lastVisible - DialogPanel.topIndex);
               }

               lastKey = 0;
            }
         } else {
            // Each non-menu mode gets its message text here, every frame. Mode 6 also uses this
            // text as the body of the SMS sent to the typed number.
            switch(DialogPanel.mode) {
            case 1:
               DialogPanel.text = "Получить следующий уровень?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 2:
               DialogPanel.text = "Получить 30000 золота?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 3:
               DialogPanel.text = "Удвоить опыт (EXP)?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 4:
               DialogPanel.text = "Получить пункты для апгрейда магии?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 6:
               DialogPanel.text = "Рекомендуйте эту игру своему другу";
               break;
            case 7:
               DialogPanel.text = "При нажатии на ОК игра закроется и вы перейдете через стандартный браузер на сайт разработчика. Только там все на китайском.";
               break;
            case 8:
               DialogPanel.text = "Вас убили. Можно восстановиться. Но при восстановлении нужно успеть выйти из зоны поражения, поскольку уровень жизни не успевает восполнится. Если это не удается, вовзращайтесь в лагерь и в следующий раз будьте осторожны.";
               break;
            case 9:
               DialogPanel.text = "Функция, которую Вы только покупаете в текущем архиве, только эффективна, в случае необходимости архивировать?";
               break;
            case 10:
               DialogPanel.text = "Получить посох Пылающего Ангела?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 11:
               DialogPanel.text = "Получить молот Пылающего Ангела?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 12:
               DialogPanel.text = "Получить плащ Пылающего Ангела?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 13:
               DialogPanel.text = "Получить щит Пылающего Ангела?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 14:
               DialogPanel.text = "Получить шлем Пылающего Ангела?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 15:
               DialogPanel.text = "Получить сапоги Пылающего Ангела?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 16:
               DialogPanel.text = "Получить кольцо Пылающего Ангела?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 17:
               DialogPanel.text = "Очки не находятся в добавленых,и вы сожалеете об этом? Имеете или хотите добавить очки для нового способа испытать Игры? Нет проблем...";
               break;
            case 18:
               DialogPanel.text = "Очки не находятся в добавленых,и вы сожалеете об этом? Имеете или хотите добавить очки для нового способа испытать Игры? Нет проблем...";
               break;
            case 19:
               DialogPanel.text = "Получить возможность апгрейда магии до 30 пунктов?(стандартое значение апгрейда 20 пунктов) Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            case 20:
               DialogPanel.text = "Получить 4 пункта для улучшения оружия?Внимание,при использовании читов игра может показатся менее интересней чем на самом деле.";
               break;
            // Unlisted modes fall back to a generic text.
            default:
               DialogPanel.text = "you meet a mistake.";
               break;
            }

            g.setColor(16777215);
            String text = DialogPanel.text;
            Font font = g.getFont();
            // Leaves a 10 px margin on each side of the panel for wrapped lines.
            int maxWidth = DialogPanel.width - 20;
            String[] lines = null;
            // wrap the text into lines no wider than maxWidth, breaking at spaces where possible
            if (text != null) {
               // Wraps greedily by pixel width. A line normally ends at the start of the word that
               // would overflow, and a trailing space stays on the line before it.
               Vector output = new Vector();
               int nextStart;

               // Each pass finds lineEnd (exclusive end of this line) and nextStart (where the
               // next line begins). A value of 0 means no break point has been found yet.
               for(int start = 0; start < text.length(); start = nextStart) {
                  boolean afterSpace = false;
                  int lineWidth = 0;
                  int lineEnd = 0;
                  nextStart = 0;
                  int pos = start;

                  // Example with maxWidth 100 and 10 px characters on "hello world again". The
                  // space at 5 and the 'w' at 6 move the break to 6. The 'd' at 10 brings the
                  // width to 110, so the first line is "hello ". The next passes give "world " and
                  // "again".
                  while(pos < text.length()) {
                     char c = text.charAt(pos);
                     // A newline always ends the line and is skipped. If it follows spaces, the
                     // break already recorded at the first space is kept.
                     if (c == '\n') {
                        if (!afterSpace) {
                           lineEnd = pos;
                        }

                        nextStart = pos + 1;
                        break;
                     }

                     // The break is recorded at a space and again at the first non-space after a
                     // run of spaces. A line therefore ends where the next word starts, and a run
                     // of spaces stays on the earlier line.
                     if (c == ' ') {
                        lineEnd = pos;
                        nextStart = pos;
                        afterSpace = true;
                     } else {
                        if (afterSpace) {
                           lineEnd = pos;
                           nextStart = pos;
                        }

                        afterSpace = false;
                     }

                     // Width grows with every character, but a space never causes a break, so
                     // spaces may run past maxWidth.
                     if ((lineWidth += font.charWidth(c)) <= maxWidth || c == ' ') {
                        ++pos;
                        continue;
                     }

                     // A word with no break point before the overflow is cut at the overflowing
                     // character.
                     if (lineEnd == 0) {
                        lineEnd = pos;
                     }

                     if (nextStart == 0) {
                        nextStart = pos;
                     }
                     break;
                  }

                  // When the scan reaches the end of the text, the whole rest becomes the last
                  // line.
                  if (pos == text.length()) {
                     lineEnd = pos;
                     nextStart = pos;
                  }

                  output.addElement(text.substring(start, lineEnd));
               }

               // Copies the Vector into an array so the paging loop below can index it.
               lines = new String[output.size()];

               for(int index = 0; index < output.size(); ++index) {
                  lines[index] = (String)output.elementAt(index);
               }
            }

            g.setClip(0, 0, DialogPanel.width, DialogPanel.height);
            // Lines are two pixels apart plus the font height. Text starts below a 55 px header
            // and stops 15 px plus one line above the bottom.
            int fontHeight = g.getFont().getHeight() + 2;
            int width = DialogPanel.width;
            int height = DialogPanel.height;
            int contentTop = 55 + fontHeight;
            int contentBottom = height - fontHeight - 15;
            DialogPanel.hasMoreBelow = false;

            // With fontHeight 14 and height 320, contentTop is 69 and contentBottom is 291. Line k
            // is placed at 69 + 14k, so 16 lines (k = 0..15) fit.
            for(int i = DialogPanel.topIndex; i < lines.length; ++i) {
               int y;
               if ((y = contentTop + fontHeight * (i - DialogPanel.topIndex)) > contentBottom) {
                  DialogPanel.hasMoreBelow = true;
                  break;
               }

               // Each line is drawn 26 px above its computed position, centred (anchor 17 is
               // TOP|HCENTER).
               g.drawString(lines[i], width >> 1, y - 26, 17);
            }

            if (DialogPanel.topIndex > 0) {
               DialogPanel.hasMoreAbove = true;
            } else {
               DialogPanel.hasMoreAbove = false;
            }

            if (DialogPanel.hasMoreAbove) {
               g.setColor(16711680);
               DialogPanel.drawArrow(g, width >> 1, contentTop - fontHeight - 18, 0, 16777215, 0);
            }

            if (DialogPanel.hasMoreBelow) {
               g.setColor(16711680);
               DialogPanel.drawArrow(g, width >> 1, contentBottom - 5, 1, 16777215, 0);
            }

            // In mode 6 only -1 and -2 scroll, because the number keys are digits typed into the
            // phone number.
            if (DialogPanel.mode == 6) {
               if (lastKey == -1) {
                  if (DialogPanel.hasMoreAbove) {
                     --DialogPanel.topIndex;
                     if (DialogPanel.topIndex < 0) {
                        DialogPanel.topIndex = 0;
                     }
                  }

                  lastKey = 0;
               } else if (lastKey == -2) {
                  if (DialogPanel.hasMoreBelow) {
                     ++DialogPanel.topIndex;
                  }

                  lastKey = 0;
               } else if (lastKey >= KEY_NUM0 && lastKey <= KEY_NUM9) {
                  // the friend's number, as many digits as its box holds
                  if (DialogPanel.title.length() < 11) {
                     // Appends the digit character. KEY_NUM0..KEY_NUM9 are the character codes
                     // '0'..'9', and input stops at 11 characters.
                     DialogPanel.title += (char)lastKey;
                  }

                  lastKey = 0;
               }
            } else if (lastKey != -1 && lastKey != KEY_NUM2) {
               // The other text modes scroll one line per key press in the same way; there is no
               // selection.
               if (lastKey == -2 || lastKey == KEY_NUM8) {
                  if (DialogPanel.hasMoreBelow) {
                     ++DialogPanel.topIndex;
                  }

                  lastKey = 0;
               }
            } else {
               // This branch is reached by -1 or KEY_NUM2 (up).
               if (DialogPanel.hasMoreAbove) {
                  --DialogPanel.topIndex;
                  if (DialogPanel.topIndex < 0) {
                     DialogPanel.topIndex = 0;
                  }
               }

               lastKey = 0;
            }
         }

         g.setColor(16777215);
         // Mode 6 shows an input box 11 digits wide. The continue label appears only once all 11
         // digits have been entered.
         if (DialogPanel.mode == 6) {
            int boxWidth = 11 * g.getFont().stringWidth("2");
            g.drawRect((DialogPanel.width - boxWidth) / 2 - 1, 4, boxWidth + 2, g.getFont().getHeight() + 2);
            g.drawString(DialogPanel.title, DialogPanel.width / 2, 5, 17);
            if (DialogPanel.title.length() < 11) {
               g.drawString("Отмена", DialogPanel.width - 5, DialogPanel.height - 1, 40);
            } else {
               g.drawString("Отмена", DialogPanel.width - 5, DialogPanel.height - 1, 40);
               g.drawString("Продолжить", 5, DialogPanel.height - 1, 36);
            }
         } else {
            // Left label is confirm (the key mapped to 'e'); right label is back (the key mapped
            // to 'd').
            g.drawString("ОК", 5, DialogPanel.height - 1, 36);
            g.drawString("Назад", DialogPanel.width - 5, DialogPanel.height - 1, 40);
         }

         // While a send is in progress the whole panel is covered by a waiting message.
         if (GameCanvas.overlayActive) {
            g.setColor(0);
            g.setClip(0, 0, DialogPanel.width, DialogPanel.height);
            g.fillRect(0, 0, DialogPanel.width, DialogPanel.height);
            g.setColor(255, 255, 255);
            g.drawString("Чит активирован", DialogPanel.width / 2, DialogPanel.height / 2 - (g.getFont().getHeight() + 2), 17);
            g.drawString("Подождите ...", DialogPanel.width / 2, DialogPanel.height / 2, 17);
         }

         // Set after a confirm or cancel, this drops whatever key reached the next frame so it is
         // not taken as a second command.
         if (GameCanvas.clearInput) {
            if (lastKey != 0) {
               lastKey = 0;
            }

            GameCanvas.clearInput = false;
         }

         // While DialogPanel.locked is set, confirm and cancel are ignored, though scrolling above
         // still works.
         if (!DialogPanel.locked) {
            if (lastKey == 101) {
               // In the menu, items 0..10 open modes 1, 2, 3, 4 and 10..16. Returning right away
               // skips the rest of this frame, so the new mode is first drawn on the next repaint.
               if (DialogPanel.mode == -1) {
                  switch(DialogPanel.selected) {
                  case 0:
                     DialogPanel.mode = 1;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  case 1:
                     DialogPanel.mode = 2;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  case 2:
                     DialogPanel.mode = 3;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  case 3:
                     DialogPanel.mode = 4;
                     DialogPanel.topIndex = 0;
                     // Picking mode 4 from this menu clears fromMagicScreen, so cancel later
                     // returns to the menu rather than to the magic screen.
                     GameCanvas.fromMagicScreen = false;
                     lastKey = 0;
                     return;
                  case 4:
                     DialogPanel.mode = 10;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  case 5:
                     DialogPanel.mode = 11;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  case 6:
                     DialogPanel.mode = 12;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  case 7:
                     DialogPanel.mode = 13;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  case 8:
                     DialogPanel.mode = 14;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  case 9:
                     DialogPanel.mode = 15;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  case 10:
                     DialogPanel.mode = 16;
                     DialogPanel.topIndex = 0;
                     lastKey = 0;
                     return;
                  default:
                     break;
                  }
               } else if (DialogPanel.mode == 7) {
                  // Mode 7 asks the platform to open a web page and then exits. If the request
                  // throws, the key is only cleared and the dialog stays open.
                  try {
                     MainMidlet.instance.platformRequest("http://wap.gamesite.example");
                     MainMidlet.instance.notifyDestroyed();
                     lastKey = 0;
                  } catch (Exception e) {
                     lastKey = 0;
                  }
               } else {
                  // Every other mode sends an SMS through one shared DialogPanel. It is created on
                  // first use and reset afterwards.
                  String sms = null;
                  // Raises the waiting overlay drawn above for the following frames.
                  GameCanvas.overlayActive = true;
                  System.out.println("sms start");
                  if (DialogPanel.smsSender == null) {
                     DialogPanel.smsSender = new DialogPanel();
                  } else {
                     DialogPanel.smsSender.reset();
                  }

                  DialogPanel sender = DialogPanel.smsSender;
                  // Messages are built from MainMidlet's prefix, price, channel and game id, and
                  // differ only in the trailing code for each mode. Modes with no case still start
                  // the sender thread without a send call.
                  switch(DialogPanel.mode) {
                  case 1:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF19";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 2:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF18";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 3:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF12";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 4:
                  case 17:
                  case 18:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF12";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 6:
                     // Mode 6 sends the mode text to the typed number only once it has all 11
                     // digits.
                     if (DialogPanel.title.length() == 11) {
                        sms = DialogPanel.text;
                        sender.send(DialogPanel.title, sms);
                     }
                     break;
                  case 8:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF5";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 10:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF3";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 11:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF3";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 12:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF3";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 13:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF3";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 14:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF3";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 15:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF3";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 16:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF3";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 19:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF10";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  case 20:
                     sms = MainMidlet.smsPrefix + "BY" + MainMidlet.smsPrice + " " + MainMidlet.smsChannel + MainMidlet.smsGameId + " IF12";
                     sender.send(MainMidlet.smsNumber, sms);
                     break;
                  default:
                     break;
                  }

                  // new Thread(sender) requires DialogPanel to be Runnable. The thread runs
                  // alongside this repaint loop, which keeps drawing the overlay.
                  Thread t = new Thread(sender);
                  t.start();
                  lastKey = 0;
                  GameCanvas.clearInput = true;
               }
            }

            // Cancel always closes the panel and clears actionReady and the overlay. The branches
            // below then choose where to go next.
            if (lastKey == 100) {
               lastKey = 0;
               GameCanvas.clearInput = true;
               DialogPanel.actionReady = false;
               GameCanvas.overlayActive = false;
               DialogPanel.active = false;
               // True for every mode outside the offer ranges 1..4 and 10..16.
               if ((DialogPanel.mode < 1 || DialogPanel.mode > 4) && (DialogPanel.mode < 10 || DialogPanel.mode > 16)) {
                  // The menu, mode 6, mode 7 and modes 17..20 go back to the game; mode 8 is
                  // handled inside. Any other mode only closes the panel.
                  if (DialogPanel.mode != -1 && DialogPanel.mode != 6 && DialogPanel.mode != 7 && DialogPanel.mode != 17 && DialogPanel.mode != 18 && DialogPanel.mode != 19 && DialogPanel.mode != 20) {
                     if (DialogPanel.mode == 8) {
                        // drop one randomly chosen equipped item
                        IndexList candidates = new IndexList(5);

                        // Slot 0 is skipped; every slot from 1 whose first column is non-zero is a
                        // candidate.
                        for(int i = 1; i < Hero.equipment.length; ++i) {
                           if (Hero.equipment[i][0] != 0) {
                              candidates.add(new Integer(i));
                           }
                        }

                        if (candidates.size > 0) {
                           // The same index drawn here clears both columns of the chosen slot.
                           int pick = GameUtil.random(candidates.size);
                           Hero.equipment[((Integer)candidates.get(pick)).intValue()][0] = 0;
                           Hero.equipment[((Integer)candidates.get(pick)).intValue()][1] = 0;
                        }
                        // Stats are recalculated after the item is removed so that stats[7] and
                        // stats[6] reflect the new equipment.
                        Hero.recalcStats();

                        Hero.stats[5] = Hero.stats[7] - Hero.stats[6];
                        // Halves stats[8], the value that the mode-2 effect adds 30000 to.
                        Hero.stats[8] /= 2;
                        // Index 0 of the level array stays 0; indices 1 and 2 take the first entry
                        // of GameData.startTiles.
                        short[] level = new short[3];
                        level[1] = GameData.startTiles[0][0];
                        level[2] = GameData.startTiles[0][1];
                        World.setLevelData(level);
                        Hero.stats[1] = Hero.stats[2];
                        Hero.stats[3] = Hero.stats[4];
                        GameCanvas.paused = false;
                        Display display = Display.getDisplay(MainMidlet.instance);
                        display.setCurrent(MainMidlet.canvas);
                        // Clearing running ends the run loop after this frame; the game canvas is
                        // already current.
                        running = false;
                        repaintThread = null;
                        GameCanvas.currentScreen = null;
                     }
                  } else {
                     GameCanvas.paused = false;
                     Display display = Display.getDisplay(MainMidlet.instance);
                     display.setCurrent(MainMidlet.canvas);
                     // The game is resumed through applyState with the PLAY state before the
                     // repaint loop stops.
                     GameUtil.applyState(GameCanvas.PLAY, -1);
                     running = false;
                     repaintThread = null;
                     GameCanvas.currentScreen = null;
                     // Cancelling mode 20 also switches ImageAssets to screen 5.
                     if (DialogPanel.mode == 20) {
                        ImageAssets.changeScreen(5);
                     }
                  }
               } else if (DialogPanel.mode == 4 && GameCanvas.fromMagicScreen) {
                  // Cancelling mode 4 that was opened with fromMagicScreen set returns to the game
                  // and to screen 9.
                  GameCanvas.paused = false;
                  Display display = Display.getDisplay(MainMidlet.instance);
                  display.setCurrent(MainMidlet.canvas);
                  GameUtil.applyState(GameCanvas.PLAY, -1);
                  running = false;
                  repaintThread = null;
                  GameCanvas.currentScreen = null;
                  ImageAssets.changeScreen(9);
               } else {
                  // Cancelling any other offer goes back to the menu with the selection and scroll
                  // reset.
                  DialogPanel.active = true;
                  DialogPanel.selected = 0;
                  DialogPanel.topIndex = 0;
                  lastKey = 0;
                  DialogPanel.mode = -1;
               }
            }
         }

         // actionReady is set outside this class. While DialogPanel is showing, its panel is
         // drawn; after that the chosen effect is applied.
         if (DialogPanel.actionReady) {
            // Mode 6 with DialogPanel.skipped set goes straight to the effect branch, where mode 6
            // has no effect.
            if (DialogPanel.isShowing() && (DialogPanel.mode != 6 || !DialogPanel.skipped)) {
               DialogPanel.drawPanel(g);
               GameCanvas.overlayActive = false;
            } else {
               switch(DialogPanel.mode) {
               case 1:
                  // Adds stats[7] - stats[5] experience through gainExperience.
                  Hero.gainExperience(Hero.stats[7] - Hero.stats[5]);
                  break;
               case 2:
                  // A notification is shown through Dialog as well as the value being added.
                  Hero.stats[8] += 30000;
                  Dialog.show("Получено 30000 ");
                  break;
               case 3:
                  Hero.experienceMultiplier = 2;
                  break;
               case 4:
                  Hero.skillPoints += 5;
                  ImageAssets.changeScreen(9);
                  break;
               case 10:
                  // Modes 10..16 each drop a different item id at the player's position.
                  World.spawnItemDrop(164, World.player.x, World.player.y);
                  break;
               case 11:
                  World.spawnItemDrop(165, World.player.x, World.player.y);
                  break;
               case 12:
                  World.spawnItemDrop(234, World.player.x, World.player.y);
                  break;
               case 13:
                  World.spawnItemDrop(269, World.player.x, World.player.y);
                  break;
               case 14:
                  World.spawnItemDrop(304, World.player.x, World.player.y);
                  break;
               case 15:
                  World.spawnItemDrop(339, World.player.x, World.player.y);
                  break;
               case 16:
                  World.spawnItemDrop(414, World.player.x, World.player.y);
                  break;
               case 17:
                  // Resets the five base stats to 5. derivedStats[3] becomes 3 points per stats[0]
                  // above 1 (stats[0] of 10 gives 27), then stats are recalculated.
                  Hero.baseStats[0] = 5;
                  Hero.baseStats[1] = 5;
                  Hero.baseStats[2] = 5;
                  Hero.baseStats[3] = 5;
                  Hero.baseStats[4] = 5;
                  Hero.derivedStats[3] = (Hero.stats[0] - 1) * 3;
                  Hero.recalcStats();
                  break;
               case 18:
                  // Refunds each skill's column-0 value into skillPoints, zeroes both columns and
                  // clears every hotkey to -1 before the table is rebuilt.
                  for(int i = 0; i < Hero.skillTable.length; ++i) {
                     Hero.skillPoints += Hero.skillTable[i][0];
                     Hero.skillTable[i][0] = 0;
                     Hero.skillTable[i][1] = 0;
                  }

                  for(int i = 0; i < Hero.hotkeySlots.length; ++i) {
                     Hero.hotkeySlots[i] = -1;
                  }

                  Hero.recalcSkillTable();
                  break;
               case 19:
                  Hero.maxSkillLevel = 30;
                  break;
               case 20:
                  // Equipment slot index is cursorX*2 + cursorY, so cursorX 2 and cursorY 1 select
                  // slot 5, and 4 is added to its column 1.
                  Hero.equipment[(ImageAssets.cursorX << 1) + ImageAssets.cursorY][1] += 4;
                  break;
               default:
                  break;
               }

               // After applying the effect, it draws the panel once more, returns the display to
               // the game and clears every dialog flag. This stops the repaint loop and unlocks
               // input.
               if (DialogPanel.mode != 6 || !DialogPanel.skipped) {
                  DialogPanel.drawPanel(g);
                  Display display = Display.getDisplay(MainMidlet.instance);
                  display.setCurrent(MainMidlet.canvas);
                  GameCanvas.paused = false;
                  GameUtil.applyState(GameCanvas.PLAY, -1);
                  GameCanvas.overlayActive = false;
                  DialogPanel.active = false;
                  DialogPanel.actionReady = false;
                  DialogPanel.exitPending = false;
                  running = false;
                  repaintThread = null;
                  GameCanvas.currentScreen = null;
                  lastKey = 0;
                  GameCanvas.clearInput = true;
                  DialogPanel.locked = false;
               }
            }
         }

         // exitPending keeps DialogPanel.drawDialog on screen while it is showing. After that it
         // clears the send state and reopens the menu.
         if (DialogPanel.exitPending) {
            if (DialogPanel.isShowing()) {
               DialogPanel.drawDialog(g);
            } else {
               lastKey = 0;
               GameCanvas.clearInput = true;
               DialogPanel.exitPending = false;
               DialogPanel.actionReady = false;
               DialogPanel.active = false;
               DialogPanel.locked = false;
               // drawDialog is called while active is false, and active is then set back to true
               // with the selection and scroll reset. The mode itself is not changed here.
               DialogPanel.drawDialog(g);
               DialogPanel.active = true;
               DialogPanel.selected = 0;
               DialogPanel.topIndex = 0;
               lastKey = 0;
            }

            // The waiting overlay is dropped in both the showing and finished cases.
            GameCanvas.overlayActive = false;
         }

      }
   }
}
