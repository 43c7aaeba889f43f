/*
 * Maps classes to InstanceSupplier objects. registerContent stores one supplier per class and
 * replaces any earlier one. resolve looks up the exact class and returns whatever that supplier's
 * get() yields, or null when nothing is registered.
 */
package com.albedor.threeds.sdk.infrastructure;

import java.util.HashMap;
import java.util.Map;

// Resolves instances through suppliers registered per class.
public abstract class CertificateInfoCertificateType implements InstanceResolver {
    private final ServiceRegistry serviceRegistry = (ServiceRegistry) ServiceFactory.initialize(new Object[]{CertificateInfoCertificateType.class}, -694786167, 694786167, (int) System.currentTimeMillis());
    private Map<Class, InstanceSupplier> contents = new HashMap<>();

    public final <T> void registerContent(Class<T> clazz, InstanceSupplier<? extends T> content) {
        contents.put(clazz, content);
    }

    @Override
    public final <T> T resolve(Class<T> type) {
        // The key is the exact Class object, so asking for a supertype or interface finds no
        // supplier.
        InstanceSupplier content = this.contents.get(type);
        if (content != null) {
            return (T) content.get();
        }
        type.getSimpleName();

        return null;
    }
}
