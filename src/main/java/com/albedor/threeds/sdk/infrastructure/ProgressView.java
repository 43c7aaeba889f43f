/*
 * Contract for producing a warnings string from a WarningSource.
 */
package com.albedor.threeds.sdk.infrastructure;

public interface ProgressView {

    String getWarnings(WarningSource source);

}
