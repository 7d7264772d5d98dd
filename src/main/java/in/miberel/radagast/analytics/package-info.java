/**
 * Every method parameter in this package is treated as non-null by default.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.analytics;

import javax.annotation.ParametersAreNonnullByDefault;
