/*
 * Stand-in for LiteOrm's PrimaryKey annotation (com.litesuits.orm, not served): marks the field that LiteOrm
 * keys an object's row by.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
