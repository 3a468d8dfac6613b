/*
 * Final class extending e that cannot be instantiated; its Kotlin metadata marks it as a facade
 * over two kotlin.text character part classes.
 */
package a.p;

import kotlin.Metadata;

@Metadata(
        k = 4,
        mv = {1, 1, 9},
        bv = {1, 0, 2},
        d1 = {"kotlin/text/CharsKt__CharJVMKt", "kotlin/text/CharsKt__CharKt"},
        xi = 1
)
public final class c extends e {
    private c() {
    }
}
