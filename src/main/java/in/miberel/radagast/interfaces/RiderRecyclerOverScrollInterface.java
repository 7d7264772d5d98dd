/*
 * Single-method callback contract that receives an untyped data object when an overscroll is
 * reported.
 */
package in.miberel.radagast.interfaces;

public interface RiderRecyclerOverScrollInterface {
    void performOnOverScroll(Object data);
}
