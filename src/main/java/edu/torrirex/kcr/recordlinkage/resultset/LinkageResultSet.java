package edu.torrirex.kcr.recordlinkage.resultset;

import edu.torrirex.kcr.recordlinkage.configuration.LinkageConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.DataSourceRecord;
import edu.torrirex.kcr.recordlinkage.datasource.LinkageDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * This object is used to deliver the results of a linkage operation.  All unmatched records are stored in an unmatchedRecords
 * List object, and all matches are stored in positiveMatches or indeterminateMatches based on their scores.
 *
 */
public class LinkageResultSet {

	/**
	 * Set by findLinkedRecords to the configuration and data sources that produced this result.
	 */
	private LinkageConfiguration configuration = null;
	private LinkageDataSource primaryDataSource = null;
	private LinkageDataSource secondaryDataSource = null;

	// Stores all define positive matches between two data sources in a linkage set.
	private List<LinkageMatch> positiveMatches = new ArrayList<LinkageMatch>();

	// Stores a set of secondary records for which no match could be found.
	private List<DataSourceRecord> unmatchedRecords = new ArrayList<DataSourceRecord>();

	// Stores a set of indeterminan matches with a score less than the requested cutoff for the given linkage engine but
	// higher than a secondary score, i.e. less than a positiveMatch cutoff but greater than an unmatched cutoff score.
	private List<LinkageMatch> indeterminateMatches = new ArrayList<LinkageMatch>();

	/**
	 * Getter
	 * @return
	 */
	public List<LinkageMatch> getPositiveMatches() {
		// Returns the list itself, and findLinkedRecords adds to it directly. It holds matches
		// scoring at or above the positive cutoff.
		return positiveMatches;
	}

	/**
	 * Getter
	 * @return
	 */
	public List<DataSourceRecord> getUnmatchedRecords() {
		// Holds only secondary records for which the engine returned no match at all.
		return unmatchedRecords;
	}

	/**
	 * Getter
	 * @return
	 */
	public List<LinkageMatch> getIndeterminateMatches() {
		// Holds matches scoring below the positive cutoff and above the negative cutoff.
		return indeterminateMatches;
	}

	/**
	 * Setter
	 * @param configuration
	 */
	public void setConfiguration(LinkageConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Getter
	 * @return
	 */
	public LinkageConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Setter
	 * @param primaryDataSource
	 */
	public void setPrimaryDataSource(LinkageDataSource primaryDataSource) {
		this.primaryDataSource = primaryDataSource;
	}

	/**
	 * Getter
	 * @return
	 */
	public LinkageDataSource getPrimaryDataSource() {
		return primaryDataSource;
	}

	/**
	 * Setter
	 * @param secondaryDataSource
	 */
	public void setSecondaryDataSource(LinkageDataSource secondaryDataSource) {
		this.secondaryDataSource = secondaryDataSource;
	}

	/**
	 * Getter
	 * @return
	 */
	public LinkageDataSource getSecondaryDataSource() {
		return secondaryDataSource;
	}
}
