/*
 * Stand-in for the servers' city records (see Backend).
 */
package backend;

/**
 * A city: id, name, whether riders can join it now, and its riders' support number.
 */
public final class City {
    public String id;
    public String name;
    public boolean active;
    public String supportNumber;
}
