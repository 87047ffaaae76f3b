/*
 * Copies the ResultSet's current row into a record of string values, so the values stay readable
 * after the cursor moves on.
 */
package edu.torrirex.kcr.recordlinkage.datasource;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds the values of the row a ResultSet's cursor is on, keyed by the given column names.
 */
public class ResultSetDataSourceRecord extends DefaultDataSourceRecord {

  /**
   * Copies the current row; the columns are read in the order they were selected.
   */
  public ResultSetDataSourceRecord(LinkageDataSource linkageDataSource, ResultSet resultSet, String [] columnNames, String [] recordIdColumnNames) throws SQLException {
    super(linkageDataSource, columnNames.length, recordIdColumnNames);
    for (int i = 0; i < columnNames.length; i++) {
      // JDBC column indexes start at 1, hence i + 1. Each value is read with getString, which
      // gives null for SQL NULL.
      this.setValue(columnNames[i], resultSet.getString(i + 1));
    }
  }
}
