// Stand-in for the Facebook Android SDK: com.facebook.share.Sharer and its Result (a shared post).
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
