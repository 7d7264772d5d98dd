/**
 * Makes parameters in this package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.singletons;

import javax.annotation.ParametersAreNonnullByDefault;
