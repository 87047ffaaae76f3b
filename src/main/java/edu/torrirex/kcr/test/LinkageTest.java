/*
 * Runs a record linkage between two data sources from the command line and prints the outcome as
 * tab-separated lines. main checks the argument count and splits each source argument on colons.
 * link then builds a controller, loads the configuration file, gets an engine, builds both data
 * sources through createDataSource and asks the engine for linked records. Positive and
 * indeterminate matches are printed with both record ids and the score, then one line per
 * unmatched record.
 */
package edu.torrirex.kcr.test;

import edu.torrirex.kcr.recordlinkage.LinkageController;
import edu.torrirex.kcr.recordlinkage.LinkageException;
import edu.torrirex.kcr.recordlinkage.configuration.LinkageConfiguration;
import edu.torrirex.kcr.recordlinkage.datasource.DataSourceRecord;
import edu.torrirex.kcr.recordlinkage.datasource.LinkageDataSource;
import edu.torrirex.kcr.recordlinkage.engine.LinkageEngine;
import edu.torrirex.kcr.recordlinkage.resultset.LinkageMatch;
import edu.torrirex.kcr.recordlinkage.resultset.LinkageResultSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class LinkageTest
{
    private static final Logger logger = Logger.getLogger(LinkageTest.class.getName());

    public static final String USAGE = "USAGE: LinkageTest <primaryDataSource> "
	    + "<secondaryDataSource> <linkageConfiguration>";

    /**
     * @param args <primaryDataSource> <secondaryDataSource> <configFile>
     */
    public static void main(String[] args)
    {
	// With fewer than three arguments only the usage text is printed; any arguments after the
	// third are ignored.
	if (args.length < 3)
	{
	    System.out.println(USAGE);
	} else
	{
	    logger.info("Running with arguments: " + Arrays.toString(args));
	    // Splitting on colons turns "people.csv:id:dob" into the file name followed by two ID
	    // column names.
	    String[] primarySplit = args[0].split(":");
	    String[] secondarySplit = args[1].split(":");

	    LinkageTest linkageTest = new LinkageTest();
	    linkageTest.link(primarySplit, secondarySplit, args[2]);
	}
    }

    /**
     * Create a LinkageDataSource from given arguments. If first element ends
     * with .properties read it and create a data source from the properties,
     * otherwise create a data source from the file, using any further
     * elements as ID columns
     * 
     * @throws LinkageException
     * @throws IOException
     */
    protected LinkageDataSource createDataSource(LinkageController linkageController, String[] stringSplit)
	    throws LinkageException, IOException
    {
	LinkageDataSource dataSource = null;

	File file = new File(stringSplit[0]);

	// The extension check ignores case, so "SRC.PROPERTIES" also counts; any further split parts
	// are then not used.
	if (file.getName().toLowerCase().endsWith(".properties"))
	{
	    Properties properties = new Properties();
	    // try-with-resources closes the stream even when load throws.
	    try (FileInputStream in = new FileInputStream(file))
	    {
		properties.load(in);
	    }

	    dataSource = linkageController.createDataSource(properties);
	} else
	{
	    if (stringSplit.length > 1)
	    {
		// We have ID columns
		String[] idColumns = new String[stringSplit.length - 1];
		// Copies every element after the first, so ["a.csv","id","dob"] gives idColumns
		// ["id","dob"].
		for (int i = 0; i < idColumns.length; i++)
		{
		    idColumns[i] = stringSplit[i + 1];
		}
		dataSource = linkageController.createDataSource(file, idColumns);
	    } else
	    {
		dataSource = linkageController.createDataSource(file);
	    }
	}
	return dataSource;
    }

    public void link(String[] primarySplit, String[] secondarySplit, String configFilename)
    {
	try
	{
	    File configFile = new File(configFilename);

	    LinkageController linkageController = new LinkageController();

	    LinkageConfiguration linkageConfiguration = linkageController.createLinkageConfiguration(configFile);

	    // The engine comes from the configuration before either source is built, so a failing
	    // configuration stops the run before any data source file is read.
	    LinkageEngine linkageEngine = linkageController.getLinkageEngine(linkageConfiguration);

	    LinkageDataSource primaryDataSource = createDataSource(linkageController, primarySplit);
	    LinkageDataSource secondaryDataSource = createDataSource(linkageController, secondarySplit);

	    LinkageResultSet resultSet = linkageEngine.findLinkedRecords(primaryDataSource, secondaryDataSource);
	    print("positive", resultSet.getPositiveMatches());
	    print("indeterminate", resultSet.getIndeterminateMatches());
	    // Unmatched records have no partner or score, so only their own id is printed.
	    for (DataSourceRecord record : resultSet.getUnmatchedRecords())
	    {
		System.out.println("unmatched\t" + record.getId());
	    }

	} catch (Exception ex)
	{
	    // Every failure in the run ends here as a printed stack trace and does not reach main.
	    ex.printStackTrace();
	}
    }

    /**
     * Prints one line per match: the list's name, primary record id, secondary record id and score.
     */
    protected void print(String listName, List<LinkageMatch> matches)
    {
	for (LinkageMatch match : matches)
	{
	    System.out.println(listName + "\t" + match.getPrimaryDataSourceRecord().getId() + "\t"
		    + match.getSecondaryDataSourceRecord().getId() + "\t" + match.getScore());
	}
    }
}
