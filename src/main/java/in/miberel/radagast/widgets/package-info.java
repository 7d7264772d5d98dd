/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.widgets;

import javax.annotation.ParametersAreNonnullByDefault;
