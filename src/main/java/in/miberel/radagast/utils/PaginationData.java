package in.miberel.radagast.utils;

/**
 * Holds no fields; it gives the rows of a paged list (items and the trailing footer) one shared
 * type.
 */
public abstract class PaginationData {

}
