/*
 * Gson model of one photo as read for the people around it: the uploader in from, the tagged
 * users, the comment authors and the users who liked it. Tags and likes share IdNameList, since
 * both arrive as a "data" list of id/name objects. Comments arrive as a "data" list of comment
 * objects, and each is read through FBGsonFromModel for its author only. Any part the JSON omits
 * stays null.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.io.Serializable;

/** One photo's metadata: tags, comments and likes. */
public class FBGsonGetUserPhotosMetaDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("from")
    private FBGsonIdNameModel from;

    /**
     * Null when the reply has no "tags" object; otherwise the tagged users sit in its data list.
     */
    @SerializedName("tags")
    private IdNameList taggedUsers;

    @SerializedName("comments")
    private Comments comments;

    @SerializedName("likes")
    private IdNameList likers;

    public String getId() {
        return id;
    }

    public FBGsonIdNameModel getFrom() {
        return from;
    }

    public IdNameList getTaggedUsers() {
        return taggedUsers;
    }

    public Comments getComments() {
        return comments;
    }

    public IdNameList getLikers() {
        return likers;
    }

    /** A Graph list of id/name references. */
    public static class IdNameList implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("data")
        private ArrayList<FBGsonIdNameModel> data;

        public ArrayList<FBGsonIdNameModel> getData() {
            return data;
        }
    }

    /** The photo's comments, read for their authors. */
    public static class Comments implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Holds whole comments despite its name; call getCommentor on each element to get that
         * comment's author.
         */
        @SerializedName("data")
        private ArrayList<FBGsonFromModel> from;

        public ArrayList<FBGsonFromModel> getFrom() {
            return from;
        }
    }
}
