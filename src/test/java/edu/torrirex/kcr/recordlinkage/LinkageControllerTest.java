/*
 * Tests linkage end to end through the controller: the command-line entry point on the example
 * files, a database table linked against a CSV file, and rejection of an unknown engine. The
 * command-line test captures standard output. The database test first builds an in-memory H2
 * table. Printed output is compared after sorting its lines.
 */
package edu.torrirex.kcr.recordlinkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import edu.torrirex.kcr.recordlinkage.configuration.LinkageConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.JdbcDataSourceConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.JdbcLinkageDataSource;
import edu.torrirex.kcr.recordlinkage.datasource.LinkageDataSource;
import edu.torrirex.kcr.recordlinkage.engine.LinkageEngine;
import edu.torrirex.kcr.recordlinkage.resultset.LinkageResultSet;
import edu.torrirex.kcr.test.LinkageTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.Test;

public class LinkageControllerTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
	 * the table created below is still there when the data sources connect.
	 */
	private static final String URL = "jdbc:h2:mem:people;DB_CLOSE_DELAY=-1";

	private final LinkageController controller = new LinkageController();

	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Swaps System.out for a buffer so that main's printed lines can be returned. The finally
		// block restores the stream even if main throws, so later tests still print normally.
		System.setOut(new PrintStream(buffer, true));
		try {
			LinkageTest.main(args);
		} finally {
			System.setOut(out);
		}
		// Stripping carriage returns lets the expected "\n"-joined strings hold whatever the line
		// separator is.
		return buffer.toString().replace("\r", "");
	}

	@Test
	public void commandLineLinksTheExampleAndPrintsTheResult() {
		assertEquals("positive\t1\ta\t1.0\npositive\t2\tb\t1.0\nunmatched\tc\n", sorted(run("example/primary.csv:id", "example/secondary.csv:sid", "example/linkage.properties")));
		// Without id columns the ids are row numbers.
		assertEquals("positive\t1\t1\t1.0\npositive\t2\t2\t1.0\nunmatched\t3\n", sorted(run("example/primary.csv", "example/secondary.csv", "example/linkage.properties")));
		// With only two arguments the properties file is missing, so main prints its usage text
		// instead of linking.
		assertEquals(LinkageTest.USAGE + "\n", run("example/primary.csv", "example/secondary.csv"));
	}

	private static String sorted(String output) {
		// Going through a set also merges duplicate lines. The expected strings are therefore
		// written in sorted order with no repeats.
		return String.join("\n", new TreeSet<String>(Set.of(output.split("\n")))) + "\n";
	}

	@Test
	public void databaseTableLinksWithCsv() throws Exception {
		try (Connection connection = DriverManager.getConnection(URL)) {
			connection.createStatement().execute("CREATE TABLE people (pid VARCHAR, last VARCHAR, dob VARCHAR);"
					+ "INSERT INTO people VALUES ('p1', 'Smith', '1970-01-02'), ('p2', 'Roberts', '1980-03-04'), ('p3', 'Jones', '1990-05-06')");
		}
		Properties properties = new Properties();
		properties.setProperty("driverClassName", "org.h2.Driver");
		properties.setProperty("url", URL);
		properties.setProperty("table", "people");
		properties.setProperty("columns", "pid:last:dob");
		properties.setProperty("recordIdColumns", "pid");
		LinkageConfiguration configuration = controller.createLinkageConfiguration(new File("example/linkage.properties"));
		LinkageEngine engine = controller.getLinkageEngine(configuration);
		// The table is the primary source and secondary.csv is the secondary; the record ids come
		// from pid and sid.
		LinkageResultSet result = engine.findLinkedRecords(controller.createDataSource(properties), controller.createDataSource(new File("example/secondary.csv"), new String[] {"sid"}));
		assertEquals(2, result.getPositiveMatches().size());
		assertEquals("p2", result.getPositiveMatches().stream().filter(m -> m.getSecondaryDataSourceRecord().getId().equals("b")).findFirst().get().getPrimaryDataSourceRecord().getId());
		assertEquals("c", result.getUnmatchedRecords().get(0).getId());

		JdbcConnectionPool pool = JdbcConnectionPool.create(URL, "", "");
		// Built on an existing pool rather than properties. The ids read back show the id columns'
		// values joined with a dot, last before pid, as in "Smith.p1".
		LinkageDataSource source = new JdbcLinkageDataSource(new JdbcDataSourceConfiguration(pool, new String[] {"pid", "last"}, new String[] {"last", "pid"}, "people"));
		Set<String> ids = new TreeSet<String>();
		source.allRecords().forEach(record -> ids.add(record.getId()));
		assertEquals(Set.of("Smith.p1", "Roberts.p2", "Jones.p3"), ids);
		// The connection goes back to the pool once the rows are read.
		assertEquals(0, pool.getActiveConnections());
	}

	@Test
	public void unknownEngineFails() {
		Properties properties = new Properties();
		properties.setProperty("engine", "fuzzy");
		properties.setProperty("positiveMatchCutoffScore", "1");
		properties.setProperty("negativeMatchCutoffScore", "0");
		assertThrows(LinkageException.class, () -> controller.getLinkageEngine(new LinkageConfiguration(properties)));
	}
}
