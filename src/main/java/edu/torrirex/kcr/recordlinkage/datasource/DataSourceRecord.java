/*
 * Read-only view of one record: its source, its named string values, its field names and its
 * identifier.
 */
package edu.torrirex.kcr.recordlinkage.datasource;

public interface DataSourceRecord {

  public abstract LinkageDataSource getLinkageDataSource();

  public abstract String getValue(String key);

  public abstract String[] getKeys();

  public abstract String getId();

}
