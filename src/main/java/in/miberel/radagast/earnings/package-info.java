/**
 * Makes every parameter in this package non-null by default unless it is annotated otherwise.
 */
@ParametersAreNonnullByDefault
package in.miberel.radagast.earnings;

import javax.annotation.ParametersAreNonnullByDefault;
