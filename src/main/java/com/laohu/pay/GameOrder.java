package com.laohu.pay;

/**
 * The game's order: its own order number, the store sku, free text for the game (ext) and the
 * role, server and area it is bought for. A server or area id left at -1 is not sent.
 */
public class GameOrder {
    private String orderNo;
    private String sku;
    private String ext;
    private int roleId;
    private int serverId = -1;
    private int areaId = -1;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }
}
