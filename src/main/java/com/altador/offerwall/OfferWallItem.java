/*
 * Gson model of the offer-wall response: status, message and offer entries.
 */
package com.altador.offerwall;

import java.util.ArrayList;

public class OfferWallItem {
    public ArrayList<Content> content=new ArrayList<>();
    public String status, message;
    public class Content {
        public String id, amount, link, name, logo;
    }
}
