package KPI;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs the KPI queries of serverDetails.xml on the database at url
 * (jdbc:mysql://<DB_URL>:<PORT>/<DB_Name>) and appends their rows to the XML report. Each call
 * opens its own connection and closes it.
 */
public class DbConnection {
	String url="";
	String user="";
	String password="";

	public DbConnection(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/*
	 * Returns the server's blades from the server table, blade name to server id
	 */
	public HashMap<String,String> getServerId(String serverName)
	{
		HashMap<String,String> serverId = new HashMap<String,String>();
		try (Connection con = DriverManager.getConnection(url, user, password);
			PreparedStatement ps = con.prepareStatement("SELECT blade, server_id FROM server WHERE server_name = ?"))
		{
			ps.setString(1, serverName);
			ResultSet rs = ps.executeQuery();
			while(rs.next())
			{
				// A blade listed twice keeps the last server_id; on any failure the map comes back
				// empty or partly filled.
				serverId.put(rs.getString("blade"), rs.getString("server_id"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return serverId;
	}

	/*
	 * Runs one query, its ? bound in order to the blade's server id, From_Time and To_Time, and
	 * appends a DisplayName per row to the report, with a Key per column
	 */
	public void connection(String sql_query, String fileName, String kpiName, String display_Name, String threshold, String From_Time, String To_Time, String serverName, String blade, HashMap<String,String> serverId)
	{
		try (Connection con = DriverManager.getConnection(url, user, password);
			PreparedStatement ps = con.prepareStatement(sql_query))
		{
			// One ? gets the server id, two add From_Time, three add To_Time; a fourth ? fails at
			// values[3], the exception is printed and the report is left as it was.
			String[] values = {serverId.get(blade), From_Time, To_Time};
			for(int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
			{
				ps.setString(i, values[i-1]);
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// The report is read and rewritten whole on every call, so each call adds to the rows
			// earlier calls wrote, and two calls must not work on one file at once.
			Document document = documentBuilder.parse(fileName);
			Element root = document.getDocumentElement();
			while(rs.next())
			{
				Element newKPI = document.createElement("DisplayName");
				newKPI.setAttribute("Name",display_Name);
				newKPI.setAttribute("KPI",kpiName);
				newKPI.setAttribute("Threshold",threshold);
				for(int i = 1; i <= rsmd.getColumnCount(); i++)
				{
					Element Key = document.createElement("Key");
					// The label is the column's AS alias when the query gives one, such as
					// Rows_Loaded.
					Key.setAttribute("Name",rsmd.getColumnLabel(i));
					// A SQL NULL becomes the text "null".
					Key.appendChild(document.createTextNode(String.valueOf(rs.getString(i))));
					newKPI.appendChild(Key);
				}
				root.appendChild(newKPI);
			}

			DOMSource source = new DOMSource(document);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			StreamResult result = new StreamResult(fileName);
			transformer.transform(source, result);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
