/*
 * Opens a CSV file with opencsv's default parsing and FileReader's platform default charset; the
 * caller must close the reader to release the file.
 */
package edu.torrirex.kcr.recordlinkage.datasource.csv;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * Reads the rows of a CSV file for a linkage data source.
 */
public class LinkageDataSourceCsvReader extends CSVReader {

  /**
   * Opens the given file.
   */
  public LinkageDataSourceCsvReader(File file) throws FileNotFoundException {
    super(new FileReader(file));
  }
}
