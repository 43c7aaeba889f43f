/*
 * Builds lookup maps keyed by isProgressShown constants, where each value comes from one method of
 * a wrapped hideProgress delegate. Public methods pack their arguments into an Object array and
 * pass it, with two integer constants, to the static initialize dispatcher. The dispatcher turns
 * those constants into a selector that picks one of four map builders or creates a new instance.
 * Two static counters are shared by every instance and call. Each step moves them forward by a
 * fixed offset modulo 128, and some steps check the parity of the new sum before going on. The
 * delegate must come from the constructor or the static factory, because every builder reads it.
 */
package com.albedor.threeds.sdk.infrastructure;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ButtonCustomization {

  // Internal counters that the guards below update and test on every call.
  private static int stateA = 0;
  /**
   * Starts at 1. The three-argument ThreeDS2Service method reads this counter first, while
   * ThreeDS2ServiceInstance reads stateA first.
   */
  private static int stateB = 1;
  /**
   * This is the only source of map values. It is set once in the constructor and never reassigned,
   * and every builder calls through it. A null delegate therefore makes the first put of any
   * builder throw a NullPointerException.
   */
  private final hideProgress delegate;

  /**
   * Stores the delegate and leaves both counters alone. The factory path in initialize also comes
   * through here, after it has built the delegate from a Context and an adapter.
   */
  public ButtonCustomization(hideProgress delegate) {
    this.delegate = delegate;
  }

  /**
   * The two constants sum to -628096726 + 628096730 = 4, and the dispatcher routes 4 to the branch
   * that creates the delegate and wraps it. The clock reading in the fourth argument has no effect
   * on the selector. The cast succeeds only because that branch returns a ButtonCustomization; the
   * other branches return maps.
   */
  public static ButtonCustomization ThreeDS2Service(Context context, setRemoteViewsAdapter adapter) {
    return (ButtonCustomization) initialize(new Object[]{context, adapter}, -628096726, 628096730, (int) System.currentTimeMillis());
  }

  /**
   * Chooses a builder by the enum s. The initialize constant yields a three-entry map that uses
   * both ootwVar and str. Any other constant yields a one-entry map built from ootwVar alone, and
   * str is then ignored. Before the switch, stateA is set from stateB.
   */
  public Map<isProgressShown, hideProgress.get> ThreeDS2Service(setVelocityScale.ThreeDS2Service s, setVelocityScale.getWarnings ootwVar, String str) {
    int i = stateB;
    int i1 = i ^ 0x57;
    int i2 = (i & 0x57) << 1;
    // For any a and b, (a | b) * 2 - (a ^ b) equals a + b. Here a + b is stateB + 87 (0x57), so
    // the line sets stateA = (stateB + 87) % 128. Starting from stateB = 1, stateA becomes 88.
    stateA = (((i1 | i2) << 1) - (i2 ^ i1)) % 128;
    // A switch over an enum calls ordinal() on s, so a null s throws a NullPointerException before
    // any builder runs.
    switch (s) {
      case initialize: {
        // The constants sum to -1409055379 + 1409055382 = 3, which selects buildServiceEntries.
        // That builder reads this, ootwVar and str from positions 0, 1 and 2, so the array order
        // here must stay as it is.
        Map map = (Map) initialize(new Object[]{this, ootwVar, str}, -1409055379, 1409055382, System.identityHashCode(this));
        int i3 = stateA;
        int i4 = i3 ^ 1;
        int i5 = -(-((i3 & 1) << 1));
        // i4 + i5 equals stateA + 1, so this sets stateB = (stateA + 1) % 128. For example, stateA
        // = 88 gives stateB = 89.
        stateB = (((i4 | i5) << 1) - (i5 ^ i4)) % 128;
        return map;
      }
      default: {
        // The constants sum to 558171151 - 558171150 = 1, which selects buildPartialEntries. That
        // builder reads only positions 0 and 1, so no string is packed.
        Map map = (Map) initialize(new Object[]{this, ootwVar}, 558171151, -558171150, System.identityHashCode(this));
        int i3 = stateB;
        int i4 = i3 & 0x63;
        int i5 = (i3 ^ 0x63 | i4) << 1;
        int i6 = -((i3 | 0x63) & ~i4);
        // i5 is 2 * (stateB | 99) and i6 is -(stateB ^ 99). Their sum is stateB + 99 (0x63), so
        // stateA = (stateB + 99) % 128. For example, stateB = 30 gives 129, which wraps to 1.
        stateA = ((i5 ^ i6) + ((i6 & i5) << 1)) % 128;
        return map;
      }
    }
  }

  /**
   * Both branches return the large map that carries the locale. The enum s picks between two
   * pairings of keys to delegate methods. Before the switch, stateB becomes (stateA + 119) % 128,
   * and only an odd sum reaches the switch.
   */
  public Map<isProgressShown, hideProgress.get> ThreeDS2ServiceInstance(setVelocityScale.ThreeDS2Service s, Locale locale) {
    int i = stateA;
    int i1 = i ^ 0x77;
    int i2 = -(-((i & 0x77) << 1));
    // (x & y) + (x | y) equals x + y, and i1 + i2 equals stateA + 119 (0x77). With stateA = 0, i3
    // is 119 and stateB becomes 119.
    int i3 = (i1 & i2) + (i2 | i1);
    stateB = i3 % 128;
    // The parity test uses the sum before it is reduced. Since 128 is even, stateB has the same
    // parity. With stateA = 0 the sum is 119, which is odd, so execution falls through to the
    // switch.
    if (i3 % 2 == 0) {
      s.ordinal();
      throw null;
    }
    switch (s) {
      case initialize: {
        // The constants sum to 342179519 - 342179517 = 2, which selects buildLocaleEntries.
        Map map = (Map) initialize(new Object[]{this, locale}, 342179519, -342179517, System.identityHashCode(this));
        int i4 = stateA;
        // The first group is stateA ^ 27. Subtracting ~y and then 1 adds y, where y is 2 * (stateA
        // & 27), so the total is stateA + 27 (0x1b). For example, stateA = 100 gives 127.
        stateB = ((i4 & ~0x1b | ~i4 & 0x1b) - ~-(-((i4 & 0x1b) << 1)) - 1) % 128;
        return map;
      }
      default: {
        // The constants sum to zero. Zero is not one of the cases 1 to 4, so the dispatcher takes
        // its default branch and runs buildAllEntries.
        Map map = (Map) initialize(new Object[]{this, locale}, -864352350, 864352350, System.identityHashCode(this));
        int i4 = stateA;
        int i5 = i4 | 0x45;
        // i5 is stateA | 69. The subtracted term equals (stateA ^ 69) - 1, so the expression is 2
        // * (stateA | 69) - (stateA ^ 69), which is stateA + 69 (0x45). For example, stateA = 60
        // gives 129, which wraps to 1.
        stateB = ((i5 << 1) - ~-(~(i4 & 0x45) & i5) - 1) % 128;
        return map;
      }
    }
  }

  /**
   * Expects the instance at position 0 and a Locale at position 1. It fills a new HashMap one key
   * at a time, calling a delegate method for each value in the order written. Keys and delegate
   * methods are often paired under different names, and only these lines define the pairing. If a
   * key were put twice, the later put would replace the earlier value.
   */
  private static Object buildAllEntries(Object[] objArr) {
    ButtonCustomization buttonCustomization = (ButtonCustomization) objArr[0];
    Locale locale = (Locale) objArr[1];
    HashMap hashMap = new HashMap();
    // Every delegate call runs eagerly as its put executes. An exception from any call leaves this
    // method, discards the partly filled map and skips the counter update at the end.
    hashMap.put(isProgressShown.ThreeDS2ServiceInstance, buttonCustomization.delegate.get());
    // buildLocaleEntries pairs this same key with the delegate's getWarnings() instead.
    hashMap.put(isProgressShown.initialize, buttonCustomization.delegate.ThreeDS2Service());
    hashMap.put(isProgressShown.get, buttonCustomization.delegate.initialize());
    hashMap.put(isProgressShown.getWarnings, buttonCustomization.delegate.ThreeDS2ServiceInstance());
    // This is the only delegate call here that takes the locale argument.
    hashMap.put(isProgressShown.ThreeDS2Service, buttonCustomization.delegate.initialize(locale));
    hashMap.put(isProgressShown.ThreeDS2ServiceInitializationCallback, buttonCustomization.delegate.getSDKVersion());
    hashMap.put(isProgressShown.getSDKVersion, buttonCustomization.delegate.getSDKInfo());
    hashMap.put(isProgressShown.getSDKInfo, buttonCustomization.delegate.ThreeDS2ServiceInitializationCallback());
    hashMap.put(isProgressShown.cleanup, buttonCustomization.delegate.createTransaction());
    hashMap.put(isProgressShown.createTransaction, buttonCustomization.delegate.cleanup());
    hashMap.put(isProgressShown.onCompleted, buttonCustomization.delegate.addParam());
    hashMap.put(isProgressShown.getParamValue, buttonCustomization.delegate.getParamValue());
    hashMap.put(isProgressShown.onError, buttonCustomization.delegate.onCompleted());
    hashMap.put(isProgressShown.ConfigParameters, buttonCustomization.delegate.ConfigParameters());
    hashMap.put(isProgressShown.ConfigurationBuilder, buttonCustomization.delegate.ConfigurationBuilder());
    hashMap.put(isProgressShown.configureScheme, buttonCustomization.delegate.restrictedParameters());
    hashMap.put(isProgressShown.apiKey, buttonCustomization.delegate.configureScheme());
    hashMap.put(isProgressShown.build, buttonCustomization.delegate.apiKey());
    hashMap.put(isProgressShown.visaSchemeConfiguration, buttonCustomization.delegate.removeParam());
    hashMap.put(isProgressShown.amexConfiguration, buttonCustomization.delegate.SchemeConfiguration());
    hashMap.put(isProgressShown.SchemeConfiguration, buttonCustomization.delegate.mastercardSchemeConfiguration());
    hashMap.put(isProgressShown.mastercardSchemeConfiguration, buttonCustomization.delegate.build());
    hashMap.put(isProgressShown.unionSchemeConfiguration, buttonCustomization.delegate.amexConfiguration());
    hashMap.put(isProgressShown.jcbConfiguration, buttonCustomization.delegate.visaSchemeConfiguration());
    // buildLocaleEntries gives this key the delegate's cbConfiguration() instead of
    // jcbConfiguration().
    hashMap.put(isProgressShown.eftposConfiguration, buttonCustomization.delegate.jcbConfiguration());
    hashMap.put(isProgressShown.dinersSchemeConfiguration, buttonCustomization.delegate.dinersSchemeConfiguration());
    hashMap.put(isProgressShown.cbConfiguration, buttonCustomization.delegate.unionSchemeConfiguration());
    hashMap.put(isProgressShown.getSchemeLogo, buttonCustomization.delegate.eftposConfiguration());
    hashMap.put(isProgressShown.getSchemeId, buttonCustomization.delegate.newSchemeConfiguration());
    hashMap.put(isProgressShown.getSchemeName, buttonCustomization.delegate.getSchemeLogoDark());
    hashMap.put(isProgressShown.newSchemeConfiguration, buttonCustomization.delegate.getSchemeName());
    hashMap.put(isProgressShown.getSchemeLogoDark, buttonCustomization.delegate.getSchemeLogo());
    hashMap.put(isProgressShown.getSchemeEncryptionPublicKey, buttonCustomization.delegate.getSchemeId());
    hashMap.put(isProgressShown.getSchemePublicRootKeys, buttonCustomization.delegate.getSchemePublicRootKeys());
    hashMap.put(isProgressShown.getSchemeEncryptionPublicKeyId, buttonCustomization.delegate.getSchemeEncryptionPublicKey());
    hashMap.put(isProgressShown.SchemeConfigurationBuilder, buttonCustomization.delegate.getSchemeEncryptionPublicKeyId());
    hashMap.put(isProgressShown.ids, buttonCustomization.delegate.SchemeConfigurationBuilder());
    hashMap.put(isProgressShown.encryptionPublicKey, buttonCustomization.delegate.ids());
    hashMap.put(isProgressShown.logoDark, buttonCustomization.delegate.encryptionPublicKey());
    hashMap.put(isProgressShown.rootPublicKey, buttonCustomization.delegate.logo());
    hashMap.put(isProgressShown.logo, buttonCustomization.delegate.encryptionPublicKeyFromAssetCertificate());
    hashMap.put(isProgressShown.encryptionPublicKeyFromAssetCertificate, buttonCustomization.delegate.logoDark());
    hashMap.put(isProgressShown.SDKRuntimeException, buttonCustomization.delegate.rootPublicKey());
    hashMap.put(isProgressShown.SDKNotInitializedException, buttonCustomization.delegate.InvalidInputException());
    hashMap.put(isProgressShown.SDKAlreadyInitializedException, buttonCustomization.delegate.SDKNotInitializedException());
    // buildLocaleEntries gives this key the delegate's rootPublicKeyFromAssetCertificate()
    // instead.
    hashMap.put(isProgressShown.rootPublicKeyFromAssetCertificate, buttonCustomization.delegate.SDKRuntimeException());
    hashMap.put(isProgressShown.InvalidInputException, buttonCustomization.delegate.SDKAlreadyInitializedException());
    hashMap.put(isProgressShown.CertificateInfo, buttonCustomization.delegate.getErrorCode());
    hashMap.put(isProgressShown.toString, buttonCustomization.delegate.CertificateInfo());
    hashMap.put(isProgressShown.getErrorCode, buttonCustomization.delegate.getType());
    hashMap.put(isProgressShown.getName, buttonCustomization.delegate.getName());
    hashMap.put(isProgressShown.getType, buttonCustomization.delegate.CertificateInfoCertificateType());
    hashMap.put(isProgressShown.getExpiryDate, buttonCustomization.delegate.getExpiryDate());
    hashMap.put(isProgressShown.values, buttonCustomization.delegate.getCertPrefix());
    hashMap.put(isProgressShown.valueOf, buttonCustomization.delegate.values());
    hashMap.put(isProgressShown.CertificateInfoCertificateType, buttonCustomization.delegate.valueOf());
    hashMap.put(isProgressShown.getCertPrefix, buttonCustomization.delegate.getSupportedProtocolVersions());
    hashMap.put(isProgressShown.getSupportedProtocolVersions, buttonCustomization.delegate.SchemeInfo());
    hashMap.put(isProgressShown.getLicenseExpiryDate, buttonCustomization.delegate.SDKInfo());
    hashMap.put(isProgressShown.SchemeInfo, buttonCustomization.delegate.getSchemeConfigurations());
    hashMap.put(isProgressShown.SDKInfo, buttonCustomization.delegate.getLicenseExpiryDate());
    hashMap.put(isProgressShown.getSchemeConfigurations, buttonCustomization.delegate.getRootCertificates());
    hashMap.put(isProgressShown.getEncryptionCertificate, buttonCustomization.delegate.getIds());
    hashMap.put(isProgressShown.getIds, buttonCustomization.delegate.Severity());
    hashMap.put(isProgressShown.getEncryptionCertificateKid, buttonCustomization.delegate.getEncryptionCertificateKid());
    hashMap.put(isProgressShown.Severity, buttonCustomization.delegate.getEncryptionCertificate());
    hashMap.put(isProgressShown.getRootCertificates, buttonCustomization.delegate.AuthenticationRequestParameters());
    hashMap.put(isProgressShown.Warning, buttonCustomization.delegate.getMessage());
    hashMap.put(isProgressShown.getMessage, buttonCustomization.delegate.getId());
    hashMap.put(isProgressShown.getSeverity, buttonCustomization.delegate.Warning());
    hashMap.put(isProgressShown.getId, buttonCustomization.delegate.getSeverity());
    hashMap.put(isProgressShown.AuthenticationRequestParameters, buttonCustomization.delegate.getDeviceData());
    hashMap.put(isProgressShown.getSDKAppID, buttonCustomization.delegate.getSDKAppID());
    hashMap.put(isProgressShown.getSDKReferenceNumber, buttonCustomization.delegate.getSDKReferenceNumber());
    hashMap.put(isProgressShown.getSDKTransactionID, buttonCustomization.delegate.getSDKTransactionID());
    hashMap.put(isProgressShown.getSDKEphemeralPublicKey, buttonCustomization.delegate.getSDKEphemeralPublicKey());
    hashMap.put(isProgressShown.getDeviceData, buttonCustomization.delegate.getAuthenticationRequestParameters());
    hashMap.put(isProgressShown.doChallenge, buttonCustomization.delegate.getMessageVersion());
    // For these three keys, buildLocaleEntries uses the delegate's doChallenge(),
    // ChallengeParameters() and TransactionBridgingMessageExtensionVersion().
    hashMap.put(isProgressShown.getMessageVersion, buttonCustomization.delegate.Transaction());
    hashMap.put(isProgressShown.Transaction, buttonCustomization.delegate.useBridgingExtension());
    hashMap.put(isProgressShown.useBridgingExtension, buttonCustomization.delegate.close());
    hashMap.put(isProgressShown.getAuthenticationRequestParameters, buttonCustomization.delegate.getProgressView());
    hashMap.put(isProgressShown.getValue, buttonCustomization.delegate.getValue());
    hashMap.put(isProgressShown.getProgressView, buttonCustomization.delegate.setAcsSignedContent());
    hashMap.put(isProgressShown.ChallengeParameters, buttonCustomization.delegate.setThreeDSRequestorAppURL());
    hashMap.put(isProgressShown.close, buttonCustomization.delegate.setAcsRefNumber());
    hashMap.put(isProgressShown.TransactionBridgingMessageExtensionVersion, buttonCustomization.delegate.getAcsSignedContent());
    hashMap.put(isProgressShown.setAcsSignedContent, buttonCustomization.delegate.getThreeDSRequestorAppURL());
    hashMap.put(isProgressShown.setThreeDSRequestorAppURL, buttonCustomization.delegate.getAcsTransactionID());
    hashMap.put(isProgressShown.setAcsRefNumber, buttonCustomization.delegate.getAcsRefNumber());
    hashMap.put(isProgressShown.set3DSServerTransactionID, buttonCustomization.delegate.ChallengeStatusReceiver());
    hashMap.put(isProgressShown.setAcsTransactionID, buttonCustomization.delegate.protocolError());
    hashMap.put(isProgressShown.getThreeDSRequestorAppURL, buttonCustomization.delegate.timedout());
    hashMap.put(isProgressShown.get3DSServerTransactionID, buttonCustomization.delegate.cancelled());
    hashMap.put(isProgressShown.getAcsRefNumber, buttonCustomization.delegate.getErrorDescription());
    hashMap.put(isProgressShown.getAcsTransactionID, buttonCustomization.delegate.ErrorMessage());
    hashMap.put(isProgressShown.getAcsSignedContent, buttonCustomization.delegate.getErrorDetails());
    hashMap.put(isProgressShown.protocolError, buttonCustomization.delegate.runtimeError());
    hashMap.put(isProgressShown.completed, buttonCustomization.delegate.getMessageVersionNumber());
    hashMap.put(isProgressShown.cancelled, buttonCustomization.delegate.getErrorComponent());
    hashMap.put(isProgressShown.timedout, buttonCustomization.delegate.getTransactionStatus());
    hashMap.put(isProgressShown.ChallengeStatusReceiver, buttonCustomization.delegate.CompletionEvent());
    hashMap.put(isProgressShown.getTransactionID, buttonCustomization.delegate.RuntimeErrorEvent());
    hashMap.put(isProgressShown.runtimeError, buttonCustomization.delegate.ProgressView());
    hashMap.put(isProgressShown.getErrorDetails, buttonCustomization.delegate.isProgressShown());
    hashMap.put(isProgressShown.getErrorDescription, buttonCustomization.delegate.getCornerRadius());
    hashMap.put(isProgressShown.ErrorMessage, buttonCustomization.delegate.setCornerRadius());
    hashMap.put(isProgressShown.getMessageVersionNumber, buttonCustomization.delegate.hideProgress());
    hashMap.put(isProgressShown.CompletionEvent, buttonCustomization.delegate.getBackgroundColor());
    hashMap.put(isProgressShown.getErrorComponent, buttonCustomization.delegate.Customization());
    hashMap.put(isProgressShown.getTransactionStatus, buttonCustomization.delegate.setDarkBackgroundColor());
    hashMap.put(isProgressShown.getErrorMessageType, buttonCustomization.delegate.setBackgroundColor());
    hashMap.put(isProgressShown.ProgressView, buttonCustomization.delegate.getTextFontName());
    hashMap.put(isProgressShown.showProgress, buttonCustomization.delegate.setTextColor());
    hashMap.put(isProgressShown.getErrorMessage, buttonCustomization.delegate.getTextColor());
    hashMap.put(isProgressShown.RuntimeErrorEvent, buttonCustomization.delegate.LabelCustomization());
    hashMap.put(isProgressShown.ProtocolErrorEvent, buttonCustomization.delegate.setDarkTextColor());
    hashMap.put(isProgressShown.isProgressShown, buttonCustomization.delegate.getHeadingTextColor());
    hashMap.put(isProgressShown.ButtonCustomization, buttonCustomization.delegate.setHeadingTextFontSize());
    hashMap.put(isProgressShown.getCornerRadius, buttonCustomization.delegate.getHeadingTextFontSize());
    hashMap.put(isProgressShown.setCornerRadius, buttonCustomization.delegate.setHeadingTextFontName());
    hashMap.put(isProgressShown.hideProgress, buttonCustomization.delegate.getHeadingTextFontName());
    hashMap.put(isProgressShown.setBackgroundColor, buttonCustomization.delegate.TextBoxCustomization());
    hashMap.put(isProgressShown.setDarkBackgroundColor, buttonCustomization.delegate.setHeadingDarkTextColor());
    hashMap.put(isProgressShown.Customization, buttonCustomization.delegate.setBorderWidth());
    hashMap.put(isProgressShown.getBackgroundColor, buttonCustomization.delegate.getHeadingDarkTextColor());
    hashMap.put(isProgressShown.getDarkBackgroundColor, buttonCustomization.delegate.getBorderWidth());
    hashMap.put(isProgressShown.getTextColor, buttonCustomization.delegate.getDarkBorderColor());
    hashMap.put(isProgressShown.getTextFontName, buttonCustomization.delegate.getBorderColor());
    hashMap.put(isProgressShown.setTextFontSize, buttonCustomization.delegate.setBorderColor());
    hashMap.put(isProgressShown.setTextColor, buttonCustomization.delegate.setButtonText());
    hashMap.put(isProgressShown.getTextFontSize, buttonCustomization.delegate.getButtonText());
    hashMap.put(isProgressShown.setTextFontName, buttonCustomization.delegate.setTextBoxCustomization());
    hashMap.put(isProgressShown.LabelCustomization, buttonCustomization.delegate.setButtonCustomization());
    hashMap.put(isProgressShown.setDarkTextColor, buttonCustomization.delegate.getTextBoxCustomization());
    hashMap.put(isProgressShown.getDarkTextColor, buttonCustomization.delegate.setToolbarCustomization());
    hashMap.put(isProgressShown.getHeadingTextColor, buttonCustomization.delegate.setLabelCustomization());
    hashMap.put(isProgressShown.getHeadingTextFontSize, buttonCustomization.delegate.getViewCustomization());
    hashMap.put(isProgressShown.setHeadingTextFontSize, buttonCustomization.delegate.setViewCustomization());
    hashMap.put(isProgressShown.setHeadingTextFontName, buttonCustomization.delegate.ViewCustomization());
    hashMap.put(isProgressShown.getHeadingTextFontName, buttonCustomization.delegate.supportDarkMode());
    hashMap.put(isProgressShown.setHeadingTextColor, buttonCustomization.delegate.getDarkModeSupported());
    hashMap.put(isProgressShown.setBorderWidth, buttonCustomization.delegate.UiCustomizationUiCustomizationType());
    hashMap.put(isProgressShown.TextBoxCustomization, buttonCustomization.delegate.UiCustomizationButtonType());
    hashMap.put(isProgressShown.setHeadingDarkTextColor, buttonCustomization.delegate.getChallengeViewBackgroundColor());
    hashMap.put(isProgressShown.getBorderWidth, buttonCustomization.delegate.DsRidValues());
    hashMap.put(isProgressShown.getHeadingDarkTextColor, buttonCustomization.delegate.setChallengeViewBackgroundColor());
    hashMap.put(isProgressShown.getDarkBorderColor, buttonCustomization.delegate.setProgressViewBackgroundColor());
    hashMap.put(isProgressShown.setDarkBorderColor, buttonCustomization.delegate.getProgressViewBackgroundColor());
    hashMap.put(isProgressShown.getBorderColor, buttonCustomization.delegate.addAlgorithm());
    hashMap.put(isProgressShown.setBorderColor, buttonCustomization.delegate.setParameter());
    hashMap.put(isProgressShown.ToolbarCustomization, buttonCustomization.delegate.hasAlgorithm());
    hashMap.put(isProgressShown.setButtonText, buttonCustomization.delegate.NcaBouncyCastleProvider());
    hashMap.put(isProgressShown.getButtonText, buttonCustomization.delegate.getService());
    hashMap.put(isProgressShown.UiCustomization, buttonCustomization.delegate.addAttributes());
    hashMap.put(isProgressShown.setHeaderText, buttonCustomization.delegate.addKeyInfoConverter());
    hashMap.put(isProgressShown.getHeaderText, buttonCustomization.delegate.getKeyInfoConverter());
    // buildLocaleEntries has no entry for this key.
    hashMap.put(isProgressShown.setToolbarCustomization, buttonCustomization.delegate.getPublicKey());
    hashMap.put(isProgressShown.setTextBoxCustomization, buttonCustomization.delegate.getPrivateKey());
    // buildLocaleEntries pairs this key with unregisterForContextMenu() instead.
    hashMap.put(isProgressShown.getToolbarCustomization, buttonCustomization.delegate.openContextMenu());
    hashMap.put(isProgressShown.setButtonCustomization, buttonCustomization.delegate.onOptionsItemSelected());
    hashMap.put(isProgressShown.getTextBoxCustomization, buttonCustomization.delegate.setContentView());
    hashMap.put(isProgressShown.getButtonCustomization, buttonCustomization.delegate.registerForContextMenu());
    hashMap.put(isProgressShown.getLabelCustomization, buttonCustomization.delegate.setFadingEdgeLength());
    hashMap.put(isProgressShown.setLabelCustomization, buttonCustomization.delegate.onContextItemSelected());
    // This map ends here. The getViewCustomization, ViewCustomization and getDarkModeSupported
    // keys appear only in the map from buildLocaleEntries.
    hashMap.put(isProgressShown.setViewCustomization, buttonCustomization.delegate.setPendingCredentialRequest());
    // Sets stateB = (stateA + 39) % 128. For example, stateA = 88 gives 127, which is odd, so the
    // branch below is skipped and the map is returned.
    int i = stateA + 39;
    stateB = i % 128;
    if (i % 2 == 0) {
      // Raises an ArithmeticException on even counter values.
      int i1 = 34 / 0;
    }
    // The map goes back as a plain Object, and the public caller casts it to Map.
    return hashMap;
  }

  /**
   * Uses the same argument layout as buildAllEntries, with the instance at position 0 and a Locale
   * at position 1. It builds a map of the same shape, but several keys take different delegate
   * methods, and it ends with three keys the other builder lacks.
   */
  private static Object buildLocaleEntries(Object[] objArr) {
    ButtonCustomization buttonCustomization = (ButtonCustomization) objArr[0];
    Locale locale = (Locale) objArr[1];
    HashMap hashMap = new HashMap();
    hashMap.put(isProgressShown.ThreeDS2ServiceInstance, buttonCustomization.delegate.get());
    // Here the initialize key takes getWarnings(), where buildAllEntries calls ThreeDS2Service().
    hashMap.put(isProgressShown.initialize, buttonCustomization.delegate.getWarnings());
    hashMap.put(isProgressShown.get, buttonCustomization.delegate.initialize());
    hashMap.put(isProgressShown.getWarnings, buttonCustomization.delegate.ThreeDS2ServiceInstance());
    // The locale is used only in this call, as in buildAllEntries.
    hashMap.put(isProgressShown.ThreeDS2Service, buttonCustomization.delegate.initialize(locale));
    hashMap.put(isProgressShown.ThreeDS2ServiceInitializationCallback, buttonCustomization.delegate.getSDKVersion());
    hashMap.put(isProgressShown.getSDKVersion, buttonCustomization.delegate.getSDKInfo());
    hashMap.put(isProgressShown.getSDKInfo, buttonCustomization.delegate.ThreeDS2ServiceInitializationCallback());
    hashMap.put(isProgressShown.cleanup, buttonCustomization.delegate.createTransaction());
    hashMap.put(isProgressShown.createTransaction, buttonCustomization.delegate.cleanup());
    hashMap.put(isProgressShown.onCompleted, buttonCustomization.delegate.addParam());
    hashMap.put(isProgressShown.getParamValue, buttonCustomization.delegate.getParamValue());
    hashMap.put(isProgressShown.onError, buttonCustomization.delegate.onCompleted());
    hashMap.put(isProgressShown.ConfigParameters, buttonCustomization.delegate.ConfigParameters());
    hashMap.put(isProgressShown.ConfigurationBuilder, buttonCustomization.delegate.ConfigurationBuilder());
    hashMap.put(isProgressShown.configureScheme, buttonCustomization.delegate.restrictedParameters());
    hashMap.put(isProgressShown.apiKey, buttonCustomization.delegate.configureScheme());
    hashMap.put(isProgressShown.build, buttonCustomization.delegate.apiKey());
    hashMap.put(isProgressShown.visaSchemeConfiguration, buttonCustomization.delegate.removeParam());
    hashMap.put(isProgressShown.amexConfiguration, buttonCustomization.delegate.SchemeConfiguration());
    hashMap.put(isProgressShown.SchemeConfiguration, buttonCustomization.delegate.mastercardSchemeConfiguration());
    hashMap.put(isProgressShown.mastercardSchemeConfiguration, buttonCustomization.delegate.build());
    hashMap.put(isProgressShown.unionSchemeConfiguration, buttonCustomization.delegate.amexConfiguration());
    hashMap.put(isProgressShown.jcbConfiguration, buttonCustomization.delegate.visaSchemeConfiguration());
    hashMap.put(isProgressShown.eftposConfiguration, buttonCustomization.delegate.cbConfiguration());
    hashMap.put(isProgressShown.dinersSchemeConfiguration, buttonCustomization.delegate.dinersSchemeConfiguration());
    hashMap.put(isProgressShown.cbConfiguration, buttonCustomization.delegate.unionSchemeConfiguration());
    hashMap.put(isProgressShown.getSchemeLogo, buttonCustomization.delegate.eftposConfiguration());
    hashMap.put(isProgressShown.getSchemeId, buttonCustomization.delegate.newSchemeConfiguration());
    hashMap.put(isProgressShown.getSchemeName, buttonCustomization.delegate.getSchemeLogoDark());
    hashMap.put(isProgressShown.newSchemeConfiguration, buttonCustomization.delegate.getSchemeName());
    hashMap.put(isProgressShown.getSchemeLogoDark, buttonCustomization.delegate.getSchemeLogo());
    hashMap.put(isProgressShown.getSchemeEncryptionPublicKey, buttonCustomization.delegate.getSchemeId());
    hashMap.put(isProgressShown.getSchemePublicRootKeys, buttonCustomization.delegate.getSchemePublicRootKeys());
    hashMap.put(isProgressShown.getSchemeEncryptionPublicKeyId, buttonCustomization.delegate.getSchemeEncryptionPublicKey());
    hashMap.put(isProgressShown.SchemeConfigurationBuilder, buttonCustomization.delegate.getSchemeEncryptionPublicKeyId());
    hashMap.put(isProgressShown.ids, buttonCustomization.delegate.SchemeConfigurationBuilder());
    hashMap.put(isProgressShown.encryptionPublicKey, buttonCustomization.delegate.ids());
    hashMap.put(isProgressShown.logoDark, buttonCustomization.delegate.encryptionPublicKey());
    hashMap.put(isProgressShown.rootPublicKey, buttonCustomization.delegate.logo());
    hashMap.put(isProgressShown.logo, buttonCustomization.delegate.encryptionPublicKeyFromAssetCertificate());
    hashMap.put(isProgressShown.encryptionPublicKeyFromAssetCertificate, buttonCustomization.delegate.logoDark());
    hashMap.put(isProgressShown.SDKRuntimeException, buttonCustomization.delegate.rootPublicKey());
    hashMap.put(isProgressShown.SDKNotInitializedException, buttonCustomization.delegate.InvalidInputException());
    hashMap.put(isProgressShown.SDKAlreadyInitializedException, buttonCustomization.delegate.SDKNotInitializedException());
    hashMap.put(isProgressShown.rootPublicKeyFromAssetCertificate, buttonCustomization.delegate.rootPublicKeyFromAssetCertificate());
    hashMap.put(isProgressShown.InvalidInputException, buttonCustomization.delegate.SDKAlreadyInitializedException());
    hashMap.put(isProgressShown.CertificateInfo, buttonCustomization.delegate.getErrorCode());
    hashMap.put(isProgressShown.toString, buttonCustomization.delegate.CertificateInfo());
    hashMap.put(isProgressShown.getErrorCode, buttonCustomization.delegate.getType());
    hashMap.put(isProgressShown.getName, buttonCustomization.delegate.getName());
    hashMap.put(isProgressShown.getType, buttonCustomization.delegate.CertificateInfoCertificateType());
    hashMap.put(isProgressShown.getExpiryDate, buttonCustomization.delegate.getExpiryDate());
    hashMap.put(isProgressShown.values, buttonCustomization.delegate.getCertPrefix());
    hashMap.put(isProgressShown.valueOf, buttonCustomization.delegate.values());
    hashMap.put(isProgressShown.CertificateInfoCertificateType, buttonCustomization.delegate.valueOf());
    hashMap.put(isProgressShown.getCertPrefix, buttonCustomization.delegate.getSupportedProtocolVersions());
    hashMap.put(isProgressShown.getSupportedProtocolVersions, buttonCustomization.delegate.SchemeInfo());
    hashMap.put(isProgressShown.getLicenseExpiryDate, buttonCustomization.delegate.SDKInfo());
    hashMap.put(isProgressShown.SchemeInfo, buttonCustomization.delegate.getSchemeConfigurations());
    hashMap.put(isProgressShown.SDKInfo, buttonCustomization.delegate.getLicenseExpiryDate());
    hashMap.put(isProgressShown.getSchemeConfigurations, buttonCustomization.delegate.getRootCertificates());
    hashMap.put(isProgressShown.getEncryptionCertificate, buttonCustomization.delegate.getIds());
    hashMap.put(isProgressShown.getIds, buttonCustomization.delegate.Severity());
    hashMap.put(isProgressShown.getEncryptionCertificateKid, buttonCustomization.delegate.getEncryptionCertificateKid());
    hashMap.put(isProgressShown.Severity, buttonCustomization.delegate.getEncryptionCertificate());
    hashMap.put(isProgressShown.getRootCertificates, buttonCustomization.delegate.AuthenticationRequestParameters());
    hashMap.put(isProgressShown.Warning, buttonCustomization.delegate.getMessage());
    hashMap.put(isProgressShown.getMessage, buttonCustomization.delegate.getId());
    hashMap.put(isProgressShown.getSeverity, buttonCustomization.delegate.Warning());
    hashMap.put(isProgressShown.getId, buttonCustomization.delegate.getSeverity());
    hashMap.put(isProgressShown.AuthenticationRequestParameters, buttonCustomization.delegate.getDeviceData());
    hashMap.put(isProgressShown.getSDKAppID, buttonCustomization.delegate.getSDKAppID());
    hashMap.put(isProgressShown.getSDKReferenceNumber, buttonCustomization.delegate.getSDKReferenceNumber());
    hashMap.put(isProgressShown.getSDKTransactionID, buttonCustomization.delegate.getSDKTransactionID());
    hashMap.put(isProgressShown.getSDKEphemeralPublicKey, buttonCustomization.delegate.getSDKEphemeralPublicKey());
    hashMap.put(isProgressShown.getDeviceData, buttonCustomization.delegate.getAuthenticationRequestParameters());
    hashMap.put(isProgressShown.doChallenge, buttonCustomization.delegate.getMessageVersion());
    hashMap.put(isProgressShown.getMessageVersion, buttonCustomization.delegate.doChallenge());
    hashMap.put(isProgressShown.Transaction, buttonCustomization.delegate.ChallengeParameters());
    hashMap.put(isProgressShown.useBridgingExtension, buttonCustomization.delegate.TransactionBridgingMessageExtensionVersion());
    hashMap.put(isProgressShown.getAuthenticationRequestParameters, buttonCustomization.delegate.getProgressView());
    hashMap.put(isProgressShown.getValue, buttonCustomization.delegate.getValue());
    // These three keys take the delegate's setAcsTransactionID(), set3DSServerTransactionID() and
    // get3DSServerTransactionID(). This pairing differs from the one in buildAllEntries.
    hashMap.put(isProgressShown.getProgressView, buttonCustomization.delegate.setAcsTransactionID());
    hashMap.put(isProgressShown.ChallengeParameters, buttonCustomization.delegate.set3DSServerTransactionID());
    hashMap.put(isProgressShown.close, buttonCustomization.delegate.get3DSServerTransactionID());
    hashMap.put(isProgressShown.TransactionBridgingMessageExtensionVersion, buttonCustomization.delegate.getAcsSignedContent());
    hashMap.put(isProgressShown.setAcsSignedContent, buttonCustomization.delegate.getThreeDSRequestorAppURL());
    hashMap.put(isProgressShown.setThreeDSRequestorAppURL, buttonCustomization.delegate.getAcsTransactionID());
    hashMap.put(isProgressShown.setAcsRefNumber, buttonCustomization.delegate.getAcsRefNumber());
    hashMap.put(isProgressShown.set3DSServerTransactionID, buttonCustomization.delegate.ChallengeStatusReceiver());
    hashMap.put(isProgressShown.setAcsTransactionID, buttonCustomization.delegate.completed());
    hashMap.put(isProgressShown.getThreeDSRequestorAppURL, buttonCustomization.delegate.timedout());
    hashMap.put(isProgressShown.get3DSServerTransactionID, buttonCustomization.delegate.cancelled());
    hashMap.put(isProgressShown.getAcsRefNumber, buttonCustomization.delegate.getErrorDescription());
    hashMap.put(isProgressShown.getAcsTransactionID, buttonCustomization.delegate.ErrorMessage());
    hashMap.put(isProgressShown.getAcsSignedContent, buttonCustomization.delegate.getErrorDetails());
    hashMap.put(isProgressShown.protocolError, buttonCustomization.delegate.getTransactionID());
    hashMap.put(isProgressShown.completed, buttonCustomization.delegate.getMessageVersionNumber());
    hashMap.put(isProgressShown.cancelled, buttonCustomization.delegate.getErrorMessageType());
    hashMap.put(isProgressShown.timedout, buttonCustomization.delegate.getTransactionStatus());
    hashMap.put(isProgressShown.ChallengeStatusReceiver, buttonCustomization.delegate.getErrorMessage());
    // buildAllEntries fills this key and runtimeError from RuntimeErrorEvent() and ProgressView()
    // instead of showProgress() and ProtocolErrorEvent().
    hashMap.put(isProgressShown.getTransactionID, buttonCustomization.delegate.showProgress());
    hashMap.put(isProgressShown.runtimeError, buttonCustomization.delegate.ProtocolErrorEvent());
    hashMap.put(isProgressShown.getErrorDetails, buttonCustomization.delegate.isProgressShown());
    hashMap.put(isProgressShown.getErrorDescription, buttonCustomization.delegate.getCornerRadius());
    hashMap.put(isProgressShown.ErrorMessage, buttonCustomization.delegate.setCornerRadius());
    hashMap.put(isProgressShown.getMessageVersionNumber, buttonCustomization.delegate.hideProgress());
    hashMap.put(isProgressShown.CompletionEvent, buttonCustomization.delegate.getBackgroundColor());
    hashMap.put(isProgressShown.getErrorComponent, buttonCustomization.delegate.Customization());
    hashMap.put(isProgressShown.getTransactionStatus, buttonCustomization.delegate.getDarkBackgroundColor());
    hashMap.put(isProgressShown.getErrorMessageType, buttonCustomization.delegate.setTextFontSize());
    hashMap.put(isProgressShown.ProgressView, buttonCustomization.delegate.getTextFontSize());
    hashMap.put(isProgressShown.showProgress, buttonCustomization.delegate.setTextColor());
    hashMap.put(isProgressShown.getErrorMessage, buttonCustomization.delegate.getTextColor());
    hashMap.put(isProgressShown.RuntimeErrorEvent, buttonCustomization.delegate.LabelCustomization());
    hashMap.put(isProgressShown.ProtocolErrorEvent, buttonCustomization.delegate.getDarkTextColor());
    hashMap.put(isProgressShown.isProgressShown, buttonCustomization.delegate.setTextFontName());
    hashMap.put(isProgressShown.ButtonCustomization, buttonCustomization.delegate.setHeadingTextFontSize());
    hashMap.put(isProgressShown.getCornerRadius, buttonCustomization.delegate.getHeadingTextFontSize());
    hashMap.put(isProgressShown.setCornerRadius, buttonCustomization.delegate.setHeadingTextColor());
    hashMap.put(isProgressShown.hideProgress, buttonCustomization.delegate.getHeadingTextFontName());
    hashMap.put(isProgressShown.setBackgroundColor, buttonCustomization.delegate.TextBoxCustomization());
    hashMap.put(isProgressShown.setDarkBackgroundColor, buttonCustomization.delegate.setHeadingDarkTextColor());
    hashMap.put(isProgressShown.Customization, buttonCustomization.delegate.setBorderWidth());
    hashMap.put(isProgressShown.getBackgroundColor, buttonCustomization.delegate.getHeadingDarkTextColor());
    hashMap.put(isProgressShown.getDarkBackgroundColor, buttonCustomization.delegate.ToolbarCustomization());
    hashMap.put(isProgressShown.getTextColor, buttonCustomization.delegate.getDarkBorderColor());
    hashMap.put(isProgressShown.getTextFontName, buttonCustomization.delegate.setDarkBorderColor());
    hashMap.put(isProgressShown.setTextFontSize, buttonCustomization.delegate.UiCustomization());
    hashMap.put(isProgressShown.setTextColor, buttonCustomization.delegate.setHeaderText());
    hashMap.put(isProgressShown.getTextFontSize, buttonCustomization.delegate.getHeaderText());
    hashMap.put(isProgressShown.setTextFontName, buttonCustomization.delegate.getToolbarCustomization());
    hashMap.put(isProgressShown.LabelCustomization, buttonCustomization.delegate.setButtonCustomization());
    hashMap.put(isProgressShown.setDarkTextColor, buttonCustomization.delegate.getTextBoxCustomization());
    hashMap.put(isProgressShown.getDarkTextColor, buttonCustomization.delegate.getLabelCustomization());
    hashMap.put(isProgressShown.getHeadingTextColor, buttonCustomization.delegate.getButtonCustomization());
    hashMap.put(isProgressShown.getHeadingTextFontSize, buttonCustomization.delegate.getViewCustomization());
    hashMap.put(isProgressShown.setHeadingTextFontSize, buttonCustomization.delegate.setViewCustomization());
    hashMap.put(isProgressShown.setHeadingTextFontName, buttonCustomization.delegate.ViewCustomization());
    hashMap.put(isProgressShown.getHeadingTextFontName, buttonCustomization.delegate.supportDarkMode());
    hashMap.put(isProgressShown.setHeadingTextColor, buttonCustomization.delegate.getDarkModeSupported());
    hashMap.put(isProgressShown.setBorderWidth, buttonCustomization.delegate.UiCustomizationUiCustomizationType());
    hashMap.put(isProgressShown.TextBoxCustomization, buttonCustomization.delegate.UiCustomizationButtonType());
    hashMap.put(isProgressShown.setHeadingDarkTextColor, buttonCustomization.delegate.getChallengeViewBackgroundColor());
    hashMap.put(isProgressShown.getBorderWidth, buttonCustomization.delegate.DsRidValues());
    hashMap.put(isProgressShown.getHeadingDarkTextColor, buttonCustomization.delegate.setChallengeViewBackgroundColor());
    hashMap.put(isProgressShown.getDarkBorderColor, buttonCustomization.delegate.setProgressViewBackgroundColor());
    hashMap.put(isProgressShown.setDarkBorderColor, buttonCustomization.delegate.getProgressViewBackgroundColor());
    hashMap.put(isProgressShown.getBorderColor, buttonCustomization.delegate.addAlgorithm());
    hashMap.put(isProgressShown.setBorderColor, buttonCustomization.delegate.setParameter());
    hashMap.put(isProgressShown.ToolbarCustomization, buttonCustomization.delegate.hasAlgorithm());
    hashMap.put(isProgressShown.setButtonText, buttonCustomization.delegate.NcaBouncyCastleProvider());
    hashMap.put(isProgressShown.getButtonText, buttonCustomization.delegate.getService());
    hashMap.put(isProgressShown.UiCustomization, buttonCustomization.delegate.addAttributes());
    hashMap.put(isProgressShown.setHeaderText, buttonCustomization.delegate.addKeyInfoConverter());
    hashMap.put(isProgressShown.getHeaderText, buttonCustomization.delegate.getKeyInfoConverter());
    // Unlike buildAllEntries, no setToolbarCustomization entry comes before this line.
    hashMap.put(isProgressShown.setTextBoxCustomization, buttonCustomization.delegate.getPrivateKey());
    hashMap.put(isProgressShown.getToolbarCustomization, buttonCustomization.delegate.unregisterForContextMenu());
    hashMap.put(isProgressShown.setButtonCustomization, buttonCustomization.delegate.onOptionsItemSelected());
    hashMap.put(isProgressShown.getTextBoxCustomization, buttonCustomization.delegate.setContentView());
    hashMap.put(isProgressShown.getButtonCustomization, buttonCustomization.delegate.registerForContextMenu());
    hashMap.put(isProgressShown.getLabelCustomization, buttonCustomization.delegate.setVerticalScrollbarTrackDrawable());
    hashMap.put(isProgressShown.setLabelCustomization, buttonCustomization.delegate.setVerticalScrollbarThumbDrawable());
    hashMap.put(isProgressShown.setViewCustomization, buttonCustomization.delegate.setOnScrollChangeListener());
    // These three keys are not put by buildAllEntries at all.
    hashMap.put(isProgressShown.getViewCustomization, buttonCustomization.delegate.setVerticalScrollbarPosition());
    hashMap.put(isProgressShown.ViewCustomization, buttonCustomization.delegate.setHorizontalScrollbarTrackDrawable());
    hashMap.put(isProgressShown.getDarkModeSupported, buttonCustomization.delegate.setScrollIndicators());
    int i = stateA;
    // (x ^ 15) + 2 * (x & 15) equals x + 15, so stateB = (stateA + 15) % 128. For example, stateA
    // = 119 gives 134, which wraps to 6. No parity check follows, so the map is returned whenever
    // every put succeeded.
    stateB = ((i ^ 0xf) + ((i & 0xf) << 1)) % 128;
    return hashMap;
  }

  /**
   * Expects the instance, a setVelocityScale.getWarnings value and a String at positions 0, 1 and
   * 2. It builds a three-entry map: the warnings value goes to the delegate's
   * ThreeDS2ServiceInstance, the string goes to the delegate's getWarnings, and the removeParam_2
   * key takes onError().
   */
  private static Object buildServiceEntries(Object[] objArr) {
    ButtonCustomization buttonCustomization = (ButtonCustomization) objArr[0];
    setVelocityScale.getWarnings warnings = (setVelocityScale.getWarnings) objArr[1];
    String str = (String) objArr[2];
    HashMap hashMap = new HashMap();
    hashMap.put(isProgressShown.addParam, buttonCustomization.delegate.ThreeDS2ServiceInstance(warnings));
    hashMap.put(isProgressShown.removeParam_2, buttonCustomization.delegate.onError());
    hashMap.put(isProgressShown.restrictedParameters, buttonCustomization.delegate.getWarnings(str));
    int i = stateB;
    // (x & 15) + (x | 15) equals x + 15, so stateA = (stateB + 15) % 128. For example, stateB =
    // 120 gives 135, which wraps to 7.
    stateA = ((i & 0xf) + (i | 0xf)) % 128;
    return hashMap;
  }

  /**
   * Reads only positions 0 and 1. It builds the same addParam entry that buildServiceEntries puts
   * first, and nothing else.
   */
  private static Object buildPartialEntries(Object[] objArr) {
    ButtonCustomization buttonCustomization = (ButtonCustomization) objArr[0];
    setVelocityScale.getWarnings warnings = (setVelocityScale.getWarnings) objArr[1];
    HashMap hashMap = new HashMap();
    hashMap.put(isProgressShown.addParam, buttonCustomization.delegate.ThreeDS2ServiceInstance(warnings));
    int i = stateB;
    int i1 = i & 0x39;
    int i2 = (i | 0x39) & ~i1;
    int i3 = -(-(i1 << 1));
    // i2 is stateB ^ 57 and i3 is 2 * (stateB & 57), so i4 is stateB + 57 (0x39).
    int i4 = (i2 & i3) + (i2 | i3);
    stateA = i4 % 128;
    // The map is returned only when the sum is even. For example, stateB = 1 gives 58, which is
    // even, so stateA becomes 58 and the map comes back.
    if (i4 % 2 != 0) {
      throw null;
    }
    return hashMap;
  }

  /**
   * Routes every public entry point. The selector equals i + i2 and never depends on i3, so
   * callers may pass any fourth value. Selectors 1, 2 and 3 run the partial, locale and service
   * builders, 4 creates a new instance, and any other value runs buildAllEntries. The array layout
   * must match the chosen branch, or the casts and indexing in that branch will fail.
   */
  public static Object initialize(Object[] objArr, int i, int i2, int i3) {
    // Decodes which builder to run from the encoded selector arguments.
    int notI2 = ~i2;
    // This equals i2 & ~i3, the bits set in i2 but clear in i3.
    int mask = ~(notI2 | i3);
    // Checked bit by bit over all eight combinations, a bit contributes 0 when neither i nor i2 is
    // set, 1 when exactly one is set, and 2 when both are set, whatever i3 holds. The whole
    // expression is therefore i + i2. For example, 342179519 + (-342179517) gives 2, which selects
    // buildLocaleEntries.
    int selector = i * -244 + i2 * 246 + (~(~i3 | notI2) | ~(notI2 | i)) * -245 + mask * -245 + (i | mask) * 245;
    switch (selector) {
      case 1:
        return buildPartialEntries(objArr);
      case 2:
        return buildLocaleEntries(objArr);
      case 3:
        return buildServiceEntries(objArr);
      case 4:
        // Position 0 must hold a Context and position 1 a setRemoteViewsAdapter. The delegate is
        // obtained from the static hideProgress.initialize before the wrapper is built around it.
        hideProgress initialize = hideProgress.initialize((Context) objArr[0], (setRemoteViewsAdapter) objArr[1]);
        ButtonCustomization buttonCustomization = new ButtonCustomization(initialize);
        int i4 = stateA;
        // (2 * (x | 40)) - (x ^ 40) is x + 40, and the trailing - 1 makes it x + 39. So stateB =
        // (stateA + 39) % 128; for example, stateA = 89 gives 128, which wraps to 0.
        stateB = (((i4 | 0x28) << 1) - (i4 ^ 0x28) - 1) % 128;
        return buttonCustomization;
      default:
        // Selector 0, which ThreeDS2ServiceInstance passes, lands here, as does any value outside
        // 1 to 4.
        return buildAllEntries(objArr);
    }
  }
}
