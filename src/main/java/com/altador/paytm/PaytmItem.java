/*
 * Gson target for the history response: a status string plus a list of entries, every field of
 * which is read as a string.
 */
package com.altador.paytm;

import java.util.ArrayList;

public class PaytmItem {
    public ArrayList<Content> content =  new ArrayList<>();
    public String status;

    public class Content{
        public String account_id,charge_amount,final_amount,request_date,status,charge,amount,transaction_id,active_percentage,charge_type,type,point,name;
    }
}
