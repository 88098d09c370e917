/*
 * Checked exception thrown by ControllerClientAdapter when a request fails or returns no body.
 */
package de.ralvino.wuziqi.WebClient;

public class WebException extends Exception {
    public WebException(String message) {
        super(message);
    }
    public WebException(String message, Exception innerException) {
        super(message, innerException);
    }
}
