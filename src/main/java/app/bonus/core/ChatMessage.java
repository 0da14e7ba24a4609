/*
 * Plain data holder for one chat entry: the sender id, name and avatar URL, the message text, and
 * its timestamp as text. compareTo reports every pair as equal, so a stable sort such as
 * Collections.sort leaves the messages in their existing order.
 */
package app.bonus.core;

public class ChatMessage implements Comparable<ChatMessage> {
    String userId;
    String imageUrl;
    String userName;
    String message;
    String timestamp;

    public String getUserId() {
        return userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int compareTo(ChatMessage o) {
        return 0;
    }
}
