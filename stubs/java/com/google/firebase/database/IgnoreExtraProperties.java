// Stand-in for Firebase Realtime Database's IgnoreExtraProperties (com.google.firebase:firebase-database).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class whose mapping skips stored keys it has no property for (the stand-in always does). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
