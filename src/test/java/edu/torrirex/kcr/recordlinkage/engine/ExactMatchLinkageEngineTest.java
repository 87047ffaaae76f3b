/*
 * Tests the exact engine on small CSV files written to a temporary folder, each with an id column
 * used as the record id. Helpers build an engine from blocking, matching and positive cutoff
 * strings. Other helpers reduce results to "primary-secondary" id pairs or to plain ids for
 * comparison. The cases cover soundex blocking, missing values, unknown fields and methods, and
 * how the cutoff splits matches between positive and indeterminate.
 */
package edu.torrirex.kcr.recordlinkage.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import edu.torrirex.kcr.recordlinkage.LinkageController;
import edu.torrirex.kcr.recordlinkage.LinkageException;
import edu.torrirex.kcr.recordlinkage.configuration.LinkageConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.DataSourceRecord;
import edu.torrirex.kcr.recordlinkage.datasource.LinkageDataSource;
import edu.torrirex.kcr.recordlinkage.resultset.LinkageMatch;
import edu.torrirex.kcr.recordlinkage.resultset.LinkageResultSet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExactMatchLinkageEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LinkageController controller = new LinkageController();

	private LinkageDataSource source(String... lines) throws IOException {
		// Each call writes a new temporary file with one line per argument, header first; the
		// TemporaryFolder rule deletes these files after the test.
		File file = folder.newFile();
		Files.write(file.toPath(), List.of(lines));
		return controller.createDataSource(file, new String[] {"id"});
	}

	private LinkageEngine engine(String blocking, String matching, String positiveCutoff) throws LinkageException {
		// The negative cutoff is fixed at 0 and only the positive one varies; an empty blocking or
		// matching string gives no rules of that kind.
		Properties properties = new Properties();
		properties.setProperty("engine", "exact");
		properties.setProperty("positiveMatchCutoffScore", positiveCutoff);
		properties.setProperty("negativeMatchCutoffScore", "0");
		properties.setProperty("blocking", blocking);
		properties.setProperty("matching", matching);
		return controller.getLinkageEngine(new LinkageConfiguration(properties));
	}

	private static List<String> pairs(List<LinkageMatch> matches) {
		List<String> pairs = new ArrayList<String>();
		for (LinkageMatch match : matches) {
			pairs.add(match.getPrimaryDataSourceRecord().getId() + "-" + match.getSecondaryDataSourceRecord().getId());
		}
		return pairs;
	}

	private static List<String> ids(List<DataSourceRecord> records) {
		List<String> ids = new ArrayList<String>();
		for (DataSourceRecord record : records) {
			ids.add(record.getId());
		}
		return ids;
	}

	@Test
	public void soundexBlockingKeepsOnlyTheCurrentLinkagesRecords() throws Exception {
		LinkageEngine engine = engine("soundex:first:first", "dob:dob", "1");
		LinkageDataSource primary = source("id,first,dob", "1,Robert,1980", "2,John,1970");
		LinkageDataSource secondary = source("id,first,dob", "a,Rupert,1980", "b,Zed,1970");
		LinkageResultSet result = engine.findLinkedRecords(primary, secondary);
		// b would match 2 on dob, but has no block.
		assertEquals(List.of("1-a"), pairs(result.getPositiveMatches()));
		assertTrue(result.getIndeterminateMatches().isEmpty());
		assertTrue(result.getUnmatchedRecords().isEmpty());
		assertSame(primary, result.getPrimaryDataSource());
		assertSame(secondary, result.getSecondaryDataSource());
		assertSame(((AbstractLinkageEngine) engine).getLinkageConfiguration(), result.getConfiguration());

		// The same engine is reused with a new secondary source. c agrees with no primary record
		// on dob, so it ends unmatched, and a and b from the earlier run do not reappear.
		result = engine.findLinkedRecords(primary, source("id,first,dob", "c,Jon,1999"));
		assertTrue(result.getPositiveMatches().isEmpty());
		assertEquals(List.of("c"), ids(result.getUnmatchedRecords()));

		// Method names are case-sensitive: "Soundex" is not accepted, and the failure comes from
		// findLinkedRecords, not from building the engine.
		assertThrows(LinkageException.class, () -> engine("Soundex:first:first", "dob:dob", "1").findLinkedRecords(primary, secondary));
	}

	@Test
	public void missingValueDoesNotMatchAndAbsentFieldFails() throws Exception {
		LinkageDataSource primary = source("id,first,dob", "1,?,1980");
		LinkageDataSource secondary = source("id,first,dob", "a,?,1980");
		// Both first fields hold the missing value "?", so that rule fails even though dob agrees.
		// The pair is therefore not positive at cutoff 1, and a ends unmatched.
		LinkageResultSet result = engine("", "first:first:?,dob:dob", "1").findLinkedRecords(primary, secondary);
		assertTrue(result.getPositiveMatches().isEmpty());
		assertEquals(List.of("a"), ids(result.getUnmatchedRecords()));

		// A matching field absent from the CSV header throws LinkageException during linkage
		// instead of being treated as missing.
		assertThrows(LinkageException.class, () -> engine("", "first:nickname", "1").findLinkedRecords(primary, secondary));
	}

	@Test
	public void cutoffsSortMatchesIntoPositiveOrIndeterminate() throws Exception {
		LinkageDataSource primary = source("id,dob", "1,1980");
		LinkageDataSource secondary = source("id,dob", "a,1980");
		assertEquals(List.of("1-a"), pairs(engine("", "dob:dob", "1").findLinkedRecords(primary, secondary).getPositiveMatches()));
		// One agreeing rule reaches a positive cutoff of 1 but not 2, so the same pair moves from
		// positive to indeterminate.
		LinkageResultSet result = engine("", "dob:dob", "2").findLinkedRecords(primary, secondary);
		assertTrue(result.getPositiveMatches().isEmpty());
		assertEquals(List.of("1-a"), pairs(result.getIndeterminateMatches()));
	}
}
