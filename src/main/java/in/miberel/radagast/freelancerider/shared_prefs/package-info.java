/**
 * Parameters in this package default to non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.freelancerider.shared_prefs;

import javax.annotation.ParametersAreNonnullByDefault;
