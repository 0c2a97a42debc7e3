/*
 * Wraps an RMS record store opened, or created, by name. Records are read as Strings and written
 * from String bytes. recordIds collects the ids seen by readAll and addRecord. Exceptions are
 * caught inside the class.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStorage {
    private RecordStore store;
    private String name;
    private Vector recordIds = new Vector();

    public RecordStorage(String name) {
        this.name = name;
        try {
            this.store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    
    public Vector readAll(){
    	Vector records = new Vector();
    	try {
			if( store.getNumRecords() == 0 ) return records;

	    	int i = 1, numRead = 0;
	    	// Ids start at 1. An id that throws RecordStoreException is skipped, and reading stops
	    	// once numRead equals the count. For example, with ids 1 and 3 and id 2 deleted, it
	    	// reads 1, skips 2, reads 3 and stops.
	    	while( numRead <= store.getNumRecords() ){
	            try {
	            	records.addElement( new String(store.getRecord(i)) );
	    			recordIds.addElement(new Integer(i));
	    			++numRead;
	    			++i;
	    			if( numRead == store.getNumRecords() ) break;
	    		} catch (RecordStoreFullException e) {
	    		} catch( NullPointerException e ){
	    			break;
	    		} catch( RecordStoreException e ){
	    			++i;
	    			continue;
	    		}
	    	}
		} catch (RecordStoreNotOpenException e) {
		}
        return records;
    }
    
    public void updateRecord( int recordToUpdate, String data ){
    	try {
    		byte[] bytes = data.getBytes();
			store.setRecord( recordToUpdate, bytes, 0, bytes.length );
		} catch (Exception e) {}
    }
    
    public int addRecord( String data ) {
        // Stays -1 if the store cannot add the record.
        int recordId = -1;
        try {
        	byte[] bytes = data.getBytes();
			recordId = store.addRecord( bytes, 0, bytes.length );
			recordIds.addElement( new Integer( recordId ) );
		} catch (Exception e) {
            e.printStackTrace();
		}
		return recordId;
    }

}
