/**
 * Treats every parameter in this package as non-null unless annotated.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.db;

import javax.annotation.ParametersAreNonnullByDefault;
