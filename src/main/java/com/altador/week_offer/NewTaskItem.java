/*
 * Gson model for the task-list response: a status, a message and a list of tasks, each with its
 * id, name, logo file name, link, message and point values, all held as strings.
 */
package com.altador.week_offer;

import java.util.ArrayList;

public class NewTaskItem {
  	public String status = "";
  	public String message = "";
  	public ArrayList<Content> content = new ArrayList<>();

  	public class Content {
  		public String id;
  		public String name;
  		public String logo;
  		public String daily_point;
  		public String install_point;
  		public String total_point;
		public String link;
		public String message;
		public String day_1_point;
		public String day_2_point;
		public String day_3_point;
		public String day_4_point;
		public String day_5_point;
		public String day_6_point;
		public String day_7_point;
	}
}
