/*
 * A BitStream of at least 300 bytes kept as record 1 of the record store named by
 * ResourceLoader.recordStoreName; load and save each open, use and close that store.
 */
package IxreNor;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordBitStream extends BitStream {
    public RecordBitStream() {
        this(300);
    }

    public RecordBitStream(int length) {
        // Requests under 300 bytes are raised to 300.
        super(new byte[length < 300 ? 300 : length]);
    }

    public void load() {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(ResourceLoader.recordStoreName, true);

            // A fresh store gets the current buffer as its first record, so the later getRecord(1)
            // and setRecord(1) find it.
            if (r.getNumRecords() == 0) {
                r.addRecord(data, 0, data.length);
            } else {
                data = r.getRecord(1);
            }

            r.closeRecordStore();
        } catch (RecordStoreException e) {
            // Store errors are ignored and the buffer stays as it was; an opened store is closed.
            close(r);
        }
    }
    
    public void save() {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(ResourceLoader.recordStoreName, true);

            if (r.getNumRecords() == 0) {
                r.addRecord(data, 0, data.length);
            } else {
                r.setRecord(1, data, 0, data.length);
            }

            r.closeRecordStore();
        } catch (RecordStoreException e) {
            close(r);
        }
    }

    /**
     * Closing errors are dropped; a null store is skipped.
     */
    private static void close(RecordStore r) {
        try {
            if (r != null) r.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
}
