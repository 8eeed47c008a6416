/*
 * Plain mutable holder for one in-app notification row, with no logic beyond getters and setters.
 * Nothing is validated or defaulted beyond Java's own defaults. A freshly built entity has zero
 * id, subType and timestamps and null status, type and data fields until they are set. The status
 * and type enums each map to ints through getInt and fromInt.
 */
package com.dormezo.notifications;

/**
 * One stored in-app notification; the data columns mean what its type says.
 */
public class SMNotificationEntity {
    /**
     * A new instance reads id 0 until setId is called.
     */
    private long id;
    /**
     * The status stays null until set; NEW is only what fromInt returns, not a default of this
     * field.
     */
    private SMNotificationStatus status;
    /**
     * The entity never fills or compares its timestamps; whoever builds the row sets both.
     */
    private long createdTimestamp;
    private long updatedTimestamp;
    private SMNotificationType type;
    /**
     * A raw int with no enum or range check here.
     */
    private int subType;
    private String data1;
    private String data2;
    private String data3;
    private String data4;
    private String data5;
    private String data6;
    private String data7;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public SMNotificationStatus getStatus() { return status; }
    public void setStatus(SMNotificationStatus status) { this.status = status; }
    public long getCreatedTimestamp() { return createdTimestamp; }
    public void setCreatedTimestamp(long createdTimestamp) { this.createdTimestamp = createdTimestamp; }
    public long getUpdatedTimestamp() { return updatedTimestamp; }
    public void setUpdatedTimestamp(long updatedTimestamp) { this.updatedTimestamp = updatedTimestamp; }
    public SMNotificationType getType() { return type; }
    public void setType(SMNotificationType type) { this.type = type; }
    public int getSubType() { return subType; }
    public void setSubType(int subType) { this.subType = subType; }
    public String getData1() { return data1; }
    public void setData1(String data1) { this.data1 = data1; }
    public String getData2() { return data2; }
    public void setData2(String data2) { this.data2 = data2; }
    public String getData3() { return data3; }
    public void setData3(String data3) { this.data3 = data3; }
    public String getData4() { return data4; }
    public void setData4(String data4) { this.data4 = data4; }
    public String getData5() { return data5; }
    public void setData5(String data5) { this.data5 = data5; }
    public String getData6() { return data6; }
    public void setData6(String data6) { this.data6 = data6; }
    public String getData7() { return data7; }
    public void setData7(String data7) { this.data7 = data7; }
}
