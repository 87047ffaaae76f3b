package edu.torrirex.kcr.recordlinkage.engine;

import edu.torrirex.kcr.recordlinkage.LinkageException;
import edu.torrirex.kcr.recordlinkage.configuration.BlockingConfiguration;
import edu.torrirex.kcr.recordlinkage.configuration.LinkageConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.DataSourceRecord;
import edu.torrirex.kcr.recordlinkage.datasource.LinkageDataSource;
import edu.torrirex.kcr.recordlinkage.resultset.LinkageMatch;
import edu.torrirex.kcr.recordlinkage.resultset.LinkageResultSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.codec.language.Soundex;

/**
 * Defines an abstract LinkageEngine which provides blocking based on exact indexes and Soundex phonetic indexes of the
 * primary data source.  All blocking logic takes place in the abstract class, and matches returned by subclasses are sorted
 * into the result set by the configured cutoff scores, leaving only the task of producing individual matches to the subclasses.
 *
 */
public abstract class AbstractLinkageEngine implements LinkageEngine {

	private static final Logger logger = Logger.getLogger(AbstractLinkageEngine.class.getName());

	private LinkageConfiguration linkageConfiguration = null;

	/**
	 * Filled by buildUnblockedLists and cleared when each findLinkedRecords call starts. Because
	 * these are sets, a record admitted by several blocking rules is held once.
	 */
	private Set<DataSourceRecord> primaryUnblocked = new HashSet<DataSourceRecord>();
	private Set<DataSourceRecord> secondaryUnblocked = new HashSet<DataSourceRecord>();

	public void initialize(LinkageConfiguration linkageConfiguration) {
		setLinkageConfiguration(linkageConfiguration);
	}

	protected void setLinkageConfiguration(LinkageConfiguration linkageConfiguration) {
		this.linkageConfiguration = linkageConfiguration;
	}

	public LinkageConfiguration getLinkageConfiguration() {
		return this.linkageConfiguration;
	}

	/**
	 * This method is implemented by subclasses to define the matching logic capable of taking a primary data source and an instance
	 * of a DataSourceRecord and providing a set of LinkageMatches.
	 *
	 * @param primaryDataSource
	 * @param secondaryDataSourceRecord
	 * @return
	 * @throws LinkageException
	 */
	public abstract List<LinkageMatch> getLinkageMatches(LinkageDataSource primaryDataSource, DataSourceRecord secondaryDataSourceRecord) throws LinkageException;

	/**
	 *  Excute the blocking logic based on the configuration provided, keeping only records whose blocking keys match (exactly or by
	 *  Soundex) on the configured field pairs in the primary and secondary data source.   This will not produce any matches, rather it
	 *  will reduce the set of records passed to the matching logic.
	 *
	 * @param primaryDataSource
	 * @param secondaryDataSource
	 * @throws LinkageException if a blocking method is neither "exact" nor "soundex"
	 */
	protected void buildUnblockedLists(LinkageDataSource primaryDataSource, LinkageDataSource secondaryDataSource) throws LinkageException {
		// If blocking configuration not specified, do not block
		if(!getLinkageConfiguration().getBlockingConfigurationList().isEmpty()) {
			// Blocking rules are combined as a union. A record is kept if any one rule matches it,
			// not only if all of them do.
			Iterator<BlockingConfiguration> blockingConfigurationIterator = getLinkageConfiguration().getBlockingConfigurationList().iterator();
			while(blockingConfigurationIterator.hasNext()) {
				BlockingConfiguration blockingConfiguration = blockingConfigurationIterator.next();
				Map<String, Collection<DataSourceRecord>> primaryIndex = null;

				logger.fine(new StringBuilder("Blocking all records with ")
						.append(blockingConfiguration.getMethod())
						.append(" match to primary/secondary fields: ")
						.append(blockingConfiguration.getPrimaryFieldName())
						.append("/")
						.append(blockingConfiguration.getSecondaryFieldName())
						.toString());

				// Load primary index
				if(blockingConfiguration.getMethod().equals("exact")) {
					// Method names are compared case-sensitively: only "exact" and "soundex" load an
					// index, and any other method fails the linkage.
					primaryIndex = primaryDataSource.getIndex(blockingConfiguration.getPrimaryFieldName());
				} else if(blockingConfiguration.getMethod().equals("soundex")) {
					primaryIndex = primaryDataSource.getPhoneticIndex(blockingConfiguration.getPrimaryFieldName(), "soundex");
				} else {
					throw new LinkageException("Unknown blocking method: " + blockingConfiguration.getMethod());
				}

				// Filter secondary records
				Iterator<DataSourceRecord> iterator = secondaryDataSource.allRecords().iterator();
				while(iterator.hasNext()) {
					DataSourceRecord currentSecondaryRecord = iterator.next();
					String fieldValue = currentSecondaryRecord.getValue(blockingConfiguration.getSecondaryFieldName());
					if(blockingConfiguration.getMethod().equals("soundex")) {
						// Encodes the secondary value so it can be looked up among the phonetic
						// index keys. For example, "Robert" and "Rupert" both encode to R163 and
						// so fall in the same block.
						fieldValue = new Soundex().soundex(fieldValue);
					}
					if(primaryIndex.containsKey(fieldValue)) {
						Collection<DataSourceRecord> records = primaryIndex.get(fieldValue);
						// Every primary record sharing the key is kept, not just one.
						getPrimaryUnblocked().addAll(records);
						getSecondaryUnblocked().add(currentSecondaryRecord);
					}
				}
			}
		} else {
			logger.fine("No Blocking Configuration, using all records from both data sources...");
			// Without blocking, every record from both sources goes on to matching.
			getPrimaryUnblocked().addAll(primaryDataSource.allRecords());
			getSecondaryUnblocked().addAll(secondaryDataSource.allRecords());
		}
		logger.fine(new StringBuilder("Primary/Secondary unblocked records: ")
				.append(Integer.toString(getPrimaryUnblocked().size()))
				.append("/")
				.append(Integer.toString(getSecondaryUnblocked().size()))
				.toString());
	}

