package edu.torrirex.kcr.recordlinkage.resultset;

import edu.torrirex.kcr.recordlinkage.datasource.DataSourceRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a match that was found when doing a linkage operation between at least two data sources.
 *
 */
public class LinkageMatch {

	/**
	 * Null until setScore is called. findLinkedRecords compares it with the cutoffs, so engines
	 * must set it before returning the match.
	 */
	private Float score = null;
	private DataSourceRecord primaryDataSourceRecord = null;
	private DataSourceRecord secondaryDataSourceRecord = null;
	private Map<String, String> matchAttributes = null;

	/**
	 * Public constructor.
	 */
	public LinkageMatch() {
	}

	/**
	 * Constructor for a match between a primary and a secondary record.
	 */
	public LinkageMatch(DataSourceRecord primaryDataSourceRecord, DataSourceRecord secondaryDataSourceRecord) {
		this.primaryDataSourceRecord = primaryDataSourceRecord;
		this.secondaryDataSourceRecord = secondaryDataSourceRecord;
	}

	/**
	 * Getter
	 * @return
	 */
	public Float getScore() {
		return score;
	}

	/**
	 * Settter for Float score of match
	 * @param score
	 */
	public void setScore(Float score) {
		this.score = score;
	}

	/**
	 * Additional attributes (fields) can be stored with a LinkageMatch object to represent information that feeds into a score for example,
	 * variance score for one matching field in a match etc.
	 * @return
	 */
	public Map<String, String> getMatchAttributes() {
		// Created on first access, so this getter never returns null.
		if(matchAttributes==null) {
			matchAttributes = new HashMap<String, String>();
		}
		return matchAttributes;
	}

	/**
	 * Getter
	 * @return
	 */
	public DataSourceRecord getPrimaryDataSourceRecord() {
		return primaryDataSourceRecord;
	}

	/**
	 * Getter
	 * @return
	 */
	public DataSourceRecord getSecondaryDataSourceRecord() {
		return secondaryDataSourceRecord;
	}

	/**
	 * Setter
	 * @param primaryDataSourceRecord
	 */
	public void setPrimaryDataSourceRecord(DataSourceRecord primaryDataSourceRecord) {
		this.primaryDataSourceRecord = primaryDataSourceRecord;
	}

	/**
	 * Setter
	 * @param secondaryDataSourceRecord
	 */
	public void setSecondaryDataSourceRecord(DataSourceRecord secondaryDataSourceRecord) {
		this.secondaryDataSourceRecord = secondaryDataSourceRecord;
	}
}
