/*
 * Holds one demand event's place, start time and position, all as strings. The values are set once
 * in the constructor and there are no setters.
 */
package in.miberel.radagast.event_doms;

public class DemandEventData {

    private String place;
    private String lati;
    private String longi;
    private String startTime;

    /**
     * All four arguments are Strings, so swapping place, start_time, lati or longi still compiles;
     * callers must keep this exact order.
     */
    public DemandEventData(String place, String start_time, String lati, String longi) {
        this.place = place;
        this.startTime = start_time;
        this.lati = lati;
        this.longi = longi;
    }

    public String getPlace() {
        return place;
    }

    public String getLati() {
        return lati;
    }

    public String getLongi() {
        return longi;
    }

    public String getStartTime() {
        return startTime;
    }
}
