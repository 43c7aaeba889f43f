package cz.welnorex.jizdnirady.activity;

import java.util.function.Function;

import cz.welnorex.jizdnirady.esws.EswsBasket;

/** The number of a vehicle of the seat screen's schema. */
public class VehicleNumberProvider implements Function<Object, String> {
    public VehicleNumberProvider(int kind) {
        // kind numbers the call site; this class serves only one.
    }

    @Override
    public String apply(Object vehicle) {
        return ((EswsBasket.EswsBasketOffersVehicleSchemaInfo) vehicle).getNum();
    }
}
