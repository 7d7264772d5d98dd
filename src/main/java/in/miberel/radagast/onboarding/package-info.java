/**
 * Marks every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.onboarding;

import javax.annotation.ParametersAreNonnullByDefault;
