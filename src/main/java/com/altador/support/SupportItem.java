/*
 * Holds the parsed support history response, a top-level status plus a list of entries, each with
 * question, answer, their dates, status, number and title.
 */
package com.altador.support;

import java.util.ArrayList;

public class SupportItem {
    public ArrayList<Content> content = new ArrayList<>();
    public String status;

    public class Content {
        public String answer;
        public String answer_date;
        public String question;
        public String question_date;
        public String status;
        public String ticket_no;
        public String title;
    }
}
