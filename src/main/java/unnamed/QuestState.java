/*
 * Holds a game run's quest progress and drives it with a small data-driven script engine. Game
 * events reach tryTrigger through checkTile, checkKills and checkItem, and a matching idle script
 * segment is marked as running. Each executeScript call then plays that segment's actions and
 * returns true while it waits for a dialog to finish paging. Actions change shared static state:
 * task steps in taskProgress, the active segment of any script, the two slots, the inventory and
 * the screen. initialize must run before loadState, because loading fills the arrays it allocated,
 * and saveState writes the same fields in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class QuestState implements GameData, SaveableState {

  /**
   * Step reached per task, indexed by task number, where -1 means not started. setTaskStep only
   * ever raises an entry; isTaskAtLeast and condition 103 read it.
   */
  public static byte[] taskProgress = null;

  /**
   * Map ids returned by currentTaskMap. Entries 0 to 5 pair with tasks 0 to 5, 6 and 7 with tasks
   * 6 and 7 at step 0, 8 and 9 with task 7 at steps 1 and 2, and 10 and 11 with tasks 8 and 9.
   */
  private static byte[] taskMaps = {2, 4, 8, 14, 24, 28, 29, 9, 5, 6, 15, 36};

  /**
   * Two values set by actions 15 and 17 and set back to -1 by actions 16 and 18; saved and loaded
   * with the rest of the state.
   */
  public static short[] slots = {-1, -1};

  /**
   * Script table indexed by script number. script[i][0][0] is the header {current segment}, {next
   * action per segment}, and script[i][seg + 1] is {conditions, actions}. Scripts with fewer than
   * two entries are skipped by both tryTrigger and executeScript.
   */
  public static short[][][][][] script = null;

  /**
   * Per-map value indexed by map id. checkTile turns a 1 into 2 when a type 6 tile is hit on that
   * map, and buildTeleportTargets lists maps whose value is above 0.
   */
  public static byte[] teleportStates = null;

  /**
   * Rows of {map id, state} rebuilt by buildTeleportTargets; the initial 37 zeroed rows remain
   * until a build finds at least one target.
   */
  public static byte[][] teleportTargets = new byte[37][2];

  /**
   * Reads fields in the order saveState writes them: script, task bytes, teleport bytes, then both
   * slots. The byte arrays are filled in place, so their current lengths decide how many bytes are
   * taken, and initialize must have created them first.
   */
  public final void loadState(DataInputStream stream) {
    script = GameUtil.readScript(stream);
    try {
      stream.read(taskProgress);
      stream.read(teleportStates);
      slots[0] = stream.readShort();
      slots[1] = stream.readShort();
      System.out.println("EH read");
    } catch (IOException ex) {
    }
  }

  /**
   * Writes script, taskProgress, teleportStates and both slots; loadState depends on this exact
   * order.
   */
  public final void saveState(DataOutputStream stream) {
    GameUtil.writeScript(script, stream);
    try {
      stream.write(taskProgress);
      stream.write(teleportStates);
      stream.writeShort(slots[0]);
      stream.writeShort(slots[1]);
      System.out.println("EH write");
    } catch (IOException ex) {
    }
  }

  /**
   * For a new game every field is reset to the literals below. Otherwise only arrays that are
   * still null are created, so state already loaded is kept. The slots reset only for a new game.
   */
  public static void initialize() {
    // reset quest slots
    if (RecordStorage.isNewGame) {
      slots[0] = -1;
      slots[1] = -1;
    }
    if (taskProgress == null || RecordStorage.isNewGame) {
      taskProgress = new byte[]{
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
      };
    }
    if (teleportStates == null || RecordStorage.isNewGame) {
      teleportStates = new byte[]{
        2,
        0,
        0,
        1,
        0,
        1,
        0,
        0,
        0,
        0,
        1,
        0,
        0,
        0,
        0,
        1,
        0,
        0,
        0,
        0,
        1,
        0,
        0,
        1,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
      };
    }
    // Script 6 shows the flow. Its segment 0 fires on event {1, 8}, shows text 0 and waits, sets
    // task 0 to step 0 and clears slot 0. Then {7, 6, 1} moves script 6 to segment 1, which stays
    // idle until 21 kills on map 2.
    if (script == null || RecordStorage.isNewGame) {
      // each script: [0][0] = header {current segment, next action per segment},
      // then segments of {trigger conditions, actions}
      script = new short[][][][][]{
        // 0
        {
          {{new short[1], {-1}}},
          {{{3, 606}}, {{5}}}
        },
        // 1
        {
          {{new short[1], {-1, -1, -1, -1, -1, -1, -1}}},
          {{{1, 11}}, {{1, 62}, {2}, {7, 1, 1}}},
          {{{1, 11}}, {{1, 63}, {2}, {7, 1, 2}}},
          {{{1, 11}}, {{1, 64}, {2}, {7, 1, 3}}},
          {{{1, 11}}, {{1, 65}, {2}, {7, 1, 4}}},
          {{{1, 11}}, {{1, 66}, {2}, {7, 1, 5}}},
          {{{1, 11}}, {{1, 67}, {2}, {7, 1, 6}}},
          {{{1, 11}}, {{1, 68}, {2}}}
        },
        // 2
        {},
        // 3
        {},
        // 4
        {},
        // 5
        {},
        // 6
        {
          {{new short[1], {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}}},
          {{{1, 8}}, {{1, 0}, {2}, {10, 0, 0}, {16}, {7, 6, 1}}},
          {{{2, 2, 21}}, {{10, 0, 1}, {14, 36}, {15, 13}, {7, 6, 2}}},
          {{{1, 8}}, {{1, 1}, {2}, {6, 2}, {14, 40}, {10, 0, 2}, {16}, {15, 13}, {7, 6, 3}}},
          {{{1, 8}, {102, 0, 2}}, {{1, 2}, {2}, {10, 1, 0}, {16}, {7, 6, 4}}},
          {{{3, 600}}, {{10, 1, 1}, {14, 3}, {15, 18}, {7, 10, 1}, {7, 6, 5}}},
          {{{1, 8}, {102, 1, 2}}, {{1, 4}, {2}, {10, 2, 0}, {16}, {7, 6, 6}}},
          {{{3, 601}}, {{10, 2, 1}, {14, 5}, {15, 13}, {7, 6, 7}}},
          {{{1, 8}}, {{1, 6}, {2}, {3, 404}, {11, 601}, {10, 2, 2}, {16}, {15, 13}, {7, 6, 8}}},
          {{{1, 8}}, {{1, 7}, {2}, {10, 3, 0}, {16}, {7, 6, 9}}},
          {{{2, 14, 24}}, {{10, 3, 1}, {1, 44}, {2}, {1, 45}, {2}, {14, 8}, {15, 13}, {7, 6, 10}}},
          {{{1, 8}}, {{1, 9}, {2}, {6, 4}, {14, 39}, {10, 3, 2}, {16}, {15, 13}, {7, 6, 11}}},
          {{{1, 8}}, {{1, 10}, {2}, {10, 4, 0}, {16}, {7, 6, 12}}},
          {{{2, 24, 28}}, {{10, 4, 1}, {1, 50}, {2}, {1, 51}, {2}, {1, 52}, {2}, {14, 11}, {15, 13}, {7, 6, 13}}},
          {{{1, 8}}, {{1, 12}, {2}, {3, 230}, {10, 4, 2}, {16}, {15, 13}, {7, 6, 14}}},
          {{{1, 8}}, {{1, 13}, {2}, {10, 5, 0}, {16}, {7, 6, 15}}},
          {{{2, 28, 23}}, {{10, 5, 1}, {1, 59}, {2}, {1, 60}, {2}, {1, 61}, {2}, {14, 14}, {15, 13}, {7, 6, 16}}},
          {{{1, 8}}, {{1, 15}, {2}, {3, 413}, {10, 5, 2}, {16}, {7, 6, 17}}},
          {{{1, 8}}, {{1, 16}, {2}}}
        },
        // 7
        {
          {{new short[1], {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}}},
          {{{1, 9}}, {{1, 17}, {2}, {10, 6, 0}, {18}, {7, 7, 1}}},
          {{{3, 602}}, {{10, 6, 1}, {14, 18}, {17, 17}, {7, 7, 2}, {7, 15, 1}}},
          {{{1, 9}, {102, 6, 2}}, {{1, 21}, {2}, {10, 7, 0}, {18}, {7, 7, 3}}},
          {{{3, 603}}, {{10, 7, 1}, {14, 22}, {7, 7, 4}}},
          {{{3, 604}}, {{10, 7, 3}, {14, 23}, {17, 16}, {7, 7, 5}, {7, 8, 1}}},
          {{{1, 9}, {102, 7, 4}}, {{1, 27}, {2}, {10, 8, 0}, {18}, {7, 7, 6}}},
          {{{3, 605}}, {{10, 8, 1}, {14, 28}, {17, 15}, {7, 7, 7}}},
          {{{1, 9}}, {{1, 29}, {2}, {10, 8, 2}, {11, 605}, {3, 5}, {18}, {17, 15}, {7, 7, 8}}},
          {{{1, 9}}, {{1, 30}, {2}, {10, 9, 0}, {18}, {7, 7, 9}}},
          {{{2, 36, 100}}, {{10, 9, 1}, {14, 31}, {7, 7, 10}}},
          {{{1, 9}}, {{1, 32}, {2}}}
        },
        // 8
        {
          {{new short[1], {-1, -1, -1}}},
          {{{1, 10}}, {{1, 25}, {2}}},
          {{{1, 10}}, {{1, 24}, {2}, {11, 603}, {11, 604}, {3, 208}, {10, 7, 4}, {18}, {17, 15}, {7, 8, 2}}},
          {{{1, 10}}, {{1, 37}, {2}}}
        },
        // 9
        {
          {{new short[1], {-1}}},
          {{{1, 14}, {102, 7, 0}}, {{4, 603}, {8, 9}}}
        },
        // 10
        {
          {{new short[1], {-1, -1, -1}}},
          {{{1, 12}}, {{1, 19}, {2}, {9, 3}, {7, 10, 2}}},
          {{{1, 12}}, {{1, 20}, {2}, {3, 205}, {11, 600}, {10, 1, 2}, {16}, {15, 13}, {7, 10, 0}}},
          {{{1, 12}}, {{1, 38}, {2}, {9, 3}, {7, 10, 0}}}
        },
        // 11
        {
          {{new short[1], {-1}}},
          {{{1, 15}, {102, 8, 0}}, {{4, 605}, {8, 11}}}
        },
        // 12
        {},
        // 13
        {},
        // 14
        {},
        // 15
        {
          {{new short[1], {-1, -1, -1}}},
          {{{1, 13}}, {{1, 34}, {2}, {9, 4}}},
          {{{1, 13}}, {{1, 33}, {2}, {3, 8}, {11, 602}, {10, 6, 2}, {18}, {17, 15}, {7, 15, 2}}},
          {{{1, 13}}, {{1, 35}, {2}, {9, 5}}}
        },
        // 16
        {
          {{new short[1], {-1, -1, -1, -1}}},
          {{new short[2]}, {{1, 26}, {2}, {15, 13}, {17, 15}, {7, 16, 1}}},
          {{{0, 14}, {103, 3, 0}}, {{1, 41}, {2}, {1, 42}, {2}, {1, 43}, {2}, {7, 16, 2}}},
          {{{0, 24}, {103, 4, 0}}, {{1, 46}, {2}, {1, 47}, {2}, {1, 48}, {2}, {1, 49}, {2}, {7, 16, 3}}},
          {{{0, 28}, {103, 5, 0}}, {{1, 53}, {2}, {1, 54}, {2}, {1, 55}, {2}, {1, 56}, {2}, {1, 57}, {2}, {1, 58}, {2}, {8, 16}}}
        }
      };
    }

  }

  /**
   * True only when the index is in range, taskStep is not negative and the stored step reaches it;
   * a task still at -1 fails even for step 0.
   */
  public static boolean isTaskAtLeast(int taskIdx, int taskStep) {
    if (taskIdx >= 0 && taskIdx < taskProgress.length && taskStep >= 0) {
      if ((taskProgress[taskIdx]) >= taskStep) {
        return true;
      }
    }
    return false;
  }

  // runs the pending actions of every active script segment
  public static boolean executeScript() {
    if (script == null) {
      return false;
    }
    scriptLoop:
    for (int i = 0; i < script.length; i++) {
      short[][][][] currentScript = script[i];
      if (currentScript.length < 2) {
        continue scriptLoop;
      }
      // header[0][0] = current segment, header[1][segment] = next action (-1 when idle)
      short[][] header = currentScript[0][0];
      short segmentId = header[0][0];
      if (segmentId < 0 || segmentId >= header[1].length) {
        continue scriptLoop;
      }
      short nextAction = header[1][segmentId];
      if (nextAction == -1) {
        continue scriptLoop;
      }

      // Segment s lives at index s + 1 because index 0 holds the header.
      short[][] actions = currentScript[segmentId + 1][1];
      // Starts at the saved action index, so a script paused by a wait resumes where it stopped.
      for (int actionIdx = nextAction; actionIdx < actions.length; actionIdx++) {
        short[] action = actions[actionIdx];
        // the parameters are optional, check the length before use
        short actionType = action[0];
        short itemId = action.length > 1 ? action[1] : 0;
        short itemParam1 = action.length > 2 ? action[2] : 0;
        short itemParam2 = action.length > 3 ? action[3] : 0;

        // 0--continue with next action, 1--stop
        byte stop = 0;
        switch (actionType) {
          case 1: {
            // open the dialog box with a text
            String text = GameData.scriptTexts[itemId];
            Dialog.boxWidth = GameCanvas.screenWidth;
            Dialog.pageIndex = 0;
            if (text != null) {
              // Text is wrapped at '|' within the box width less 10; a null text keeps the
              // previous pages.
              Dialog.pages = GameUtil.wrapText(text, '|', Dialog.boxWidth - 10);
            }
            Dialog.linesPerPage = 3;
            // At most three lines per page, fewer when the whole text wraps to fewer lines.
            if (3 > Dialog.pages.length) {
              Dialog.linesPerPage = Dialog.pages.length;
            }
            Dialog.isPaging = true;
            break;
          }
          case 2:
            // wait while the dialog is open
            if (Dialog.isPaging) {
              // Stopping leaves the counter on this action, so each later call repeats this check
              // until paging ends.
              stop = 1;
            }
            break;
          case 3: {
            // The item's color is the second argument to showColored; an item the inventory
            // refuses is dropped at the player's position instead.
            int time = ItemUtil.getItemColor(itemId);
            Dialog.showColored(new StringBuffer("\u041d\u0430\u0439\u0434\u0435\u043d\u043e  ").append(ItemUtil.getItemText(itemId, (byte) 1)).toString(), time);
            if (!Hero.addItem(itemId)) {
              Dialog.show("[Can not be stored goods mandate]");
              World.spawnItemDrop(itemId, World.player.x, World.player.y);
            }
            break;
          }
          case 4:
            // Only items 603 and 605 have fixed drop points; other ids do nothing.
            switch (itemId) {
              case 603:
                World.spawnItemDrop(603, 816, 144);
                break;
              case 605:
                World.spawnItemDrop(605, 48, 592);
                break;
              default:
                break;
            }
            break;
          case 5:
            markInfoRead();
            break;
          case 6:
            Hero.skillPoints += itemId;
            break;
          case 7:
            // Sets the current segment of script itemId, possibly this same script, which then
            // waits in tryTrigger for that segment's trigger.
            script[itemId][0][0][0][0] = itemParam1;
            break;
          case 8:
            // A segment of -1 makes both engines skip the script from then on; scripts 9, 11 and
            // 16 end themselves this way.
            script[itemId][0][0][0][0] = -1;
            break;
          case 9:
            ImageAssets.setScreen(itemId);
            break;
          case 10:
            setTaskStep(itemId, itemParam1);
            break;
          case 11:
            Hero.removeItem(itemId);
            break;
          case 12:
            // Shifting left by 4 multiplies by 16 and adding 8 reaches the tile centre, so tile
            // (3, 5) drops at pixel (56, 88).
            World.spawnItemDrop(itemId, (itemParam1 << 4) + (16 >> 1), (itemParam2 << 4) + (16 >> 1));
            break;
          case 13:
            World.setLevelData(new short[]{itemId, itemParam1, itemParam2});
            break;
          case 14:
            // Text ids outside scriptTexts show nothing.
            if (itemId >= 0 && itemId < GameData.scriptTexts.length) {
              Dialog.showCentered(GameData.scriptTexts[itemId], 40);
            }
            break;
          case 15:
            slots[0] = itemId;
            break;
          case 16:
            slots[0] = -1;
            break;
          case 17:
            slots[1] = itemId;
            break;
          case 18:
            slots[1] = -1;
            break;
          default:
            break;
        }
        switch (stop) {
          case 0:
            // segmentId was read before the loop, so this advances the segment that ran even if
            // action 7 moved header[0][0]. When the counter reaches actions.length it becomes -1
            // and the call ends, leaving later scripts for the next call. A five-action segment
            // counts 1 to 5, and 5 turns into -1.
            header[1][segmentId]++;
            if (header[1][segmentId] + 1 > actions.length) {
              header[1][segmentId] = -1;
              return false;
            }
            break;
          case 1:
            // A wait ends the whole call with true, so no later script runs in this call.
            return true;
          default:
            break;
        }
      }

    }
    return false;
  }

  // starts the current segment of an idle script when its trigger and conditions match
  public static boolean tryTrigger(short eventType, short param1, short param2) {
    if (script == null) {
      return false;
    }

    scriptLoop:
    for (int i = 0; i < script.length; i++) {
      short[][][][] currentScript = script[i];
      if (currentScript.length < 2) {
        continue scriptLoop;
      }
      short[][] header = currentScript[0][0];
      short segmentId = header[0][0];
      if (segmentId < 0 || segmentId >= header[1].length) {
        continue scriptLoop;
      }
      // only idle segments can be triggered
      if (header[1][segmentId] != -1) {
        continue scriptLoop;
      }

      short triggerFailed;
      // Conditions of segment s sit at index s + 1.
      short conditions[][] = currentScript[segmentId + 1][0];
      // the first entry is the trigger, eventType is the event type
      if (eventType != conditions[0][0]) {
        continue scriptLoop;
      }
      // Trigger parameters are optional: {1, 8} matches any param2, and new short[2] gives {0, 0},
      // matching event 0 with param1 0.
      if (conditions[0].length > 1) {
        if (conditions[0][1] != param1) {
          continue scriptLoop;
        }
      }
      if (conditions[0].length > 2) {
        if (conditions[0][2] != param2) {
          continue scriptLoop;
        }
      }
      triggerFailed = 0;
      // the trigger fails when any of the conditions is not fulfilled
      conditionLoop:
      for (int conditionIdx = 1; conditionIdx < conditions.length; conditionIdx++) {
        short condition[] = conditions[conditionIdx];
        short conditionType = condition[0];
        short itemId = condition.length > 1 ? condition[1] : 0;
        short itemParam1 = condition.length > 2 ? condition[2] : 0;

        boolean conditionResult = false;

        switch (conditionType) {
          case 100:
            conditionResult = Hero.hasItem(itemId);
            break;
          case 101:
            conditionResult = !Hero.hasItem(itemId);
            break;
          case 102:
            conditionResult = isTaskAtLeast(itemId, itemParam1);
            break;
          case 103:
            // For integers, >= p and < p + 1 means the step equals p, so {103, 3, 0} holds only
            // while task 3 is at step 0.
            conditionResult = (itemId >= 0 && itemId < taskProgress.length && itemParam1 >= 0 ? (taskProgress[itemId] >= itemParam1 && taskProgress[itemId] < itemParam1 + 1) : false);
            break;
          case 104:
            conditionResult = World.currentMap == itemId;
            break;
          default:
            conditionResult = false;
        }
        if (!conditionResult) {
          triggerFailed = 1;
          break conditionLoop;
        }
      }
      if (triggerFailed == 0) {
        // Counter 0 lets executeScript play the segment from its first action; returning here
        // starts at most one segment per call.
        header[1][segmentId] = 0;
        return true;
      }
    }
    return false;
  }

  /**
   * Counts first so the array is sized exactly, then fills rows in map order, skipping the current
   * map.
   */
  public static void buildTeleportTargets() {
    int count = 0;
    for (byte i = 0; i < teleportStates.length; i++) {
      if (i != World.currentMap) {
        if (teleportStates[i] > 0) {
          count++;
        }
      }
    }
    // With no qualifying map the previous teleportTargets stays as it was.
    if (count == 0) {
      return;
    }
    teleportTargets = new byte[count][];
    int targetIdx = 0;
    for (byte i = 0; i < teleportStates.length; i++) {
      if (i != World.currentMap) {
        if (teleportStates[i] > 0) {
          teleportTargets[targetIdx] = new byte[2];
          teleportTargets[targetIdx][0] = i;
          teleportTargets[targetIdx][1] = teleportStates[i];

          targetIdx++;
        }
      }
    }
  }

  /**
   * Returns false for a sprite whose state is not 0 and for tile types 8 to 13. Every other tile,
   * after its own handling below, raises event 1 with the tile type and returns whether a segment
   * started.
   */
  public static boolean checkTile(Sprite sprite, int hitX, int hitY) {
    if (sprite.state != 0) {
      return false;
    }
    byte tileType;
    // Types 3 to 5 are exits, and type - 3 picks the room link, so type 4 uses link 1.
    if ((tileType = Camera.tileTypeAt(hitX, hitY)) >= 3 && tileType <= 5) {
      // Exit 5 on map 5 needs item 603; passing it also raises task 7 to step 2.
      if (tileType == 5 && World.currentMap == 5) {
        if (Hero.hasItem(603)) {
          setTaskStep((short) 7, (short) 2);
          World.setLevelData(GameData.roomLinks[World.currentMap][tileType - 3]);
        } else {
          Dialog.show("\u041f\u0440\u043e\u0445\u043e\u0434 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d");
        }
      } else {
        World.setLevelData(GameData.roomLinks[World.currentMap][tileType - 3]);
      }
    } else if (tileType == 6) {
      // A current map at state 1 becomes 2 on a type 6 tile; states 0 and 2 stay unchanged.
      if (World.currentMap >= 0 && World.currentMap < teleportStates.length) {
        if (teleportStates[World.currentMap] != 0) {
          if (teleportStates[World.currentMap] == 1) {
            teleportStates[World.currentMap] = 2;
          }

        }
      }
      ImageAssets.setScreen(17);
    } else if (tileType >= 8 && tileType <= 13) {
      return false;
    }
    return tryTrigger((short) 1, tileType, (short) 0);
  }

  public static boolean checkKills(short killCount) {
    // Raises event 2 with the current map and the kill count; script 6 segment 1 waits for {2, 2,
    // 21}.
    return tryTrigger((short) 2, (short) World.currentMap, killCount);
  }

  public static boolean checkItem(short itemID) {
    // Only items of type 3 raise event 3, which script 6 segment 4 waits for with item 600.
    if (ItemUtil.getItemType(itemID) == 3) {
      return tryTrigger((short) 3, itemID, (short) 0);
    } else {
      return false;
    }
  }

  /**
   * Uses the last storyMaps row whose first value is the current map. Story i opens screen 23 + i,
   * so key 2 opens screen 25, and no match does nothing.
   */
  private static void markInfoRead() {
    int key = -1;
    for (int i = 0; i < GameData.storyMaps.length; i++) {
      if (GameData.storyMaps[i][0] == World.currentMap) {
        key = i;
      }
    }

    if (key != -1) {
      Hero.storiesRead[key] = 1;
      ImageAssets.setScreen(23 + key);
    }
  }

  /**
   * idx 0 scans tasks 0 to 5 and any other idx scans tasks 6 to 9; the first stage found exactly
   * at its step gives that map, else -1. With task 6 not at step 0 and task 7 at step 1, the third
   * check returns taskMaps[8], which is 5.
   */
  public static byte currentTaskMap(byte idx) {
    if (idx == 0) {
      if (isTaskAtLeast(0, 1) == false && isTaskAtLeast(0, 0)) {
        return taskMaps[0];
      }
      if (isTaskAtLeast(1, 1) == false && isTaskAtLeast(1, 0)) {
        return taskMaps[1];
      }
      if (isTaskAtLeast(2, 1) == false && isTaskAtLeast(2, 0)) {
        return taskMaps[2];
      }
      if (isTaskAtLeast(3, 1) == false && isTaskAtLeast(3, 0)) {
        return taskMaps[3];
      }
      if (isTaskAtLeast(4, 1) == false && isTaskAtLeast(4, 0)) {
        return taskMaps[4];
      }
      if (isTaskAtLeast(5, 1) == false && isTaskAtLeast(5, 0)) {
        return taskMaps[5];
      }
    } else {
      if (isTaskAtLeast(6, 1) == false && isTaskAtLeast(6, 0)) {
        return taskMaps[6];
      }
      if (isTaskAtLeast(7, 1) == false && isTaskAtLeast(7, 0)) {
        return taskMaps[7];
      }
      if (isTaskAtLeast(7, 2) == false && isTaskAtLeast(7, 1)) {
        return taskMaps[8];
      }
      if (isTaskAtLeast(7, 3) == false && isTaskAtLeast(7, 2)) {
        return taskMaps[9];
      }
      if (isTaskAtLeast(8, 1) == false && isTaskAtLeast(8, 0)) {
        return taskMaps[10];
      }
      if (isTaskAtLeast(9, 1) == false && isTaskAtLeast(9, 0)) {
        return taskMaps[11];
      }
    }
    return -1;
  }

  /**
   * Only raises a task's step, so a lower or equal step leaves it unchanged and replaying the
   * action changes nothing.
   */
  private static void setTaskStep(short taskIdx, short taskStep) {
    short i;
    if (taskIdx >= 0 && taskIdx < taskProgress.length) {
      if (taskProgress[taskIdx] < taskStep) {
        taskProgress[taskIdx] = (byte) taskStep;
      }

    } else {
      System.out.println(new StringBuffer().append("script error in setTaskStep:[").append(taskIdx).append(",").append(taskStep).append("]").toString());
    }

    // game finished when every task reached its last step
    boolean isGameFinished = true;
    // The game counts as finished when each task reached questTexts[i].length - 1, so a task with
    // 3 texts needs step 2.
    for (i = 0; i < taskProgress.length; i++) {
      if (taskProgress[i] < GameData.questTexts[i].length - 1) {
        isGameFinished = false;
        break;
      }
    }
    // The completion message shows only when this task sits exactly on its last step.
    if (taskProgress[taskIdx] == GameData.questTexts[taskIdx].length - 1) {
      Dialog.show("\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e");
    }

    if (isGameFinished) {
      ImageAssets.setScreen(18);
    }
  }
}
