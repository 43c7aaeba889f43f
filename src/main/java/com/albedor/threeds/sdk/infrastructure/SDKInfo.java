/*
 * Supplier whose get() asks ServiceComponents.getSDKInfo for the value tied to the service
 * instance given at construction, once per call.
 */
package com.albedor.threeds.sdk.infrastructure;

class SDKInfo implements InstanceSupplier {

  private final ServiceComponents.ThreeDS2ServiceInstance serviceInstance;

  public SDKInfo(ServiceComponents.ThreeDS2ServiceInstance serviceInstance) {
    this.serviceInstance = serviceInstance;
  }

  @Override
  public Object get() {
    return ServiceComponents.getSDKInfo(serviceInstance);
  }
}
