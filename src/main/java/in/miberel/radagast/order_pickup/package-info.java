/**
 * Under JSR-305, treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.order_pickup;

import javax.annotation.ParametersAreNonnullByDefault;
