/**
 * Marks every parameter in this package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.notifications;

import javax.annotation.ParametersAreNonnullByDefault;
