/**
 * Parameters in this package default to non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.freelancerider.order_pickup;

import javax.annotation.ParametersAreNonnullByDefault;
