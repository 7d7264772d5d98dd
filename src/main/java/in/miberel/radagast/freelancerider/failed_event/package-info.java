/**
 * Parameters in this package default to non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.freelancerider.failed_event;

import javax.annotation.ParametersAreNonnullByDefault;
