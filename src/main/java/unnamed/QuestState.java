package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class QuestState implements GameData, SaveableState {

  public static byte[] taskProgress = null;

  private static byte[] transitionCodes = {2, 4, 8, 14, 24, 28, 29, 9, 5, 6, 15, 36};

  public static short[] slots = {-1, -1};

  public static short[][][][][] script = null;

  public static byte[] states = null;

  public static byte[][] neighbors = new byte[37][2];

  public final void loadState(DataInputStream stream) {
    script = GameUtil.readScript(stream);
    try {
      stream.read(taskProgress);
      stream.read(states);
      slots[0] = stream.readShort();
      slots[1] = stream.readShort();
      System.out.println("EH read");
    } catch (IOException ex) {
    }
  }

  public final void saveState(DataOutputStream stream) {
    DataOutputStream stream2 = new DataOutputStream(stream);
    GameUtil.writeScript(script, stream2);
    try {
      stream2.write(taskProgress);
      stream2.write(states);
      stream2.writeShort(slots[0]);
      stream2.writeShort(slots[1]);
      System.out.println("EH write");
    } catch (IOException ex) {
    }
  }

  public static void initialize() {
    // reset quest slots
    if (RecordStorage.isDirty) {
      slots[0] = -1;
      slots[1] = -1;
    }
    if (taskProgress == null || RecordStorage.isDirty) {
      taskProgress = new byte[]{
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
      };
    }
    if (states == null || RecordStorage.isDirty) {
      states = new byte[]{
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
    if (script == null || RecordStorage.isDirty) {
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
    segloop:
    for (int i = 0; i < script.length; i++) {
      short[][][][] todoScript1 = script[i];
      if (todoScript1.length < 2) {
        continue segloop;
      }
      // header[0][0] = current segment, header[1][segment] = next action (-1 when idle)
      short[][] header = todoScript1[0][0];
      short segmentId = header[0][0];
      if (segmentId < 0 || segmentId >= header[1].length) {
        continue segloop;
      }
      short nextAction = header[1][segmentId];
      if (nextAction == -1) {
        continue segloop;
      }

      short[][] todoEffectData = todoScript1[segmentId + 1][1];
      for (int actionIdx = nextAction; actionIdx < todoEffectData.length; actionIdx++) {
        short[] itemData = todoEffectData[actionIdx];
        // the parameters are optional, check the length before use
        short itemType = itemData[0];
        short itemId = itemData.length > 1 ? itemData[1] : 0;
        short itemParam1 = itemData.length > 2 ? itemData[2] : 0;
        short itemParam2 = itemData.length > 3 ? itemData[3] : 0;

        // 0--continue with next action, 1--stop
        byte loop_searchEffectNextMap_todoEffect = 0;
        switch (itemType) {
          case 1: {
            // open the dialog box with a text
            String text = GameData.endingTexts[itemId];
            Dialog.boxWidth = GameCanvas.screenWidth;
            Dialog.pageIndex = 0;
            if (text != null) {
              Dialog.pages = GameUtil.wrapText(text, '|', Dialog.boxWidth - 10);
            }
            Dialog.linesPerPage = 3;
            if (3 > Dialog.pages.length) {
              Dialog.linesPerPage = Dialog.pages.length;
            }
            Dialog.isPaging = true;
            break;
          }
          case 2:
            // wait while the dialog is open
            if (Dialog.isPaging) {
              loop_searchEffectNextMap_todoEffect = 1;
            }
            break;
          case 3: {
            int time = ItemUtil.getItemColor(itemId);
            Dialog.showWithDelay(new StringBuffer("\u041d\u0430\u0439\u0434\u0435\u043d\u043e  ").append(ItemUtil.getItemText(itemId, (byte) 1)).toString(), time);
            if (!Hero.addItem(itemId)) {
              Dialog.show("[Can not be stored goods mandate]");
              World.spawnEffect(itemId, World.player.x, World.player.y);
            }
            break;
          }
          case 4:
            switch (itemId) {
              case 603:
                World.spawnEffect(603, 816, 144);
                break;
              case 605:
                World.spawnEffect(605, 48, 592);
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
            script[itemId][0][0][0][0] = itemParam1;
            break;
          case 8:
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
            World.spawnEffect(itemId, (itemParam1 << 4) + (16 >> 1), (itemParam2 << 4) + (16 >> 1));
            break;
          case 13:
            World.setLevelData(new short[]{itemId, itemParam1, itemParam2});
            break;
          case 14:
            if (itemId >= 0 && itemId < GameData.endingTexts.length) {
              Dialog.showCentered(GameData.endingTexts[itemId], 40);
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
        switch (loop_searchEffectNextMap_todoEffect) {
          case 0:
            header[1][segmentId]++;
            if (header[1][segmentId] + 1 > todoEffectData.length) {
              header[1][segmentId] = -1;
              return false;
            }
            break;
          case 1:
            return true;
          default:
            break;
        }
      }

    }
    return false;
  }

  // starts the current segment of an idle script when its trigger and conditions match
  public static boolean tryTrigger(short taskType, short param1, short param2) {
    if (script == null) {
      return false;
    }

    segloop:
    for (int i = 0; i < script.length; i++) {
      short[][][][] todoScript1 = script[i];
      if (todoScript1.length < 2) {
        continue segloop;
      }
      short[][] header = todoScript1[0][0];
      short segmentId = header[0][0];
      if (segmentId < 0 || segmentId >= header[1].length) {
        continue segloop;
      }
      // only idle segments can be triggered
      if (header[1][segmentId] != -1) {
        continue segloop;
      }

      short triggerFailed;
      short itemData[][] = todoScript1[segmentId + 1][0];
      // the first entry is the trigger, taskType is the event type
      if (taskType != itemData[0][0]) {
        continue segloop;
      }
      if (itemData[0].length > 1) {
        if (itemData[0][1] != param1) {
          continue segloop;
        }
      }
      if (itemData[0].length > 2) {
        if (itemData[0][2] != param2) {
          continue segloop;
        }
      }
      triggerFailed = 0;
      // the trigger fails when any of the conditions is not fulfilled
      itemloop:
      for (int conditionIdx = 1; conditionIdx < itemData.length; conditionIdx++) {
        short data[] = itemData[conditionIdx];
        short itemType = data[0];
        short itemId = data.length > 1 ? data[1] : 0;
        short itemParam1 = data.length > 2 ? data[2] : 0;

        boolean conditionResult = false;

        switch (itemType) {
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
            conditionResult = (itemId >= 0 && itemId < taskProgress.length && itemParam1 >= 0 ? (taskProgress[itemId] >= itemParam1 && taskProgress[itemId] < itemParam1 + 1) : false);
            break;
          case 104:
            conditionResult = World.spawnCount == itemId;
            break;
          default:
            conditionResult = false;
        }
        if (!conditionResult) {
          triggerFailed = 1;
          break itemloop;
        }
      }
      if (triggerFailed == 0) {
        header[1][segmentId] = 0;
        return true;
      }
    }
    return false;
  }

  public static void buildNeighbors() {
    int count = 0;
    for (byte i = 0; i < states.length; i++) {
      if (i != World.spawnCount) {
        if (states[i] > 0) {
          count++;
        }
      }
    }
    if (count == 0) {
      return;
    }
    neighbors = new byte[count][];
    int id1 = 0;
    for (byte i = 0; i < states.length; i++) {
      if (i != World.spawnCount) {
        if (states[i] > 0) {
          neighbors[id1] = new byte[2];
          neighbors[id1][0] = i;
          neighbors[id1][1] = states[i];

          id1++;
        }
      }
    }
  }

  public static boolean handleInput(Sprite pMoveObj, int hitX, int hitY) {
    if (pMoveObj.state != 0) {
      return false;
    }
    byte getID;
    if ((getID = Camera.tileTypeAt(hitX, hitY)) >= 3 && getID <= 5) {
      // HARDCODED CASE
      if (getID == 5 && World.spawnCount == 5) {
        if (Hero.hasItem(603)) {
          setTaskStep((short) 7, (short) 2);
          World.setLevelData(GameData.roomLinks[World.spawnCount][getID - 3]);
        } else {
          Dialog.show("\u041f\u0440\u043e\u0445\u043e\u0434 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d");
        }
      } else {
        World.setLevelData(GameData.roomLinks[World.spawnCount][getID - 3]);
      }
    } else if (getID == 6) {
      if (World.spawnCount >= 0 && World.spawnCount < states.length) {
        if (states[World.spawnCount] != 0) {
          if (states[World.spawnCount] == 1) {
            states[World.spawnCount] = 2;
          }

        }
      }
      ImageAssets.setScreen(17);
    } else if (getID >= 8 && getID <= 13) {
      return false;
    }
    return tryTrigger((short) 1, (short) getID, (short) 0);
  }

  public static boolean checkNpc(short npcID) {
    return tryTrigger((short) 2, (short) World.spawnCount, npcID);
  }

  public static boolean checkItem(short itemID) {
    if (ItemUtil.getItemType(itemID) == 3) {
      return tryTrigger((short) 3, (short) itemID, (short) 0);
    } else {
      return false;
    }
  }

  private static void markInfoRead() {
    int key = -1;
    for (int i = 0; i < GameData.spriteSequences.length; i++) {
      if (GameData.spriteSequences[i][0] == World.spawnCount) {
        key = i;
      }
    }

    if (key != -1) {
      Hero.secondarySlots[key] = 1;
      ImageAssets.setScreen(23 + key);
    }
  }

  public static byte stepCode(byte idx) {
    if (idx == 0) {
      if (isTaskAtLeast(0, 1) == false && isTaskAtLeast(0, 0)) {
        return transitionCodes[0];
      }
      if (isTaskAtLeast(1, 1) == false && isTaskAtLeast(1, 0)) {
        return transitionCodes[1];
      }
      if (isTaskAtLeast(2, 1) == false && isTaskAtLeast(2, 0)) {
        return transitionCodes[2];
      }
      if (isTaskAtLeast(3, 1) == false && isTaskAtLeast(3, 0)) {
        return transitionCodes[3];
      }
      if (isTaskAtLeast(4, 1) == false && isTaskAtLeast(4, 0)) {
        return transitionCodes[4];
      }
      if (isTaskAtLeast(5, 1) == false && isTaskAtLeast(5, 0)) {
        return transitionCodes[5];
      }
    } else {
      if (isTaskAtLeast(6, 1) == false && isTaskAtLeast(6, 0)) {
        return transitionCodes[6];
      }
      if (isTaskAtLeast(7, 1) == false && isTaskAtLeast(7, 0)) {
        return transitionCodes[7];
      }
      if (isTaskAtLeast(7, 2) == false && isTaskAtLeast(7, 1)) {
        return transitionCodes[8];
      }
      if (isTaskAtLeast(7, 3) == false && isTaskAtLeast(7, 2)) {
        return transitionCodes[9];
      }
      if (isTaskAtLeast(8, 1) == false && isTaskAtLeast(8, 0)) {
        return transitionCodes[10];
      }
      if (isTaskAtLeast(9, 1) == false && isTaskAtLeast(9, 0)) {
        return transitionCodes[11];
      }
    }
    return -1;
  }

  private static void setTaskStep(short taskIdx, short taskStep) {
    short i;
    if (taskIdx >= 0 && taskIdx < taskProgress.length) {
      if (taskProgress[taskIdx] < taskStep) {
        taskProgress[taskIdx] = (byte) taskStep;
      }

    } else {
      System.out.println(new StringBuffer().append("script error in excuteEvent_SetTaskStep:[").append(taskIdx).append(",").append(taskStep).append("]").toString());
    }

    // game finished when every task reached its last step
    boolean isGameFinished = true;
    for (i = 0; i < taskProgress.length; i++) {
      if (taskProgress[i] < GameData.questTexts[i].length - 1) {
        isGameFinished = false;
        break;
      }
    }
    if (taskProgress[taskIdx] == GameData.questTexts[taskIdx].length - 1) {
      Dialog.show("\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e");
    }

    if (isGameFinished) {
      ImageAssets.setScreen(18);
    }
  }
}
