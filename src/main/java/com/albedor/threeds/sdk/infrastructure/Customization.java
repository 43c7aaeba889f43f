/*
 * Creator whose create() passes the stored UiElementFactory to
 * UiElementFactory.createCustomization on every call.
 */
package com.albedor.threeds.sdk.infrastructure;

class Customization implements UiElementFactory.Creator {

  private final UiElementFactory progress;

  public Customization(UiElementFactory progress) {
    this.progress = progress;
  }

  @Override
  public UiElement create() {
    return UiElementFactory.createCustomization(progress);
  }
}
