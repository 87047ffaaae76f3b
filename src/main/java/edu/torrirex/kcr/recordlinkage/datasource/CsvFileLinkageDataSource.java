/*
 * Loads a whole CSV file into memory when constructed, taking the first row as field names and
 * each later row as one record. Ids come from the given id columns when they are supplied, and
 * otherwise from the 1-based data row number. Records go into the base class map, so rows with
 * equal ids collapse to the last one read.
 */
package edu.torrirex.kcr.recordlinkage.datasource;

import edu.torrirex.kcr.recordlinkage.datasource.csv.LinkageDataSourceCsvReader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class CsvFileLinkageDataSource extends AbstractLinkageDataSource {

  private Logger logger = Logger.getLogger(CsvFileLinkageDataSource.class.getName() );

  private File file = null;

  private String [] recordIdColumns = null;

  public CsvFileLinkageDataSource(File file) throws IOException {
    logger.fine("Reading CSV file: " + file.getName() + " with no recordIdKeys.");
    this.setFile(file);
    this.initialize();
  }
  
  public CsvFileLinkageDataSource(File file, String [] recordIdColumnNames) throws IOException {
    logger.fine("Reading CSV file: " + file.getName() + " with recordIdKeys: " + Arrays.toString(recordIdColumnNames));
    this.setRecordIdColumns(recordIdColumnNames);
    this.setFile(file);
    this.initialize();
  }

  protected void initialize() throws IOException {
    LinkageDataSourceCsvReader reader = new LinkageDataSourceCsvReader(file);
    List<String []> allRecords = null;
    // try-with-resources on the existing reader variable closes it once readAll returns or throws.
    try (reader) {
      allRecords = reader.readAll();
    }
    String [] fields = null;
    
    // Subtracting one leaves out the header row, so a list with no rows logs -1.
    logger.fine("CSV File should contain " + Integer.toString(allRecords.size() - 1) + " records.");
    
    int currentRow = 0;
    
    for (String [] record : allRecords) {

      if (fields == null) {
        logger.fine("CSV Field Names: " + Arrays.toString(record));
        fields = record;
      } else {
        currentRow++;
        DefaultDataSourceRecord dataSourceRecord = null;
        // With id columns, the id is built lazily from this record's values; id columns
        // {"last","first"} might give "Smith.Jane".
        if (this.getRecordIdColumns() != null) {
          dataSourceRecord =  new DefaultDataSourceRecord(this, record.length, this.getRecordIdColumns());
        } else {
          // Only data rows are counted, so the first row after the header gets id "1".
          dataSourceRecord =  new DefaultDataSourceRecord(this, record.length, Integer.toString(currentRow));
        }
        for (int i = 0; i < record.length; i++) {
          // Names and values are trimmed. A row longer than the header throws
          // ArrayIndexOutOfBoundsException on fields[i], and a shorter row leaves the remaining
          // fields unset, so getValue returns null for them.
          dataSourceRecord.setValue(fields[i].trim(), record[i].trim());
        }
        this.addRecord(dataSourceRecord);
      }
    }
    // By this point the map is filled, so allRecords counts unique ids, which can be fewer than
    // the data rows.
    logger.fine("Found " + Integer.toString(this.allRecords().size()) + " unique records in CSV file.");
  }

  public void setRecordIdColumns(String [] recordIdKeys) {
    this.recordIdColumns = recordIdKeys;
  }

  public String [] getRecordIdColumns() {
    return this.recordIdColumns;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }
}
