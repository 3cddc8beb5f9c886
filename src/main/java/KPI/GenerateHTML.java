package KPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns the finished XML report into an HTML page beside it (same name, .html): a table of the
 * server and window, then a heading and a table per KPI.
 */
public class GenerateHTML {

	/*
	 * Each DisplayName of a KPI is a row: its Name, its Threshold and its Key values, under
	 * columns headed by the Keys' Name attributes.
	 */
	public void createHTML(String XMLFileName, LinkedHashMap<String,String> dbDetailMap)
	{
		try
		{
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document report = documentBuilder.parse(XMLFileName);

			// DisplayName elements grouped by their KPI attribute, in the report's order
			LinkedHashMap<String,List<Element>> kpiMap = new LinkedHashMap<String,List<Element>>();
			NodeList nList = report.getElementsByTagName("DisplayName");
			for(int temp = 0; temp < nList.getLength(); temp++)
			{
				Element eElement = (Element) nList.item(temp);
				String kpiName = eElement.getAttribute("KPI");
				// A DisplayName without a KPI attribute is grouped under the empty name, as
				// getAttribute returns "" for it.
				if(!kpiMap.containsKey(kpiName))
				{
					kpiMap.put(kpiName, new ArrayList<Element>());
				}
				kpiMap.get(kpiName).add(eElement);
			}

			Document page = documentBuilder.newDocument();
			Element html = add(page, page, "html", null);
			add(page, add(page, html, "head", null), "title", "KPI Report");
			Element body = add(page, html, "body", null);
			add(page, body, "h1", "KPI Report");
			Element table = add(page, body, "table", null);
			table.setAttribute("border", "1");
			// Rows keep the order of dbDetailMap, so a LinkedHashMap shows Server, From_Time,
			// To_Time as inserted.
			for(Map.Entry<String,String> detail : dbDetailMap.entrySet())
			{
				Element tr = add(page, table, "tr", null);
				add(page, tr, "th", detail.getKey());
				add(page, tr, "td", detail.getValue());
			}

			for(String kpiName : kpiMap.keySet())
			{
				List<Element> rows = kpiMap.get(kpiName);
				// The columns are every Key name of the KPI's rows, in the order first met
				LinkedHashSet<String> columns = new LinkedHashSet<String>();
				// Rows with Keys Day, Rows and Day, Failed give the columns Day, Rows, Failed.
				for(Element row : rows)
				{
					NodeList keys = row.getElementsByTagName("Key");
					for(int i = 0; i < keys.getLength(); i++)
					{
						columns.add(((Element) keys.item(i)).getAttribute("Name"));
					}
				}

				add(page, body, "h2", kpiName);
				// From here table is this KPI's table; the details table is already complete.
				table = add(page, body, "table", null);
				table.setAttribute("border", "1");
				Element tr = add(page, table, "tr", null);
				add(page, tr, "th", "Name");
				add(page, tr, "th", "Threshold");
				for(String column : columns)
				{
					add(page, tr, "th", column);
				}
				for(Element row : rows)
				{
					HashMap<String,String> values = new HashMap<String,String>();
					NodeList keys = row.getElementsByTagName("Key");
					for(int i = 0; i < keys.getLength(); i++)
					{
						// If a row has two Keys of the same name, the later value fills the cell.
						values.put(((Element) keys.item(i)).getAttribute("Name"), keys.item(i).getTextContent());
					}
					tr = add(page, table, "tr", null);
					add(page, tr, "td", row.getAttribute("Name"));
					add(page, tr, "td", row.getAttribute("Threshold"));
					for(String column : columns)
					{
						// A row lacking a column gets an empty cell, so every row has as many
						// cells as the header.
						add(page, tr, "td", values.containsKey(column) ? values.get(column) : "");
					}
				}
			}

			DOMSource source = new DOMSource(page);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// The html method writes no XML declaration and still escapes text, so a Key name
			// "0<=Latency" appears as 0&lt;=Latency.
			transformer.setOutputProperty(OutputKeys.METHOD, "html");
			// Only a trailing ".xml" is dropped: r.xml gives r.html, while a name without it just
			// gains ".html".
			StreamResult result = new StreamResult(XMLFileName.replaceAll("\\.xml$", "") + ".html");
			transformer.transform(source, result);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * Appends a new element, holding text when text is not null, to parent and returns it
	 */
	private Element add(Document page, Node parent, String tag, String text)
	{
		Element element = page.createElement(tag);
		if(text != null)
		{
			element.appendChild(page.createTextNode(text));
		}
		parent.appendChild(element);
		return element;
	}
}
