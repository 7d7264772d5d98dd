package in.miberel.radagast.utils;

/**
 * Last row of a paged list while more pages remain, holding the text of its loading message.
 */
public class FooterData extends PaginationData {

    private String message;

    public FooterData(String message) {
        this.message = message;
    }
}
