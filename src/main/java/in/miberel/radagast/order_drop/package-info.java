/**
 * Marks every parameter in this package as non-null by default, for tools that read JSR-305
 * annotations, unless a parameter is annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.order_drop;

import javax.annotation.ParametersAreNonnullByDefault;
