/*
 * Keeps four top-five score tables in static arrays, one per game type, and saves them together as
 * a single record in the "rtbl_scores" record store. load picks the active game type and reads the
 * tables back, and qualifies and add then act on that type's table. Until load runs, the active
 * type is 0. add keeps each table in descending order, remembers the score it was given and where
 * it landed for rankOf, and rewrites the whole record. Store or stream errors are caught and
 * dropped, so callers get no failure signal.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreTable {
    public static final int SIZE = 5;
    /**
     * Best score per game type, set only by add from the head of that table.
     */
    public static int[] scores = new int[4];
    public static String[][] names = new String[4][SIZE];
    public static int[][] values = new int[4][SIZE];
    public static int[] counts = new int[4];

    private static int mode = 0;
    private static int[] lastScores = new int[4];
    /**
     * The value -1 means no placement is known for that game type since the last load.
     */
    private static int[] lastRanks = { -1, -1, -1, -1 };

    public static void load(int gameType) {
        mode = gameType;
        for (int i = 0; i < 4; i++) {
            // Counts reset first, so an empty store leaves all four tables empty.
            counts[i] = 0;
            lastRanks[i] = -1;
        }

        RecordStore recordStore = null;
        ByteArrayInputStream binput = null;
        DataInputStream input = null;
        try {
            recordStore = RecordStore.openRecordStore("rtbl_scores", true);
            // The record holds, for each of the four game types in turn, an int count and then
            // that many UTF name and int value pairs, in the same order add writes them.
            if (recordStore.getNumRecords() != 0) {
                binput = new ByteArrayInputStream(recordStore.getRecord(1));
                input = new DataInputStream(binput);
                for (int i = 0; i < 4; i++) {
                    counts[i] = input.readInt();
                    for (int j = 0; j < counts[i]; j++) {
                        names[i][j] = input.readUTF();
                        values[i][j] = input.readInt();
                    }
                }
            }
        } catch (Exception exception) {
        } finally {
            try {
                if (recordStore != null)
                    recordStore.closeRecordStore();
                if (input != null)
                    input.close();
                if (binput != null)
                    binput.close();
            } catch (Exception exception2) {}
        }
    }

    public static boolean qualifies(int score) {
        // Zero or negative scores never qualify; with a full table whose last value is 120, a
        // score of 120 fails and 121 qualifies.
        return score > 0 && (counts[mode] < SIZE || score > values[mode][SIZE - 1]);
    }

    public static void add(String name, int score) {
        int place = 0;
        // The insertion point goes after every entry of equal or higher value, so ties rank below
        // older scores: with 500, 300, 300 a new 300 lands at place 3.
        while (place < counts[mode] && values[mode][place] >= score)
            place++;
        lastScores[mode] = score;
        // The score and its rank are stored even when the score misses the table, which then
        // records -1.
        lastRanks[mode] = place < SIZE ? place : -1;
        if (place >= SIZE)
            return;

        // A full table keeps its count of five, so the shift below overwrites and drops the former
        // last entry.
        if (counts[mode] < SIZE)
            counts[mode]++;
        for (int i = counts[mode] - 1; i > place; i--) {
            names[mode][i] = names[mode][i - 1];
            values[mode][i] = values[mode][i - 1];
        }
        names[mode][place] = name;
        values[mode][place] = score;
        scores[mode] = values[mode][0];

        RecordStore recordStore = null;
        ByteArrayOutputStream boutput = null;
        DataOutputStream output = null;
        try {
            recordStore = RecordStore.openRecordStore("rtbl_scores", true);
            boutput = new ByteArrayOutputStream();
            output = new DataOutputStream(boutput);
            for (int i = 0; i < 4; i++) {
                output.writeInt(counts[i]);
                for (int j = 0; j < counts[i]; j++) {
                    output.writeUTF(names[i][j]);
                    output.writeInt(values[i][j]);
                }
            }

            byte[] array = boutput.toByteArray();
            // The first save adds the record, which takes ID 1 in a fresh store, and later saves
            // overwrite record 1.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(array, 0, array.length);
            } else {
                recordStore.setRecord(1, array, 0, array.length);
            }
        } catch (Exception exception) {
        } finally {
            try {
                if (recordStore != null)
                    recordStore.closeRecordStore();
                if (output != null)
                    output.close();
                if (boutput != null)
                    boutput.close();
            } catch (Exception exception2) {}
        }
    }

    public static int rankOf(int score, int gameType) {
        // A rank is returned only for the score most recently passed to add for that game type;
        // for example, after 300 lands at place 1, rankOf(300) gives 1 and rankOf(250) gives -1.
        return lastScores[gameType] == score ? lastRanks[gameType] : -1;
    }
}
