/*
 * Scans a directory for files named latency_profile_*, keeps those whose last-modified time falls
 * after startDate and no later than To_time, and turns each kept file into one DisplayName element
 * in the XML report. For each such file, latencyUpdate sums the columns of its "events_" rows and
 * averages the seven latency buckets over those rows. It then parses the report from disk, appends
 * the element and writes the whole document back to the same path. getLastModifiedTime supplies
 * the timestamp for the window test. Files are handled in the order listFiles returns them.
 */
package KPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LatencyProflierParser {
 

/*
 * Method to parse the latency profiler file and then update in the XML report!!
 * This Method is responsible for parsing the latency profiler files and then updating it our XML response report
 */
 public static void latencyUpdate(String profilerPath,String startDate, String To_time, String XMLFileName)
	 {
		 try
		 {				
			 	// Both startDate and To_time must match this pattern; a ParseException on either
			 	// goes to the catch below, is printed, and no file is read.
			 	DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        Date date = sdf.parse(startDate);
		        // cal and endCal are the window bounds; each file's modified time is compared
		        // against them as instants.
		        Calendar cal = Calendar.getInstance();
		        cal.setTime(date);
		        Calendar endCal = Calendar.getInstance();
		        endCal.setTime(sdf.parse(To_time));

		        File dir = new File(profilerPath);
		        // listFiles returns null when profilerPath is not a readable directory; that is
		        // printed below and no latency is added.
		        File[] files = dir.listFiles();
		        if(files == null) throw new IOException("Cannot list the files of " + profilerPath);
		        System.out.println("List Of Files ::");
		        // An IOException while reading any file leaves the loop through the outer catch,
		        // so later files are skipped; errors while updating the XML are caught per file
		        // instead.
		        for (File f : files) 
		        {	
		        	String fileName ="";
		        	boolean bName = false;
		        	fileName = f.getName();
			        System.out.println(fileName);
			        
			        // matches() needs the whole name to fit, so the name must begin with
			        // latency_profile_ and anything may follow, including nothing.
			        Pattern uName = Pattern.compile("latency_profile_.*");
		    	    Matcher mUname = uName.matcher(fileName);
		    	    bName = mUname.matches();
		    	    
		    	    if(bName)
		    	    {
		                 Long lastModifiedTime = getLastModifiedTime(f);
		                 Calendar lastModifiedCal = Calendar.getInstance();
		                 lastModifiedCal.setTimeInMillis(lastModifiedTime);   		     

		                 System.out.println(sdf.format( lastModifiedCal.getTime())+"  "+sdf.format(cal.getTime()));
		    	    
			    	    // Strictly later only: a file stamped exactly at startDate is skipped, and
			    	    // so is one stamped after To_time.
			    	    if( lastModifiedCal.compareTo(cal) > 0 && lastModifiedCal.compareTo(endCal) <= 0) 
			    	    { 
				    	 	  FileReader fileReader = new FileReader(f);
					          BufferedReader bufferedReader = new BufferedReader(fileReader);
							  String line = null;
							  // Seven bucket sums, the total and the two ROP counters, all reset
							  // for each file so values from different files are never mixed.
							  int lat1 = 0,lat2 =0,lat3=0,lat4 =0,lat5=0,lat6 =0,lat7=0,total=0,missingRop =0,exceedingRop =0;
							  int count = 0;
							  // count counts the "events_" lines only, so the averages below are
							  // bucket sums divided by the event rows.
							  while ((line = bufferedReader.readLine()) != null) 
							  {	
							  	if(line.toString().startsWith("events_"))
							  	{
							  		count ++;
							  		// Runs of spaces become one space before splitting, so val[0]
							  		// is the events_ label; a row needs at least twelve fields,
							  		// with whole numbers at indexes 1 to 8, 10 and 11, and index 9
							  		// is never read.
							  		String[ ] val = line.toString().replaceAll(" +"," ").split(" ");				  		
							  		lat1 = lat1+Integer.parseInt(val[1]);
							  		lat2 = lat2+Integer.parseInt(val[2]);
							  		lat3 = lat3+Integer.parseInt(val[3]);
							  		lat4 = lat4+Integer.parseInt(val[4]);
							  		lat5 = lat5+Integer.parseInt(val[5]);
							  		lat6 = lat6+Integer.parseInt(val[6]);
							  		lat7 = lat7+Integer.parseInt(val[7]);
							  		total = total+Integer.parseInt(val[8]);	
							  		missingRop = missingRop+Integer.parseInt(val[10]);
							  		exceedingRop = exceedingRop+Integer.parseInt(val[11]);
							  	}					  	
							  }
							  // The file is read completely and closed before the report is
							  // touched.
							  fileReader.close();
							  
					          // Integer division truncates; for example bucket sums of 25 over 4
					          // rows give 6. A file with no event rows has all sums at 0 and
					          // gives a row of zeros.
					          if(count == 0) count = 1;
					          // Printed in the same order as the map below; total and the two ROP
					          // counts are sums over all rows, not averages.
					          System.out.println(lat1/count+"  "+lat2/count+"   "+lat3/count+"   "+lat4/count+"   "+lat5/count+"   "+lat6/count+"   "+lat7/count+"  "+total+"   "+missingRop+"  "+exceedingRop);
					          
					          // Insertion order is kept, so the Key children come out in bucket
					          // order followed by Total, Missing ROP and Exceeding KPI.
					          LinkedHashMap<String,Integer> output = new LinkedHashMap<String,Integer>(); 
							  output.put("0<=Latency<8min", lat1/count);
							  output.put("8<=Latency<10min", lat2/count);
							  output.put("10<=Latency<15min", lat3/count);
							  output.put("15<=Latency<20min", lat4/count);
							  output.put("20<=Latency<35min", lat5/count);
							  output.put("35<=Latency<50min", lat6/count);
							  output.put("Latency>50min", lat7/count);
							  output.put("Total", total);
							  output.put("Missing ROP", missingRop);
							  output.put("Exceeding KPI", exceedingRop);
							  
							  try
							  {
								  DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
								  documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								  documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								  DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
								  // The report is parsed again for each file, so elements appended
								  // for earlier files are already in the tree and are written back
								  // along with the new one.
								  Document document = documentBuilder.parse(XMLFileName);
								  Element root = document.getDocumentElement();
								  // The label is the file name without its prefix and .txt ending,
								  // with %3A turned back into a colon; for example
								  // latency_profile_AB%3ACD.txt gives AB:CD.
								  String fileTime = fileName.replaceAll("latency_profile_","");
								  fileTime = fileTime.replaceAll(".txt","");
								  fileTime = fileTime.replaceAll("%3A",":");
								  
									  Element newKPI = document.createElement("DisplayName");						  
									  newKPI.setAttribute("Name",("Latency Profiler Output:" + fileTime));
									  newKPI.setAttribute("KPI","Latency Profiler:" + fileTime);
									  newKPI.setAttribute("Threshold","");					
										  
									  Iterator it = output.entrySet().iterator();
									  while(it.hasNext())
									  {
										  Map.Entry entry = (Map.Entry) it.next();
										  Element Key = document.createElement("Key");
										  Key.setAttribute("Name",entry.getKey().toString());								
										  Key.appendChild(document.createTextNode(entry.getValue().toString()));					
										  newKPI.appendChild(Key);					
									  }								
									  
									  root.appendChild(newKPI);
									  
									  DOMSource source = new DOMSource(document);
									  TransformerFactory transformerFactory = TransformerFactory.newInstance();
									  Transformer transformer = transformerFactory.newTransformer();
									  StreamResult result = new StreamResult(XMLFileName);
									  // The transformer overwrites the report file at the same
									  // path with the whole updated document.
									  transformer.transform(source, result);
							 
									
						  }
						  catch(Exception e)
						  {
							  	// A failure while updating the report for one file is printed, and
							  	// the loop moves on to the next file.
							  	e.printStackTrace();	
						  }					
				    	 }

		    	    	}
		        	}
		        
		     }
		    catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		    return ;
	   
	 }

	/**
	 * Returns the last-modified time in epoch milliseconds.
	 */
	public static Long getLastModifiedTime( File file ) throws IOException {
	    // An IOException while reading the attributes, for example when the file is gone,
	    // propagates to the outer catch of latencyUpdate and ends its loop.
	    Path p = Paths.get( file.getAbsolutePath() );
	    BasicFileAttributes view
	    = Files.getFileAttributeView( p, BasicFileAttributeView.class )
	                 .readAttributes();
	    FileTime fileTime = view.lastModifiedTime();
	    return fileTime.toMillis();
	  }	

}
