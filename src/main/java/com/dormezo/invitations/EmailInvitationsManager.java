/*
 * Groups two Gson- and Java-serializable value types for email invitations under a class whose
 * private constructor prevents instances. Both types take nullable values once in their
 * constructors and expose them only through getters. No value is checked or changed after
 * construction.
 */
package com.dormezo.invitations;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What an email invitation carries: who invites, and whom.
 */
public final class EmailInvitationsManager {

    private EmailInvitationsManager() {
    }

    /** The inviting user. */
    public static class MyDetails implements Serializable {
        @SerializedName("email")
        @Nullable
        private final String email;
        @SerializedName("name")
        @Nullable
        private final String name;
        /**
         * The JSON key is photo_url, so the payload name differs from the field name, and renaming
         * the field leaves the wire format unchanged.
         */
        @SerializedName("photo_url")
        @Nullable
        private final String photoUrl;

        public MyDetails(@Nullable String email, @Nullable String name, @Nullable String photoUrl) {
            this.email = email;
            this.name = name;
            this.photoUrl = photoUrl;
        }

        @Nullable
        public String getEmail() {
            return email;
        }

        @Nullable
        public String getName() {
            return name;
        }

        @Nullable
        public String getPhotoUrl() {
            return photoUrl;
        }
    }

    /** A friend to invite. */
    public static class EmailInvite implements Serializable {
        /**
         * Uses the same email and name keys as MyDetails, so both types serialize their shared
         * fields identically.
         */
        @SerializedName("email")
        @Nullable
        private final String email;
        @SerializedName("name")
        @Nullable
        private final String name;

        public EmailInvite(@Nullable String email, @Nullable String name) {
            this.email = email;
            this.name = name;
        }

        @Nullable
        public String getEmail() {
            return email;
        }

        @Nullable
        public String getName() {
            return name;
        }
    }
}
