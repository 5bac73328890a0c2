// Part of the stand-in for the app's REST server (stubs/server): builds the JSON shapes of the
// app's shared model objects (Model/Responses) from the store, as seen by one viewer.
// Keys are copied from the app's model classes (Gson, case-sensitive).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns records read from Store into Gson object and array trees for one viewer. The viewer's
 * account id me drives the isFollowing, isLiked, isSnooxed and isTaggedByCurrentAccount flags, and
 * the mutable from point, when set, adds distances to items. The static o helper builds objects
 * from key, value pairs and drops null values, so absent fields are left out rather than sent as
 * JSON null. Larger shapes such as recommendation, itemReco and displayItem are built by calling
 * item, owner, recoOfFeed and the like. Some fields are fixed constants rather than looked up,
 * among them statusID, templateID, displayFollowers and isRanked.
 */
final class Views {

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    final Store s;
    /** The viewing account, 0 when anonymous. */
    final long me;
    /** "lat,lng" the distances are measured from, or null. */
    double[] from;

    Views(Store s, long me) {
        this.s = s;
        this.me = me;
    }

    // ---- JSON helpers ----

    /** An object from key, value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) v) a.add(tree(e));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonArray arr(Collection<?> list) { return (JsonArray) tree(list); }

    static String date(long millis) { return DATE.format(Instant.ofEpochMilli(millis)); }

    static <T> List<T> page(List<T> all, int pageNumber, int pageSize) {
        int from = Math.max(0, pageNumber) * pageSize;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance of an item from the viewer's location, or null when either is unknown. */
    Double distanceTo(Store.Item i) {
        return from == null || i.lat == null ? null : distance(from[0], from[1], i.lat, i.lng);
    }

    // ---- accounts ----

    JsonObject owner(Store.Account a) {
        String img = s.image(a.image);
        return o("accountID", a.id, "firstName", a.firstName, "lastName", a.lastName, "profileImageURL", img,
                "thumbImageURL", img, "statusID", 1, "GenderID", a.gender);
    }

    JsonObject owner(long accountId) { return owner(s.account(accountId)); }

    /** An external friend shown as an account; it has no profile, so statusID is not 1. */
    JsonObject owner(Store.External e) {
        return o("accountID", e.id, "firstName", e.firstName, "lastName", e.lastName, "statusID", 2, "GenderID", 0);
    }

    JsonObject following(long accountId) {
        return o("isFollowing", s.isFollowing(me, accountId), "followersStats", s.followersOf(accountId));
    }

    JsonObject extraInfo(Store.Account a) {
        List<Store.Reco> recos = s.recosOfAccount(a.id);
        return o("accountAbout", a.about, "accountCountryLocation", a.country,
                "accountFollowers", s.followersOf(a.id), "accountFollowing", s.followingOf(a.id),
                "accountQuestions", Store.where(s.questions, q -> q.accountId == a.id && s.canSee(me, q)).size(),
                "accountRecommendations", recos.size(),
                "accountLikes", recos.stream().mapToInt(r -> s.likesOf(Store.LIKE_RECO, r.id)).sum(),
                "accountExpertiseList", expertise(1, a.id));
    }

    /** Expertise of an account (platform 1) or external friend: the categories it was tagged in. */
    JsonArray expertise(int platformId, long target) { return expertise(platformId, target, false); }

    /** Expertise of an account or external friend, with every category when allCategories (to tag in). */
    JsonArray expertise(int platformId, long target, boolean allCategories) {
        JsonArray list = new JsonArray();
        for (Store.Category c : s.categories) {
            long total = s.tags.stream().filter(t -> t.platformId == platformId && t.targetId == target && t.categoryId == c.id).count();
            if (total > 0 || allCategories)
                list.add(o("category", category(c), "totalTagsReceived", total,
                        "isTaggedByCurrentAccount", s.isTagged(me, platformId, target, c.id)));
        }
        return list;
    }

    // ---- categories and properties ----

    JsonObject category(Store.Category c) {
        return c == null ? null : o("categoryID", c.id, "categoryName", c.name, "categoryIcon", c.icon);
    }

    JsonObject propType(Store.PropType t) {
        return o("propertyTypeID", t.id, "propertyTypeName", t.name, "propertyValueType", t.valueType,
                "IsVisibleToUser", t.visible, "isEnableMultiValue", t.multi, "isEnableNewValuesByUser", t.newValues);
    }

