/*
 * Declares a method annotation, kept at runtime so reflection can read it, that ties a getter to
 * one SyncFieldType.
 */
package com.dormezo.annotations;

import com.dormezo.sync.sync_model.SyncFieldType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the getter of a sync field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyncDataGet {
    SyncFieldType syncField();
}
