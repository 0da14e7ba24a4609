// Stand-in for the Facebook Android SDK: com.facebook.share.model.ShareLinkContent (a link to share).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        super(builder);
        this.imageUrl = builder.imageUrl;
    }

    @Deprecated
    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
        private Uri imageUrl;

        @Deprecated
        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
