/**
 * Parameters in this package default to non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.freelancerider.event_doms;

import javax.annotation.ParametersAreNonnullByDefault;
