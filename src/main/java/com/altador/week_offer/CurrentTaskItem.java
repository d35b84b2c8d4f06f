/*
 * Has the same status, message and content shape as CompletedTaskItem, but each Content row
 * carries a date and one string point value per day, from day_1_point to day_7_point.
 */
package com.altador.week_offer;

import java.util.ArrayList;

public class CurrentTaskItem {
    public String status = "";
    public String message = "";
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String id;
        public String name;
        public String logo;
        public String link;
        public String date;
        public String message;
        public String days;
        public String day_1_point;
        public String day_2_point;
        public String day_3_point;
        public String day_4_point;
        public String day_5_point;
        public String day_6_point;
        public String day_7_point;
    }
}
