// Stand-in for the Facebook Android SDK: com.facebook.share.model.GameRequestContent (a game
// request: a message and the ids of its recipients).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameRequestContent {
    private final String message;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.recipients = Collections.unmodifiableList(new ArrayList<>(builder.recipients));
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    /**
     * Only a message and recipients are kept, while the SDK's builder also takes a title, data,
     * action type and more.
     */
    public static final class Builder {
        private String message;
        private final List<String> recipients = new ArrayList<>();

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** The recipients' ids, comma-separated. */
        @Deprecated
        public Builder setTo(String to) {
            recipients.clear();
            if (to != null) {
                for (String id : to.split(",")) {
                    if (!id.trim().isEmpty()) {
                        recipients.add(id.trim());
                    }
                }
            }
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
