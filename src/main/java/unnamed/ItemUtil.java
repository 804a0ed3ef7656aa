package unnamed;

import java.io.IOException;
import java.util.Hashtable;

// the item table /data/items.txt, one item a line, fields split by '|':
// 0 id, 1 name, 2 icon, 3 type (0 weapon, 1 armour, 2 ring, 3 quest, 4 scroll, 5 potion, 6 ore),
// 4 price, 5 health, 6 mana, 7 flag (1 = not sold), 8 equipment slot, 9 class, 10 look level,
// 11 attack, 12 defense, 13 magic, 14 colour, 15 dodge, 16 level, 17 max health, 18 max mana
public final class ItemUtil {
    private static Hashtable records;
    private static Hashtable fields;

    private ItemUtil() {
    }

    private static String[] fields(int id) {
        if (fields == null) {
            records = new Hashtable();
            fields = new Hashtable();
            try {
                String[] lines = GameUtil.wrapText(GameUtil.readText("/data/items.txt"), '\n', Integer.MAX_VALUE);
                for (int i = 0; i < lines.length; i++) {
                    String[] row = GameUtil.wrapText(lines[i].trim(), '|', Integer.MAX_VALUE);
                    Integer key = new Integer(Integer.parseInt(row[0]));
                    records.put(key, lines[i].trim().getBytes("UTF-8"));
                    fields.put(key, row);
                }
            } catch (IOException e) {
                GameUtil.log("items: " + e);
            }
        }
        return (String[]) fields.get(new Integer(id));
    }

    // the item's line of the table, null for no item
    public static byte[] getItemData(int id) {
        fields(id);
        return (byte[]) records.get(new Integer(id));
    }

    public static String getItemText(int id, byte field) {
        String[] row = fields(id);
        return row == null || field >= row.length ? "" : row[field];
    }

    // -1 for no item
    public static int getItemField(int id, byte field) {
        String[] row = fields(id);
        if (row == null) {
            return -1;
        }
        return field >= row.length || row[field].length() == 0 ? 0 : Integer.parseInt(row[field]);
    }

    public static byte getItemType(int id) {
        return (byte) getItemField(id, (byte) 3);
    }

    public static int getItemFlag(int id) {
        return getItemField(id, (byte) 7);
    }

    public static int getItemColor(int id) {
        return getItemField(id, (byte) 14);
    }

    public static byte decodeLevel(String look) {
        return look.length() == 0 ? 0 : Byte.parseByte(look);
    }

    public static int getStatSum(short[][] equipment, byte field) {
        int sum = 0;
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i][0] > 0) {
                sum += getItemField(equipment[i][0], field);
            }
        }
        return sum;
    }

    // an upgrade from the given level succeeds less often the higher it is
    public static boolean canUpgrade(int level) {
        return GameUtil.random(10) >= level;
    }
}
