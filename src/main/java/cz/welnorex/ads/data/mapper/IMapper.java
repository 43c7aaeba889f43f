package cz.welnorex.ads.data.mapper;

/**
 * Maps between a data-layer type R and a domain type T.
 */
public interface IMapper<R, T> {

    R mapTo(T to);

    T mapFrom(R from);
}
