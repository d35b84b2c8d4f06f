/*
 * Holds the notification reply as Gson reads it: status, optional message, balance and
 * notification texts.
 */
package com.altador.notification;

import java.util.ArrayList;

public class NotificationItem {
    
    public String status = "";
    public String message = "";
    public String balance = "";
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        
        public String notification;
    }
}
