/*
 * Holds one configured query as four String fields (display name, threshold, SQL text and blade),
 * each starting empty, with a getter and setter for each.
 */
package KPI;

/**
 * No equals or hashCode is defined, so a HashSet of Query keeps objects with equal fields as
 * separate entries.
 */
public class Query {
	String display_Name="";
	String threshold="";
	String sql_query="";
	String blade="";
			
	public String getDisplay_Name() {
		return display_Name;
	}
	public void setDisplay_Name(String display_Name) {
		this.display_Name = display_Name;
	}
	public String getThreshold() {
		return threshold;
	}
	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}
	public String getSql_query() {
		return sql_query;
	}
	public void setSql_query(String sql_query) {
		this.sql_query = sql_query;
	}
	public String getBlade() {
		return blade;
	}
	public void setBlade(String blade) {
		this.blade = blade;
	}
	

	
}
