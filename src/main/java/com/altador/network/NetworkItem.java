/*
 * Holds the network reply as Gson fills it: a status checked against "success", a message shown to
 * the user, and one Content entry per listed member, all as strings.
 */
package com.altador.network;

import java.util.ArrayList;

class NetworkItem {
    public String status = "";
    public String message = "";
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String id = "";
        public String username = "";
        public String mobile_no = "";
        public String total_user_count = "";
        public String user_count = "";
        public String all_total_user = "";
        public String block_status = "";
    }
}
