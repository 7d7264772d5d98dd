@ParametersAreNonnullByDefault
package in.miberel.radagast.event_doms;

import javax.annotation.ParametersAreNonnullByDefault;
