/*
 * Keeps the saved best score and sound setting in a record store, and the current run's level and
 * lives in statics. init opens the store and loads record 1, saveState writes that record back,
 * reset starts a run and clearState closes the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's saved best score and sound setting, and the state of the current run.
 */

public class GameState {

    // ========== SAVED SETTINGS ==========
    public static int bestScore = 0;
    public static boolean sound = true;

    // ========== CURRENT RUN ==========
    public static int level = 0;
    public static int lives = 3;

    // ========== RECORD STORE ==========
    private static RecordStore store;

    public static void init() {
        try {
            store = RecordStore.openRecordStore("GameState", true);
            if (store.getNumRecords() > 0) {
                // Reads the int and then the boolean, in the order saveState writes them. Any
                // failure leaves the defaults.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                bestScore = dis.readInt();
                sound = dis.readBoolean();
                dis.close();
            }
        } catch (Exception ex) {
        }
    }

    public static void reset() {
        level = 0;
        lives = 3;
        UwanFighter.score = 0;
        UwanFighter.ticks = 0;
    }

    public static void saveState() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(bestScore);
            dos.writeBoolean(sound);
            dos.close();
            byte[] data = bos.toByteArray();
            // The store holds one record. The first save adds it, and later saves overwrite record
            // 1, the id a first added record gets.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception ex) {
        }
    }

    public static void clearState() {
        try {
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
