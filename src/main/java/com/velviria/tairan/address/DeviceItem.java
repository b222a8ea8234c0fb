/*
 * Serializable pair of a host's display name and its id.
 */
package com.velviria.tairan.address;

import java.io.Serializable;

public class DeviceItem implements Serializable {
    /**
     * 主机名称
     */
    public String name;

    /**
     * 主机
     */
    public String id;

}
