/*
 * Creator that pairs a UiElementFactory with a ThreeDS2Service value; create() forwards both to
 * UiElementFactory.createUiCustomizationType, following the same pattern as the label creator with
 * its own factory method.
 */
package com.albedor.threeds.sdk.infrastructure;

class UiCustomizationUiCustomizationType implements UiElementFactory.Creator {

    private final UiElementFactory progress;
    private final UiElementFactory.ThreeDS2Service type;


    public UiCustomizationUiCustomizationType(UiElementFactory progress, UiElementFactory.ThreeDS2Service type){
        this.progress = progress;
        this.type = type;
    }

    @Override
    public UiElement create() {

        return UiElementFactory.createUiCustomizationType(progress, type);
    }
}
