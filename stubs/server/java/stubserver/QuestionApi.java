// Part of the stand-in for the app's REST server (stubs/server): questions, their answers and the
// comments on recommendations (conversations).
package stubserver;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class QuestionApi {

    static final int PAGE_SIZE = 10;

    private QuestionApi() {
    }

    /** A question the viewer may see, else 404. */
    private static Store.Question question(Req r) {
        Store.Question q = r.store.question(r.lng("questionID"));
        if (q == null || !r.store.canSee(r.me(), q)) throw ApiError.notFound("Question");
        return q;
    }

    private static Store.Question ownQuestion(Req r) {
        Store.Account me = r.account();
        Store.Question q = question(r);
        if (q.accountId != me.id) throw new ApiError(400, "Only your own questions can be changed");
        return q;
    }

    /** A public question, or a private one to explicitRecipientAccounts ("<externalFriendTypeID>_<accountID>"), who are notified. */
    static Object createQuestion(Req r) {
        Store.Account me = r.account();
        String text = r.str("questionText", "").trim();
        if (text.isEmpty()) throw new ApiError(400, "Please write a question");
        long id = r.store.createQuestion(0, me.id, text, r.bool("isPublic", true), r.bool("isFacebookPublish", false),
                r.all("explicitRecipientAccounts"), Store.now());
        return Views.o("questionID", id);
    }

    static Object updateQuestion(Req r) {
        Store.Question q = ownQuestion(r);
        q.text = r.str("updatedQuestionText", q.text);
        return null;
    }

    static Object deleteQuestion(Req r) {
        r.store.deleteQuestion(ownQuestion(r));
        return null;
    }

    /** The questions of accountID (else the viewer) the viewer may see, newest first. */
    static Object getQuestions(Req r) {
        Store s = r.store;
        long accountId = r.has("accountID") && r.lng("accountID") != 0 ? r.lng("accountID") : r.account().id;
        List<Store.Question> all = Store.where(s.questions, q -> q.accountId == accountId && s.canSee(r.me(), q));
        all.sort((a, b) -> Long.compare(b.time, a.time));
        JsonArray list = new JsonArray();
        for (Store.Question q : Views.page(all, r.num("pageNumber", 0), PAGE_SIZE)) {
            JsonArray commenters = new JsonArray();
            s.commentsOf(q.conversationId).stream().map(c -> c.accountId).distinct().limit(3).forEach(id -> commenters.add(r.v.owner(id)));
            list.add(Views.o("questionDetails", r.v.question(q), "isEdit", q.accountId == r.me(), "previewCommentors", commenters));
        }
        return Views.o("questions", list, "questionsCount", all.size());
    }

    /** A question with its asker, answers and the items recommended in them (distance from location); counts a view. */
    static Object getQuestion(Req r) {
        Store s = r.store;
        Store.Question q = question(r);
        q.views++;
        r.v.from = r.location("location");
        JsonArray comments = new JsonArray();
        for (Store.Comment c : s.commentsOf(q.conversationId)) comments.add(r.v.comment(c));
        Map<Long, List<Store.Reco>> byItem = new LinkedHashMap<>();
        for (Store.Reco x : r.v.answerRecos(q)) byItem.computeIfAbsent(x.itemId, k -> new ArrayList<>()).add(x);
        JsonArray recommended = new JsonArray();
        byItem.forEach((itemId, recos) -> {
            JsonArray recommenders = new JsonArray();
            JsonArray ids = new JsonArray();
            for (Store.Reco x : recos) { recommenders.add(r.v.owner(x.accountId)); ids.add(x.id); }
            recommended.add(Views.o("item", r.v.item(s.item(itemId)), "recommenders", recommenders, "recommendationIDs", ids));
        });
        return Views.o("question", r.v.question(q), "questionAsker", r.v.owner(q.accountId), "questionComments", comments,
                "questionRecommendations", recommended);
    }

    /** A page of a conversation's comments, oldest first; with commentID, the page holding that comment. */
    static Object getComments(Req r) {
        Store s = r.store;
        Store.Conversation conv = s.conversation(r.lng("conversationID"));
        if (conv == null) throw ApiError.notFound("Conversation");
        List<Store.Comment> all = s.commentsOf(conv.id);
        all.sort(Comparator.comparingLong((Store.Comment c) -> c.time).thenComparingLong(c -> c.id));
        int pageSize = Math.max(1, r.num("pageSize", PAGE_SIZE));
        int pageNumber = r.num("pageNumber", 0);
        if (r.has("commentID"))
            for (int i = 0; i < all.size(); i++) if (all.get(i).id == r.lng("commentID")) pageNumber = i / pageSize;
        JsonArray list = new JsonArray();
        for (Store.Comment c : Views.page(all, pageNumber, pageSize)) list.add(r.v.comment(c));
        return Views.o("pageNumber", pageNumber, "commentsCount", all.size(), "comments", list);
    }

    /** A comment on a question (relatedObjectTypeID 1) or recommendation (2); a recommendation's first comment opens its conversation. */
    static Object addComment(Req r) {
        Store s = r.store;
        Store.Account me = r.account();
        int type = r.num("relatedObjectTypeID", 0);
        long id = r.lng("relatedObjectID");
        if (type == Store.CONV_QUESTION) {
            Store.Question q = s.question(id);
            if (q == null || !s.canSee(me.id, q)) throw ApiError.notFound("Question");
        } else if (type != Store.CONV_RECO || s.reco(id) == null) {
            throw ApiError.notFound("Recommendation");
        }
        String text = r.str("commentText", "");
        if (text.trim().isEmpty()) throw new ApiError(400, "Please write a comment");
        Store.Comment c = s.addComment(me.id, type, id, text, r.longs("commentInlineRecommendations"), Store.now());
        return Views.o("commentID", c.id, "conversationID", c.conversationId);
    }

    private static Store.Comment ownComment(Req r) {
        Store.Account me = r.account();
        Store.Comment c = r.store.comment(r.lng("commentID"));
        if (c == null) throw ApiError.notFound("Comment");
        if (c.accountId != me.id) throw new ApiError(400, "Only your own comments can be changed");
        return c;
    }

    static Object updateComment(Req r) {
        Store.Comment c = ownComment(r);
        c.text = r.str("updatedCommentText", c.text);
        if (r.params.containsKey("updatedCommentInLineRecommendations"))
            c.inlineRecommendations = r.longs("updatedCommentInLineRecommendations");
        return null;
    }

    static Object deleteComment(Req r) {
        r.store.comments.remove(ownComment(r));
        return null;
    }
}
