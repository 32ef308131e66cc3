/*
 * Pairs a billing response code with its message for IabException.
 */
package cc.speedin.tv.major2.common.util.googlePayUtil;

/**
 * A billing response code with its message, as IabException carries it.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        // Message "x" with response 7 gives "x (response: 7)".
        return message + " (response: " + response + ")";
    }
}
