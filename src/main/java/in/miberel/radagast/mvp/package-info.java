/**
 * Treats every method parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.mvp;

import javax.annotation.ParametersAreNonnullByDefault;
