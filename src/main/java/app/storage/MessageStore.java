package app.storage;

import java.util.List;

import app.messages.Attachment;

public interface MessageStore {
    /**
     * Every operation keys messages by a long id, and content arrives as a String.
     */
    void putMessage(String data, long id);

    String getSender(long id);

    void putAll(List messages, long id);

    void deleteMessage(long id);

    String getBody(long id);

    String getTitle(long id);

    List<Attachment> getAttachments(long id);

    void updateMessage(String data, long id);

    void markRead(String data, long id);

    /** The video test's server host and IP, stored against the test's start time. */
    void updateHost(String host, long id);

    void updateIp(String ip, long id);
}
