/*
 * Holds one repair request as it moves through its steps. It records the request's id, code, type
 * and state, the submitted content and the submitter's name, phone and time, and the accepting
 * worker's name, head image, note, code and phone. It also records the times for acceptance and
 * completion, plus the pjTime and ExpTime values. It is Serializable so a whole record can be
 * passed at once, and every value is stored and returned as set, with no checks between fields.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;

public class Repair implements Serializable {
    private int id;
    /**
     * state and type are raw ints; no constants or range checks here restrict them.
     */
    private int state;
    /**
     * All time fields here are strings stored as received, so comparing or sorting them needs
     * parsing elsewhere.
     */
    private String acceptTime;
    private String code;
    private String content;
    private String dePartName;
    private int type;
    /**
     * reContent is a separate text from content; setting one never touches the other.
     */
    private String reContent;
    private String upName;
    /**
     * ExpTime begins with a capital letter, so setExpTime assigns it without this. Renaming the
     * parameter to match the field would make that line assign the parameter to itself.
     */
    private String ExpTime;
    private String completeTime;
    private String pjTime;
    private String upTime;
    private String upTel;
    private String acceptName;//接单人
    private String acceptHead;
    private String acceptNotic;
    private String acceptCode;
    private String acceptTel;
    /**
     * Bean naming maps this field to isNew() and setNew(), so reflection-based tools see the
     * property as new, not isNew.
     */
    private boolean isNew;

    public String getAcceptCode() {
        return acceptCode;
    }

    public String getAcceptHead() {
        return acceptHead;
    }

    public String getAcceptName() {
        return acceptName;
    }

    public String getAcceptNotic() {
        return acceptNotic;
    }

    public String getAcceptTel() {
        return acceptTel;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public String getCode() {
        return code;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public String getContent() {
        return content;
    }

    public String getDePartName() {
        return dePartName;
    }

    public String getExpTime() {
        return ExpTime;
    }

    public int getId() {
        return id;
    }

    public String getPjTime() {
        return pjTime;
    }

    public String getReContent() {
        return reContent;
    }

    /**
     * 维修状态
     */
    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getUpName() {
        return upName;
    }

    public String getUpTel() {
        return upTel;
    }

    public String getUpTime() {
        return upTime;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setAcceptCode(String acceptCode) {
        this.acceptCode = acceptCode;
    }

    public void setAcceptHead(String acceptHead) {
        this.acceptHead = acceptHead;
    }

    public void setAcceptName(String acceptName) {
        this.acceptName = acceptName;
    }

    public void setAcceptNotic(String acceptNotic) {
        this.acceptNotic = acceptNotic;
    }

    public void setAcceptTel(String acceptTel) {
        this.acceptTel = acceptTel;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDePartName(String dePartName) {
        this.dePartName = dePartName;
    }

    public void setExpTime(String expTime) {
        ExpTime = expTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setPjTime(String pjTime) {
        this.pjTime = pjTime;
    }

    public void setReContent(String reContent) {
        this.reContent = reContent;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpName(String upName) {
        this.upName = upName;
    }

    public void setUpTel(String upTel) {
        this.upTel = upTel;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }
}
