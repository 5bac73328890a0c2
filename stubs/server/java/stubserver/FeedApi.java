// Part of the stand-in for the app's REST server (stubs/server): the home feed, built from the
// events that happened in the store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FeedApi {

    static final int PAGE_SIZE = 10;

    private FeedApi() {
    }

    /**
     * Activities of the accounts the viewer follows and the viewer's own, newest first, then the
     * others' with IsNotFollowed=true. Tags of one account by another are grouped into one row.
     */
    static Object getFeed(Req r) {
        Store s = r.store;
        List<Long> types = r.longs("supportedTypes");
        Integer categoryId = r.has("categoryID") ? r.num("categoryID", 0) : null;
        List<Store.Event> events = new ArrayList<>(s.events);
        events.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
        List<JsonObject> followed = new ArrayList<>(), others = new ArrayList<>();
        Map<String, JsonObject> tagRows = new HashMap<>();
        for (Store.Event e : events) {
            if (!types.isEmpty() && !types.contains((long) e.type)) continue;
            JsonObject activity = activity(r, e, categoryId);
            if (activity == null) continue;
            boolean isFollowed = r.me() != 0 && (e.actorId == r.me() || s.isFollowing(r.me(), e.actorId));
            JsonObject row = Views.o("type", e.type, "IsNotFollowed", !isFollowed, "activity", activity, "relatedFeedItems", new JsonArray());
            if (e.type == Store.EV_TAGGED) {
                String key = e.actorId + "_" + e.objectId;
                JsonObject group = tagRows.get(key);
                if (group != null) {
                    group.getAsJsonArray("relatedFeedItems").add(row);
                    continue;
                }
                tagRows.put(key, row);
            }
            (isFollowed ? followed : others).add(row);
        }
        followed.addAll(others);
        JsonArray categories = new JsonArray();
        for (Store.Category c : s.categories) categories.add(r.v.category(c));
        return Views.o("activities", Views.page(followed, r.num("pageNumber", 0), PAGE_SIZE), "Categories", categories);
    }

    private static boolean inCategory(Store s, Integer categoryId, Store.Reco reco) {
        return categoryId == null || s.item(reco.itemId).categoryId == categoryId;
    }

    /** The activity object of an event as the viewer sees it, or null when it is gone or filtered out. */
    private static JsonObject activity(Req r, Store.Event e, Integer categoryId) {
        Store s = r.store;
        Views v = r.v;
        switch (e.type) {
            case Store.EV_FRIEND_JOINED: {
                if (categoryId != null || e.objectId == r.me()) return null;
                return Views.o("friend", v.owner(e.objectId), "followingData", v.following(e.objectId));
            }
            case Store.EV_NEW_RECO:
            case Store.EV_LIKE_RECO: {
                Store.Reco reco = s.reco(e.objectId);
                if (reco == null || !inCategory(s, categoryId, reco)) return null;
                return e.type == Store.EV_NEW_RECO ? Views.o("recommendation", v.recommendation(reco))
                        : Views.o("likerAccount", v.owner(e.actorId), "recommendation", v.recommendation(reco));
            }
            case Store.EV_NEW_DISPLAY:
            case Store.EV_LIKE_DISPLAY: {
                Store.Display d = s.display(e.objectId);
                if (d == null || categoryId != null && s.recosOfDisplay(d.id).stream().noneMatch(x -> inCategory(s, categoryId, x))) return null;
                if (e.type == Store.EV_LIKE_DISPLAY)
                    return Views.o("createdDateTime", Views.date(e.time), "display", v.displayItem(d, false), "likerAccount", v.owner(e.actorId));
                return Views.o("displayAccountOwner", v.owner(d.accountId), "displayDetails", v.displayDetails(d),
                        "createdDateTime", Views.date(d.time), "followingData", v.following(d.accountId), "previewItemImageURLs", v.previews(d));
            }
            case Store.EV_TAGGED: {
                if (categoryId != null && categoryId != e.objectId2) return null;
                return Views.o("category", v.category(s.category((int) e.objectId2)),
                        "influencedAccount", Views.o("accountDetails", v.owner(e.actorId)),
                        "accountInfluencer", Views.o("accountDetails", v.owner(e.objectId)), "createdDateTime", Views.date(e.time));
            }
            case Store.EV_NEW_QUESTION: {
                Store.Question q = s.question(e.objectId);
                if (q == null || categoryId != null || !s.canSee(r.me(), q)) return null;
                List<String> images = new ArrayList<>();
                List<Store.Reco> shown = new ArrayList<>();
                for (long id : Store.inlineRecoIds(q.text)) if (s.reco(id) != null) shown.add(s.reco(id));
                shown.addAll(v.answerRecos(q));
                for (Store.Reco reco : shown) {
                    String img = v.recoImage(reco);
                    if (img != null && images.size() < 4 && !images.contains(img)) images.add(img);
                }
                JsonObject details = v.question(q);
                return Views.o("asker", v.owner(q.accountId), "questionImages", images, "inlineItemIDs", details.get("inlineItemIDs"),
                        "questionText", q.text, "questionID", q.id, "conversationID", q.conversationId, "views", q.views,
                        "commentsNum", s.commentsOf(q.conversationId).size(), "createdDateTime", Views.date(q.time));
            }
            case Store.EV_NEW_RESPONSE:
            case Store.EV_NEW_COMMENT: {
                Store.Comment c = s.comment(e.objectId);
                if (c == null) return null;
                Store.Conversation conv = s.conversation(c.conversationId);
                JsonArray favorites = new JsonArray();
                JsonArray itemIds = new JsonArray();
                for (long id : c.inlineRecommendations) {
                    Store.Reco reco = s.reco(id);
                    if (reco != null && favorites.size() < 3) { favorites.add(v.favorite(reco)); itemIds.add(reco.itemId); }
                }
                int count = s.commentsOf(conv.id).size();
                if (e.type == Store.EV_NEW_RESPONSE) {
                    Store.Question q = s.question(conv.objectId);
                    if (categoryId != null || !s.canSee(r.me(), q)) return null;
                    return Views.o("responder", v.owner(c.accountId), "asker", v.owner(q.accountId), "inlineFavorites", favorites,
                            "inlineItemIDs", itemIds, "commentText", c.text, "conversationID", conv.id, "conversationCommentID", c.id,
                            "questionID", q.id, "views", q.views, "commentsNum", count, "createdDateTime", Views.date(c.time),
                            "question", v.question(q));
                }
                Store.Reco reco = s.reco(conv.objectId);
                if (!inCategory(s, categoryId, reco)) return null;
                return Views.o("commenter", v.owner(c.accountId), "recommender", v.owner(reco.accountId), "itemTitle", s.item(reco.itemId).title,
                        "recommendation", v.favorite(reco), "commentText", c.text, "commentID", c.id, "conversationID", conv.id,
                        "commentsNum", count, "createdDateTime", Views.date(c.time), "inlineFavorites", favorites);
            }
            default:
                return null;
        }
    }
}
