/*
 * Gson model of one page of a cursor-paged friends list response. @SerializedName maps each field
 * to its snake_case JSON key. @Expose marks the fields for Gson when it only includes exposed
 * fields. Both cursors arrive as a number and as a string, and the user entries stay untyped, so
 * reading them is left to the caller.
 */
package com.dormezo.sn_managers.tw.responses.custom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TWResponseGetFriendsList {

    @SerializedName("previous_cursor")
    @Expose
    private long previousCursor;

    @SerializedName("previous_cursor_str")
    @Expose
    private String previousCursorStr;

    @SerializedName("next_cursor")
    @Expose
    private long nextCursor;

    @SerializedName("users")
    @Expose
    private List<Object> users;

    @SerializedName("next_cursor_str")
    @Expose
    private String nextCursorStr;

    public long getNextCursor() {
        return nextCursor;
    }

    public String getNextCursorStr() {
        return nextCursorStr;
    }

    public long getPreviousCursor() {
        return previousCursor;
    }

    public String getPreviousCursorStr() {
        return previousCursorStr;
    }

    public List<Object> getUsers() {
        return users;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setNextCursorStr(String nextCursorStr) {
        this.nextCursorStr = nextCursorStr;
    }

    public void setPreviousCursor(long previousCursor) {
        this.previousCursor = previousCursor;
    }

    public void setPreviousCursorStr(String previousCursorStr) {
        this.previousCursorStr = previousCursorStr;
    }

    public void setUsers(List<Object> users) {
        this.users = users;
    }

    public TWResponseGetFriendsList() {
        // Gson uses the no-argument constructor when one exists, so a response with no "users" key
        // keeps this empty list instead of null.
        this.users = new ArrayList<Object>();
    }

    public TWResponseGetFriendsList(
            long previousCursor,
            String previousCursorStr,
            long nextCursor,
            List<Object> users,
            String nextCursorStr) {
        super();
        this.users = new ArrayList<Object>();
        this.previousCursor = previousCursor;
        this.previousCursorStr = previousCursorStr;
        this.nextCursor = nextCursor;
        // The given list is stored by reference, so later changes to it by the caller show through
        // getUsers.
        this.users = users;
        this.nextCursorStr = nextCursorStr;
    }

}
