/*
 * Serializable record of one device event: status text, address, time, name and a device code
 * whose first letter picks the history row's label.
 */
package com.velviria.tairan.history;

import java.io.Serializable;

public class HistoryItem implements Serializable {
    /**
     * 设备状态
     */
    public String status;
    /**
     * 设备地址
     */
    public String address;
    /**
     * 时间
     */
    public String time;
    /**
     * 名称
     */
    public String name;
    /**
     * 设备编码
     */
    public String deviceCode;
}
