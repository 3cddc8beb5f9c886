/*
 * Runs StartResultGeneration.main as from the command line, with server, From_Time, a count, the
 * profiler folder, database user, password, database host and output folder. The first test
 * captures standard output to check the message for bad arguments. The second needs the MariaDB
 * that XMLParserTest.loadRows fills and checks that one run writes both the XML report and its
 * HTML page.
 */
package KPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartResultGenerationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void badInputWritesNoReport() throws Exception
	{
		File out = folder.newFolder();
		// System.out is swapped and restored in finally, so a failing call cannot leave later
		// tests printing into the buffer.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			// Seven arguments, without the output folder; the next call instead gives From_Time
			// without a time of day.
			StartResultGeneration.main(new String[] {"test", "2026-12-01 00:00:00", "1", "perf", "root", "", "localhost"});
			StartResultGeneration.main(new String[] {"test", "2026-12-01", "1", "perf", "root", "", "localhost", out.getPath()});
		}
		finally
		{
			System.setOut(stdout);
		}
		// Across both calls exactly one message line is printed, and no file appears in out.
		assertEquals("Please pass correct parameter", printed.toString().trim());
		assertEquals(0, out.list().length);
	}

	@Test
	public void reportHoldsQueriesLatencyAndFileSizes() throws Exception
	{
		XMLParserTest.loadRows();
		File perf = folder.newFolder("perf");
		Files.write(new File(perf, "latency_profile_a.txt").toPath(), "events_1 1 2 3 4 5 6 7 28 x 0 0\n".getBytes()).toFile()
			.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 12:00:00").getTime());
		MaxFileAndCache.path = folder.getRoot().getPath();
		Files.write(new File(folder.getRoot(), "hourly_highest_20261201000000.txt").toPath(),
			"The hourly highest file are:\n-rw-r--r-- 1 dc dc 1200 Dec 1 01:00 A.xml\n".getBytes());
		File out = folder.newFolder("Result dir");

		// With a count of 1 the page is expected to show To_Time as 2026-12-02 00:00:00.
		StartResultGeneration.main(new String[] {"test", "2026-12-01 00:00:00", "1", perf.getPath(), "root", "", "localhost", out.getPath()});

		List<String> rows = XMLParserTest.rows(new File(out, "test_20261201000000.xml").getPath());
		assertTrue(rows.contains("Peak Sessions|Reader Sessions|50|Day=2026-12-01|Peak_Sessions=30"));
		// Index 3 requires the three query rows to come before the latency rows; with one event
		// row the first bucket stays 1.
		assertTrue(rows.get(3).startsWith("Latency Profiler Output:a|Latency Profiler:a||0<=Latency<8min=1|"));
		assertTrue(rows.contains("Northbound Files size(Hourly Highest)0|Northbound Files size(Hourly Highest)||Date and Time=Dec 1 01:00|File Size(In KB)=1200(A.xml)"));
		String page = new String(Files.readAllBytes(new File(out, "test_20261201000000.html").toPath()));
		assertTrue(page.contains("<td>2026-12-02 00:00:00</td>"));
		assertTrue(page.contains("<h2>Reader Sessions</h2>") && page.contains("<h2>Latency Profiler:a</h2>")
			&& page.contains("<td>1200(A.xml)</td>"));
	}
}
