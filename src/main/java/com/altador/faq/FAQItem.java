/*
 * Gson target for an FAQ reply: a status and a list of title-answer pairs.
 */
package com.altador.faq;

import java.util.ArrayList;

public class FAQItem {

    public String status;
    public ArrayList<FAQItem.Content> content;

    public class Content {
        public String title, answer;
    }
}
