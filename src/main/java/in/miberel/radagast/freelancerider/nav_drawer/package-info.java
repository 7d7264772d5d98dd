/**
 * Parameters in this package default to non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.freelancerider.nav_drawer;

import javax.annotation.ParametersAreNonnullByDefault;
