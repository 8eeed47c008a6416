package com.vrest.annotations;

/** Kind of a multipart part: TEXT takes a String, IMAGE and TEXT_FILE take a File. */
public enum PartType {
    TEXT,
    IMAGE,
    TEXT_FILE
}
