/*
 * Stores a record's fields as parallel key and value arrays whose size is fixed at construction
 * and which setValue fills in order. The id is either given directly or built on the first getId
 * call by joining the values of the named id columns with dots. Those column values must therefore
 * be set before getId is first called, because the id is cached after that.
 */
package edu.torrirex.kcr.recordlinkage.datasource;

public class DefaultDataSourceRecord implements DataSourceRecord {

  private LinkageDataSource linkageDataSource = null;
  
  private String [] keys = null;

  private String [] values = null;

  /**
   * Next free slot; a new key takes this slot and advances it.
   */
  private int lastIndex = 0;
  
  private String [] recordIdColumnNames = null;
  
  private String id = null;

  protected DefaultDataSourceRecord() {
    // For use by subclasses
  }

  protected void initialize(int size) {
    this.setKeys(new String[size]);
    this.setValues(new String[size]);
  }

  public DefaultDataSourceRecord(LinkageDataSource linkageDataSource, int size, String [] recordIdColumnNames) {
    this.setLinkageDataSource(linkageDataSource);
    this.setRecordIdColumnNames(recordIdColumnNames);
    this.initialize(size);
  }

  public DefaultDataSourceRecord(LinkageDataSource linkageDataSource, int size, String recordId) {
    this.setLinkageDataSource(linkageDataSource);
    this.setId(recordId);
    this.initialize(size);
  }

  /**
   * Linear scan that returns -1 when the key is absent; unfilled slots hold null and never match.
   */
  protected int getIndex(String key) {
    int index = -1;

    for (int i = 0; i < this.getKeys().length; i++) {
      if (key.equals(this.getKeys()[i])) {
        index = i;
        break;
      }
    }
    return index;
  }

  public void setValue(String key, String value) {
    int index = this.getIndex(key);
    // An existing key has its value overwritten in place and uses no new slot.
    if (index == -1) {
      // Adding more distinct keys than the size throws ArrayIndexOutOfBoundsException.
      index = lastIndex++;
    }
    this.getValues()[index] = value;
    this.getKeys()[index] = key;
  }

  public String getValue(String key) {
    String returnValue = null;
    int index = this.getIndex(key);
    if (index > -1) {
      returnValue = this.getValues()[index];
    }
    return returnValue;
  }
  
  public LinkageDataSource getLinkageDataSource() {
    return linkageDataSource;
  }

  protected String[] getValues() {
    return values;
  }

  public String[] getKeys() {
    return keys;
  }

  public String getId() {
    // The id is built only once, so values set after this call do not change it.
    if (id == null) {
      this.id = generateRecordId(this.getKeys(), this.getRecordIdColumnNames(), this);
    }
    return id;
  }
  
  public static String generateRecordId(String [] columnNames, String [] recordIdColumnNames, DataSourceRecord dataSourceRecord) {
    StringBuffer stringBuffer = new StringBuffer();
    // Columns {"last","first"} with values "Smith" and "Jane" give "Smith.Jane". A missing column
    // appends "null", and an empty array gives "".
    for (int i = 0; i < recordIdColumnNames.length; i++) {
      if (i == 0) {
        stringBuffer.append(dataSourceRecord.getValue(recordIdColumnNames[i]));
      } else {
        stringBuffer.append(".").append(dataSourceRecord.getValue(recordIdColumnNames[i]));
      }
    }
    return stringBuffer.toString();
  }

  protected String[] getRecordIdColumnNames() {
    return recordIdColumnNames;
  }

  protected void setRecordIdColumnNames(String[] recordIdColumnNames) {
    this.recordIdColumnNames = recordIdColumnNames;
  }

  public void setId(String id) {
    this.id = id;
  }

  protected void setLinkageDataSource(LinkageDataSource linkageDataSource) {
    this.linkageDataSource = linkageDataSource;
  }

  protected void setKeys(String[] keys) {
    this.keys = keys;
  }

  protected void setValues(String[] values) {
    this.values = values;
  }
}
