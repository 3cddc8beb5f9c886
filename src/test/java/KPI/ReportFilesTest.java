/*
 * Checks the report files without a database. CreateResponse makes the empty XML report in a JUnit
 * temporary folder. LatencyProflierParser and MaxFileAndCache then add rows to it from text files
 * the test writes, and GenerateHTML renders a report written by hand. Each test reads the result
 * back through XMLParserTest.rows, which turns every DisplayName into one
 * "Name|KPI|Threshold|key=value" string, so a whole report is compared as a list of strings.
 */
package KPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportFilesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the text with the platform charset and returns the same file, so a caller can chain
	 * setLastModified to put it inside or outside the report window.
	 */
	private File write(File file, String text) throws Exception
	{
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	@Test
	public void latencyAddsAveragesOfProfilerFilesInTheWindow() throws Exception
	{
		File perf = folder.newFolder("perf");
		String report = new CreateResponse().createNewXML("test", "2026-12-01 00:00:00", folder.getRoot().getPath());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Noon of the window's first day; files stamped with it count, while the ones stamped an
		// hour before From_Time or an hour after To_Time are expected to add no row.
		long inWindow = sdf.parse("2026-12-01 12:00:00").getTime();
		// two event rows, so each bucket sum is divided by 2; the empty file gives zeros
		write(new File(perf, "latency_profile_a.txt"), "header\nevents_1 10 2 3 4 5 6 7 40 x 1 2\nevents_2 15 2 3 4 5 6 9 50 x 0 1\n").setLastModified(inWindow);
		// A single event row, so its values are expected unchanged in row b.
		write(new File(perf, "latency_profile_b.txt"), "events_1 4 4 4 4 4 4 4 28 x 2 0\n").setLastModified(inWindow);
		write(new File(perf, "latency_profile_empty.txt"), "").setLastModified(inWindow);
		// Same content as b, but the name lacks the latency_profile_ prefix, so no row is expected
		// for it.
		write(new File(perf, "other.txt"), "events_1 4 4 4 4 4 4 4 28 x 2 0\n").setLastModified(inWindow);
		write(new File(perf, "latency_profile_old.txt"), "events_1 4 4 4 4 4 4 4 28 x 2 0\n")
			.setLastModified(sdf.parse("2026-11-30 23:00:00").getTime());
		write(new File(perf, "latency_profile_late.txt"), "events_1 4 4 4 4 4 4 4 28 x 2 0\n")
			.setLastModified(sdf.parse("2026-12-02 01:00:00").getTime());

		LatencyProflierParser.latencyUpdate(perf.getPath(), "2026-12-01 00:00:00", "2026-12-02 00:00:00", report);

		List<String> rows = XMLParserTest.rows(report);
		// Sorted, so the expected list does not depend on the order in which the folder's files
		// are read.
		Collections.sort(rows);
		// Row a traced: the first bucket is (10+15)/2 = 12 and the last (7+9)/2 = 8, while Total
		// 40+50 = 90, Missing ROP 1+0 = 1 and Exceeding KPI 2+1 = 3 are plain sums; the header
		// line and the x column add nothing, and each Name ends with the file name between
		// latency_profile_ and .txt.
		assertEquals(Arrays.asList(
			"Latency Profiler Output:a|Latency Profiler:a||0<=Latency<8min=12|8<=Latency<10min=2|10<=Latency<15min=3"
				+ "|15<=Latency<20min=4|20<=Latency<35min=5|35<=Latency<50min=6|Latency>50min=8|Total=90|Missing ROP=1|Exceeding KPI=3",
			"Latency Profiler Output:b|Latency Profiler:b||0<=Latency<8min=4|8<=Latency<10min=4|10<=Latency<15min=4"
				+ "|15<=Latency<20min=4|20<=Latency<35min=4|35<=Latency<50min=4|Latency>50min=4|Total=28|Missing ROP=2|Exceeding KPI=0",
			"Latency Profiler Output:empty|Latency Profiler:empty||0<=Latency<8min=0|8<=Latency<10min=0|10<=Latency<15min=0"
				+ "|15<=Latency<20min=0|20<=Latency<35min=0|35<=Latency<50min=0|Latency>50min=0|Total=0|Missing ROP=0|Exceeding KPI=0"), rows);
	}

	@Test
	public void fileSizesAddTheFourSections() throws Exception
	{
		String report = new CreateResponse().createNewXML("test", "2026-12-01 00:00:00", folder.getRoot().getPath());
		// The test puts hourly_highest_20261201000000.txt, named from From_Time's digits, into
		// this static path before the update reads it.
		MaxFileAndCache.path = folder.getRoot().getPath();
		// Four sections, each a heading line, then ls -l style lines, then a blank line; the
		// doubled spaces in the A2 line must still parse.
		write(new File(folder.getRoot(), "hourly_highest_20261201000000.txt"),
			"The hourly highest file are:\n"
			+ "-rw-r--r-- 1 dc dc 1200 Dec 1 01:00 A1.xml\n"
			+ "-rw-r--r--  1 dc dc  1300 Dec 1 02:00 A2.xml\n\n"
			+ "The highest file size value is:\n-rw-r--r-- 1 dc dc 1300 Dec 1 02:00 A2.xml\n\n"
			+ "The cache files are:\n-rw-r--r-- 1 dc dc 300 Dec 1 03:00 c.dat\n\n"
			+ "The sum value is:\n300\n");

		MaxFileAndCache.MaxFileAndCacheUpdate("2026-12-01 00:00:00", report);

		// Not sorted: rows keep section order, each Name gets a per-section index, each ls line
		// gives its date and time and its size with the file name in brackets, and the sum section
		// gives SUM=300 with Date Dec 1.
		assertEquals(Arrays.asList(
			"Northbound Files size(Hourly Highest)0|Northbound Files size(Hourly Highest)||Date and Time=Dec 1 01:00|File Size(In KB)=1200(A1.xml)",
			"Northbound Files size(Hourly Highest)1|Northbound Files size(Hourly Highest)||Date and Time=Dec 1 02:00|File Size(In KB)=1300(A2.xml)",
			"Northbound Files size(Daily Highest)0|Northbound Files size(Daily Highest)||Date and Time=Dec 1 02:00|File Size(In KB)=1300(A2.xml)",
			"Cache File Size0|Cache File Size||Date and Time=Dec 1 03:00|File Size(In KB)=300(c.dat)",
			"Sum of Cache File0|Sum of Cache File||Date=Dec 1|SUM=300"), XMLParserTest.rows(report));
	}

	@Test
	public void newReportIsEmptyAndItsPageShowsEveryKPI() throws Exception
	{
		// A folder name with a space; the returned path must still equal the one File builds
		// below.
		File out = folder.newFolder("Result dir");
		String report = new CreateResponse().createNewXML("test", "2026-12-01 00:00:00", out.getPath());
		assertEquals(new File(out, "test_20261201000000.xml").getPath(), report);
		// A new report's root has no child nodes at all, not even whitespace text.
		assertEquals(0, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(report).getDocumentElement().getChildNodes().getLength());

		// Replaces the report with two Loading rows that have different Key sets and one Latency
		// row whose Key name holds an escaped less-than sign.
		write(new File(report), "<KPI_Report>"
			+ "<DisplayName Name=\"Rows\" KPI=\"Loading\" Threshold=\"10\"><Key Name=\"Day\">d1</Key><Key Name=\"Rows\">5</Key></DisplayName>"
			+ "<DisplayName Name=\"Failed\" KPI=\"Loading\" Threshold=\"0\"><Key Name=\"Day\">d1</Key><Key Name=\"Failed\">2</Key></DisplayName>"
			+ "<DisplayName Name=\"Lat\" KPI=\"Latency\" Threshold=\"\"><Key Name=\"0&lt;=Latency\">7</Key></DisplayName></KPI_Report>");
		LinkedHashMap<String,String> dbDetailMap = new LinkedHashMap<String,String>();
		dbDetailMap.put("Server", "test");
		dbDetailMap.put("From_Time", "2026-12-01 00:00:00");
		dbDetailMap.put("To_Time", "2026-12-02 00:00:00");
		new GenerateHTML().createHTML(report, dbDetailMap);

		String page = new String(Files.readAllBytes(new File(out, "test_20261201000000.html").toPath()));
		// The detail map becomes the first table, one th and td row per entry in insertion order.
		assertTrue(page.contains("<tr><th>Server</th><td>test</td></tr><tr><th>From_Time</th><td>2026-12-01 00:00:00</td></tr>"));
		// Columns are Day, Rows, Failed in the order first met; a row lacking a Key gets an empty
		// cell, so Rows has no Failed value and Failed no Rows value.
		assertTrue(page.contains("<h2>Loading</h2><table border=\"1\"><tr><th>Name</th><th>Threshold</th><th>Day</th><th>Rows</th><th>Failed</th></tr>"
			+ "<tr><td>Rows</td><td>10</td><td>d1</td><td>5</td><td></td></tr><tr><td>Failed</td><td>0</td><td>d1</td><td></td><td>2</td></tr></table>"));
		// The empty Threshold gives an empty cell, and the key name's less-than sign is escaped
		// again in the HTML output.
		assertTrue(page.contains("<h2>Latency</h2><table border=\"1\"><tr><th>Name</th><th>Threshold</th><th>0&lt;=Latency</th></tr>"
			+ "<tr><td>Lat</td><td></td><td>7</td></tr></table>"));
	}
}
