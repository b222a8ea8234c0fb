/*
 * Serializable help entry with its number, name, group and description.
 */
package com.velviria.tairan.help;

import java.io.Serializable;

public class HelpItem implements Serializable {

    public int index;
    public String name;
    public String group;
    public String description;
}