    JsonObject value(String value, String text) { return o("value", value, "dictionaryValue", text); }

    JsonObject prop(Store.Prop p) {
        JsonArray values = new JsonArray();
        for (String v : p.values) values.add(value(v, s.valueText(p, v)));
        return o("propertyType", propType(s.propType(p.typeId)), "propertyValues", values);
    }

    JsonArray props(Store.Item i, boolean visibleOnly) {
        JsonArray list = new JsonArray();
        for (Store.Prop p : i.properties)
            if (!visibleOnly || s.propType(p.typeId).visible) list.add(prop(p));
        return list;
    }

    /** The address: the visible properties but the phone number. */
    JsonArray address(Store.Item i) {
        JsonArray list = new JsonArray();
        for (Store.Prop p : i.properties)
            if (p.typeId != Store.PROP_PHONE && s.propType(p.typeId).visible) list.add(prop(p));
        return list;
    }

    // ---- items ----

    /** ItemBasicDetails. */
    JsonObject item(Store.Item i) {
        List<Store.Reco> recos = s.recosOfItem(i.id);
        String img = s.image(i.image);
        Double d = distanceTo(i);
        return o("itemID", i.id, "itemTitle", i.title, "itemCategory", category(s.category(i.categoryId)),
                "itemSourceIdentifier", i.sourceIdentifier, "itemSourceTypeID", i.sourceTypeId,
                "itemAddress", address(i),
                "itemLatitude", i.lat == null ? null : String.valueOf(i.lat), "itemLongitude", i.lng == null ? null : String.valueOf(i.lng),
                "isCommercialLinks", !i.links.isEmpty(), "itemLikes", s.itemLikes(i.id), "itemViews", i.views,
                "imageURL", img, "safeImageURL", img, "isImageExists", img != null,
                "distance", d == null ? null : d.floatValue(), "totalRecommendations", recos.size(),
                "recommendationsByFriends", recos.stream().filter(r -> s.isFollowing(me, r.accountId)).count());
    }

    String recoImage(Store.Reco r) {
        return r.image != null ? s.image(r.image) : s.image(s.item(r.itemId).image);
    }

    // ---- recommendations ----

    JsonObject likeData(int type, long id) {
        return o("isLiked", s.isLiked(me, type, id), "likesStats", s.likesOf(type, id));
    }

    /** RecommendationItemOfFeed. */
    JsonObject recoOfFeed(Store.Reco r) {
        return o("recommendationID", r.id, "isSnooxed", s.recoOf(me, r.itemId) != null, "recommendationText", r.text,
                "likeData", likeData(Store.LIKE_RECO, r.id), "recommendationImageURL", recoImage(r),
                "createdDateTime", date(r.time), "views", r.views,
                "commentsCount", r.conversationId == null ? 0 : s.commentsOf(r.conversationId).size(),
                "conversationID", r.conversationId == null ? 0L : r.conversationId);
    }

    /** RecommendationItem (inline recommendations of a comment). */
    JsonObject recoItem(Store.Reco r) {
        return o("recommendationID", r.id, "isSnooxed", s.recoOf(me, r.itemId) != null, "itemTitle", s.item(r.itemId).title,
                "recommendationText", r.text, "likeData", likeData(Store.LIKE_RECO, r.id), "recommendationImageURL", recoImage(r));
    }

    /** Recommendation (feed shape). */
    JsonObject recommendation(Store.Reco r) {
        Store.Display d = s.display(r.displayId);
        return o("displayID", r.displayId, "displayName", d == null ? null : d.title, "createdDateTime", date(r.time),
                "item", item(s.item(r.itemId)), "recommender", owner(r.accountId), "recommendation", recoOfFeed(r));
    }

    /** ItemRecommendations (item and display pages). */
    JsonObject itemReco(Store.Reco r) {
        Store.Display d = s.display(r.displayId);
        JsonObject o = o("itemBasicDetails", item(s.item(r.itemId)),
                "display", d == null ? null : o("displayID", d.id, "displayName", d.title),
                "recommender", owner(r.accountId), "recommendation", recoOfFeed(r), "views", r.views, "isPrivate", r.isPrivate,
                "createdOnConversationTypeID", r.createdOnConversationTypeID, "createdOnConversationObjectID", r.createdOnConversationObjectID);
        if (r.createdOnConversationTypeID == Store.CONV_QUESTION) {
            Store.Question q = s.question(r.createdOnConversationObjectID);
            if (q != null) o.addProperty("createdOnConversationObjectText", q.text);
        } else if (r.createdOnConversationTypeID == Store.CONV_RECO) {
            Store.Reco on = s.reco(r.createdOnConversationObjectID);
            if (on != null) o.addProperty("createdOnConversationObjectText", s.item(on.itemId).title);
        }
        return o;
    }

