/*
 * Stand-in for KJFrame's org.kymjs.kjframe.database.annotate.Id (not served): marks an entity's key
 * field (ContactEntity.phoneNumber).
 */
package org.kymjs.kjframe.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
