/*
 * Wraps the 3-D Secure 2 SDK service singleton for the payment flow. It initializes the SDK with
 * an API key from StringCache; the test variant also registers Visa and Mastercard scheme
 * configurations built from a bundled certificate asset. It then creates a transaction from
 * directory-server data, packs the SDK's authentication parameters into the server's fingerprint
 * structure, starts a challenge and finally cleans up. The SDK must be initialized before
 * authenticate is called, or authenticate returns null. Two static flags are shared state:
 * isInitialized gates the teardown in cleanup, and isPaymentStopped is reset by every cleanup
 * call. Within this class isInitialized is only ever set to false.
 */
package cz.welnorex.jizdnirady.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.albedor.threeds.sdk.ThreeDS2ServiceInstance;
import com.albedor.threeds.sdk.api.ThreeDS2Service;
import com.albedor.threeds.sdk.api.configparameters.builder.ConfigurationBuilder;
import com.albedor.threeds.sdk.api.configparameters.builder.SchemeConfiguration;
import com.albedor.threeds.sdk.api.exceptions.InvalidInputException;
import com.albedor.threeds.sdk.api.exceptions.SDKAlreadyInitializedException;
import com.albedor.threeds.sdk.api.exceptions.SDKNotInitializedException;
import com.albedor.threeds.sdk.api.exceptions.SDKRuntimeException;
import com.albedor.threeds.sdk.api.transaction.AuthenticationRequestParameters;
import com.albedor.threeds.sdk.api.transaction.Transaction;
import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeParameters;
import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeStatusReceiver;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsPaymentEapi19;

import java.util.HashMap;

import app.util.Logger;

import app.util2.StringCache;

@Keep
public class ThreeDSUtils {

    /**
     * Static and shared by all callers; cleanup only tears the SDK down while this is true, and
     * clears it before doing so.
     */
    public static boolean isInitialized = false;
    /**
     * Reset to false on every cleanup call, including calls that skip the SDK teardown.
     */
    public static boolean isPaymentStopped = false;

    /**
     * Returns null when the SDK is not initialized, rejects the directory server ID or message
     * version, or fails at runtime, so callers must check the result before using it.
     */
    public static Transaction authenticate(EswsPaymentEapi19.SdkFingerprintRequestData sdkFingerprintRequestData) {
        Transaction transaction = null;

        ThreeDS2Service threeDS2Service = ThreeDS2ServiceInstance.get();
        try {
            transaction = threeDS2Service.createTransaction(sdkFingerprintRequestData.getDirectoryServerId(), sdkFingerprintRequestData.getMessageVersion());
        } catch (SDKNotInitializedException | InvalidInputException | SDKRuntimeException e) {
            // The exception is logged and swallowed, so the null set at the start is what gets
            // returned.
            Logger.logError("3ds", "ThreeDSUtils: authenticate: " + e);
        }
        return transaction;
    }

    /**
     * Copies the four challenge identifiers from the server's challenge data into the SDK
     * parameters and starts the challenge. InvalidInputException and SDKRuntimeException are
     * logged and reported to the status receiver as a runtime error.
     */
    public static void challenge(Transaction transaction, Activity activity, EswsPaymentEapi19.AuthenticateData authenticateData, ChallengeStatusReceiver challengeStatusReceiver, int timeout, String locale) {
        ChallengeParameters challengeParameters = new ChallengeParameters();

        EswsPaymentEapi19.SdkChallengeData sdkChallengeData = authenticateData.getSdkChallengeData();
        challengeParameters.set3DSServerTransactionID(sdkChallengeData.getThreeDSServerTransId());
        challengeParameters.setAcsRefNumber(sdkChallengeData.getAcsReferenceNumber());
        challengeParameters.setAcsSignedContent(sdkChallengeData.getAcsSignedContent());
        challengeParameters.setAcsTransactionID(sdkChallengeData.getAcsTransId());

        try {
            // Challenge results are delivered through challengeStatusReceiver, and timeout is
            // handed to the SDK unchanged.
            transaction.doChallenge(activity, challengeParameters, challengeStatusReceiver, timeout);
        } catch (InvalidInputException | SDKRuntimeException e) {
            Logger.logError("3ds", "ThreeDSUtils: challenge error: " + e);
            challengeStatusReceiver.runtimeError(e.getMessage());
        }
    }

