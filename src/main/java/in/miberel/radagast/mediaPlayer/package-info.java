/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.mediaPlayer;

import javax.annotation.ParametersAreNonnullByDefault;
