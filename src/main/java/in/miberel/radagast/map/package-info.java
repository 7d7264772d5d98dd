/**
 * Treats method parameters across this package as non-null unless they are annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.map;

import javax.annotation.ParametersAreNonnullByDefault;
