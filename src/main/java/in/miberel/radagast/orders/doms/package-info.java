/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.orders.doms;

import javax.annotation.ParametersAreNonnullByDefault;
