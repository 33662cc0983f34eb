package video.measurement;

import android.text.TextUtils;

/**
 * The Stream Source. Has a parameter URL and 'label'
 */
public final class StreamSource extends UrlSource {

    /**
     * Stream source label.
     */
    public String label;

    /**
     * @param url Video stream URL
     * @param label Label of stream.
     */
    public StreamSource(final String url, final String label) {
        super(url);
        this.label = label;
    }

    @Override
    public final boolean isValid() {
        // Valid only when the URL and the label are both non-null and non-empty.
        return super.isValid() && !TextUtils.isEmpty(label);
    }
}
