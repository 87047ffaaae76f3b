/*
 * Contract for a record source that lists all its records, supplies maps from a field's exact or
 * phonetically encoded value to the records holding it, and offers a hook to release resources.
 */
package edu.torrirex.kcr.recordlinkage.datasource;

import java.util.Collection;
import java.util.Map;

public interface LinkageDataSource {

  public abstract Collection<DataSourceRecord> allRecords();

  public abstract Map<String, Collection<DataSourceRecord>> getIndex(String fieldName);

  public abstract Map<String, Collection<DataSourceRecord>> getPhoneticIndex(String fieldName, String phoneticEncoding);

  public abstract void dispose();

}
