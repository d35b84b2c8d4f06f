/*
 * Holds a status string and a list of entries, each carrying one condition string.
 */
package com.altador.paytm;

import java.util.ArrayList;

public class PaytmTCItem {
    public String status;

    public ArrayList<Content> content;
    public class Content{
        public String condition;
    }
}
