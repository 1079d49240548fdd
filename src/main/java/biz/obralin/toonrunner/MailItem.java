/*
 * Wraps one inbox entry, built either from a friend record or from a key/value mail map. The map
 * form reads the sender id and object id, loads the matching GiftData through AlravanJNI, and
 * resolves the sender's name or falls back to "mystery_friend". getDescription builds localized
 * text from the map. The expiration and cooldown getters compare stored epoch-second strings with
 * the current clock. The map is shared and changed in place: the constructor and loadGiftData
 * write "is_selected" into it.
 */
package biz.obralin.toonrunner;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.meldelix.alravan.FriendCondensed;
import com.meldelix.alravan.GiftData;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.sdk.loc.localization.LocalizationObjectToken;

import java.util.Map;

public class MailItem {
    private static final String TAG = MailItem.class.getSimpleName();

    public enum MailType {
        MailType_Energy,
        MailType_ExtraLife,
        MailType_Coins
    }

    /**
     * data is null for friend-built items, and giftData stays null unless loadGiftData finds both
     * ids, so the timer getters need a map-built item with gift data.
     */
    public Map<String, String> data;
    GiftData giftData;

    FriendCondensed friend;
    public boolean selected;

    String senderName;
    String pictureUrl;
    boolean appUser;

    String objectDescription;
    String objectImage;

    public boolean isUsable() {
        return true;
    }

    /**
     * Checks in order. A null map gives "", and a missing or null loc key falls back to
     * object_description. "mail_come_play" is translated alone. An invite description with level
     * and amount fills "level" and "count". Otherwise both amount and type are needed, and the
     * type becomes an "en" token for "item". Example: amount "5" gives Translate(locKey, "count",
     * 5, "item", token). A non-numeric amount throws NumberFormatException.
     */
    public String getDescription() {
        if (data == null) {
            return "";
        }

        if (!data.containsKey("object_loc_key")) {
            return objectDescription;
        }

        String locKey = data.get("object_loc_key");
        if (locKey == null) {
            return objectDescription;
        }

        if (locKey.equals("mail_come_play")) {
            return AlravanLocalization.Translate(locKey);
        }
        if (locKey.equals("mail_invite_description") && data.containsKey("object_level") && data.containsKey("object_amount")) {
            Integer level = Integer.parseInt(data.get("object_level"));
            Integer count = Integer.parseInt(data.get("object_amount"));
            return AlravanLocalization.Translate(locKey, "level", level, "count", count);
        }

        if (!data.containsKey("object_amount") || !data.containsKey("object_type")) {
            return objectDescription;
        }

        Integer count = Integer.parseInt(data.get("object_amount"));
        LocalizationObjectToken token = AlravanLocalization.sharedInstance()
                .translateToken("en", data.get("object_type"), count);
        return AlravanLocalization.Translate(locKey, "count", count, "item", token);
    }

    /**
     * An empty mExpiration gives 0; otherwise the result is the seconds left, which turns negative
     * once passed. Example: expiry 1000 at now 900 gives 100.
     */
    public long getExpirationSeconds() {
        if (giftData.mExpiration.length() <= 0) {
            return 0;
        }

        long current = System.currentTimeMillis() / 1000;
        long expiry = Long.parseLong(giftData.mExpiration);

        return (expiry - current);
    }

    /**
     * Returns the seconds left of the cooldown. Once that is zero or less, it clears the stored
     * string and asks AlravanJNI to remove the cooldown, so later calls return 0 through the empty
     * check; the call that clears it still returns its non-positive value.
     */
    public long getCooldownRemaining() {
        long cooldown = 0;
        if (giftData.mCooldown.length() <= 0) {
            return cooldown;
        }

        long current = System.currentTimeMillis() / 1000;
        cooldown = Long.parseLong(giftData.mCooldown);
        cooldown = (cooldown - current);
        if (cooldown <= 0) {
            giftData.mCooldown = "";
            AlravanJNI.removeCooldown(data.get("sender_snuid"), data.get("object_id"));
        }

        return cooldown;
    }

    /**
     * Items still in cooldown are deselected, both in the shared map and in the selected field.
     */
    public void loadGiftData() {
        String giftId = data.get("object_id");
        String senderSnuId = data.get("sender_snuid");

        if (giftId != null && senderSnuId != null) {
            giftData = new GiftData((GiftData)AlravanJNI.getGiftData(senderSnuId, giftId));
        }

        if (giftData == null || giftData.mCooldown.equalsIgnoreCase("")) {
            return;
        }

        data.put("is_selected", "no");
        selected = false;
    }

    public MailItem(FriendCondensed friendData) {
        friend = friendData.clone();
        selected = friend.mIsSelected;
        senderName = friend.mName;
        pictureUrl = friend.mPictureUrl;
        appUser = friend.mAppUser;
        objectImage = null;
    }

    /**
     * Marks the item selected before loadGiftData, which turns selection off when a cooldown is
     * stored.
     */
    public MailItem(Map<String, String> data) {
        selected = true;
        this.data = data;
        this.data.put("is_selected", "yes");

        String senderSnuId = this.data.get("sender_snuid");
        loadGiftData();
        objectDescription = this.data.get("object_description");
        objectImage = this.data.get("object_image");

        // Looks up the friend by sender id; when no friend is found, pictureUrl stays null and the
        // name is the localized mystery-friend text.
        Object object = AlravanJNI.getFriendByFbId(senderSnuId);
        FriendCondensed friend = (FriendCondensed)object;
        if (friend != null) {
            pictureUrl = new String(friend.mPictureUrl);
            this.senderName = new String(friend.mName);
        } else {
            this.senderName = AlravanLocalization.Translate("mystery_friend");
        }
    }
}
