/*
 * Tests XMLParser.parser against a live MariaDB and provides two helpers the other test classes
 * share: loadRows resets the tables to fixed rows, and rows turns a report into comparable
 * strings. The window is 2026-12-01 00:00:00 to 2026-12-02 00:00:00 for server test, whose blades
 * are engine with id 1 and reader with id 2.
 */
package KPI;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The KPI queries of serverDetails.xml, run against the MariaDB on 127.0.0.1:3306 (root, empty
 * password), with the shipped schema.
 */
public class XMLParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/*
	 * Makes the database from schema.sql and fills it with the rows the tests read
	 */
	static void loadRows() throws Exception
	{
		try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
			Statement st = con.createStatement();
			Scanner schema = new Scanner(XMLParserTest.class.getResourceAsStream("/KPI/schema.sql")).useDelimiter(";"))
		{
			// schema.sql is split at every semicolon, so no statement in it may contain one; blank
			// pieces, such as the one after the last semicolon, are skipped.
			while(schema.hasNext())
			{
				String sql = schema.next().trim();
				if(!sql.isEmpty()) st.execute(sql);
			}
			// Rows are cleared on every call, so repeated runs and the other test classes see the
			// same data.
			st.execute("DELETE FROM server");
			st.execute("DELETE FROM loading");
			st.execute("DELETE FROM sessions");
			st.execute("INSERT INTO server VALUES (1,'test','engine'),(2,'test','reader'),(3,'other','engine')");
			// the window is 2026-12-01 .. 2026-12-02: the rows of 12-03 and of server 3 stay out
			st.execute("INSERT INTO loading VALUES (1,'2026-12-01 01:00:00',500,0),(1,'2026-12-01 02:00:00',700,1),"
				+ "(1,'2026-12-03 01:00:00',9,9),(3,'2026-12-01 01:00:00',8,8)");
			st.execute("INSERT INTO sessions VALUES (2,'2026-12-01 05:00:00',12),(2,'2026-12-01 06:00:00',30),(2,'2026-11-30 06:00:00',99)");
		}
	}

	/*
	 * The report's DisplayName elements as "Name|KPI|Threshold|key=value|..."
	 */
	static List<String> rows(String report) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		NodeList nList = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(report).getElementsByTagName("DisplayName");
		for(int i = 0; i < nList.getLength(); i++)
		{
			Element e = (Element) nList.item(i);
			// An empty Threshold gives two bars in a row, as in the latency and file-size rows.
			String row = e.getAttribute("Name")+"|"+e.getAttribute("KPI")+"|"+e.getAttribute("Threshold");
			NodeList keys = e.getElementsByTagName("Key");
			for(int k = 0; k < keys.getLength(); k++)
			{
				row += "|"+((Element) keys.item(k)).getAttribute("Name")+"="+keys.item(k).getTextContent();
			}
			rows.add(row);
		}
		return rows;
	}

	@Test
	public void queriesWriteTheServersRowsInsideTheWindow() throws Exception
	{
		loadRows();
		// The static path holds no hourly_highest file and the folder passed first is new and
		// empty, so only the query rows are expected.
		MaxFileAndCache.path = folder.getRoot().getPath();
		HashMap<String, String> passedVariable = new HashMap<String, String>();
		passedVariable.put("server", "test");
		passedVariable.put("From_Time", "2026-12-01 00:00:00");
		passedVariable.put("To_Time", "2026-12-02 00:00:00");
		passedVariable.put("DB_UserName", "root");
		passedVariable.put("DB_Password", "");
		passedVariable.put("DB_URL", "127.0.0.1");
		XMLParser.parser(folder.newFolder().getPath(), folder.getRoot().getPath(), passedVariable);

		List<String> rows = rows(new File(folder.getRoot(), "test_20261201000000.xml").getPath());
		Collections.sort(rows);
		// Worked values: Rows_Loaded is 500+700 = 1200 and Failed is 0+1 = 1 from server 1's two
		// rows on 12-01, and Peak_Sessions is the larger of 12 and 30 for server 2.
		assertEquals(Arrays.asList(
			"Failed Loads|Data Loading|0|Day=2026-12-01|Failed=1",
			"Peak Sessions|Reader Sessions|50|Day=2026-12-01|Peak_Sessions=30",
			"Rows Loaded|Data Loading|1000|Day=2026-12-01|Rows_Loaded=1200"), rows);
	}
}
