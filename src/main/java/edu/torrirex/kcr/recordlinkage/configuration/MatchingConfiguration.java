/*
 * Holds one matching rule as LinkageConfiguration parses it from "primary:secondary[:missing]",
 * with no setters. A null missingValueString means no value counts as missing. A set one, such as
 * "?", keeps two fields that both hold "?" from matching, as the engine test shows.
 */
package edu.torrirex.kcr.recordlinkage.configuration;

/**
 * One matching rule: a primary and a secondary field that must hold equal values, and an optional value that stands for
 * a missing one and never matches.
 *
 */
public class MatchingConfiguration {

	private String primaryFieldName = null;
	private String secondaryFieldName = null;
	private String missingValueString = null;

	/**
	 * Constructor for a rule on the given fields; missingValueString may be null.
	 */
	public MatchingConfiguration(String primaryFieldName, String secondaryFieldName, String missingValueString) {
		this.primaryFieldName = primaryFieldName;
		this.secondaryFieldName = secondaryFieldName;
		this.missingValueString = missingValueString;
	}

	/**
	 * Getter
	 * @return
	 */
	public String getPrimaryFieldName() {
		return this.primaryFieldName;
	}

	/**
	 * Getter
	 * @return
	 */
	public String getSecondaryFieldName() {
		return this.secondaryFieldName;
	}

	/**
	 * Getter
	 * @return
	 */
	public String getMissingValueString() {
		return this.missingValueString;
	}
}
