// Part of the stand-in for the app's REST server (stubs/server): the add-a-recommendation flow
// (pictures, item dictionaries, property lists, displays, uploads, adding and editing a
// recommendation) and the intro's suggestions of items to recommend.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AddRecommendationApi {

    /** Creation flows of an "obdemex it" of someone else's recommendation (EditItemActivity.CreationFlowId). */
    private static final List<Integer> OBDEMEX_IT_FLOWS = List.of(3, 6, 7, 8);

    private AddRecommendationApi() {
    }

    // The JSON of recommendationData, as ReqSendNewRecommendation / SendEditedRecommendation send it.
    static class Request { ItemData itemData; RecoData recommendationData; Number favoriteCreationFlow; }
    static class ItemData { Number categoryID, itemSourceTypeID; String itemSourceIdentifier, itemSourceTypeAPI, title; ItemURL itemURL;
        List<ItemValue> itemValues = new ArrayList<>(); }
    static class ItemURL { String uRL; Number websiteTypeID; }
    static class ItemValue { PropertyType propertyType; List<PropertyValue> propertyValues = new ArrayList<>(); }
    static class PropertyType { Number propertyTypeID; }
    static class PropertyValue { String value, dictionaryValue; }
    static class RecoData { Number recommendationID, displayID, imageSourceTypeID, oldDisplayID, newDisplayID; String recommendationText, imageURL;
        Map<String, Integer> cropData; boolean IsInLineRecommendation; Long inLineConversationID; }

    /**
     * Pictures whose title matches a word of itemTitle, and the pictures of catalogue items whose
     * title or category matches one (the app searches an existing item's pictures by its category).
     */
    static Object searchPictures(Req r) {
        Store s = r.store;
        String title = r.str("itemTitle", "").toLowerCase();
        List<String> images = new ArrayList<>();
        for (String word : title.split("[^\\p{L}\\p{N}]+")) {
            if (word.length() < 3) continue;
            for (Store.Picture p : s.pictures)
                if (word.contains(p.title) || p.title.contains(word)) images.addAll(p.images);
            for (Store.Item i : s.items)
                if (i.image != null && (SearchApi.contains(i.title, word) || SearchApi.contains(s.category(i.categoryId).name, word)))
                    images.add(i.image);
        }
        JsonArray list = new JsonArray();
        images.stream().distinct().limit(r.num("pageSize", 10)).forEach(name -> {
            String url = s.image(name);
            int[] size = StubServer.pictureSize(name);
            list.add(Views.o("previewImageURL", url, "imageURL", url, "imageHeight", size[1], "imageWidth", size[0], "credits", "", "safeURL", url));
        });
        return list;
    }

    /** The catalogue item named by source type and identifier, or null. */
    private static Store.Item sourceItem(Store s, int sourceTypeId, String identifier) {
        if (identifier == null || identifier.trim().isEmpty()) return null;
        return Store.first(s.items, i -> i.sourceTypeId == sourceTypeId && identifier.equals(i.sourceIdentifier));
    }

    private static boolean editable(Store.Item item, long me) {
        return item == null || item.sourceTypeId == 1 && item.createdBy != null && item.createdBy == me;
    }

    /** The properties a category asks for that the item still lacks, the viewer's displays and what may be edited. */
    static Object getItemDictionary(Req r) {
        Store s = r.store;
        Store.Account me = r.account();
        Store.Item item = sourceItem(s, r.num("itemSourceTypeID", 1), r.str("itemSourceIdentifier"));
        String categoryIdentifier = r.str("categoryIdentifier", "").trim();
        Store.Category category = categoryIdentifier.matches("\\d+") ? s.category(Long.parseLong(categoryIdentifier))
                : item == null ? null : s.category(item.categoryId);
        boolean editable = editable(item, me.id);
        JsonArray required = new JsonArray();
        if (category != null)
            for (int typeId : category.propertyTypes) {
                if (item != null && s.prop(item, typeId) != null) continue; // what the item has is not asked for
                Store.Prop p = new Store.Prop();
                p.typeId = typeId;
                required.add(r.v.prop(p));
            }
        JsonArray displays = new JsonArray();
        List<Store.Display> own = s.displaysOf(me.id);
        for (Store.Display d : own) displays.add(Views.o("displayID", d.id, "displayName", d.title));
        return Views.o("ItemDataDictionaries", Views.o("defaultDisplayID", own.isEmpty() ? 0 : own.get(0).id, "displaysList", displays,
                "IsAllowedToEditCategory", editable || s.category(item.categoryId) == null, "IsAllowedToEditFavoriteLink", true,
                "IsAllowedToEditTitle", editable, "IsAllowedToEditProperties", editable, "requiredProperties", required));
    }

    /** Values of a list property whose text holds filterTerm. */
    static Object searchProperties(Req r) {
        Store s = r.store;
        Store.PropType type = s.propType(r.lng("itemPropertyTypeID"));
        if (type == null) throw ApiError.notFound("Property type");
        String term = r.str("filterTerm", "").trim();
        JsonArray values = new JsonArray();
        s.listValues.stream().filter(v -> v.typeId == type.id && SearchApi.contains(v.text, term))
                .sorted(Comparator.comparing(v -> v.text))
                .forEach(v -> values.add(r.v.value(String.valueOf(v.id), v.text)));
        return Views.o("listValuesResponse", Views.o("count", values.size(),
                "propertyListValues", Views.o("propertyType", r.v.propType(type), "propertyValues", values)));
    }

    /** A new value of a list property that takes values from users (the existing one when the text is known). */
    static Object createListValue(Req r) {
        Store s = r.store;
        r.account();
        Store.PropType type = s.propType(r.lng("propertyTypeID"));
        if (type == null) throw ApiError.notFound("Property type");
        if (!type.newValues) throw new ApiError(400, "New values can not be added to " + type.name);
        String text = r.str("dictionaryValue", "").trim();
        if (text.isEmpty()) throw new ApiError(400, "Please write a value");
        Store.ListValue v = Store.first(s.listValues, x -> x.typeId == type.id && x.text.equalsIgnoreCase(text));
        if (v == null) {
            v = new Store.ListValue();
            v.id = s.newId(); v.typeId = type.id; v.text = text;
            s.listValues.add(v);
        }
        return Views.o("newValueID", v.id);
    }

    static Object searchCountryStates(Req r) {
        long countryId = r.lng("countryID");
        JsonArray states = new JsonArray();
        for (Store.ListValue v : r.store.listValues)
            if (v.typeId == Store.PROP_STATE && v.parentId != null && v.parentId == countryId) states.add(Views.o("value", v.id, "text", v.text));
        return Views.o("States", states);
    }

    static Object createDisplay(Req r) {
        Store.Account me = r.account();
        String name = r.str("displayName", "").trim();
        if (name.isEmpty()) throw new ApiError(400, "Please name the display");
        return Views.o("displayID", r.store.createDisplay(me.id, name, Store.now()).id);
    }

    /** Keeps the multipart part "image" and answers the URL it is served at. */
    static Object uploadPicture(Req r) {
        r.account();
        Store.Upload u = r.files.get("image");
        if (u == null) throw new ApiError(400, "No picture was sent");
        return Views.o("imageURL", upload(r.store, u.data, u.contentType));
    }

    private static String upload(Store s, byte[] data, String contentType) {
        Store.Upload u = new Store.Upload();
        u.id = s.newId(); u.data = data; u.contentType = contentType;
        s.uploads.put(u.id, u);
        return s.base + "/uploads/" + u.id;
    }

    /** An uploaded picture cut to cropData (X, Y, W, H) as a new upload; other pictures are kept as they are. */
    private static String crop(Store s, String url, Map<String, Integer> crop) {
        String prefix = s.base + "/uploads/";
        if (url == null || crop == null || !url.startsWith(prefix) || crop.getOrDefault("W", 0) <= 0 || crop.getOrDefault("H", 0) <= 0) return url;
        Store.Upload u = s.uploads.get(Long.parseLong(url.substring(prefix.length())));
        try {
            BufferedImage img = u == null ? null : ImageIO.read(new ByteArrayInputStream(u.data));
            if (img == null) return url;
            int x = Math.min(Math.max(0, crop.getOrDefault("X", 0)), img.getWidth() - 1);
            int y = Math.min(Math.max(0, crop.getOrDefault("Y", 0)), img.getHeight() - 1);
            int w = Math.min(crop.get("W"), img.getWidth() - x), h = Math.min(crop.get("H"), img.getHeight() - y);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img.getSubimage(x, y, w, h), "png", out);
            return upload(s, out.toByteArray(), "image/png");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Store.Prop> props(List<ItemValue> values) {
        List<Store.Prop> list = new ArrayList<>();
        for (ItemValue v : values) {
            Store.Prop p = new Store.Prop();
            p.typeId = v.propertyType.propertyTypeID.intValue();
            for (PropertyValue pv : v.propertyValues) if (pv.value != null && !pv.value.trim().isEmpty()) p.values.add(pv.value.trim());
            if (!p.values.isEmpty()) list.add(p);
        }
        return list;
    }

    private static void setLink(Store s, Store.Item item, ItemURL url) {
        if (url == null || url.uRL == null || url.uRL.equals("http://") || url.uRL.trim().isEmpty()) return;
        if (item.links.stream().anyMatch(l -> l.url.equals(url.uRL))) return;
        Store.Link l = new Store.Link();
        l.id = s.newId(); l.url = url.uRL;
        item.links.add(l);
    }

    /** The viewer's display of that id, else 400. */
    private static Store.Display ownDisplay(Store s, long me, Number displayId) {
        Store.Display d = s.display(displayId.longValue());
        if (d == null || d.accountId != me) throw new ApiError(400, "Please choose one of your displays");
        return d;
    }

    /** Adds (or, for an item the viewer already recommended, updates) a recommendation from the JSON in recommendationData. */
    static Object recommendationAdd(Req r) {
        Store s = r.store;
        Store.Account me = r.account();
        Request req = new Gson().fromJson(r.str("recommendationData", "{}"), Request.class);
        ItemData itemData = req.itemData == null ? new ItemData() : req.itemData;
        RecoData data = req.recommendationData == null ? new RecoData() : req.recommendationData;
        String title = itemData.title, image = data.imageURL;
        if (data.IsInLineRecommendation) { // this path sends them URL-encoded
            if (title != null) title = URLDecoder.decode(title, StandardCharsets.UTF_8);
            if (image != null) image = URLDecoder.decode(image, StandardCharsets.UTF_8);
        }
        long now = Store.now();

        int sourceTypeId = itemData.itemSourceTypeID == null ? 1 : itemData.itemSourceTypeID.intValue();
        Store.Item item = sourceItem(s, sourceTypeId, itemData.itemSourceIdentifier);
        if (item == null) {
            if (title == null || title.trim().isEmpty()) throw new ApiError(400, "Please give the item a title");
            if (itemData.categoryID == null || s.category(itemData.categoryID.longValue()) == null) throw new ApiError(400, "Please choose a category");
            item = new Store.Item();
            item.id = s.newId(); item.title = title.trim(); item.categoryId = itemData.categoryID.intValue(); item.sourceTypeId = sourceTypeId;
            item.sourceIdentifier = itemData.itemSourceIdentifier == null || itemData.itemSourceIdentifier.trim().isEmpty()
                    ? "manual-" + item.id : itemData.itemSourceIdentifier;
            item.sourceApi = itemData.itemSourceTypeAPI == null ? "Obdemex" : itemData.itemSourceTypeAPI;
            item.properties = props(itemData.itemValues);
            item.createdBy = me.id;
            s.items.add(item);
        } else {
            for (Store.Prop p : props(itemData.itemValues)) // the properties it lacked
                if (s.prop(item, p.typeId) == null) item.properties.add(p);
        }
        setLink(s, item, itemData.itemURL);

        Store.Conversation conv = data.IsInLineRecommendation && data.inLineConversationID != null ? s.conversation(data.inLineConversationID) : null;
        if (data.IsInLineRecommendation && conv == null) throw ApiError.notFound("Conversation");
        Store.Display display = data.displayID != null && data.displayID.longValue() != 0 ? ownDisplay(s, me.id, data.displayID) : null;
        image = crop(s, image, data.cropData);

        Store.Reco existing = data.recommendationID != null ? s.reco(data.recommendationID.longValue()) : null;
        if (existing == null || existing.accountId != me.id) existing = s.recoOf(me.id, item.id);
        if (existing != null) {
            if (data.recommendationText != null) existing.text = data.recommendationText;
            if (image != null) existing.image = image;
            if (display != null) existing.displayId = display.id;
            return Views.o("recommendationID", existing.id);
        }
        if (display == null) {
            List<Store.Display> own = s.displaysOf(me.id);
            display = own.isEmpty() ? s.createDisplay(me.id, "My Recommendations", now) : own.get(0);
        }
        Store.Reco reco = s.addReco(me.id, item, display.id, data.recommendationText, image, now);
        reco.imageSourceTypeID = data.imageSourceTypeID == null ? 0 : data.imageSourceTypeID.intValue();
        reco.crop = data.cropData;
        if (conv != null) {
            reco.createdOnConversationTypeID = conv.typeId;
            reco.createdOnConversationObjectID = conv.objectId;
            reco.isPrivate = conv.typeId == Store.CONV_QUESTION && !s.question(conv.objectId).isPublic;
        }
        if (req.favoriteCreationFlow != null && OBDEMEX_IT_FLOWS.contains(req.favoriteCreationFlow.intValue()))
            for (Store.Reco other : s.recosOfItem(item.id))
                if (other.accountId != me.id)
                    s.notify(other.accountId, Store.N_OBDEMEX_IT, me.id, reco.id, item.title, String.valueOf(item.id), null, now);
        return Views.o("recommendationID", reco.id);
    }

    /** Changes a recommendation's text and display, and the item when the viewer created it by hand. */
    static Object recommendationUpdate(Req r) {
        Store s = r.store;
        Store.Account me = r.account();
        Request req = new Gson().fromJson(r.str("recommendationData", "{}"), Request.class);
        RecoData data = req.recommendationData == null ? new RecoData() : req.recommendationData;
        Store.Reco reco = data.recommendationID == null ? null : s.reco(data.recommendationID.longValue());
        if (reco == null) throw ApiError.notFound("Recommendation");
        if (reco.accountId != me.id) throw new ApiError(400, "Only your own recommendations can be changed");
        if (data.newDisplayID != null && data.newDisplayID.longValue() != 0) reco.displayId = ownDisplay(s, me.id, data.newDisplayID).id;
        if (data.recommendationText != null) reco.text = data.recommendationText;
        Store.Item item = s.item(reco.itemId);
        ItemData itemData = req.itemData;
        if (itemData != null && editable(item, me.id)) {
            if (itemData.title != null && !itemData.title.trim().isEmpty()) item.title = itemData.title.trim();
            if (itemData.categoryID != null && s.category(itemData.categoryID.longValue()) != null) item.categoryId = itemData.categoryID.intValue();
            for (Store.Prop p : props(itemData.itemValues)) {
                item.properties.removeIf(x -> x.typeId == p.typeId);
                item.properties.add(p);
            }
        }
        if (itemData != null) setLink(s, item, itemData.itemURL);
        return Views.o("recommendationID", reco.id);
    }

    /**
     * Items the viewer has not recommended, by category, those most recommended by the viewer's
     * friends (accounts it follows or that follow it) first.
     */
    static Object accountSuggestions(Req r) {
        Store s = r.store;
        Store.Account me = r.account();
        JsonArray categories = new JsonArray();
        for (Store.Category c : s.categories) {
            List<Store.Item> items = Store.where(s.items, i -> i.categoryId == c.id && s.recoOf(me.id, i.id) == null);
            Comparator<Store.Item> order = Comparator.comparingLong((Store.Item i) -> -friendsWhoRecommended(s, me.id, i))
                    .thenComparingInt(i -> -s.recosOfItem(i.id).size()).thenComparing(i -> i.title);
            items.sort(order);
            JsonArray suggested = new JsonArray();
            for (Store.Item i : items)
                suggested.add(Views.o("CategoryID", c.id, "SuggestionCategory", r.v.category(c), "Image", s.image(i.image),
                        "ItemID", String.valueOf(i.id), "Title", i.title, "FriendUsed", friendsWhoRecommended(s, me.id, i), "GroupID", c.id,
                        "TotalUsed", s.recosOfItem(i.id).size(), "SuggestionType", 1, "IsAlreadySnooxed", false));
            if (suggested.size() > 0) categories.add(Views.o("category", r.v.category(c), "suggestedItems", suggested));
        }
        return Views.o("categoryItems", categories);
    }

    private static long friendsWhoRecommended(Store s, long me, Store.Item i) {
        return s.recosOfItem(i.id).stream().filter(x -> s.isFollowing(me, x.accountId) || s.isFollowing(x.accountId, me)).count();
    }

    /** The item of a suggestion, by itemIdentifier, else by title. */
    static Object getItemBySuggestion(Req r) {
        Store s = r.store;
        String id = r.str("itemIdentifier", "").trim();
        String title = r.str("title", "").trim();
        Store.Item item = id.matches("\\d+") ? s.item(Long.parseLong(id)) : null;
        if (item == null && !title.isEmpty()) item = Store.first(s.items, i -> i.title.equalsIgnoreCase(title));
        if (item == null) throw ApiError.notFound("Item");
        return Views.o("itemBasicDetails", r.v.item(item), "itemSourceTypeAPI", item.sourceApi);
    }
}
