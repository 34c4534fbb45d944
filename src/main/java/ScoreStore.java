/*
 * Keeps a short high-score table in a device record store as three parallel arrays, where index i
 * of scores, scoreIds and scoreNames describes one entry. The constructor opens the store and
 * loads the table from its single record. addScore updates or inserts an entry, keeps at most
 * maxEntries, and then rewrites that record. The record holds an int count followed by, for each
 * entry, a long score, a long id and a UTF name. close releases the store opened by the
 * constructor.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class ScoreStore {

    private final String storeName = "\u2606";

    private final int maxEntries = 5;

    /**
     * The whole table lives in one record, which is read and overwritten under this id.
     */
    private final int recordId = 1;

    private RecordStore store;

    /**
     * The three arrays are kept the same length, at most maxEntries, because every path allocates
     * or grows all of them together.
     */
    long[] scores;
    long[] scoreIds;
    String[] scoreNames;

    ScoreStore() {
        try {
            // Passing true to openRecordStore creates the store under this name on first use.
            this.store = RecordStore.openRecordStore(this.storeName, true);
            // An empty store means nothing was saved yet, so the table starts empty; otherwise the
            // fields are read back in the order addScore writes them.
            if (this.store.getNumRecords() != 0) {
                byte[] somedata = this.store.getRecord(this.recordId);
                ByteArrayInputStream bais = new ByteArrayInputStream(somedata);
                DataInputStream dis = new DataInputStream(bais);
                this.scores = new long[dis.readInt()];
                this.scoreIds = new long[this.scores.length];
                this.scoreNames = new String[this.scores.length];
                for (int i = 0; i < this.scores.length; i++) {
                    this.scores[i] = dis.readLong();
                    this.scoreIds[i] = dis.readLong();
                    this.scoreNames[i] = dis.readUTF();
                }
                dis.close();
                bais.close();
            } else {
                this.scores = new long[0];
                this.scoreIds = new long[0];
                this.scoreNames = new String[0];
            }
        }
        catch (RecordStoreException rse) {
        }
        catch (IOException ioe) {
        }
    }

    public void close() {
        try {
            this.store.closeRecordStore();
        }
        catch (RecordStoreException e) {
        }
    }

    public void addScore(long newScore, String newScoreName, long scoreId) {
        boolean isNew = true;
        // An entry with a matching id is updated in place and then moved toward index 0 while the
        // new score beats the entry above it.
        for (int j = 0; j < this.scores.length; j++) {
            if (this.scoreIds[j] != scoreId) continue;
            this.scores[j] = newScore;
            // For example, with scores [50, 30, 20] and the id at index 2 set to 40, k=2 swaps it
            // with 30 and k=1 leaves it below 50, giving [50, 40, 30].
            for (int k = j; k > 0; k--) {
                if (newScore <= this.scores[k - 1]) continue;
                this.scores[k] = this.scores[k - 1];
                this.scores[k - 1] = newScore;
                this.scoreIds[k] = this.scoreIds[k - 1];
                this.scoreIds[k - 1] = scoreId;
                this.scoreNames[k] = this.scoreNames[k - 1];
                this.scoreNames[k - 1] = newScoreName;
            }
            isNew = false;
            break;
        }
        if (isNew) {
            // A new entry is inserted by carrying: whenever the carried entry beats scores[i], the
            // two swap and the displaced one is carried on. With [50, 30, 10] and 40, 40 lands at
            // index 1, 30 at index 2, and 10 is carried out.
            for (int i = 0; i < this.scores.length; i++) {
                if (newScore <= this.scores[i]) continue;
                long tempscore = newScore;
                newScore = this.scores[i];
                this.scores[i] = tempscore;
                long tempScoreId = scoreId;
                scoreId = this.scoreIds[i];
                this.scoreIds[i] = tempScoreId;
                String tempScoreName = newScoreName;
                newScoreName = this.scoreNames[i];
                this.scoreNames[i] = tempScoreName;
            }
            // Below maxEntries the carried entry, now the lowest of all, is appended, giving [50,
            // 40, 30, 10]; at the limit it is dropped, so a score below all five never enters.
            if (this.scores.length < this.maxEntries) {
                long[] newScores = new long[this.scores.length + 1];
                System.arraycopy(this.scores, 0, newScores, 0, this.scores.length);
                newScores[this.scores.length] = newScore;
                this.scores = newScores;
                long[] newScoreIds = new long[this.scoreIds.length + 1];
                System.arraycopy(this.scoreIds, 0, newScoreIds, 0, this.scoreIds.length);
                newScoreIds[this.scoreIds.length] = scoreId;
                this.scoreIds = newScoreIds;
                String[] newScoreNames = new String[this.scoreNames.length + 1];
                System.arraycopy(this.scoreNames, 0, newScoreNames, 0, this.scoreNames.length);
                newScoreNames[this.scoreNames.length] = newScoreName;
                this.scoreNames = newScoreNames;
            }
        }
        // The whole table is rewritten on each call, in the same field order the constructor
        // reads.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(this.scores.length);
            for (int i = 0; i < this.scores.length; i++) {
                dos.writeLong(this.scores[i]);
                dos.writeLong(this.scoreIds[i]);
                dos.writeUTF(this.scoreNames[i]);
            }
            byte[] tosave = baos.toByteArray();
            dos.close();
            baos.close();
            // The first save adds the record; later saves overwrite recordId in place.
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord(tosave, 0, tosave.length);
            } else {
                this.store.setRecord(this.recordId, tosave, 0, tosave.length);
            }
        }
        catch (RecordStoreException rse) {
        }
        catch (IOException ioe) {
        }
    }
}
