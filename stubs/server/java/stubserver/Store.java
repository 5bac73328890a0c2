// Part of the stand-in for the app's REST server (stubs/server): the in-memory state of the
// server, loaded from data.json, and the operations that change it (likes, follows, tags,
// recommendations, questions, comments) with the feed events and notifications they cause.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {

    // Feed event types.
    static final int EV_FRIEND_JOINED = 1, EV_NEW_RECO = 2, EV_NEW_DISPLAY = 3, EV_LIKE_RECO = 4, EV_LIKE_DISPLAY = 5,
            EV_TAGGED = 7, EV_NEW_QUESTION = 8, EV_NEW_RESPONSE = 9, EV_NEW_COMMENT = 10;
    // Notification types.
    static final int N_LIKE_DISPLAY = 3, N_LIKE_RECO = 4, N_FOLLOW = 5, N_TAGGED = 6, N_OBDEMEX_IT = 11,
            N_ASKED = 12, N_COMMENT_QUESTION = 14, N_COMMENT_RECO = 15;
    // Object types of likes and conversations.
    static final int LIKE_DISPLAY = 4, LIKE_RECO = 5, CONV_QUESTION = 1, CONV_RECO = 2;
    // Property types of an address, and of a phone number (not part of the address).
    static final int PROP_COUNTRY = 27, PROP_STATE = 28, PROP_CITY = 29, PROP_PHONE = 32;
    static final int FREE_TEXT = 3, LIST = 9;

    static class Account { long id; String token, firstName, lastName, image, about, country; int gender, introFlowStatusID;
        Long joinedMinutesAgo; boolean joined;
        String fullName() { return lastName == null ? firstName : firstName + " " + lastName; } }
    static class Session { long id; Long accountId; String machineId, deviceNotificationToken; long trafficLeadID; }
    static class Category { int id; String name, icon; List<Integer> propertyTypes = new ArrayList<>(); }
    static class PropType { int id; String name; int valueType; boolean visible, multi, newValues; }
    static class ListValue { long id; int typeId; String text; Long parentId; }
    static class Country { long id; String name; List<ListValue> states = new ArrayList<>(); }
    static class Prop { int typeId; List<String> values = new ArrayList<>(); }
    static class Link { long id; String url, image; int clicks; }
    static class Item { long id; String title, image, sourceIdentifier, sourceApi; int categoryId, sourceTypeId; Double lat, lng;
        List<Prop> properties = new ArrayList<>(); List<Link> links = new ArrayList<>(); long views; Long createdBy; }
    static class Picture { String title; List<String> images = new ArrayList<>(); }
    static class Display { long id, accountId, views, time; String title, backgroundValue; int backgroundTypeID, minutesAgo; }
    static class Reco { long id, accountId, itemId, displayId, time; String text, image; int views, minutesAgo, imageSourceTypeID;
        Long conversationId; Map<String, Integer> crop; boolean isPrivate; int createdOnConversationTypeID; long createdOnConversationObjectID; }
    static class Like { long accountId, objectId, time; int objectType, minutesAgo; }
    static class Follow { long followerId, followedId; int minutesAgo; }
    static class Tag { long taggerId, targetId, time; int platformId = 1, categoryId, minutesAgo; }
    static class Question { long id, accountId, conversationId, time, views; String text; boolean isPublic = true, isFacebookPublish;
        List<String> recipients = new ArrayList<>(); int minutesAgo; }
    static class Conversation { long id, objectId; int typeId; }
    static class Comment { long id, conversationId, accountId, time; String text; List<Long> inlineRecommendations = new ArrayList<>();
        Long questionId, recommendationId; int minutesAgo; }
    static class Notification { long id, accountId, executorId, objectId, time; int typeId; String param, paramIDs; JsonArray additionalData; boolean read; }
    static class Invite { long accountId, time; int platformId; String identifier; }
    static class External { long id, accountId; int typeId; String identifier, firstName, lastName; List<String> identifiers = new ArrayList<>();
        String fullName() { return firstName + " " + lastName; } }
    static class Upload { long id; byte[] data; String contentType; }
    static class Event { long id, actorId, objectId, objectId2, time; int type; }

    /** The shape of data.json. */
    static class Seed {
        Map<String, String> keys = new LinkedHashMap<>();
        List<Account> accounts = new ArrayList<>(); List<Category> categories = new ArrayList<>();
        List<PropType> propertyTypes = new ArrayList<>(); List<Country> countries = new ArrayList<>();
        List<ListValue> listValues = new ArrayList<>(); List<Item> items = new ArrayList<>(); List<Picture> pictures = new ArrayList<>();
        List<Display> displays = new ArrayList<>(); List<Reco> recommendations = new ArrayList<>(); List<Follow> follows = new ArrayList<>();
        List<Like> likes = new ArrayList<>(); List<Tag> tags = new ArrayList<>(); List<Question> questions = new ArrayList<>();
        List<Comment> comments = new ArrayList<>(); List<External> externalFriends = new ArrayList<>();
    }

    final String base;
    final Map<String, String> keys = new LinkedHashMap<>();
    final List<Account> accounts = new ArrayList<>();
    final Map<Long, Session> sessions = new HashMap<>();
    final List<Category> categories = new ArrayList<>();
    final List<PropType> propTypes = new ArrayList<>();
    final List<ListValue> listValues = new ArrayList<>();
    final List<Item> items = new ArrayList<>();
    final List<Picture> pictures = new ArrayList<>();
    final List<Display> displays = new ArrayList<>();
    final List<Reco> recos = new ArrayList<>();
    final List<Like> likes = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<long[]> conversationFollows = new ArrayList<>(); // {accountId, conversationId}
    final List<Tag> tags = new ArrayList<>();
    final List<Question> questions = new ArrayList<>();
    final List<Conversation> conversations = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<Invite> invites = new ArrayList<>();
    final List<External> externals = new ArrayList<>();
    final Map<Long, Upload> uploads = new HashMap<>();
    final List<Event> events = new ArrayList<>();
    private long nextId = 100000;
    /** Session ids never repeat, not even after a reset, so a session id kept from before a reset is unknown. */
    private static final java.util.concurrent.atomic.AtomicLong SESSION_IDS = new java.util.concurrent.atomic.AtomicLong(5000000);

    Store(Path dataFile, String base) throws IOException {
        this.base = base;
        Seed seed = new Gson().fromJson(Files.readString(dataFile, StandardCharsets.UTF_8), Seed.class);
        long now = now();
        seed.keys.forEach((k, v) -> keys.put(k, v.replace("{server}", base)));
        categories.addAll(seed.categories);
        propTypes.addAll(seed.propertyTypes);
        for (Country c : seed.countries) {
            ListValue country = new ListValue();
            country.id = c.id; country.typeId = PROP_COUNTRY; country.text = c.name;
            listValues.add(country);
            for (ListValue s : c.states) { s.typeId = PROP_STATE; s.parentId = c.id; listValues.add(s); }
        }
        listValues.addAll(seed.listValues);
        for (Item i : seed.items) {
            if (i.sourceTypeId == 0) i.sourceTypeId = 5;
            if (i.sourceIdentifier == null) i.sourceIdentifier = "obx-" + i.id;
            if (i.sourceApi == null) i.sourceApi = "Obdemex";
            items.add(i);
        }
        pictures.addAll(seed.pictures);
        for (Account a : seed.accounts) {
            accounts.add(a);
            if (a.joinedMinutesAgo != null) { a.joined = true; event(EV_FRIEND_JOINED, a.id, a.id, 0, now - a.joinedMinutesAgo * 60000); }
        }
        for (Display d : seed.displays) { d.time = now - d.minutesAgo * 60000L; displays.add(d); event(EV_NEW_DISPLAY, d.accountId, d.id, 0, d.time); }
        for (Reco r : seed.recommendations) { r.time = now - r.minutesAgo * 60000L; recos.add(r); event(EV_NEW_RECO, r.accountId, r.id, 0, r.time); }
        for (Follow f : seed.follows) follow(f.followerId, f.followedId, now - f.minutesAgo * 60000L);
        for (Like l : seed.likes) like(l.accountId, l.objectType, l.objectId, now - l.minutesAgo * 60000L);
        Map<String, List<Integer>> tagged = new LinkedHashMap<>(); // one request per tagger, target and time
        for (Tag t : seed.tags)
            tagged.computeIfAbsent(t.taggerId + " " + t.platformId + " " + t.targetId + " " + t.minutesAgo, k -> new ArrayList<>()).add(t.categoryId);
        tagged.forEach((k, categoryIds) -> {
            String[] f = k.split(" ");
            tag(Long.parseLong(f[0]), Integer.parseInt(f[1]), Long.parseLong(f[2]), categoryIds, now - Long.parseLong(f[3]) * 60000L);
        });
        for (Question q : seed.questions)
            createQuestion(q.id, q.accountId, q.text, q.isPublic, false, q.recipients, now - q.minutesAgo * 60000L);
        for (Comment c : seed.comments) {
            if (c.questionId != null) addComment(c.accountId, CONV_QUESTION, c.questionId, c.text, c.inlineRecommendations, now - c.minutesAgo * 60000L);
            else addComment(c.accountId, CONV_RECO, c.recommendationId, c.text, c.inlineRecommendations, now - c.minutesAgo * 60000L);
        }
        for (External e : seed.externalFriends) { e.id = newId(); externals.add(e); }
    }

    static long now() { return System.currentTimeMillis(); }

    long newId() { return nextId++; }

    String image(String nameOrUrl) {
        if (nameOrUrl == null || nameOrUrl.isEmpty()) return null;
        return nameOrUrl.contains("://") ? nameOrUrl : base + "/images/" + nameOrUrl + ".png";
    }

    // ---- look-ups ----

    static <T> T first(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    static <T> List<T> where(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    Account account(long id) { return first(accounts, a -> a.id == id); }
    Category category(long id) { return first(categories, c -> c.id == id); }
    PropType propType(long id) { return first(propTypes, t -> t.id == id); }
    ListValue listValue(long id) { return first(listValues, v -> v.id == id); }
    Item item(long id) { return first(items, i -> i.id == id); }
    Display display(long id) { return first(displays, d -> d.id == id); }
    Reco reco(long id) { return first(recos, r -> r.id == id); }
    Question question(long id) { return first(questions, q -> q.id == id); }
    Conversation conversation(long id) { return first(conversations, c -> c.id == id); }
    Comment comment(long id) { return first(comments, c -> c.id == id); }
    External external(long id) { return first(externals, e -> e.id == id); }

    List<Reco> recosOfItem(long itemId) { return where(recos, r -> r.itemId == itemId); }
    List<Reco> recosOfDisplay(long displayId) { return where(recos, r -> r.displayId == displayId); }
    List<Reco> recosOfAccount(long accountId) { return where(recos, r -> r.accountId == accountId); }
    List<Display> displaysOf(long accountId) { return where(displays, d -> d.accountId == accountId); }
    List<Comment> commentsOf(long conversationId) { return where(comments, c -> c.conversationId == conversationId); }

    Reco recoOf(long accountId, long itemId) { return first(recos, r -> r.accountId == accountId && r.itemId == itemId); }

    /** Text of a list value id, or the value itself for free text. */
    String valueText(Prop p, String value) {
        PropType t = propType(p.typeId);
        if (t != null && t.valueType != FREE_TEXT) {
            try {
                ListValue v = listValue(Long.parseLong(value));
                if (v != null) return v.text;
            } catch (NumberFormatException ignored) {
                // a value typed by hand is shown as it is
            }
        }
        return value;
    }

    Prop prop(Item i, int typeId) { return first(i.properties, p -> p.typeId == typeId); }

    // ---- counters ----

    int likesOf(int type, long id) { return (int) likes.stream().filter(l -> l.objectType == type && l.objectId == id).count(); }
    boolean isLiked(long accountId, int type, long id) { return likes.stream().anyMatch(l -> l.accountId == accountId && l.objectType == type && l.objectId == id); }
    int followersOf(long accountId) { return (int) follows.stream().filter(f -> f.followedId == accountId).count(); }
    int followingOf(long accountId) { return (int) follows.stream().filter(f -> f.followerId == accountId).count(); }
    boolean isFollowing(long follower, long followed) { return follows.stream().anyMatch(f -> f.followerId == follower && f.followedId == followed); }
    boolean isFollowingConversation(long accountId, long conversationId) {
        return conversationFollows.stream().anyMatch(f -> f[0] == accountId && f[1] == conversationId);
    }
    long itemLikes(long itemId) { return recosOfItem(itemId).stream().mapToLong(r -> likesOf(LIKE_RECO, r.id)).sum(); }
    int unread(long accountId) { return (int) notifications.stream().filter(n -> n.accountId == accountId && !n.read).count(); }

    // ---- events and notifications ----

    Event event(int type, long actorId, long objectId, long objectId2, long time) {
        Event e = new Event();
        e.id = newId(); e.type = type; e.actorId = actorId; e.objectId = objectId; e.objectId2 = objectId2; e.time = time;
        events.add(e);
        return e;
    }

    void notify(long to, int type, long executorId, long objectId, String param, String paramIDs, JsonArray additionalData, long time) {
        if (to == executorId || account(to) == null) return;
        Notification n = new Notification();
        n.id = newId(); n.accountId = to; n.typeId = type; n.executorId = executorId; n.objectId = objectId;
        n.param = param; n.paramIDs = paramIDs; n.additionalData = additionalData; n.time = time;
        notifications.add(n);
    }

    // ---- operations ----

    Session newSession(Long accountId) {
        Session s = new Session();
        s.id = SESSION_IDS.incrementAndGet(); s.accountId = accountId;
        sessions.put(s.id, s);
        return s;
    }

    void login(Session s, Account a) {
        s.accountId = a.id;
        if (!a.joined) { a.joined = true; event(EV_FRIEND_JOINED, a.id, a.id, 0, now()); }
    }

    boolean like(long accountId, int type, long objectId, long time) {
        if (isLiked(accountId, type, objectId)) return false;
        Like l = new Like();
        l.accountId = accountId; l.objectType = type; l.objectId = objectId; l.time = time;
        likes.add(l);
        if (type == LIKE_DISPLAY) {
            Display d = display(objectId);
            event(EV_LIKE_DISPLAY, accountId, objectId, 0, time);
            notify(d.accountId, N_LIKE_DISPLAY, accountId, d.id, d.title, null, null, time);
        } else {
            Reco r = reco(objectId);
            Item i = item(r.itemId);
            event(EV_LIKE_RECO, accountId, objectId, 0, time);
            notify(r.accountId, N_LIKE_RECO, accountId, r.id, i.title, String.valueOf(i.id), null, time);
        }
        return true;
    }

    void unlike(long accountId, int type, long objectId) {
        likes.removeIf(l -> l.accountId == accountId && l.objectType == type && l.objectId == objectId);
        int ev = type == LIKE_DISPLAY ? EV_LIKE_DISPLAY : EV_LIKE_RECO;
        events.removeIf(e -> e.type == ev && e.actorId == accountId && e.objectId == objectId);
    }

    void follow(long follower, long followed, long time) {
        if (follower == followed || isFollowing(follower, followed)) return;
        Follow f = new Follow();
        f.followerId = follower; f.followedId = followed;
        follows.add(f);
        notify(followed, N_FOLLOW, follower, follower, null, null, null, time);
    }

    void unfollow(long follower, long followed) {
        follows.removeIf(f -> f.followerId == follower && f.followedId == followed);
    }

    void followConversation(long accountId, long conversationId) {
        if (!isFollowingConversation(accountId, conversationId)) conversationFollows.add(new long[]{accountId, conversationId});
    }

    void unfollowConversation(long accountId, long conversationId) {
        conversationFollows.removeIf(f -> f[0] == accountId && f[1] == conversationId);
    }

    boolean isTagged(long tagger, int platformId, long target, int categoryId) {
        return tags.stream().anyMatch(t -> t.taggerId == tagger && t.platformId == platformId && t.targetId == target && t.categoryId == categoryId);
    }

    /** Tags target (an account for platform 1, else an External) in the categories; notifies an account. */
    void tag(long tagger, int platformId, long target, List<Integer> categoryIds, long time) {
        List<String> names = new ArrayList<>();
        for (int categoryId : categoryIds) {
            if (isTagged(tagger, platformId, target, categoryId)) continue;
            Tag t = new Tag();
            t.taggerId = tagger; t.platformId = platformId; t.targetId = target; t.categoryId = categoryId; t.time = time;
            tags.add(t);
            names.add(category(categoryId).name);
            if (platformId == 1) event(EV_TAGGED, tagger, target, categoryId, time);
        }
        if (platformId == 1 && !names.isEmpty())
            notify(target, N_TAGGED, tagger, tagger, String.join(", ", names), null, new Views(this, target).expertise(1, target), time);
    }

    void untag(long tagger, int platformId, long target, List<Integer> categoryIds) {
        tags.removeIf(t -> t.taggerId == tagger && t.platformId == platformId && t.targetId == target && categoryIds.contains(t.categoryId));
        if (platformId == 1)
            events.removeIf(e -> e.type == EV_TAGGED && e.actorId == tagger && e.objectId == target && categoryIds.contains((int) e.objectId2));
    }

    Display createDisplay(long accountId, String title, long time) {
        Display d = new Display();
        d.id = newId(); d.accountId = accountId; d.title = title; d.backgroundTypeID = 3;
        d.backgroundValue = String.format("#%06X", title.hashCode() & 0x7F7F7F); d.time = time;
        displays.add(d);
        event(EV_NEW_DISPLAY, accountId, d.id, 0, time);
        return d;
    }

    Reco addReco(long accountId, Item item, long displayId, String text, String image, long time) {
        Reco r = new Reco();
        r.id = newId(); r.accountId = accountId; r.itemId = item.id; r.displayId = displayId; r.text = text; r.image = image; r.time = time;
        recos.add(r);
        if (item.image == null && image != null) item.image = image;
        event(EV_NEW_RECO, accountId, r.id, 0, time);
        return r;
    }

    void deleteReco(Reco r) {
        recos.remove(r);
        likes.removeIf(l -> l.objectType == LIKE_RECO && l.objectId == r.id);
        if (r.conversationId != null) deleteConversation(r.conversationId);
    }

    Conversation newConversation(int typeId, long objectId) {
        Conversation c = new Conversation();
        c.id = newId(); c.typeId = typeId; c.objectId = objectId;
        conversations.add(c);
        return c;
    }

    void deleteConversation(long conversationId) {
        conversations.removeIf(c -> c.id == conversationId);
        comments.removeIf(c -> c.conversationId == conversationId);
        conversationFollows.removeIf(f -> f[1] == conversationId);
    }

    /** id 0 gives the question a new id. */
    long createQuestion(long id, long accountId, String text, boolean isPublic, boolean facebook, List<String> recipients, long time) {
        Question q = new Question();
        q.id = id != 0 ? id : newId(); q.accountId = accountId; q.text = text; q.isPublic = isPublic; q.isFacebookPublish = facebook;
        q.recipients = new ArrayList<>(recipients); q.time = time;
        Conversation c = newConversation(CONV_QUESTION, q.id);
        q.conversationId = c.id;
        questions.add(q);
        followConversation(accountId, c.id);
        event(EV_NEW_QUESTION, accountId, q.id, 0, time);
        for (String r : recipients) {
            String[] parts = r.split("_");
            if (parts.length == 2 && parts[0].equals("1"))
                notify(Long.parseLong(parts[1]), N_ASKED, accountId, q.id, null, String.valueOf(c.id), null, time);
        }
        return q.id;
    }

    /** Internal accounts a private question was sent to. */
    List<Long> recipientAccounts(Question q) {
        List<Long> ids = new ArrayList<>();
        for (String r : q.recipients) {
            String[] parts = r.split("_");
            if (parts.length == 2 && parts[0].equals("1")) ids.add(Long.parseLong(parts[1]));
        }
        return ids;
    }

    boolean canSee(long viewerId, Question q) {
        return q.isPublic || q.accountId == viewerId || recipientAccounts(q).contains(viewerId);
    }

    void deleteQuestion(Question q) {
        questions.remove(q);
        deleteConversation(q.conversationId);
    }

    /** Adds a comment to a question (CONV_QUESTION) or a recommendation (CONV_RECO); creates a recommendation's conversation. */
    Comment addComment(long accountId, int relatedType, long relatedId, String text, List<Long> inline, long time) {
        Conversation conv;
        long ownerId;
        String param;
        if (relatedType == CONV_QUESTION) {
            Question q = question(relatedId);
            conv = conversation(q.conversationId);
            ownerId = q.accountId;
            param = account(ownerId).fullName();
        } else {
            Reco r = reco(relatedId);
            if (r.conversationId == null) r.conversationId = newConversation(CONV_RECO, r.id).id;
            conv = conversation(r.conversationId);
            ownerId = r.accountId;
            param = item(r.itemId).title;
        }
        Comment c = new Comment();
        c.id = newId(); c.conversationId = conv.id; c.accountId = accountId; c.text = text; c.time = time;
        c.inlineRecommendations = inline == null ? new ArrayList<>() : new ArrayList<>(inline);
        comments.add(c);
        event(relatedType == CONV_QUESTION ? EV_NEW_RESPONSE : EV_NEW_COMMENT, accountId, c.id, 0, time);
        List<Long> told = new ArrayList<>();
        told.add(ownerId);
        for (long[] f : conversationFollows) if (f[1] == conv.id && !told.contains(f[0])) told.add(f[0]);
        for (long to : told) {
            if (relatedType == CONV_QUESTION)
                notify(to, N_COMMENT_QUESTION, accountId, c.id, to == ownerId ? null : param, relatedId + "," + ownerId, null, time);
            else
                notify(to, N_COMMENT_RECO, accountId, c.id, to == ownerId ? null : param, String.valueOf(relatedId), null, time);
        }
        return c;
    }

    /** Recommendation ids written inline in a text as [@5:id@title]. */
    static List<Long> inlineRecoIds(String text) {
        List<Long> ids = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[@5:(\\d+)@.*?\\]").matcher(text == null ? "" : text);
        while (m.find()) ids.add(Long.parseLong(m.group(1)));
        return ids;
    }
}
