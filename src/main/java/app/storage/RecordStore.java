/*
 * Declares storage for Record objects: single and batch insert, per-type id listing and update,
 * key listing, filtering by keys and counting by id.
 */
package app.storage;

import app.records.Record;

import java.util.ArrayList;
import java.util.List;

public interface RecordStore {
    int insertAll(ArrayList records);

    List<Long> getIds(String type);

    boolean updateRecord(String type, long id);

    long insertRecord(Record record);

    List<String> getKeys();

    ArrayList filterRecords(List keys);

    int countById(long id);
}
