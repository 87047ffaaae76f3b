/*
 * Holds one blocking rule as LinkageConfiguration parses it from a "method:primary:secondary"
 * entry, with no setters. Values are kept exactly as given, so case matters: the engine test shows
 * "Soundex" being rejected. Records are compared only within a shared block.
 */
package edu.torrirex.kcr.recordlinkage.configuration;

/**
 * One blocking rule: a method ("exact" or "soundex") applied to a primary and a secondary field.
 *
 */
public class BlockingConfiguration {

	private String method = null;
	private String primaryFieldName = null;
	private String secondaryFieldName = null;

	/**
	 * Constructor for a rule on the given fields.
	 */
	public BlockingConfiguration(String method, String primaryFieldName, String secondaryFieldName) {
		this.method = method;
		this.primaryFieldName = primaryFieldName;
		this.secondaryFieldName = secondaryFieldName;
	}

	/**
	 * Getter
	 * @return
	 */
	public String getMethod() {
		return this.method;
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
}
