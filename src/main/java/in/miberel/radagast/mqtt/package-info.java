/**
 * Marks parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.mqtt;

import javax.annotation.ParametersAreNonnullByDefault;
