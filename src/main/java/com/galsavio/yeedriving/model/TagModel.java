/*
 * Holds one tag with its name, a selection flag and a usage count, along with tid, ltid and a user
 * type. All fields but the name are primitives, so unset numbers read as 0 and the flag reads as
 * false.
 */
package com.galsavio.yeedriving.model;

import java.io.Serializable;

public class TagModel  implements Serializable {
    private static final long serialVersionUID = -3447722640225464522L;
    private int tid;
    private int ltid;
    private String tagName;
    private boolean isSelected;
    private int tagCount ;
    private int userType;
    public TagModel() {
    }

    /**
     * Sets only ltid and the name; tid, count and user type stay 0, and the tag starts unselected.
     */
    public TagModel(int ltid, String tagname) {
        this.ltid = ltid;
        this.tagName = tagname;
    }

    public int getLtid() {
        return ltid;
    }

    public void setLtid(int ltid) {
        this.ltid = ltid;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getTagCount() {
        return tagCount;
    }

    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
