/*
 * Reads a whole table into the base class's in-memory record map with one SELECT over the
 * configured columns, then relies on the inherited indexing. readAllRecords runs on the first
 * allRecords call and wraps each result row in a ResultSetDataSourceRecord, adding it by id.
 * Afterwards it closes the result set, statement and connection. SQL, naming and driver-loading
 * failures are logged rather than thrown, so allRecords returns whatever rows were added before a
 * failure.
 */
package edu.torrirex.kcr.recordlinkage.datasource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * This should only be used with smaller data sources.  It stores all records in memory.
 *
 */
public class JdbcLinkageDataSource extends AbstractLinkageDataSource {
  
  private static Logger logger = Logger.getLogger(JdbcLinkageDataSource.class.getName());
  
  private JdbcDataSourceConfiguration jdbcDataSourceConfiguration = null;
  
  public JdbcLinkageDataSource(JdbcDataSourceConfiguration jdbcDataSourceConfiguration) {
    this.setJdbcDataSourceConfiguration(jdbcDataSourceConfiguration);
  }
  
  /**
   * Builds the record from the result set's current row using the configured columns and id
   * columns, and stores it in the map at once.
   */
  protected DataSourceRecord getNextDataSourceRecord(ResultSet resultSet) throws SQLException {
    ResultSetDataSourceRecord resultSetDataSourceRecord = new ResultSetDataSourceRecord(this, resultSet, this.getJdbcDataSourceConfiguration().getColumnNames(), this.getJdbcDataSourceConfiguration().getRecordIdColumnNames());
    this.addRecord(resultSetDataSourceRecord);
    return resultSetDataSourceRecord;
  }
  
  /**
   * Columns {"last","first"} and table "person" give "SELECT last, first FROM person"; an empty
   * column array throws ArrayIndexOutOfBoundsException at columns[0].
   */
  protected String getSelectStatementWithColumnsAndTable(String [] columns, String tableName) {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT ").append(columns[0]);
    if (columns.length > 1) {
      for (int i = 1; i < columns.length; i++) {
        sql.append(", ").append(columns[i]);
      }
    }
    sql.append(" FROM ").append(tableName);
    return sql.toString();
  }

  @Override
  protected void readAllRecords() {
    String sql = this.getSelectStatementWithColumnsAndTable(this.getJdbcDataSourceConfiguration().getColumnNames(), this.getJdbcDataSourceConfiguration().getTableName());
    
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;

    try {
      connection = this.getJdbcDataSourceConfiguration().getConnection();
      // The connection's metadata URL is read only for this log line.
      logger.fine("Read all records from jdbc source: " + connection.getMetaData().getURL());
      statement = connection.prepareStatement(sql);
      resultSet = statement.executeQuery();
      int i = 0;
      while (resultSet.next()) {
        // This counts rows, not unique ids; rows sharing an id replace each other in the map.
        i++;
        getNextDataSourceRecord(resultSet);
      }
      logger.fine("Done reading " + Integer.toString(i) + " rows.");
    } catch (SQLException e) {
      logger.log(Level.SEVERE, "SQL Problem", e);
    } catch (NamingException e) {
      logger.log(Level.SEVERE, "JNDI Problem", e);
    } catch (ClassNotFoundException e) {
      logger.log(Level.SEVERE, "JDBC Problem", e);
    } finally {
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (SQLException e) {
          logger.log(Level.SEVERE, "Error closing JDBC Resource", e);
        }
      }
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException e) {
          logger.log(Level.SEVERE, "Error closing JDBC Resource", e);
        }
      }
      if (connection != null) {
        try {
          // This closes the configuration's cached connection, so its next getConnection call
          // opens a new one.
          connection.close();
        } catch (SQLException e) {
          logger.log(Level.SEVERE, "Error closing JDBC Resource", e);
        }
      }
    }

  }

  protected void setJdbcDataSourceConfiguration(JdbcDataSourceConfiguration jdbcDataSourceConfiguration) {
    this.jdbcDataSourceConfiguration = jdbcDataSourceConfiguration;
  }

  protected JdbcDataSourceConfiguration getJdbcDataSourceConfiguration() {
    return jdbcDataSourceConfiguration;
  }
}
