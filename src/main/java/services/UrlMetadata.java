package services;

/**
 * What a link preview shows: the page's title, description, site name and image, read from the
 * page that the message's web address names. Missing values are "".
 */
public class UrlMetadata {

    private final String originalMessage;
    private String originalUrl = "";
    private String title = "";
    private String description = "";
    private String siteName = "";
    private String imageUrl = "";
    private boolean valid = true;

    public UrlMetadata(String originalMessage) {
        this.originalMessage = originalMessage == null ? "" : originalMessage;
    }

    public void setPage(String originalUrl, String title, String description, String siteName, String imageUrl) {
        this.originalUrl = originalUrl;
        this.title = title;
        this.description = description;
        this.siteName = siteName;
        this.imageUrl = imageUrl;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
