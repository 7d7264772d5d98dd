/**
 * Every parameter in this package is treated as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.onboarding.personal_info;

import javax.annotation.ParametersAreNonnullByDefault;
