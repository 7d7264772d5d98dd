package in.miberel.radagast.demand.doms;

/**
 * Demand item for one slot: its display time range, its place and the coordinates the navigate
 * button uses.
 */
public class DemandRowData extends DemandData {

    private String slotTime;

    private String locationName;

    private String lati;

    private String longi;

    public String getSlotTime() {
        return slotTime;
    }

    public void setSlotTime(String slotTime) {
        this.slotTime = slotTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }
}
