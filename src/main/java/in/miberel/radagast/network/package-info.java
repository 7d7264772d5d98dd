/**
 * Makes parameters in this package non-null by default unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.network;

import javax.annotation.ParametersAreNonnullByDefault;
