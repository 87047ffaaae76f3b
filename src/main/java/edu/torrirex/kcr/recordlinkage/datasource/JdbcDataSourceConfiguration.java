/*
 * Holds what a JDBC linkage source needs: the columns to read, the columns that form a record id,
 * the table, and a way to connect. It can be built from Properties, from explicit driver settings,
 * or around an existing DataSource. Each path ends in initialize, which passes every column and
 * table name through JdbcUtil.sanitize. getConnection opens a connection lazily, from the
 * DataSource if one is set and otherwise through DriverManager. It reuses that connection while it
 * stays open.
 */
package edu.torrirex.kcr.recordlinkage.datasource;

import edu.torrirex.kcr.util.JdbcUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.sql.DataSource;

public class JdbcDataSourceConfiguration {

  /**
   * The columns and recordIdColumns property values are colon-separated lists, such as
   * "last:first:dob".
   */
  public static final String PROPERTY_KEY_COLUMNS = "columns";

  public static final String PROPERTY_KEY_RECORD_ID_COLUMNS = "recordIdColumns";

  public static final String PROPERTY_KEY_TABLE = "table";

  public static final String PROPERTY_KEY_DRIVER = "driverClassName";

  public static final String PROPERTY_KEY_URL = "url";

  public static final String PROPERTY_KEY_USERNAME = "username";

  public static final String PROPERTY_KEY_PASSWORD = "password";

  private String [] columnNames = null;

  /**
   * Cached connection shared by every caller of getConnection.
   */
  private Connection connection = null;

  private DataSource dataSource = null;

  private String [] recordIdColumnNames = null;

  private String tableName = null;

  private String driverClassName = null;

  private String url = null;

  private String username = null;

  private String password = null;

  public JdbcDataSourceConfiguration(Properties properties) {
    this.setDriverClassName(properties.getProperty(PROPERTY_KEY_DRIVER));
    this.setUrl(properties.getProperty(PROPERTY_KEY_URL));
    this.setUsername(properties.getProperty(PROPERTY_KEY_USERNAME));
    this.setPassword(properties.getProperty(PROPERTY_KEY_PASSWORD));
    
    // If the columns or recordIdColumns property is missing, getProperty returns null and split
    // throws NullPointerException.
    this.initialize(properties.getProperty(PROPERTY_KEY_COLUMNS).split(":"), properties.getProperty(PROPERTY_KEY_RECORD_ID_COLUMNS).split(":"), properties.getProperty(PROPERTY_KEY_TABLE));
  }
  
  public JdbcDataSourceConfiguration(String driverClassName, String url, String username, String password, String [] columnNames, String [] recordIdColumnNames, String tableName) {
    this.setDriverClassName(driverClassName);
    this.setUrl(url);
    this.setUsername(username);
    this.setPassword(password);
    
    this.initialize(columnNames, recordIdColumnNames, tableName);
  }

  public JdbcDataSourceConfiguration(DataSource dataSource, String [] columnNames, String [] recordIdColumnNames, String tableName) {
    this.setDataSource(dataSource);
    this.initialize(columnNames, recordIdColumnNames, tableName);
  }

  /**
   * The arrays are sanitized in place and stored without copying, so arrays passed to the explicit
   * constructors are changed for the caller too.
   */
  protected void initialize(String [] columnNames, String [] recordIdColumnNames, String tableName) {
    for (int i = 0; i < columnNames.length; i++) {
      columnNames[i] = JdbcUtil.sanitize(columnNames[i]);
    }
    for (int i = 0; i < recordIdColumnNames.length; i++) {
      recordIdColumnNames[i] = JdbcUtil.sanitize(recordIdColumnNames[i]);
    }
    this.setRecordIdColumnNames(recordIdColumnNames);
    this.setColumnNames(columnNames);
    this.setTableName(JdbcUtil.sanitize(tableName));
  }

  public String[] getColumnNames() {
    return columnNames;
  }

  /**
   * Opened once and cached, so every later call returns the same connection until it is closed. A
   * configured DataSource takes precedence over the driver settings.
   */
  public Connection getConnection() throws SQLException, NamingException, ClassNotFoundException {
    // A closed connection is replaced, so a caller that closes it, as JdbcLinkageDataSource does
    // after reading, gets a fresh one on the next call.
    if (connection == null || connection.isClosed()) {
      if (this.getDataSource() != null) { // we have a configured DataSource
        connection = this.getDataSource().getConnection();
      } else { // We create a JDBC connection directly
        // This path uses driverClassName, url, username and password, which only the Properties
        // and explicit-settings constructors set.
        connection = this.createJdbcConnection();
      }
    }
    return connection;
  }

  protected DataSource getDataSource() {
    return dataSource;
  }

  public String[] getRecordIdColumnNames() {
    return recordIdColumnNames;
  }

  public String getTableName() {
    return tableName;
  }

  protected void setColumnNames(String[] columnNames) {
    this.columnNames = columnNames;
  }

  protected void setConnection(Connection connection) {
    this.connection = connection;
  }

  protected void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  protected void setRecordIdColumnNames(String[] recordIdColumnNames) {
    this.recordIdColumnNames = recordIdColumnNames;
  }

  protected void setTableName(String tableName) {
    this.tableName = tableName;
  }

  protected Connection createJdbcConnection() throws ClassNotFoundException, SQLException {
    // Loading the class lets a driver that registers itself on load become visible to
    // DriverManager; an unknown name throws ClassNotFoundException.
    Class.forName(this.getDriverClassName());
    return DriverManager.getConnection(this.getUrl(), this.getUsername(), this.getPassword());
  }

  protected String getDriverClassName() {
    return driverClassName;
  }

  protected void setDriverClassName(String driverClassName) {
    this.driverClassName = driverClassName;
  }

  protected String getUrl() {
    return url;
  }

  protected void setUrl(String url) {
    this.url = url;
  }

  protected String getUsername() {
    return username;
  }

  protected void setUsername(String username) {
    this.username = username;
  }

  protected String getPassword() {
    return password;
  }

  protected void setPassword(String password) {
    this.password = password;
  }
}
