// Stand-in for the JSR 120 Wireless Messaging API, which no registry serves:
// only the members the game calls (see README, "stubs").
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    /**
     * JSR 120 also declares binary and multipart types and receive; absent here.
     */
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