    /** Favorite. */
    JsonObject favorite(Store.Reco r) {
        return o("recommendationId", r.id, "image", recoImage(r), "itemTitle", s.item(r.itemId).title, "recommendationText", r.text);
    }

    // ---- displays ----

    JsonObject displayDetails(Store.Display d) {
        String bg = d.backgroundTypeID == 3 ? d.backgroundValue : s.image(d.backgroundValue);
        return o("displayID", d.id, "displayTitle", d.title, "templateID", 0, "backgroundTypeID", d.backgroundTypeID,
                "backgroundValue", bg, "likeData", likeData(Store.LIKE_DISPLAY, d.id), "displayFollowers", 0,
                "numberOfRecommendations", s.recosOfDisplay(d.id).size(), "displayViews", d.views, "isRanked", false,
                "displayLikes", s.likesOf(Store.LIKE_DISPLAY, d.id));
    }

    /** Images of the newest recommendations of a display, up to 5. */
    JsonArray previews(Store.Display d) {
        List<Store.Reco> recos = s.recosOfDisplay(d.id);
        recos.sort((a, b) -> Long.compare(b.time, a.time));
        JsonArray list = new JsonArray();
        for (Store.Reco r : recos) {
            String img = recoImage(r);
            if (img != null && list.size() < 5) list.add(img);
        }
        return list;
    }

    /** DisplayItem; recommendations only when asked for. */
    JsonObject displayItem(Store.Display d, boolean withRecommendations) {
        JsonObject o = o("followingData", following(d.accountId), "displayAccountOwner", owner(d.accountId),
                "displayDetails", displayDetails(d), "previewItemImageURLs", previews(d));
        if (withRecommendations) {
            List<Store.Reco> recos = s.recosOfDisplay(d.id);
            recos.sort((a, b) -> Long.compare(b.time, a.time));
            JsonArray list = new JsonArray();
            for (Store.Reco r : recos) list.add(itemReco(r));
            o.add("recommendations", list);
        }
        return o;
    }

    // ---- questions and comments ----

    JsonObject comment(Store.Comment c) {
        JsonArray inline = new JsonArray();
        JsonArray itemIds = new JsonArray();
        for (long id : c.inlineRecommendations) {
            Store.Reco r = s.reco(id);
            if (r != null) { inline.add(recoItem(r)); itemIds.add(r.itemId); }
        }
        return o("commentID", c.id, "conversationID", c.conversationId, "commentText", c.text, "commentCreator", owner(c.accountId),
                "createdDateTime", date(c.time), "commentInLineRecommendations", inline, "commentInLineItemIDs", itemIds);
    }

    /** Recommendations written inline in the answers to a question, without repeats. */
    List<Store.Reco> answerRecos(Store.Question q) {
        List<Store.Reco> list = new ArrayList<>();
        for (Store.Comment c : s.commentsOf(q.conversationId))
            for (long id : c.inlineRecommendations) {
                Store.Reco r = s.reco(id);
                if (r != null && !list.contains(r)) list.add(r);
            }
        return list;
    }

    /** QuestionDetails. */
    JsonObject question(Store.Question q) {
        JsonArray recipients = new JsonArray();
        for (long id : s.recipientAccounts(q)) if (s.account(id) != null) recipients.add(owner(id));
        List<Long> inlineItems = new ArrayList<>();
        for (long id : Store.inlineRecoIds(q.text)) if (s.reco(id) != null) inlineItems.add(s.reco(id).itemId);
        long followers = s.conversationFollows.stream().filter(f -> f[1] == q.conversationId).count();
        return o("isPublic", q.isPublic, "questionID", q.id, "conversationID", q.conversationId,
                "questionComments", s.commentsOf(q.conversationId).size(),
                "questionRecommendations", answerRecos(q).stream().map(r -> r.itemId).distinct().count(),
                "questionViews", q.views, "createdDateTime", date(q.time), "questionText", q.text,
                "followData", o("isFollowing", s.isFollowingConversation(me, q.conversationId), "followersStats", followers),
                "inlineItemIDs", inlineItems, "questionRecipients", recipients);
    }
}
