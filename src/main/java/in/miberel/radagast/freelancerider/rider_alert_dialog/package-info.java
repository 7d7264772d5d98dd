/**
 * Parameters in this package default to non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.freelancerider.rider_alert_dialog;

import javax.annotation.ParametersAreNonnullByDefault;
