package KPI;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Creates the XML report that the other parts fill in: a file in FileGenerationPath named from
 * the server and From_Time, holding an empty root element.
 */
public class CreateResponse {

	/*
	 * Writes <FileGenerationPath>/<server>_<From_Time digits>.xml and returns its path
	 */
	public String createNewXML(String serverName, String From_Time, String FileGenerationPath)
	{
		// Stays empty only if the path cannot be built; a failure while writing still returns the
		// path, of a file that may not exist.
		String fileName = "";
		try
		{
			// "yyyy-MM-dd HH:mm:ss" reduced to digits, as MaxFileAndCache does
			String startDate = From_Time.replaceAll("-","").replaceAll(" ","").replaceAll(":","");
			// Server "test" and From_Time "2026-12-01 00:00:00" give test_20261201000000.xml.
			fileName = new File(FileGenerationPath, serverName+"_"+startDate+".xml").getPath();

			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement("KPI_Report"));
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(fileName));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return fileName;
	}
}
