/*
 * Each call opens the "services" record store, creating it if it is missing, and closes it in
 * finally, even when reading or writing fails. load decodes each record as UTF-8 into a
 * ServiceInfo together with its record id. save calls load first, so every save reads all stored
 * records before it adds one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The saved services, one record each, as ServiceInfo.toString() writes them.
 */
public final class ServiceStore {

    public final Vector load() throws Exception {
        Vector services = new Vector();
        RecordStore store = RecordStore.openRecordStore("services", true);
        try {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                // The record id goes along with the text, so each loaded ServiceInfo knows which
                // record it came from.
                services.addElement(new ServiceInfo(new String(store.getRecord(id), "UTF-8"), id));
            }
        } finally {
            store.closeRecordStore();
        }
        return services;
    }

    /**
     * A service already stored under the same url is not stored again.
     */
    public final void save(ServiceInfo info) throws Exception {
        // The duplicate test relies on ServiceInfo's own equality against every stored service.
        if (load().contains(info)) {
            return;
        }
        RecordStore store = RecordStore.openRecordStore("services", true);
        try {
            byte[] record = info.toString().getBytes("UTF-8");
            store.addRecord(record, 0, record.length);
        } finally {
            store.closeRecordStore();
        }
    }
}
