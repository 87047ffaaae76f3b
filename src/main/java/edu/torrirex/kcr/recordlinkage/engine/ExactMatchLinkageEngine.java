package edu.torrirex.kcr.recordlinkage.engine;

import edu.torrirex.kcr.recordlinkage.LinkageException;
import edu.torrirex.kcr.recordlinkage.configuration.MatchingConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.DataSourceRecord;
import edu.torrirex.kcr.recordlinkage.datasource.LinkageDataSource;
import edu.torrirex.kcr.recordlinkage.resultset.LinkageMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A subclass of the abstract linkage engine, matching records exactly on every configured field pair.  Note, for this object
 * to run properly, you need to provide a mapping of the columns between the primary and secondary data sources.  If you do not do this, this engine
 * will not know how to find matches between records.
 *
 */
public class ExactMatchLinkageEngine extends AbstractLinkageEngine {

	private static final Logger logger = Logger.getLogger(ExactMatchLinkageEngine.class.getName());

	public static final String NAME = "exact";

	public static Float EXACT_MATCH_SCORE = new Float(1);
	public static Float NO_MATCH_SCORE = new Float(-1);

	private MatchingConfiguration[] matchingConfiguration = null;

	/**
	 * Getter
	 * @return
	 */
	protected MatchingConfiguration[] getMatchingConfiguration() {
		// Copied from the configuration on first use and cached, so later changes to the
		// configuration's matching list are not seen.
		if(matchingConfiguration==null) {
			matchingConfiguration = getLinkageConfiguration().getMatchingConfigurationList().toArray(new MatchingConfiguration[0]);
		}
		return matchingConfiguration;
	}

	/**
	 * Getter
	 */
	public String getName() {
		return NAME;
	}

	/**
	 * Returns a match for every primary record whose values equal the secondary record's values on all configured field pairs.
	 */
	@Override
	public List<LinkageMatch> getLinkageMatches(LinkageDataSource primaryDataSource, DataSourceRecord secondaryDataSourceRecord) throws LinkageException {
		List<LinkageMatch> matches = new ArrayList<LinkageMatch>();
		// Counts, for this secondary record only, how many field pairs each primary record has
		// matched so far.
		Map<DataSourceRecord, Integer> recordMap = new HashMap<DataSourceRecord, Integer>();

		// Iterate through all the matching configuration properties and perform an exact match on each field pair
		for(int i=0; i<getMatchingConfiguration().length; i++) {
			MatchingConfiguration matchingConfiguration = getMatchingConfiguration()[i];

			String missingValue = matchingConfiguration.getMissingValueString();
			String secondaryFieldValue = secondaryDataSourceRecord.getValue(matchingConfiguration.getSecondaryFieldName());
			if(secondaryFieldValue!=null) {
				// Only match on values that are not the configured missing value
				if(!secondaryFieldValue.equals(missingValue)) {
					Map<String, Collection<DataSourceRecord>> index = primaryDataSource.getIndex(matchingConfiguration.getPrimaryFieldName());
					if(index.containsKey(secondaryFieldValue)) {
						Collection<DataSourceRecord> currentRecords = index.get(secondaryFieldValue);
						Iterator<DataSourceRecord> iterator = currentRecords.iterator();
						while(iterator.hasNext()) {
							DataSourceRecord primaryDataSourceRecord = iterator.next();
							Integer count = 1;
							if(recordMap.containsKey(primaryDataSourceRecord)) {
								count = recordMap.get(primaryDataSourceRecord) + 1;
							}
							recordMap.put(primaryDataSourceRecord, count);

							// If every match column in the current DataSourceRecord has been met, add a match (column matches == matchingConfiguration count)
							if(count==getMatchingConfiguration().length) {
								LinkageMatch linkageMatch = new LinkageMatch(primaryDataSourceRecord, secondaryDataSourceRecord);
								linkageMatch.setScore(EXACT_MATCH_SCORE);
								matches.add(linkageMatch);
							}
						}
					}
				}
			} else {
				// A null value means the field is absent from the secondary record, which stops
				// the whole linkage rather than skipping the record.
				String message = new StringBuilder("Cannot find field: ")
						.append(matchingConfiguration.getSecondaryFieldName())
						.append(" in secondary data source.")
						.toString();
				logger.severe(message);
				throw new LinkageException(message);
			}
		}
		return matches;
	}
}