    /**
     * Clearing isInitialized before the SDK call makes a second cleanup a no-op. A null context
     * leaves the SDK and the flag untouched, but isPaymentStopped is still reset.
     */
    public static void cleanup(Context context) {
        isPaymentStopped = false;

        if (!isInitialized || context == null) {
            return;
        }

        isInitialized = false;
        ThreeDS2Service threeDS2Service = ThreeDS2ServiceInstance.get();
        threeDS2Service.cleanup(context);
    }

    /**
     * Copies the SDK app ID, device data, ephemeral public key, reference number and transaction
     * ID into the server's fingerprint data, adding max_timeout as the fourth argument. The
     * argument order must match the SdkFingerprintData constructor.
     */
    public static EswsPaymentEapi19.FingerprintData getFingerprintForEshop( @NonNull AuthenticationRequestParameters authenticationRequestParameters, int max_timeout) {
        EswsPaymentEapi19.SdkFingerprintData sdkFingerprintData = new EswsPaymentEapi19.SdkFingerprintData(authenticationRequestParameters.getSDKAppID(), authenticationRequestParameters.getDeviceData(), authenticationRequestParameters.getSDKEphemeralPublicKey(), max_timeout, authenticationRequestParameters.getSDKReferenceNumber(), authenticationRequestParameters.getSDKTransactionID());
        EswsPaymentEapi19.FingerprintData fingerprintData = new EswsPaymentEapi19.FingerprintData(sdkFingerprintData);

        return fingerprintData;
    }

    /**
     * Production initialization uses only the cached API key, the locale string from resources and
     * an empty map. Nothing is caught here, so any exception the SDK throws reaches the caller,
     * while a normal outcome arrives through callback.
     */
    public static void init3dsSdk(Context context, ThreeDS2Service.InitializationCallback callback) {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.apiKey(StringCache.getInstance().getCachedValue());

        ThreeDS2ServiceInstance.get().initialize(context, configurationBuilder.build(), context.getString(R.string.locale_iso_2), new HashMap<>(), callback);
    }

    /**
     * The same initialization with scheme configurations added. Input and runtime errors are only
     * logged, and an SDK that is already initialized is treated as a no-op rather than an error.
     */
    public static void init3dsSdkTest(Context context, ThreeDS2Service.InitializationCallback callback) {
        ThreeDS2Service threeDS2Service = ThreeDS2ServiceInstance.get();
        try {
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            // For each scheme, both the encryption key and the root key are read from the same
            // test_cert.crt asset.
            SchemeConfiguration scheme1 = SchemeConfiguration
                    .visaSchemeConfiguration()
                    .encryptionPublicKeyFromAssetCertificate(context.getAssets(),"test_cert.crt")
                    .rootPublicKeyFromAssetCertificate(context.getAssets(),"test_cert.crt")
                    .build();
            SchemeConfiguration scheme2 = SchemeConfiguration
                    .mastercardSchemeConfiguration()
                    .encryptionPublicKeyFromAssetCertificate(context.getAssets(),"test_cert.crt")
                    .rootPublicKeyFromAssetCertificate(context.getAssets(),"test_cert.crt")
                    .build();
            // Both schemes must be registered on the builder before build is called, because the
            // configuration is fixed at that point.
            configurationBuilder.configureScheme(scheme1);
            configurationBuilder.configureScheme(scheme2);
            configurationBuilder.apiKey(StringCache.getInstance().getCachedValue());

            threeDS2Service.initialize(context, configurationBuilder.build(), context.getString(R.string.locale_iso_2), new HashMap<>(), callback);
        } catch (InvalidInputException | SDKRuntimeException e) {
            Logger.logError("3ds", "ThreeDSUtils: init3dsSdkTest error: " + e);
        } catch (SDKAlreadyInitializedException e) {
            // initialization was already called
            Logger.logVerbose("3ds", "ThreeDSUtils: init3dsSdkTest: no-op, already initialized: " + e);
        }
    }
}
