@ParametersAreNonnullByDefault
package in.miberel.radagast.failed_event;

import javax.annotation.ParametersAreNonnullByDefault;
