/*
 * Holds the completed-task reply that Gson fills in: status, message and a list of Content rows,
 * where every field of a row is a string such as id, name, logo and total_point.
 */
package com.altador.week_offer;

import java.util.ArrayList;

public class CompletedTaskItem {
    public String status = "";
    public String message = "";
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String id;
        public String name;
        public String logo;
        public String link;
        public String total_point;
        public String message;
        public String days;
        public String daily_point;
        public String install_point;
        }


}
