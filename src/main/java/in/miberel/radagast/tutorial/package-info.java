/**
 * Makes parameters in the tutorial package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.tutorial;

import javax.annotation.ParametersAreNonnullByDefault;
