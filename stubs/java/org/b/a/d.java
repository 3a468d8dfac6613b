// Stand-in for org.b.a.d, the obfuscated name of org.jetbrains.annotations.NotNull in the
// obfuscated JetBrains annotations jar that no registry serves under this name. It is a stand-in:
// a plain marker annotation that only documents that the value is never null.
package org.b.a;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface d {
}
