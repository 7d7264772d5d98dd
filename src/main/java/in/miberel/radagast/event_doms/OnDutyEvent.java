/*
 * Empty event type; the class alone carries the meaning.
 */
package in.miberel.radagast.event_doms;

public class OnDutyEvent {

    public OnDutyEvent() {}
}
