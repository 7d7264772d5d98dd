/**
 * Parameters here are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.utils;

import javax.annotation.ParametersAreNonnullByDefault;
