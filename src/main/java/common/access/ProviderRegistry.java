package common.access;

import call.callcontrol.CallingEntry;
import call.callcontrol.MatchGameEntry;
import call.callcontrol.RandomMatchMoreEntry;
import call.callcontrol.SingleMatchEntry;

import valbevo.controller.ValbeVoTabInfo;

import java.util.HashSet;
import java.util.Set;

import werewolf.event.GameInfoItem;

/**
 * A process-wide set of providers. findAvailableProvider returns the one with the lowest getOrder()
 * among those that report themselves available.
 */
public class ProviderRegistry {

    /**
     * This is a HashSet, so iteration order does not follow registration order or getOrder().
     * findAvailableProvider therefore compares getOrder() to choose among available providers.
     */
    private static final Set<Provider> providers = new HashSet<>();

    public interface Provider {
        int getOrder();

        boolean isAvailable();

        String getLabel();
    }

    /**
     * Only fills the set while it is empty, so repeated calls do not register duplicates. If
     * registerProvider ran earlier from somewhere else, these defaults are skipped completely.
     */
    public static void initProviders() {
        synchronized (providers) {
            if (!providers.isEmpty()) return;
            registerProvider(new chatroom.cache.ChatRoomTypeInfo());
            registerProvider(new GameInfoItem());
            registerProvider(new ValbeVoTabInfo());
            registerProvider(new RandomMatchMoreEntry());
            registerProvider(new SingleMatchEntry());
            registerProvider(new CallingEntry());
            registerProvider(new MatchGameEntry());
        }
    }

    /**
     * Returns null when no provider is available, so callers must handle null. The lock is held
     * while each isAvailable() runs.
     */
    public static Provider findAvailableProvider() {
        synchronized (providers) {
            Provider best = null;
            for (Provider provider : providers) {
                if (provider.isAvailable() && (best == null || provider.getOrder() < best.getOrder())) {
                    best = provider;
                }
            }
            return best;
        }
    }

    public static void registerProvider(Provider provider) {
        synchronized (providers) {
            providers.add(provider);
        }
    }
}
