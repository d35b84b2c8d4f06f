/*
 * Holds a list of content entries, each with a name and an id.
 */
package com.altador.support;

import java.util.ArrayList;

class SupportTitleItem {
    ArrayList<Content> content = new ArrayList<>();

    class Content {
        String name;
        String id;
    }
}
