/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.widgets.anim_button;

import javax.annotation.ParametersAreNonnullByDefault;