	/**
	 * Performs a linkage between the primary and secondary Data Sources: blocks the records, obtains matches for each unblocked
	 * secondary record from the subclass and sorts them by the configured cutoff scores.
	 */
	public LinkageResultSet findLinkedRecords(LinkageDataSource primaryDataSource, LinkageDataSource secondaryDataSource) throws LinkageException {
		logger.fine(new StringBuilder("Started linkage with engine: ")
				.append(getName())
				.toString());

		LinkageResultSet linkageResultSet = new LinkageResultSet();
		linkageResultSet.setConfiguration(getLinkageConfiguration());
		linkageResultSet.setPrimaryDataSource(primaryDataSource);
		linkageResultSet.setSecondaryDataSource(secondaryDataSource);

		// Build unblocked lists, this populates primaryUnblocked and secondaryUnblocked from the given arguments.
		getPrimaryUnblocked().clear();
		getSecondaryUnblocked().clear();
		buildUnblockedLists(primaryDataSource, secondaryDataSource);

		// Iterate through all secondary records, and obtain a set of LinkageMatches using the impelemnted getLinkageMatches method
		// in the implementing LinkageEngine.
		DataSourceRecord[] secondaryArray = getSecondaryUnblocked().toArray(new DataSourceRecord[0]);
		logger.fine(new StringBuilder("Matching ")
				.append(Integer.toString(secondaryArray.length))
				.append(" secondary records...")
				.toString());
		for(int i=0; i<secondaryArray.length; i++) {
			DataSourceRecord secondaryDataSourceRecord = secondaryArray[i];
			// The whole primary data source is passed, not primaryUnblocked. Blocking here only
			// narrows which secondary records get matched.
			List<LinkageMatch> linkageMatches = getLinkageMatches(primaryDataSource, secondaryDataSourceRecord);
			if(!linkageMatches.isEmpty()) {
				Iterator<LinkageMatch> iterator = linkageMatches.iterator();
				while(iterator.hasNext()) {
					LinkageMatch linkageMatch = iterator.next();
					// Sort each match by score: at or above the positive cutoff, above the negative cutoff, or dropped.
					if(linkageMatch.getScore() >= getLinkageConfiguration().getPositiveMatchCutoffScore()) {
						linkageResultSet.getPositiveMatches().add(linkageMatch);
					} else if(linkageMatch.getScore() > getLinkageConfiguration().getNegativeMatchCutoffScore()) {
						linkageResultSet.getIndeterminateMatches().add(linkageMatch);
					}
				}
			} else {
				// Only a record with no matches at all is listed as unmatched. One whose matches
				// all score at or below the negative cutoff appears in no list.
				linkageResultSet.getUnmatchedRecords().add(secondaryDataSourceRecord);
			}
		}

		logger.fine(new StringBuilder("Matching Done, found ")
				.append(linkageResultSet.getPositiveMatches().size())
				.append(" positive matches, ")
				.append(linkageResultSet.getIndeterminateMatches().size())
				.append(" indeterminate matches, ")
				.append(linkageResultSet.getUnmatchedRecords().size())
				.append(" unmatched secondary records.")
				.toString());

		return linkageResultSet;
	}

	/**
	 * Getter
	 * @return
	 */
	public Set<DataSourceRecord> getPrimaryUnblocked() {
		return primaryUnblocked;
	}

	/**
	 * Getter
	 * @return
	 */
	public Set<DataSourceRecord> getSecondaryUnblocked() {
		return secondaryUnblocked;
	}
}
