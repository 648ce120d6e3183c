/*
 * Stand-in for the Firebase Realtime Database annotation that lets a class ignore unknown
 * properties when read (see FirebaseDatabase in this folder).
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
