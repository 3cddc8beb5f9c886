/*
 * Reads a plain-text size report for one start time from a fixed directory, sorts its lines into
 * four ordered maps by the section header they follow, and appends one DisplayName element per map
 * entry to the XML report before writing it back. Parsing is a small state machine: typeOfMap
 * holds the current section, a header line switches it, and a blank line clears it. lastDate
 * carries the date of the most recent cache-file line into the sum section. The XML step runs only
 * after the whole text file has been read, and it emits hourly highest, daily highest, cache files
 * and cache sums in that order.
 */
package KPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MaxFileAndCache
{
	/**
	 * Fixed directory holding the hourly_highest files; it is a package-visible static that can be
	 * changed before MaxFileAndCacheUpdate runs.
	 */
	static String path = "/eniq/home/dcuser/automation/EST/FileSize";
	
	/*
	 * Method to parse the MaxFile And Cache file and then update in the XML report!!
	 * The file read is hourly_highest_<start date digits>.txt under path
	 * This Method is responsible for parsing the max file and cache file and then updating it our XML response report
	 */
	public static void MaxFileAndCacheUpdate(String startDate,  String XMLFileName)
	{
			
		try
		{	
				// A value in yyyy-MM-dd HH:mm:ss form becomes the fourteen digits yyyyMMddHHmmss,
				// which name the file read below.
				startDate = startDate.replaceAll("-","").replaceAll(" ","").replaceAll(":",""); // "yyyy-MM-dd HH:mm:ss" reduced to digits
				
				File file = new File(path+"/"+"hourly_highest_"+startDate+".txt");
				// A missing file throws here and lands in the outer catch, so nothing is added to
				// the report.
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String line = null;	String typeOfMap ="",tempLine ="",lastDate="";
				LinkedHashMap<String,String> hourlyHighest = new LinkedHashMap<String,String>(); 
				LinkedHashMap<String,String> dialyHighest = new LinkedHashMap<String,String>();
				LinkedHashMap<String,String> cacheFile = new LinkedHashMap<String,String>();
				LinkedHashMap<String,String> cacheSum = new LinkedHashMap<String,String>();
				
				while ((line = bufferedReader.readLine()) != null) 
				{	
				  	
					// On a header, the next line is read at once, so the header itself is never
					// parsed and the line after it becomes the first entry of that section.
					if(line.toString().trim().startsWith("The hourly highest file are:"))
					{
						typeOfMap = "hourlyHighest";
						line = bufferedReader.readLine();
					}
					else if(line.toString().trim().startsWith("The highest file size value is:"))
					{
						typeOfMap = "dialyHighest";
						line = bufferedReader.readLine();
					}
					else if(line.toString().trim().startsWith("The cache files are:"))
					{
						typeOfMap = "cacheFile";
						line = bufferedReader.readLine();
					}
					else if(line.toString().trim().startsWith("The sum value is:"))
					{
						typeOfMap = "cacheSum";
						line = bufferedReader.readLine();
					}
					else if("".equals(line.trim()))
					{
						typeOfMap = "";
					}
					
					 System.out.println(line.toString());
					 System.out.println(typeOfMap);

				  	if(typeOfMap.equals("hourlyHighest"))
				  	{
				  		// After runs of spaces are collapsed, tokens t0 to t8 give the key "t5 t6
				  		// t7" and the value "t4(t8)", so each entry line needs at least nine
				  		// tokens.
				  		tempLine = line.toString().replaceAll(" +"," ");
				  		String tempLineArr[] = tempLine.split(" ");
				  		// A repeated key replaces the earlier value but keeps its first position
				  		// in the LinkedHashMap.
				  		hourlyHighest.put(tempLineArr[5]+" "+tempLineArr[6]+" "+tempLineArr[7],tempLineArr[4]+"("+tempLineArr[8]+")");
				  	}
				  	
				  	if(typeOfMap.equals("dialyHighest"))
				  	{
				  		tempLine = line.toString().replaceAll(" +"," ");
				  		String tempLineArr[] = tempLine.split(" ");
				  		dialyHighest.put(tempLineArr[5]+" "+tempLineArr[6]+" "+tempLineArr[7],tempLineArr[4]+"("+tempLineArr[8]+")");
				  	}
				  	
				  	if(typeOfMap.equals("cacheFile"))
				  	{
				  		tempLine = line.toString().replaceAll(" +"," ");
				  		String tempLineArr[] = tempLine.split(" ");
				  		cacheFile.put(tempLineArr[5]+" "+tempLineArr[6]+" "+tempLineArr[7],tempLineArr[4]+"("+tempLineArr[8]+")");
				  		// Keeps fields 5 and 6 of the latest cache-file line as the date under
				  		// which the following sum lines are stored; before any cache-file line it
				  		// is empty.
				  		lastDate = tempLineArr[5]+" "+tempLineArr[6];
				  	}
				  	
				  	if(typeOfMap.equals("cacheSum"))
				  	{
				  		tempLine = line.toString().replaceAll(" +"," ");
				  		// The whole collapsed line is the value, so several sum lines after the
				  		// same cache-file date overwrite one another and only the last is kept.
				  		cacheSum.put(lastDate,tempLine);
				  	}
				}	
			  // Reading is finished and the file closed before the report is opened.
			  fileReader.close();
			  
			 try
			 {
				 DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				 documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				 DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				 Document document = documentBuilder.parse(XMLFileName);
				 Element root = document.getDocumentElement();
				 // count numbers the entries of each section from 0 and is appended to the Name
				 // attribute, giving Northbound Files size(Hourly Highest)0, then ...1; it
				 // restarts at 0 for each section.
				 Iterator it = hourlyHighest.entrySet().iterator();
				 int count=0;
				 while(it.hasNext())
				 {
						 Map.Entry entry = (Map.Entry) it.next();		 
						 Element newKPI = document.createElement("DisplayName");						  
						 newKPI.setAttribute("Name","Northbound Files size(Hourly Highest)"+count);
						 newKPI.setAttribute("KPI","Northbound Files size(Hourly Highest)");
						 newKPI.setAttribute("Threshold","");										  
						 // Each entry yields two Key children: the map key as Date and Time, and
						 // the map value as File Size(In KB).
						 Element Key = document.createElement("Key");
						 Key.setAttribute("Name","Date and Time");					
						 Key.appendChild(document.createTextNode(entry.getKey().toString()));					
						 newKPI.appendChild(Key);
						 
						 Element Key2 = document.createElement("Key");
						 Key2.setAttribute("Name","File Size(In KB)");					
						 Key2.appendChild(document.createTextNode(entry.getValue().toString()));					
						 newKPI.appendChild(Key2);	
						 count ++;
						 root.appendChild(newKPI);	
				 }

				 it = dialyHighest.entrySet().iterator();
				 count=0;
				 while(it.hasNext())
				 {					  
						 Map.Entry entry = (Map.Entry) it.next();		 
						 Element newKPI = document.createElement("DisplayName");						  
						 newKPI.setAttribute("Name","Northbound Files size(Daily Highest)"+count);
						 newKPI.setAttribute("KPI","Northbound Files size(Daily Highest)");
						 newKPI.setAttribute("Threshold","");											  
						 Element Key = document.createElement("Key");
						 Key.setAttribute("Name","Date and Time");					
						 Key.appendChild(document.createTextNode(entry.getKey().toString()));					
						 newKPI.appendChild(Key);						 
						 Element Key2 = document.createElement("Key");
						 Key2.setAttribute("Name","File Size(In KB)");					
						 Key2.appendChild(document.createTextNode(entry.getValue().toString()));					
						 newKPI.appendChild(Key2);						
						 count++;
						 root.appendChild(newKPI);	
				}						
			 
				it = cacheFile.entrySet().iterator();
				 count=0;
				 while(it.hasNext())
				 {
						 Map.Entry entry = (Map.Entry) it.next();		 
						 Element newKPI = document.createElement("DisplayName");						  
						 newKPI.setAttribute("Name","Cache File Size"+count);
						 newKPI.setAttribute("KPI","Cache File Size");
						 newKPI.setAttribute("Threshold","");											  
						 Element Key = document.createElement("Key");
						 Key.setAttribute("Name","Date and Time");					
						 Key.appendChild(document.createTextNode(entry.getKey().toString()));					
						 newKPI.appendChild(Key);				 
						 Element Key2 = document.createElement("Key");
						 Key2.setAttribute("Name","File Size(In KB)");					
						 Key2.appendChild(document.createTextNode(entry.getValue().toString()));					
						 newKPI.appendChild(Key2);						
						 count++;
						 root.appendChild(newKPI);	
				 }	
				
			 	 it = cacheSum.entrySet().iterator();
				  count=0;
				  while(it.hasNext())
				  {
						  Map.Entry entry = (Map.Entry) it.next();		 
						  Element newKPI = document.createElement("DisplayName");						  
						  newKPI.setAttribute("Name","Sum of Cache File"+count);
						  newKPI.setAttribute("KPI","Sum of Cache File");
						  newKPI.setAttribute("Threshold","");											  
						  Element Key = document.createElement("Key");
						  // Sum entries use Date and SUM as key names, holding the lastDate key
						  // and the collapsed sum line.
						  Key.setAttribute("Name","Date");					
						  Key.appendChild(document.createTextNode(entry.getKey().toString()));					
						  newKPI.appendChild(Key);				 
						  Element Key2 = document.createElement("Key");
						  Key2.setAttribute("Name","SUM");					
						  Key2.appendChild(document.createTextNode(entry.getValue().toString()));					
						  newKPI.appendChild(Key2);						
						  count++;
						  root.appendChild(newKPI);	
				  }	
			 
				  DOMSource source = new DOMSource(document);
				  TransformerFactory transformerFactory = TransformerFactory.newInstance();
				  Transformer transformer = transformerFactory.newTransformer();
				  StreamResult result = new StreamResult(XMLFileName);
				  // Overwrites the report file with the document, now including all four sections.
				  transformer.transform(source, result);
			 
			  }
			  catch(Exception e)
			  {
				// An XML failure is printed, and the parsed maps are dropped without reaching the
				// report.
				e.printStackTrace();	
			  }				
			
	 	  }
			catch (Exception e) 
			{
				e.printStackTrace();
			}		  
	}
}
