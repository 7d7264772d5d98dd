/*
 * Top-level earnings response parsed by Gson: the "data" object becomes a DataPojo, and the paging
 * counters sit alongside it. Each counter is a boxed Integer, so a key missing from the JSON
 * leaves null rather than 0, and callers must check before unboxing.
 */
package in.miberel.radagast.earnings.doms;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

public class EarningsResponseData extends NetworkApis.ResponseBean {

    /**
     * May be null if the server omits "data"; the getter does not guard against that.
     */
    @SerializedName("data")
    private DataPojo dataPojo;

    @SerializedName("num_results")
    private Integer numResults;

    @SerializedName("pages")
    private Integer pages;

    @SerializedName("page_no")
    private Integer pageNo;

    public DataPojo getDataPojo() {
        return dataPojo;
    }

    public void setDataPojo(DataPojo dataPojo) {
        this.dataPojo = dataPojo;
    }

    public Integer getNumResults() {
        return numResults;
    }

    public void setNumResults(Integer numResults) {
        this.numResults = numResults;
    }

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }


}
