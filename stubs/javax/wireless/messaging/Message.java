// Stand-in for the JSR 120 Wireless Messaging API, which no registry serves:
// only the members the game calls (see README, "stubs").
package javax.wireless.messaging;

public interface Message {
}
