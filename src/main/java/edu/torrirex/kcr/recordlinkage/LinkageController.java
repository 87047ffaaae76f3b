/*
 * Builds the pieces of a linkage run: a LinkageConfiguration loaded from a properties file, an
 * engine chosen by that configuration's engine name, and data sources backed by a JDBC table or a
 * CSV file. A caller creates the configuration first and passes it to getLinkageEngine. It then
 * hands a primary and a secondary data source to the engine's findLinkedRecords, as the tests do.
 * The controller keeps no state, so one instance can serve any number of linkages.
 */
package edu.torrirex.kcr.recordlinkage;

import edu.torrirex.kcr.recordlinkage.configuration.LinkageConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.CsvFileLinkageDataSource;
import edu.torrirex.kcr.recordlinkage.datasource.JdbcDataSourceConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.JdbcLinkageDataSource;
import edu.torrirex.kcr.recordlinkage.datasource.LinkageDataSource;
import edu.torrirex.kcr.recordlinkage.engine.ExactMatchLinkageEngine;
import edu.torrirex.kcr.recordlinkage.engine.LinkageEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Creates the configuration, engine and data sources of a linkage.
 *
 */
public class LinkageController {

	/**
	 * Reads a linkage configuration from a properties file.
	 */
	public LinkageConfiguration createLinkageConfiguration(File file) throws IOException {
		// The try-with-resources closes the stream even when load fails, so a missing or
		// unreadable file surfaces as IOException before any configuration is built.
		Properties properties = new Properties();
		try (InputStream inputStream = new FileInputStream(file)) {
			properties.load(inputStream);
		}
		return new LinkageConfiguration(properties);
	}

	/**
	 * Creates and initializes the engine that the configuration names.
	 *
	 * @throws LinkageException if no engine has that name
	 */
	public LinkageEngine getLinkageEngine(LinkageConfiguration linkageConfiguration) throws LinkageException {
		// Only the exact engine is known. The comparison runs on the constant, so a null engine
		// name, from a file without the engine key, also lands here and throws instead of failing
		// with NullPointerException.
		if (!ExactMatchLinkageEngine.NAME.equals(linkageConfiguration.getEngineName())) {
			throw new LinkageException("Unknown linkage engine: " + linkageConfiguration.getEngineName());
		}
		LinkageEngine linkageEngine = new ExactMatchLinkageEngine();
		linkageEngine.initialize(linkageConfiguration);
		return linkageEngine;
	}

	/**
	 * Creates a data source over a database table, with the keys of JdbcDataSourceConfiguration.
	 */
	public LinkageDataSource createDataSource(Properties properties) {
		return new JdbcLinkageDataSource(new JdbcDataSourceConfiguration(properties));
	}

	/**
	 * Creates a data source over a CSV file whose record ids are built from the given columns.
	 */
	public LinkageDataSource createDataSource(File file, String[] recordIdColumns) throws IOException {
		return new CsvFileLinkageDataSource(file, recordIdColumns);
	}

	/**
	 * Creates a data source over a CSV file whose record ids are the row numbers.
	 */
	public LinkageDataSource createDataSource(File file) throws IOException {
		return new CsvFileLinkageDataSource(file);
	}
}
