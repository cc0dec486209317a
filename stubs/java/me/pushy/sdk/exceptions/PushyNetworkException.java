// Replacement for the Pushy SDK's network exception: the served SDK keeps it in another package.
package me.pushy.sdk.exceptions;

public class PushyNetworkException extends Exception {
    public PushyNetworkException(String message) {
        super(message);
    }
}
