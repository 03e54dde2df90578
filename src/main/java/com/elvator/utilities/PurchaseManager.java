/*
 * Tracks which store items this player owns and persists proof of ownership in the user profile.
 * Each Item derives a fixed key from a Random seeded with its id. A purchase code XORs that key
 * with a stream seeded by the profile's uniqueID. InstallItem saves the code and marks the item
 * owned, and restorePurchasesFromPrefs recomputes each code and compares it with the stored one.
 * Subclasses implement the store calls and report through the delegate, while getOwnership answers
 * from the in-memory map.
 */
package com.elvator.utilities;

import com.badlogic.gdx.utils.ObjectMap;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.userdata.UserProfile;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public abstract class PurchaseManager {

   public interface PurchaseManagerDelegate {

        /**
         * Called when the purchase succeeds
         */
        public void onSuccess(Item item);

        /**
         * Called if the purchase is pending.
         */
        public void onPending(Item item);

        /**
         * Called if the purchase request is cancelled
         */
        public void onCancelled(Item item);

        /**
         * Called if there was an error processing the purchase.
         */
        public void onFailure(PurchaseError error, Item item);

    }

    public enum PurchaseError {
        Miscellaneous
    }

    public enum Item {

        EXTRA_SHIPS("com.elvator.EXTRA_SHIPS");

        /**
         * The key is rebuilt identically on every run because the shared Random is seeded with the
         * id's hash before filling it.
         */
        private final char[] key = new char[KEY_SIZE];
        private final String id;

        Item(String id) {
            this.id = id;
            random.setSeed(id.hashCode());
            for (int i = 0; i < key.length; i++) {
                key[i] = allowedChars[random.nextInt(allowedChars.length)];
            }
        }

        public String getId() {
            return id;
        }

        char[] getKey() {
            return key;
        }

        /**
         * Returns null for unknown ids.
         */
        public static Item fromId(String id) {
            for (Item item : values()) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
            return null;
        }

        public static Set<String> getIdentifiers() {
            Set<String> products = new HashSet<String>(values().length);
            for (Item item : values()) {
                products.add(item.getId());
            }
            return products;
        }
    }

    private static final int KEY_SIZE = 32;
    private static final Random random = new Random();
    private static final char[] allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_=+/.,\'\"`~!@£$%^&*()[]{}<>?".toCharArray();

    protected PurchaseManagerDelegate delegate;
    /**
     * Scratch array reused by every code generation; restore overwrites it with spaces when done.
     */
    private final char[] buffer = new char[KEY_SIZE];
    private final ObjectMap<Item, Boolean> map = new ObjectMap<Item, Boolean>();

    public void restorePurchasesFromPrefs() {

        final String salt = UserProfile.get().uniqueID;

        for (Item item : Item.values()) {
            generatePurchaseCode(buffer, item, salt);
            String code = UserProfile.get().getPurchaseCode(item);
            // Stored codes of any other length are ignored, which leaves the item unowned.
            if (code.length() == KEY_SIZE) {
                generatePurchaseCode(buffer, item, salt);
                // The item is marked owned only when the last index is reached with every earlier
                // character matching.
                for (int i = 0; i < buffer.length; i++) {
                    if (buffer[i] != code.charAt(i)) {
                        break;
                    } else if (i == buffer.length - 1) {
                        map.put(item, true);
                    }
                }
            }
        }

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = ' ';
        }
    }

    private void generatePurchaseCode(char[] enc, Item item, String salt) {

        char[] key = item.getKey();

        // Reseeding with the salt's hash makes the stream depend only on the profile id, so the
        // same item and profile always give the same code.
        random.setSeed(salt.hashCode());

        for (int i = 0; i < enc.length;i++) {
            // nextInt yields a non-negative int and key characters are non-negative, so the XOR is
            // non-negative and the modulo gives a valid index.
            int xor = random.nextInt(Integer.MAX_VALUE) ^ key[i];
            enc[i] = allowedChars[xor % allowedChars.length];
        }
    }

    /**
     * For subclasses: derives the item's code for this profile, saves it in the profile, and marks
     * the item owned in memory.
     */
    protected final void installItem(Item item) {

        String salt = UserProfile.get().uniqueID;
        generatePurchaseCode(buffer, item, salt);
        String key = new String(buffer);
        UserProfile.get().putPurchaseCode(item, key);
        map.put(item, true);
    }

    public final boolean getOwnership(Item item) {
        if (Spaceheist.self.isDeveloperMode()) {
            return true;
        } else {
            // Items never installed or restored default to false.
            return map.get(item, false);
        }
    }

    public void initialise() {
    }
    
    public void setDelegate(PurchaseManagerDelegate delegate) {
        this.delegate = delegate;
    }

    public abstract String getPriceForItem(Item item);

    public abstract void requestPurchase(Item item);
    
    public abstract void requestRestorePurchases();
}
