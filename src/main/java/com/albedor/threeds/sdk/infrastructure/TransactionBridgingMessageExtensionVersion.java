/*
 * Supplier bound to one ThreeDS2ServiceInstance; each get() delegates to
 * ServiceComponents.getTransactionBridgingMessageExtensionVersion with that instance and returns
 * the result as an Object.
 */
package com.albedor.threeds.sdk.infrastructure;

class TransactionBridgingMessageExtensionVersion implements InstanceSupplier {

    private final ServiceComponents.ThreeDS2ServiceInstance serviceInstance;

    public TransactionBridgingMessageExtensionVersion(ServiceComponents.ThreeDS2ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    @Override
    public Object get() {
        return ServiceComponents.getTransactionBridgingMessageExtensionVersion(serviceInstance);
    }
}
