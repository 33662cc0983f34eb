package video.measurement;

import android.text.TextUtils;

import java.io.Serializable;

public class UrlSource implements Serializable {
    public String url;

    /**
     * Constructor.
     *
     * @param url URL to stream.
     */
    public UrlSource(final String url) {
        this.url = url;
    }

    /**
     * Checks that the URL value is set. It cannot be empty.
     *
     * @return true if fields are set correctly, otherwise false.
     */
    public boolean isValid() {
        // A null or empty URL is invalid; a whitespace-only URL still passes.
        return !TextUtils.isEmpty(url);
    }
}
