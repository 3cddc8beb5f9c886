/*
 * Entry point that takes eight positional arguments, derives an end time by adding No_of_days days
 * to From_Time, and passes every value in one map to XMLParser.parser along with the profiler and
 * output paths.
 */
package KPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/*
 * THIS IS THE MAIN MODULE CLASS
 * 
 * This module takes the following command line arguments
 * 
 * server=test
 * From_Time=yyyy-MM-dd HH:mm:ss
 * No_of_days=1
 * profilerPath=/eniq/mediation/logs/perf_counters
 * DB_UserName=<db_user>
 * DB_Password=<db_password>
 * DB_URL=localhost
 * FileGenerationPath=/eniq/home/dcuser/automation/EST/KPI scripts/Result
 */


public class StartResultGeneration {
 
	public static void main(String [] args) {
		String server,From_Time;
		String No_of_days;
		String profilerPath;
		String DB_UserName;
		String DB_Password;
		String DB_URL;
		String FileGenerationPath;
		boolean exp = false;
		// Each argument is used as a raw value by its position, in the order listed above, with no
		// name=value splitting; any other count only prints a message.
		if(args.length == 8 && args[0] != null && args[1] != null && args[2] != null && args[3] != null && args[4] != null && args[5] != null && args[6] != null && args[7] != null ) {
			
			server = args[0];
			From_Time = args[1];
			No_of_days = args[2];
			profilerPath= args[3];
			DB_UserName= args[4];
			DB_Password= args[5];
			DB_URL= args[6];
			FileGenerationPath = args[7];
					
			// XMLParser.parser reads these entries back by their exact key names, including
			// To_Time, which is added below.
			HashMap<String, String> passedVariable = new HashMap<String, String>();
			String To_Time = null;

			passedVariable.put("server", server);
			passedVariable.put("From_Time", From_Time );
			passedVariable.put("No_of_days", No_of_days );
			passedVariable.put("profilerPath", profilerPath );
			passedVariable.put("DB_UserName", DB_UserName);
			passedVariable.put("DB_Password", DB_Password);
			passedVariable.put("DB_URL", DB_URL );
			passedVariable.put("FileGenerationPath", FileGenerationPath);

			 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			 try{
			       Date date = formatter.parse(From_Time); 
			       Calendar cal = Calendar.getInstance();
			       cal.setTime(date);
			       int no_days = Integer.parseInt(No_of_days);
			       // Calendar.add rolls over months and years; From_Time at 23:00:00 with
			       // No_of_days 1 gives 23:00:00 on the next day, and a negative count moves
			       // backwards.
			       cal.add(Calendar.DATE, no_days);
			       To_Time = formatter.format(cal.getTime());		       
			       passedVariable.put("To_Time", To_Time);
			      
			 }
			 catch(Exception e){
				e.printStackTrace(); 
				// A bad date or a non-numeric day count is printed, and exp then keeps the report
				// run from starting.
				exp = true;
			 }			 
			 if(!exp){
				XMLParser.parser(profilerPath,FileGenerationPath,passedVariable);
			 }
		}
		else{
			System.out.println("Please pass correct parameter");
		}
	
		
 	}
}
