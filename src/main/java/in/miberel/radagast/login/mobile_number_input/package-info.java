/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.login.mobile_number_input;

import javax.annotation.ParametersAreNonnullByDefault;
