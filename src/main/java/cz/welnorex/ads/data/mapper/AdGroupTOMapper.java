/*
 * Converts one remote ad group into the domain AdGroupTO. It copies the name and ids and converts
 * each ad definition in the group list through the shared AdDefinitionTOMapper instance;
 * AdConfigRemoteTOMapper calls it once per group.
 */
package cz.welnorex.ads.data.mapper;

import cz.welnorex.ads.data.api.entity.config.AdDefinitionRemote;
import cz.welnorex.ads.data.api.entity.config.AdGroupRemote;
import cz.welnorex.ads.domain.entity.config.AdDefinitionTO;
import cz.welnorex.ads.domain.entity.config.AdGroupTO;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AdGroupTOMapper implements IMapper<AdGroupRemote, AdGroupTO> {
    public static final AdGroupTOMapper INSTANCE = new AdGroupTOMapper();

    private AdGroupTOMapper() {
    }

    @Override
    public AdGroupRemote mapTo(AdGroupTO adGroupTO) {
        return null;
    }

    @Override
    public AdGroupTO mapFrom(AdGroupRemote adGroupRemote) {
        // A null group maps to null, which is how null entries in the config's group list pass
        // through unchanged.
        if (adGroupRemote == null) return null;

        String name = adGroupRemote.getName();
        String adUnitId = adGroupRemote.getAdUnitId();
        String adManagerUnitId = adGroupRemote.getAdManagerUnitId();
        String mainPositionAdId = adGroupRemote.getMainPositionAdId();

        // Výchozí hodnota pro mainPositionBranding je true
        Boolean mainPositionBrandingFlag = adGroupRemote.isMainPositionBranding();
        // Never null afterwards: absent reads as true, and an explicit false is kept.
        Boolean mainPositionBranding = (mainPositionBrandingFlag != null) ? mainPositionBrandingFlag.booleanValue() : true;

        List<AdDefinitionRemote> adDefinitions = adGroupRemote.getGroup();
        ArrayList<AdDefinitionTO> group = null;
        if (adDefinitions != null) {
            AdDefinitionTOMapper mapper = AdDefinitionTOMapper.INSTANCE;
            // Sized to the definition count; a null definition list stays null in the result,
            // while an empty one gives an empty list.
            group = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adDefinitions, 10));
            for (AdDefinitionRemote definitionRemote : adDefinitions) {
                group.add(mapper.mapFrom(definitionRemote));
            }
        }

        return new AdGroupTO(name, adUnitId, adManagerUnitId, mainPositionAdId, mainPositionBranding, group);
    }
}
