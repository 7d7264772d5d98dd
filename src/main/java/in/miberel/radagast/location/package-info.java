/**
 * Makes parameters in the location package non-null by default.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.location;

import javax.annotation.ParametersAreNonnullByDefault;
