/*
 * Serializable titled group of help items; the constructor starts items empty so entries can be
 * added immediately.
 */
package com.velviria.tairan.help;

import java.io.Serializable;
import java.util.LinkedList;

public class HelpSection implements Serializable {

    public String title;
    public LinkedList<HelpItem> items;

    public HelpSection() {
        items = new LinkedList<HelpItem>();
    }
}
