/*
 * Keeps an in-memory map of records keyed by id and builds lookup indexes over it on demand.
 * allRecords loads records through the readAllRecords hook only while the map is empty.
 * createIndex then walks every record and groups them either by a field's exact value or, when the
 * encoding is "soundex", by the Soundex code of that value. Exact indexes are cached per field and
 * phonetic ones per encoding and field. Nothing here clears either cache, so records added after
 * an index is built do not appear in it.
 */
package edu.torrirex.kcr.recordlinkage.datasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.codec.language.Soundex;

public abstract class AbstractLinkageDataSource implements LinkageDataSource {

  private static final Logger logger = Logger.getLogger(AbstractLinkageDataSource.class.getName());

  /**
   * Maps a field name to a map from that field's value to the records holding it; getIndex fills
   * it.
   */
  private Map<String, Map<String, Collection<DataSourceRecord>>> indexes = new HashMap<String, Map<String, Collection<DataSourceRecord>>>();
  
  private Map<String, Map<String, Collection<DataSourceRecord>>> phoneticIndexes = new HashMap<String, Map<String, Collection<DataSourceRecord>>>();
  
  private Map<String, DataSourceRecord> recordMap = new HashMap<String, DataSourceRecord>();

  @Override
  public Collection<DataSourceRecord> allRecords() {
    // Emptiness doubles as the "not yet loaded" flag, so a source that reads zero records calls
    // readAllRecords again on every call.
    if (getRecordMap().isEmpty()) {
      this.readAllRecords();
    }
    return getRecordMap().values();
  }

  protected void addRecord(DataSourceRecord dataSourceRecord) {
    // A record with an id already present replaces the earlier one, so the map holds one record
    // per id.
    getRecordMap().put(dataSourceRecord.getId(), dataSourceRecord);
  }

  @Override
  public void dispose() {
    // Does Nothing.
  }

  protected Map<String, Map<String, Collection<DataSourceRecord>>> getIndexes() {
    return indexes;
  }
  
  protected Map<String, Map<String, Collection<DataSourceRecord>>> getPhoneticIndexes() {
    return phoneticIndexes;
  }

  @Override
  public Map<String, Collection<DataSourceRecord>> getIndex(String fieldName) {
    if (!this.getIndexes().containsKey(fieldName)) {
      // createIndex never checks for "exact": any encoding other than "soundex" yields exact-value
      // keys.
      this.getIndexes().put(fieldName, this.createIndex(fieldName, "exact"));
    }
    return this.getIndexes().get(fieldName);
  }
  
  @Override
  public Map<String, Collection<DataSourceRecord>> getPhoneticIndex(String fieldName, String phoneticEncoding) {
    // Cached per encoding and field, so each encoding gets its own index.
    String key = phoneticEncoding + ":" + fieldName;
    if (!this.getPhoneticIndexes().containsKey(key)) {
      // An encoding other than "soundex" still builds an exact-value index, cached under its own
      // key.
      this.getPhoneticIndexes().put(key, this.createIndex(fieldName, phoneticEncoding));
    }
    return this.getPhoneticIndexes().get(key);
  }

  /**
   * Does nothing.
   */
  protected void readAllRecords() {
    // Does nothing.  Override if needed.
  }

  protected Map<String, Collection<DataSourceRecord>> createIndex(String fieldName, String phoneticEncoding) {
    logger.info("Creating Index on field: " + fieldName);
    Map<String, Collection<DataSourceRecord>> index = new HashMap<String, Collection<DataSourceRecord>>();
    Soundex soundex = null;
    // phoneticEncoding must be non-null here, since equals is called on it.
    if (phoneticEncoding.equals("soundex")) {
      soundex = new Soundex();
    }
    DataSourceRecord[] dataSourceRecords = this.allRecords().toArray(new DataSourceRecord[0]);
    for (int i = 0; i < dataSourceRecords.length; i++) {
      DataSourceRecord dataSourceRecord = dataSourceRecords[i];
      String key = null;
      if (soundex != null) {
        // Records whose values sound alike share a bucket; "Robert" and "Rupert" both encode to
        // R163.
        key = soundex.soundex(dataSourceRecord.getValue(fieldName));
      } else {
        key = dataSourceRecord.getValue(fieldName);
      }
      // A null field value gives a null key, which HashMap accepts, so all such records share one
      // bucket.
      if (!index.containsKey(key)) {
        index.put(key, new ArrayList<DataSourceRecord>());
      }
      Collection<DataSourceRecord> list = index.get(key);
      list.add(dataSourceRecord);
    }
    return index;
  }

  public Map<String, DataSourceRecord> getRecordMap() {
    return recordMap;
  }
}
