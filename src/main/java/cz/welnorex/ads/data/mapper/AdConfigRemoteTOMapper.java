/*
 * Turns a remote ad configuration into the domain AdConfigTO. It copies the scalar fields of the
 * nested data object and converts each remote ad group with the shared AdGroupTOMapper instance.
 */
package cz.welnorex.ads.data.mapper;

import cz.welnorex.ads.data.api.entity.config.AdConfigDataRemote;
import cz.welnorex.ads.data.api.entity.config.AdConfigRemote;
import cz.welnorex.ads.data.api.entity.config.AdGroupRemote;
import cz.welnorex.ads.domain.entity.config.AdConfigTO;
import cz.welnorex.ads.domain.entity.config.AdGroupTO;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AdConfigRemoteTOMapper implements IMapper<AdConfigRemote, AdConfigTO> {
    /**
     * Single shared instance; the private constructor keeps callers on it.
     */
    public static final AdConfigRemoteTOMapper INSTANCE = new AdConfigRemoteTOMapper();

    private AdConfigRemoteTOMapper() {
    }

    @Override
    public AdConfigRemote mapTo(AdConfigTO adConfigTO) {
        return null;
    }

    @Override
    public AdConfigTO mapFrom(AdConfigRemote adConfigRemote) {
        // A null config, or a config without its data object, yields null rather than a config
        // with empty fields.
        if (adConfigRemote == null) return null;
        AdConfigDataRemote data = adConfigRemote.getAdConfigDataRemote();
        if (data == null) return null;

        String serverName = data.getServerName();
        String siteName = data.getSiteName();
        Integer addProvider = data.getAddProvider();
        Integer passbackTry = data.getPassbackTry();

        // Výchozí hodnota pro uniqueViewIdForPlacement je true
        Boolean uniqueViewIdFlag = data.getUniqueViewIdForPlacement();
        // The value passed on is never null: an absent flag becomes true, while an explicit false
        // stays false.
        Boolean uniqueViewIdForPlacement = (uniqueViewIdFlag != null) ? uniqueViewIdFlag.booleanValue() : true;

        List<AdGroupRemote> adGroupsRemote = data.getAdGroups();
        ArrayList<AdGroupTO> adGroups = null;
        if (adGroupsRemote != null) {
            AdGroupTOMapper mapper = AdGroupTOMapper.INSTANCE;
            // Capacity is the remote list's size. A null remote list leaves adGroups null rather
            // than empty, and null entries map to null entries in the same order.
            adGroups = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adGroupsRemote, 10));
            for (AdGroupRemote groupRemote : adGroupsRemote) {
                adGroups.add(mapper.mapFrom(groupRemote));
            }
        }

        return new AdConfigTO(serverName, siteName, addProvider, passbackTry, uniqueViewIdForPlacement, adGroups);
    }
}
