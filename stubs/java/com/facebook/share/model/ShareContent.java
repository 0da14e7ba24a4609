// Stand-in for the Facebook Android SDK: com.facebook.share.model.ShareContent, the base of what
// a ShareDialog shares.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent<P extends ShareContent, E extends ShareContent.Builder<P, E>> {
    private final Uri contentUrl;
    private final String ref;

    protected ShareContent(Builder<P, E> builder) {
        this.contentUrl = builder.contentUrl;
        this.ref = builder.ref;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getRef() {
        return ref;
    }

    public abstract static class Builder<P extends ShareContent, E extends Builder<P, E>> {
        private Uri contentUrl;
        private String ref;

        @SuppressWarnings("unchecked")
        public E setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return (E) this;
        }

        @SuppressWarnings("unchecked")
        public E setRef(String ref) {
            this.ref = ref;
            return (E) this;
        }

        public abstract P build();
    }
}
