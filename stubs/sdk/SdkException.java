package sdk;

import com.facebook.FacebookException;

/**
 * The Facebook SDK's exception under the name the login screen throws it by.
 */
public class SdkException extends FacebookException {

    public SdkException(String message) {
        super(message);
    }
}
