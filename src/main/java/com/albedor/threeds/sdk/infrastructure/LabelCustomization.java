/*
 * Creator that holds a UiElementFactory and a ThreeDS2Service value; create() hands both to
 * UiElementFactory.createLabelCustomization, so every call passes the same pair.
 */
package com.albedor.threeds.sdk.infrastructure;

class LabelCustomization implements UiElementFactory.Creator {

  private final UiElementFactory progress;
  private final UiElementFactory.ThreeDS2Service label;

  public LabelCustomization(UiElementFactory progress, UiElementFactory.ThreeDS2Service label) {
    this.progress = progress;
    this.label = label;
  }

  @Override
  public UiElement create() {

    return UiElementFactory.createLabelCustomization(progress, label);
  }
}
