/**
 * Treats every parameter in this package as non-null unless annotated.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.bank;

import javax.annotation.ParametersAreNonnullByDefault;
