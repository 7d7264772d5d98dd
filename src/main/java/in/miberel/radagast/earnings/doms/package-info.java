@ParametersAreNonnullByDefault
package in.miberel.radagast.earnings.doms;

import javax.annotation.ParametersAreNonnullByDefault;
