/*
 * Supplier that returns a new SchemeData on each get(); INSTANCE is a shared ready-made supplier.
 */
package com.albedor.threeds.sdk.infrastructure;

class SchemeInfo implements InstanceSupplier {

  public static final SchemeInfo INSTANCE = new SchemeInfo();

  public SchemeInfo() {
  }

  @Override
  public Object get() {
    return new SchemeData();
  }
}
