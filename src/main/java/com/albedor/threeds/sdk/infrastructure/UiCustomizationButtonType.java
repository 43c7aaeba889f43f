/*
 * Creator whose create() passes its stored UiElementFactory to UiElementFactory.createButtonType
 * and returns the resulting element.
 */
package com.albedor.threeds.sdk.infrastructure;

class UiCustomizationButtonType implements UiElementFactory.Creator {

    private final UiElementFactory progress;

    public UiCustomizationButtonType(UiElementFactory progress){
        this.progress = progress;
    }

    @Override
    public UiElement create() {
        return UiElementFactory.createButtonType(progress);
    }
}
