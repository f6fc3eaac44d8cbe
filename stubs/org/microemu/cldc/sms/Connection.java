// Billing stand-in for the operator's SMS gateway: it always refuses a send as not paid.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    public static volatile String lastAddress;
    public static volatile String lastText;
    private static volatile boolean accept;

    private String address;

    public static void acceptForTest(boolean on) {
        accept = on;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return new Text(address);
    }

    /**
     * Records the address and text, then throws unless acceptForTest(true) was called, whereas a
     * JSR-120 send transmits the message.
     */
    public void send(Message msg) throws IOException {
        lastAddress = msg.getAddress();
        lastText = msg instanceof TextMessage ? ((TextMessage) msg).getPayloadText() : null;
        if (!accept)
            throw new IOException("not paid");
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        private String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String data) {
            text = data;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
