/*
 * Describes one popup item: its id, picture, position and type, and the action type and URL to use
 * for it. Every value is stored and returned as set.
 */
package com.galbedor.managepro.data;

/**
 * 弹出的UI
 * @ClassName: UIPopup
 */
public class UIPopup {
    /**
     * actionType, position and type are raw ints with no constants or range checks here, so their
     * meaning comes from whoever fills the object.
     */
    private int actionType;
    private String actionUrl;
    private int id;
    private String pic;
    private int position;
    private int type;

    public int getActionType() {
        return actionType;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public int getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }
}
