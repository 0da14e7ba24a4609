package ads;

/**
 * Ad unit ids for the three price floors (see AdPriority). A missing one is null.
 */
public class QualityUrlSet {
    private final String highUrl;
    private final String mediumUrl;
    private final String lowUrl;

    public QualityUrlSet(String highUrl, String mediumUrl, String lowUrl) {
        this.highUrl = highUrl;
        this.mediumUrl = mediumUrl;
        this.lowUrl = lowUrl;
    }

    public String getHighUrl() {
        return highUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public String getLowUrl() {
        return lowUrl;
    }
}
