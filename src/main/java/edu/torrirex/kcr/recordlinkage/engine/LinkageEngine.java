package edu.torrirex.kcr.recordlinkage.engine;

import edu.torrirex.kcr.recordlinkage.LinkageException;
import edu.torrirex.kcr.recordlinkage.configuration.LinkageConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.LinkageDataSource;
import edu.torrirex.kcr.recordlinkage.resultset.LinkageResultSet;

/**
 * A record linkage engine provides the logical methods required to perform pairwise linkage operations on at least one
 * primary and one secondary linkage data source.
 *
 */
public interface LinkageEngine {

	/**
	 * This method is used to initialize the linkage engine with a reference to a LinkageConfiguration. Included in the LinkageConfiguration
	 * relavent information about resources and files used by the LinkageEngine to do its work.
	 *
	 * @param linkageConfiguration
	 */
	public void initialize(LinkageConfiguration linkageConfiguration);

	/**
	 * This method performs a linkage between the two data sources given as arguments.
	 *
	 * @param primaryDataSource
	 * @param secondaryDataSource
	 * @return
	 * @throws LinkageException
	 */
	public LinkageResultSet findLinkedRecords(LinkageDataSource primaryDataSource, LinkageDataSource secondaryDataSource) throws LinkageException;

	/**
	 * Provides a name for the engine.
	 *
	 * @return
	 */
	public String getName();
}
