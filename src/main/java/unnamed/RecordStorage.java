/*
 * Saves and loads one byte array per named `RecordStore`, always using record id 1, the first id a
 * store hands out. `readRecord` opens without creating, so a missing store, like any other
 * failure, yields null. `writeRecord` creates the store when needed, then adds the first record or
 * overwrites record 1. Each failure path goes through `close`, so a store opened before an
 * exception is shut.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {

    public static boolean isBusy = false;
    public static boolean isNewGame = false;

    public static byte[] readRecord(String recordName) {
        RecordStore rs = null;
        byte[] data;

        try {

            rs = RecordStore.openRecordStore(recordName, false);
            data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;

        } catch (Exception e) {
            close(rs);
            return null;
        }
    }

    // false when the data could not be stored
    public static boolean writeRecord(String recordName, byte[] data) {
        RecordStore rs = null;
        try {
            // Existence is checked before opening with create = true. On a new or empty store
            // `addRecord` produces id 1, while `setRecord(1, …)` would fail because record 1 does
            // not exist yet.
            boolean exist = recordExists(recordName);
            rs = RecordStore.openRecordStore(recordName, true);
            if (!exist) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            close(rs);
            return false;
        }
    }

    // a store that a failure left open
    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * True only when the store opens and holds at least one record; a missing store throws, which
     * leaves the count at 0.
     */
    public static boolean recordExists(String recordName) {
        int recordCount = 0;
        try {
            RecordStore rs;
            recordCount = (rs = RecordStore.openRecordStore(recordName, false)).getNumRecords();
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
        if (recordCount == 0) {
            return false;
        } else {
            return true;
        }
    }
}
