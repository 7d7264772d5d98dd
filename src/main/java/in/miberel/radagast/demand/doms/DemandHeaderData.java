/*
 * Demand item that holds one styled title, kept as Android Spanned text so it can carry
 * formatting.
 */
package in.miberel.radagast.demand.doms;

import android.text.Spanned;

public class DemandHeaderData extends DemandData{

    private Spanned title;

    public Spanned getTitle() {
        return title;
    }

    public void setTitle(Spanned title) {
        this.title = title;
    }
}
