// Part of the stand-in for the app's REST server (stubs/server): the item and display pages,
// likes, deleting a recommendation and clicks on an item's websites.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class ItemApi {

    private ItemApi() {
    }

    /** An item by itemID, or by recommendationID when itemID is 0; counts a view of it and of the recommendations it was opened from. */
    static Object getItem(Req r) {
        Store s = r.store;
        List<Long> viewedFrom = r.longs("viewedBasedRecommendationID");
        Store.Reco based = r.has("recommendationID") ? s.reco(r.lng("recommendationID"))
                : viewedFrom.isEmpty() ? null : s.reco(viewedFrom.get(0));
        long itemId = r.lng("itemID", 0);
        if (itemId == 0) {
            if (based == null) throw ApiError.notFound("Recommendation");
            itemId = based.itemId;
        }
        Store.Item i = s.item(itemId);
        if (i == null) throw ApiError.notFound("Item");
        i.views++;
        for (long id : viewedFrom) {
            Store.Reco x = s.reco(id);
            if (x != null) x.views++;
        }
        if (based != null && !viewedFrom.contains(based.id)) based.views++;
        r.v.from = r.location("location");

        // The recommendation it was opened from first, then those of followed accounts, then the newest.
        List<Store.Reco> recos = s.recosOfItem(i.id);
        recos.sort(Comparator.comparing((Store.Reco x) -> based == null || x.id != based.id)
                .thenComparing(x -> !s.isFollowing(r.me(), x.accountId))
                .thenComparing(x -> -x.time));
        JsonArray list = new JsonArray();
        for (Store.Reco x : recos) list.add(r.v.itemReco(x));
        JsonArray links = new JsonArray();
        int seq = 0;
        for (Store.Link l : i.links)
            links.add(Views.o("itemWebsiteLinkID", l.id, "seq", ++seq, "mobileWebsiteImage", s.image(l.image), "linkURL", l.url,
                    "websiteImage", s.image(l.image), "websiteCaption", l.url));
        JsonArray top = new JsonArray();
        recos.stream().map(x -> x.accountId).distinct().limit(5).forEach(id -> top.add(r.v.owner(id)));
        String image = based != null ? r.v.recoImage(based) : !recos.isEmpty() ? r.v.recoImage(recos.get(0)) : s.image(i.image);
        return Views.o("itemReponse", Views.o("IsLoggedInAccountRecommended", s.recoOf(r.me(), i.id) != null,
                "itemBasicDetails", r.v.item(i), "itemPropertiesValues", r.v.props(i, false), "referralWebsitesLinks", links,
                "topRecommendedAccounts", top, "recommendations", list, "displayedItemImageURL", image));
    }

    /** A display with its recommendations; counts a view. */
    static Object getDisplay(Req r) {
        Store.Display d = r.store.display(r.lng("displayID"));
        if (d == null) throw ApiError.notFound("Display");
        d.views++;
        JsonObject display = r.v.displayItem(d, true);
        display.add("displayAccountOwnerExtraInfo", r.v.extraInfo(r.store.account(d.accountId)));
        return Views.o("display", display);
    }

    /** Like (actionTypeID 1) or unlike (2) a display (likedObjectTypeID 4) or recommendation (5). */
    static Object like(Req r) {
        Store s = r.store;
        Store.Account me = r.account();
        int type = r.num("likedObjectTypeID", 0);
        long id = r.lng("likedObjectID");
        if (type == Store.LIKE_DISPLAY ? s.display(id) == null : type == Store.LIKE_RECO ? s.reco(id) == null : true)
            throw ApiError.notFound("Liked object");
        if (r.num("actionTypeID", 1) == 1) s.like(me.id, type, id, Store.now());
        else s.unlike(me.id, type, id);
        return null;
    }

    static Object deleteReco(Req r) {
        Store.Account me = r.account();
        Store.Reco x = r.store.reco(r.lng("recommendationID"));
        if (x == null) throw ApiError.notFound("Recommendation");
        if (x.accountId != me.id) throw new ApiError(400, "Only your own recommendations can be deleted");
        r.store.deleteReco(x);
        return null;
    }

    static Object referralWebsiteClick(Req r) {
        long id = r.lng("itemWebsiteLinkID");
        for (Store.Item i : r.store.items)
            for (Store.Link l : i.links)
                if (l.id == id) {
                    l.clicks++;
                    return null;
                }
        throw ApiError.notFound("Website link");
    }
}
