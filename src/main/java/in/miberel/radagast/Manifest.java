/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package in.miberel.radagast;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "in.miberel.radagast.permission.C2D_MESSAGE";
  }
}
