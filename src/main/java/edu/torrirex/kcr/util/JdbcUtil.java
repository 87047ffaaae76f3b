package edu.torrirex.kcr.util;

/**
 * JdbcUtil Utility class for JDBC
 *
 */
public class JdbcUtil
{
    /**
     * Remove any single quotes from given String
     */
    public static String sanitize(String text)
    {
	// Example: "O'Brien" becomes "OBrien"; a null text throws.
	return text.replaceAll("'", "");
    }
}
