// SMS billing stand-in: MicroEmulator opens "sms://" connections through this class
// (org.microemu.cldc.<protocol>.Connection). There is no operator here, so every purchase
// SMS is refused as unpaid and nothing is bought. Only a test's own call to setPaid(true)
// makes it accept. See README, "stubs".
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    // the last SMS handed to the operator: "sms://number" and its text
    public static String lastAddress;
    public static String lastText;
    private static boolean paid;
    private String address;

    public static void setPaid(boolean accept) {
        paid = accept;
    }

    public javax.microedition.io.Connection open(String name) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String payload) {
                text = payload;
            }
        };
    }

    public void send(Message message) throws IOException {
        lastAddress = address;
        lastText = ((TextMessage) message).getPayloadText();
        if (!paid) {
            throw new IOException("SMS not paid");
        }
    }

    public void close() {
    }
}
