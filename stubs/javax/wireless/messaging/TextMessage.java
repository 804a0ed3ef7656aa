// Stand-in for the JSR 120 Wireless Messaging API, which no registry serves:
// only the members the game and the SMS stand-in call (see README, "stubs").
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
