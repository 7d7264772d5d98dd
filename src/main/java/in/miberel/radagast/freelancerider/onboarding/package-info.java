/**
 * Parameters in this package default to non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.freelancerider.onboarding;

import javax.annotation.ParametersAreNonnullByDefault;
