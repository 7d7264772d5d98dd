/**
 * Treats every method parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.rider_alert_dialog;

import javax.annotation.ParametersAreNonnullByDefault;
