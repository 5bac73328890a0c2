// Part of the stand-in for the app's REST server (stubs/server): profiles, an account's community
// (followers, following, friends, experts, external friends), follows, expertise tags, invitations
// and uploaded address-book contacts.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CommunityApi {

    static final int DISPLAYS_PAGE_SIZE = 10, COMMUNITY_PAGE_SIZE = 20;

    private CommunityApi() {
    }

    /** An account (accountID, else the viewer) with counts, expertise and a page of its displays (none for pageSize=0). */
    static Object getProfile(Req r) {
        Store s = r.store;
        Store.Account a = r.has("accountID") && r.lng("accountID") != 0 ? s.account(r.lng("accountID")) : r.account();
        if (a == null) throw ApiError.notFound("Account");
        List<Store.Display> displays = s.displaysOf(a.id);
        displays.sort((x, y) -> Long.compare(y.time, x.time));
        int pageSize = r.num("pageSize", DISPLAYS_PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (Store.Display d : pageSize == 0 ? List.<Store.Display>of() : Views.page(displays, r.num("pageNumber", 0), pageSize))
            list.add(r.v.displayItem(d, false));
        return Views.o("profile", Views.o("accountDetails", r.v.owner(a), "accountExtraInfo", r.v.extraInfo(a),
                "profileDisplays", list, "followingData", r.v.following(a.id)));
    }

    /**
     * Accounts around accountID (else the viewer): its followers, the accounts it follows, its
     * friends (both directions), the experts it tagged and its external friends, as asked by the
     * isInclude* flags; searchTerm filters by name; sortingType 2 puts experts first.
     */
    static Object getAccountCommunity(Req r) {
        Store s = r.store;
        long target = r.has("accountID") && r.lng("accountID") != 0 ? r.lng("accountID") : r.account().id;
        Set<Long> ids = new LinkedHashSet<>();
        for (Store.Follow f : s.follows) {
            if (f.followedId == target && (r.bool("isIncludeFollowers", false) || r.bool("isIncludeFriends", false))) ids.add(f.followerId);
            if (f.followerId == target && (r.bool("isIncludeFollowing", false) || r.bool("isIncludeFriends", false))) ids.add(f.followedId);
        }
        if (r.bool("isIncludeExperts", false))
            for (Store.Tag t : s.tags) if (t.taggerId == target && t.platformId == 1) ids.add(t.targetId);
        String term = r.str("searchTerm", "").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (long id : ids) {
            Store.Account a = s.account(id);
            if (!SearchApi.contains(a.fullName(), term)) continue;
            boolean friend = s.isFollowing(target, id) || s.isFollowing(id, target);
            boolean expert = s.tags.stream().anyMatch(t -> t.taggerId == target && t.platformId == 1 && t.targetId == id);
            rows.add(Views.o("accountDetails", r.v.owner(a), "followingData", r.v.following(id), "isExternalFriend", false,
                    "isFriend", friend, "isFollowing", s.isFollowing(r.me(), id), "isFollower", s.isFollowing(id, r.me()),
                    "isExpertForAccount", expert, "expertiseList", r.v.expertise(1, id, true), "externalFriendTypeID", 1,
                    "externalFriendIdentifiers", List.of(String.valueOf(id))));
        }
        if (r.bool("isIncludeExternalFriends", false))
            for (Store.External e : s.externals) {
                if (e.accountId != target || !SearchApi.contains(e.firstName + " " + e.lastName, term)) continue;
                boolean expert = s.tags.stream().anyMatch(t -> t.taggerId == target && t.platformId == e.typeId && t.targetId == e.id);
                rows.add(Views.o("accountDetails", r.v.owner(e), "isExternalFriend", true, "isFriend", true, "isFollowing", false,
                        "isFollower", false, "isExpertForAccount", expert, "expertiseList", r.v.expertise(e.typeId, e.id, true),
                        "externalFriendTypeID", e.typeId, "externalFriendIdentifiers", e.identifiers));
            }
        Comparator<JsonObject> byName = Comparator.comparing(o -> name(o.getAsJsonObject("accountDetails")));
        rows.sort(r.num("sortingType", 0) == 2
                ? Comparator.comparing((JsonObject o) -> !o.get("isExpertForAccount").getAsBoolean()).thenComparing(byName) : byName);
        return Views.o("accountsFullCount", rows.size(), "accountsList", Views.page(rows, r.num("pageNumber", 0), COMMUNITY_PAGE_SIZE));
    }

    /** "First Last" of a listed account; an uploaded contact may lack either name. */
    private static String name(JsonObject account) {
        return (account.has("firstName") ? account.get("firstName").getAsString() : "") + " "
                + (account.has("lastName") ? account.get("lastName").getAsString() : "");
    }

    /** Follow (actionTypeID 1) or unfollow (2) an account (followedObjectTypeID 1) or a conversation (21). */
    static Object follow(Req r) {
        Store s = r.store;
        Store.Account me = r.account();
        long id = r.lng("followedObjectID");
        boolean follow = r.num("actionTypeID", 1) == 1;
        if (r.num("followedObjectTypeID", 1) == 21) {
            if (s.conversation(id) == null) throw ApiError.notFound("Conversation");
            if (follow) s.followConversation(me.id, id);
            else s.unfollowConversation(me.id, id);
        } else {
            if (s.account(id) == null) throw ApiError.notFound("Account");
            if (follow) s.follow(me.id, id, Store.now());
            else s.unfollow(me.id, id);
        }
        return null;
    }

    /** Tags (actionTypeID 0) or untags (1) categoryIDs on an account (accountPlatformID 1) or an external friend (2, 4). */
    static Object tagExpertise(Req r) {
        Store s = r.store;
        Store.Account me = r.account();
        int platform = r.num("accountPlatformID", 1);
        String identifier = r.str("accountIdentifier");
        long target;
        if (platform == 1) {
            Store.Account a = s.account(Long.parseLong(identifier));
            if (a == null) throw ApiError.notFound("Account");
            target = a.id;
        } else {
            Store.External e = Store.first(s.externals, x -> x.accountId == me.id && x.typeId == platform
                    && (identifier.equals(x.identifier) || x.identifiers.contains(identifier)));
            if (e == null) {
                e = new Store.External();
                e.id = s.newId(); e.accountId = me.id; e.typeId = platform; e.identifier = identifier;
                e.identifiers.add(identifier); e.firstName = r.str("accountFirstName"); e.lastName = r.str("accountLastName");
                s.externals.add(e);
            }
            target = e.id;
        }
        List<Integer> categoryIds = new ArrayList<>();
        for (long id : r.longs("categoryIDs")) {
            if (s.category(id) == null) throw ApiError.notFound("Category");
            categoryIds.add((int) id);
        }
        if (r.num("actionTypeID", 0) == 0) s.tag(me.id, platform, target, categoryIds, Store.now());
        else s.untag(me.id, platform, target, categoryIds);
        JsonArray stats = new JsonArray();
        for (int id : categoryIds)
            stats.add(Views.o("categoryID", id, "totalTagsReceived",
                    s.tags.stream().filter(t -> t.platformId == platform && t.targetId == target && t.categoryId == id).count()));
        return Views.o("taggedCategoriesStats", stats);
    }

    /** Records invitations; accountIdentifiers is "\"id1\",\"id2\"". */
    static Object inviteFriends(Req r) {
        Store.Account me = r.account();
        for (String id : r.str("accountIdentifiers", "").split(",")) {
            String identifier = id.trim().replace("\"", "");
            if (identifier.isEmpty()) continue;
            Store.Invite i = new Store.Invite();
            i.accountId = me.id; i.platformId = r.num("accountPlatformID", 0); i.identifier = identifier; i.time = Store.now();
            r.store.invites.add(i);
        }
        return null;
    }

    static class ExternalAccount {
        String externalAccountIdentifier, firstName, lastName;
        List<String> internalAccountIdentifiers = new ArrayList<>();
    }

    /** Stores the address-book contacts (JSON array in externalAccounts) as the account's external friends (type 4). */
    static Object uploadExternalAccount(Req r) {
        Store s = r.store;
        Store.Account me = r.account();
        List<ExternalAccount> list = new Gson().fromJson(r.str("externalAccounts", "[]"), new TypeToken<List<ExternalAccount>>() { }.getType());
        for (ExternalAccount x : list) {
            Store.External e = Store.first(s.externals, y -> y.accountId == me.id && y.typeId == 4 && y.identifier.equals(x.externalAccountIdentifier));
            if (e == null) {
                e = new Store.External();
                e.id = s.newId(); e.accountId = me.id; e.typeId = 4; e.identifier = x.externalAccountIdentifier;
                s.externals.add(e);
            }
            e.firstName = x.firstName; e.lastName = x.lastName;
            // The contact's e-mail addresses; a contact without one is reached by its own identifier (a phone number).
            e.identifiers = x.internalAccountIdentifiers == null || x.internalAccountIdentifiers.isEmpty()
                    ? new ArrayList<>(List.of(x.externalAccountIdentifier)) : new ArrayList<>(x.internalAccountIdentifiers);
        }
        return null;
    }
}
