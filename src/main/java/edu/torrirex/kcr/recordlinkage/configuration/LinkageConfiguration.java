/*
 * Parses a Properties object into the settings of one linkage: the engine name, two float cutoff
 * scores, and ordered lists of blocking and matching rules. All parsing happens once in the
 * constructor, and the getters then return the parsed values. The two lists are returned directly
 * rather than copied, so every caller shares the same mutable lists.
 */
package edu.torrirex.kcr.recordlinkage.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The settings of one linkage: the engine to use, its cutoff scores, and its blocking and matching rules, read from
 * properties.
 *
 */
public class LinkageConfiguration {

	/**
	 * Property keys read by the Properties constructor.
	 */
	public static final String PROPERTY_KEY_ENGINE = "engine";

	public static final String PROPERTY_KEY_POSITIVE_MATCH_CUTOFF_SCORE = "positiveMatchCutoffScore";

	public static final String PROPERTY_KEY_NEGATIVE_MATCH_CUTOFF_SCORE = "negativeMatchCutoffScore";

	public static final String PROPERTY_KEY_BLOCKING = "blocking";

	public static final String PROPERTY_KEY_MATCHING = "matching";

	private String engineName = null;
	private float positiveMatchCutoffScore = 0;
	private float negativeMatchCutoffScore = 0;
	private List<BlockingConfiguration> blockingConfigurationList = new ArrayList<BlockingConfiguration>();
	private List<MatchingConfiguration> matchingConfigurationList = new ArrayList<MatchingConfiguration>();

	/**
	 * blocking and matching hold comma-separated rules, "method:primaryField:secondaryField" and
	 * "primaryField:secondaryField[:missingValue]"; absent or empty means no rules. A missing cutoff score throws
	 * NullPointerException.
	 */
	public LinkageConfiguration(Properties properties) {
		this.engineName = properties.getProperty(PROPERTY_KEY_ENGINE);
		// Float.parseFloat throws NumberFormatException for text that is not a number, so a bad
		// value fails before any rule is read.
		this.positiveMatchCutoffScore = Float.parseFloat(properties.getProperty(PROPERTY_KEY_POSITIVE_MATCH_CUTOFF_SCORE));
		this.negativeMatchCutoffScore = Float.parseFloat(properties.getProperty(PROPERTY_KEY_NEGATIVE_MATCH_CUTOFF_SCORE));
		for (String rule : splitRules(properties.getProperty(PROPERTY_KEY_BLOCKING))) {
			// A plain split drops trailing empty strings, so a rule with fewer than three parts,
			// such as "exact:last" or "exact:last:", throws ArrayIndexOutOfBoundsException. Parts
			// beyond the third are ignored.
			String[] fields = rule.split(":");
			this.blockingConfigurationList.add(new BlockingConfiguration(fields[0], fields[1], fields[2]));
		}
		for (String rule : splitRules(properties.getProperty(PROPERTY_KEY_MATCHING))) {
			// A trailing colon keeps an empty missing value, so "a:b:" never matches empty fields.
			String[] fields = rule.split(":", -1);
			// For example, "first:first:?" gives the missing value "?", "dob:dob" gives null, and
			// a rule with only one part throws ArrayIndexOutOfBoundsException.
			this.matchingConfigurationList.add(new MatchingConfiguration(fields[0], fields[1], fields.length > 2 ? fields[2] : null));
		}
	}

	private static String[] splitRules(String value) {
		// Trims the whole value and the spaces around each comma, so " a:b , c:d " yields "a:b"
		// and "c:d". Spaces inside a rule are kept.
		return (value == null || value.trim().isEmpty()) ? new String[0] : value.trim().split("\\s*,\\s*");
	}

	/**
	 * Getter for the name of the engine to use, e.g. "exact".
	 * @return
	 */
	public String getEngineName() {
		return this.engineName;
	}

	/**
	 * Getter
	 * @return
	 */
	public float getPositiveMatchCutoffScore() {
		return this.positiveMatchCutoffScore;
	}

	/**
	 * Getter
	 * @return
	 */
	public float getNegativeMatchCutoffScore() {
		return this.negativeMatchCutoffScore;
	}

	/**
	 * Getter
	 * @return
	 */
	public List<BlockingConfiguration> getBlockingConfigurationList() {
		return this.blockingConfigurationList;
	}

	/**
	 * Getter
	 * @return
	 */
	public List<MatchingConfiguration> getMatchingConfigurationList() {
		return this.matchingConfigurationList;
	}
}
