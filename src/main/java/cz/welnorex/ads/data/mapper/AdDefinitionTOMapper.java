/*
 * Converts a remote ad definition into the domain AdDefinitionTO, copying its area and size,
 * through one shared instance.
 */
package cz.welnorex.ads.data.mapper;

import cz.welnorex.ads.data.api.entity.config.AdDefinitionRemote;
import cz.welnorex.ads.domain.entity.config.AdDefinitionTO;

/**
 * Maps one remote ad definition to AdDefinitionTO.
 */
public final class AdDefinitionTOMapper implements IMapper<AdDefinitionRemote, AdDefinitionTO> {
    /**
     * The private constructor leaves this as the only instance.
     */
    public static final AdDefinitionTOMapper INSTANCE = new AdDefinitionTOMapper();

    private AdDefinitionTOMapper() {
    }

    @Override
    public AdDefinitionRemote mapTo(AdDefinitionTO adDefinitionTO) {
        return null;
    }

    @Override
    public AdDefinitionTO mapFrom(AdDefinitionRemote adDefinitionRemote) {
        // Null input gives null output instead of an exception.
        if (adDefinitionRemote == null) return null;
        return new AdDefinitionTO(adDefinitionRemote.getArea(), adDefinitionRemote.getSize());
    }
}
