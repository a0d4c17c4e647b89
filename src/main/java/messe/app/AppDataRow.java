/*
 * Holds one App_data record in memory as a serializable bean, with a getter and setter for each
 * field and no logic of its own. AppDataDataSource copies it to and from table columns, and the
 * import handler fills it from XML before the row is applied.
 */
package messe.app;

import java.io.Serializable;
import java.util.Date;

public class AppDataRow implements Serializable{
	
	
	/**
	 * Fixed so that a serialized row stays readable after changes to the class that keep its
	 * serialized form compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * table_id, field_id and group_id together pick out a stored row for update, delete and
	 * lookup.
	 */
	private int 	table_id;
	private int		field_id;
	private String group_id;
	private String 	field_value;
	private String  source;
	private Date 	synctime;
	private String  delserver;
	

	
	/**
	 * Filled only from the import's A element and never written to the table; InsertRows treats I,
	 * U and D as insert, update and delete.
	 */
	private String action;

    	    public int gettable_id() {
    	       return table_id;
    	    }

    	    public void settable_id(int table_id) {
    	       this.table_id = table_id;
    	    }
    	    
    	    public int getfield_id() {
     	       return field_id;
     	    }

     	    public void setfield_id(int field_id) {
     	       this.field_id = field_id;
     	    }
     	   
     	    public String getgroup_id() {
      	       return group_id;
      	    }

      	    public void setgroup_id(String group_id) {
      	       this.group_id = group_id;
      	    }
      	    
      	    public String getfield_value() {
      		   return field_value;
      		}

      		public void setfield_value(String field_value) {
      		   this.field_value = field_value;
      		}
      		
      		public String getsource() {
         		   return source;
         		}

         		public void setsource(String source) {
         		   this.source = source;
         		}
         		
         		public Date getsynctime() {
         		   return synctime;
         		}

         		public void setsynctime(Date synctime) {
         		   this.synctime = synctime;
         		}
         		
         		 public String getdelserver() {
         	       return this.delserver;
         	    }

         	    public void setdelserver(String delserver) {
         	       this.delserver = delserver;
         	    }
         	   
         		public String getAction() {
             		   return action;
             		}

             		public void setAction(String action) {
             		   this.action = action;
             	}
}
