/*
 * Empty common supertype that demand items, such as the header data, extend.
 */
package in.miberel.radagast.demand.doms;

public class DemandData {


}
