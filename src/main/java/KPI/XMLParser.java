package KPI;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * The module takes query which are used to fetch KPI values from database and XML file path to write the values
 * this module get data from serverDetails.xml which contains string for heading KPI_Name and under which it has all queries and their 
 * display name and threshold. for each KPI_Name their may be one or more queries
 */

public class XMLParser {
	/**
	 * Loads the KPI queries from the classpath resource serverDetails.xml, runs each one against
	 * the database into a new XML report, then adds the latency and file-size data and renders
	 * HTML from it.
	 */
	public static void parser(String profilerPath, String FileGenerationPath, HashMap<String, String> passedVariable)
	{

	    String threshold = "";
		String sql_query = "";
		String name = "";
		String blade = "";
		String SERVER = "Server";
		String serverName = "";
		String DB_UserName = "DB_UserName";
		String DB_Password = "DB_Password";
		String From_Time = "From_Time";
		String To_Time = "To_Time";
		String NAME = "name";
		String KPI1= "KPI";
		String Query1 = "Query";
		String URL = "";
		String PORT = "PORT";
		String DB_Name = "DB_Name";
		HashMap<String,String> serverId = new HashMap<String,String>();
	    LinkedHashMap<String,String> dbDetailMap = new LinkedHashMap<String,String>();

		Set<Query> queryset = new HashSet<Query>();
		LinkedHashMap<String, Set<Query>> queryMap = new LinkedHashMap<String, Set<Query>>();
		String kpi_Name = null;
		CreateResponse c1 = new CreateResponse();
		GenerateHTML g1 = new GenerateHTML();	
		String fileName = "";
		
		try {
			
			//serverDetails.xml file
			
			InputStream is = XMLParser.class.getResourceAsStream("/KPI/serverDetails.xml");
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(is);			   
			doc.getDocumentElement().normalize();
			
			// These locals start out holding tag or key names and are then overwritten with the
			// passed values. If anything in this try fails, the error is printed and no later
			// step runs.
			dbDetailMap.put(SERVER, passedVariable.get("server"));
			serverName = passedVariable.get("server");			
			DB_UserName = passedVariable.get("DB_UserName");
			DB_Password = passedVariable.get("DB_Password");
			dbDetailMap.put(From_Time, passedVariable.get("From_Time"));
			From_Time = passedVariable.get("From_Time") ;	
			dbDetailMap.put(To_Time, passedVariable.get("To_Time"));
			To_Time = passedVariable.get("To_Time");	
			
			// Only the host comes from the arguments; PORT and DB_Name are the first matching
			// elements in serverDetails.xml.
			URL = "jdbc:mysql://"+passedVariable.get("DB_URL");
			PORT = doc.getElementsByTagName(PORT).item(0).getTextContent();
			DB_Name = doc.getElementsByTagName(DB_Name).item(0).getTextContent();
		
		     fileName = c1.createNewXML(serverName,From_Time,FileGenerationPath);

				NodeList nList = doc.getElementsByTagName(KPI1);
				for(int temp = 0; temp < nList.getLength(); temp++)
				{
					Node node = nList.item(temp);
					// Every KPI element needs a name attribute or this throws. A repeated name
					// replaces the earlier query set.
					kpi_Name = node.getAttributes().getNamedItem(NAME).getNodeValue();	
					queryset = new HashSet<Query>();
					if(node.getNodeType() == node.ELEMENT_NODE)
					{
						Element eElement = (Element) node;
						NodeList nList1 = eElement.getElementsByTagName(Query1);
						for(int i = 0; i < nList1.getLength(); i++)
						{
							Node node1 = nList1.item(i);
							if(node1.getNodeType() == node.ELEMENT_NODE)
							{
								Element eElement1 = (Element) node1;
								threshold = eElement1.getAttribute("Threshold");
								blade = eElement1.getAttribute("Blade");
								name = eElement1.getAttribute("display_Name");
								sql_query = eElement1.getTextContent();
								Query query = new Query();
								query.setDisplay_Name(name);
								query.setSql_query(sql_query);
								query.setThreshold(threshold);
								query.setBlade(blade);
								queryset.add(query);
							}					
						}
					}					
					// A HashSet does not keep order, so queries within a KPI run in no fixed
					// order, while KPIs keep the file's order.
					queryMap.put(kpi_Name,queryset);	
				}	
		}
		catch(Exception e)
		{
			 e.printStackTrace();	
			 return;
		}
		
		String Full_URL = URL+":"+PORT+"/"+DB_Name; 
		DbConnection db = new DbConnection(Full_URL,DB_UserName,DB_Password);
		serverId = db.getServerId(serverName);
			
		for (String kpiname : queryMap.keySet()) 
		{			 		 
		  Set<Query> querysettemp = queryMap.get(kpiname);
		  for(Query q : querysettemp)
		  {
			  db.connection(q.getSql_query(),fileName,kpiname,q.getDisplay_Name(),q.getThreshold(),From_Time,To_Time,serverName,q.getBlade(),serverId);
		  }
		}
		
		// Runs after all queries, so their results are already in fileName when this re-reads and
		// rewrites the report.
		LatencyProflierParser.latencyUpdate(profilerPath,From_Time,To_Time,fileName);
		MaxFileAndCache.MaxFileAndCacheUpdate(From_Time,fileName);
		
	    // HTML is built last, from the finished XML.
	    g1.createHTML(fileName,dbDetailMap);
		
	}
}
