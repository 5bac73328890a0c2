// Part of the stand-in for the app's REST server (stubs/server): searches of recommendations,
// accounts, categories, catalogue items and inline items, with their facets.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SearchApi {

    static final int PAGE_SIZE = 10, ACCOUNTS_PAGE_SIZE = 20;

    private SearchApi() {
    }

    static boolean contains(String text, String term) {
        return text != null && text.toLowerCase().contains(term.toLowerCase());
    }

    /** Filters by location + maxDistance, filterCategoryID and filterLocationTypeID + filterLocationValue, and sorts by distance when a location is given. */
    private static List<Store.Item> filter(Req r, List<Store.Item> items) {
        Store s = r.store;
        r.v.from = r.location("location");
        long maxDistance = r.lng("maxDistance", 0);
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item i : items) {
            if (r.v.from != null && maxDistance > 0 && (i.lat == null || r.v.distanceTo(i) > maxDistance)) continue;
            if (r.has("filterCategoryID") && i.categoryId != r.lng("filterCategoryID")) continue;
            if (r.has("filterLocationTypeID") && r.has("filterLocationValue")) {
                Store.Prop p = s.prop(i, r.num("filterLocationTypeID", 0));
                if (p == null || !p.values.contains(r.str("filterLocationValue"))) continue;
            }
            list.add(i);
        }
        if (r.v.from != null)
            list.sort(Comparator.comparingDouble(i -> i.lat == null ? Double.MAX_VALUE : r.v.distanceTo(i)));
        return list;
    }

    /** The address level offered next: the one below the filter in use, else the widest one with a choice. */
    private static int locationLevel(Req r, List<Store.Item> items) {
        if (r.has("filterLocationTypeID"))
            return Math.min(Store.PROP_CITY, r.num("filterLocationTypeID", 0) + 1);
        for (int level : new int[]{Store.PROP_COUNTRY, Store.PROP_STATE})
            if (items.stream().map(i -> r.store.prop(i, level)).filter(p -> p != null).map(p -> p.values.get(0)).distinct().count() > 1)
                return level;
        return Store.PROP_CITY;
    }

    /** ItemLocation facets at one address level. */
    private static JsonArray locations(Store s, List<Store.Item> items, int level) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Store.Item i : items) {
            Store.Prop p = s.prop(i, level);
            if (p == null) continue;
            String value = p.values.get(0);
            counts.merge(value, 1, Integer::sum);
            names.put(value, s.valueText(p, value));
        }
        JsonArray list = new JsonArray();
        counts.forEach((value, count) -> list.add(Views.o("locationID", Integer.parseInt(value), "locationName", names.get(value), "count", count)));
        return list;
    }

    /** AvailableCategory facets. */
    private static JsonArray categories(Req r, List<Store.Item> items) {
        JsonArray list = new JsonArray();
        for (Store.Category c : r.store.categories) {
            long count = items.stream().filter(i -> i.categoryId == c.id).count();
            if (count > 0) list.add(Views.o("category", r.v.category(c), "count", count));
        }
        return list;
    }

    /** Recommended items whose title or recommendation texts hold searchTerm. */
    static Object recommendationSearch(Req r) {
        Store s = r.store;
        String term = r.str("searchTerm");
        List<Store.Item> items = new ArrayList<>();
        for (Store.Item i : s.items) {
            List<Store.Reco> recos = s.recosOfItem(i.id);
            if (recos.isEmpty()) continue;
            if (term == null || term.trim().isEmpty() || contains(i.title, term.trim()) || recos.stream().anyMatch(x -> contains(x.text, term.trim())))
                items.add(i);
        }
        items = filter(r, items);
        if (r.v.from == null)
            items.sort(Comparator.comparingInt((Store.Item i) -> -s.recosOfItem(i.id).size()).thenComparing(i -> i.title));
        JsonArray found = new JsonArray();
        for (Store.Item i : Views.page(items, r.num("pageNumber", 0), PAGE_SIZE)) {
            JsonArray texts = new JsonArray();
            List<Store.Reco> recos = s.recosOfItem(i.id);
            recos.sort((a, b) -> Long.compare(b.time, a.time));
            for (Store.Reco x : recos)
                texts.add(Views.o("recommendationText", x.text, "createdDateTime", Views.date(x.time), "recommenderAccount", r.v.owner(x.accountId)));
            found.add(Views.o("isSnooxed", s.recoOf(r.me(), i.id) != null, "itemBasicDetails", r.v.item(i), "recommendationTexts", texts,
                    "score", (double) recos.size()));
        }
        int level = locationLevel(r, items);
        return Views.o("recommendedItems", found, "itemsCount", items.size(), "availableCategories", categories(r, items),
                "availableLocations", locations(s, items, level), "availableLocationFilterTypeID", level);
    }

    /** Accounts whose name holds searchTerm. */
    static Object accountSearch(Req r) {
        String term = r.str("searchTerm", "").trim();
        List<Store.Account> found = Store.where(r.store.accounts, a -> contains(a.fullName(), term));
        found.sort(Comparator.comparing(Store.Account::fullName));
        int pageNumber = r.num("pageNumber", 0);
        JsonArray list = new JsonArray();
        for (Store.Account a : Views.page(found, pageNumber, ACCOUNTS_PAGE_SIZE))
            list.add(Views.o("accountDetails", r.v.owner(a), "accountExtraInfo", r.v.extraInfo(a), "followingData", r.v.following(a.id)));
        return Views.o("accountsCount", found.size(), "IsNextPageAvailable", (pageNumber + 1) * ACCOUNTS_PAGE_SIZE < found.size(), "accounts", list);
    }

    /** Categories whose name holds categoryName (nothing, "?" or any one letter: all), with their number of recommendations. */
    static Object searchCategories(Req r) {
        String term = r.str("categoryName", "").trim();
        JsonArray list = new JsonArray();
        for (Store.Category c : r.store.categories) {
            if (term.length() > 1 && !contains(c.name, term)) continue;
            long count = r.store.recos.stream().filter(x -> r.store.item(x.itemId).categoryId == c.id).count();
            list.add(Views.o("category", r.v.category(c), "count", count));
        }
        return Views.o("availableCategories", list);
    }

    static int editDistance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev; prev = cur; cur = t;
        }
        return prev[b.length()];
    }

    /** The catalogue title, or word of one, closest to a term that found nothing; null when none is close. */
    private static String suggestion(Store s, String term) {
        String best = null;
        int bestDistance = Math.max(1, term.length() / 3) + 1;
        for (Store.Item i : s.items) {
            List<String> candidates = new ArrayList<>(List.of(i.title));
            candidates.addAll(List.of(i.title.split("\\s+")));
            for (String c : candidates) {
                int d = editDistance(term.toLowerCase(), c.toLowerCase());
                if (d < bestDistance) { best = c; bestDistance = d; }
            }
        }
        return best;
    }

    /** SearchResultItem / InlineItem fields of a catalogue item. */
    private static JsonObject resultItem(Req r, Store.Item i) {
        return Views.o("item", r.v.item(i), "itemSourceTypeAPI", i.sourceApi,
                "itemProperties", r.v.props(i, false), "isImageExists", i.image != null);
    }

    /** Catalogue items nearby, or by title with a "did you mean" when nothing matches. */
    static Object itemSearch(Req r) {
        Store s = r.store;
        String title = r.str("itemTitle", "").trim();
        String suggestion = !title.isEmpty() && r.bool("isAllowSuggestions", false) && s.items.stream().noneMatch(i -> contains(i.title, title))
                ? suggestion(s, title) : null;
        boolean suggested = suggestion != null;
        String term = suggested ? suggestion : title;
        List<Store.Item> items = filter(r, Store.where(s.items, i -> term.isEmpty() || contains(i.title, term)));
        if (r.v.from == null) items.sort(Comparator.comparing(i -> i.title));
        JsonArray found = new JsonArray();
        for (Store.Item i : Views.page(items, r.num("pageNumber", 0), PAGE_SIZE)) found.add(resultItem(r, i));
        int level = locationLevel(r, items);
        return Views.o("searchItemResponse", Views.o("items", found, "availableCategories", categories(r, items),
                "availableLocations", locations(s, items, level),
                "itemResponseFields", Views.o("isSuggested", suggested, "suggestedTerm", suggested ? term : null,
                        "totalResults", items.size(), "availableLocationFilterTypeID", level)));
    }

    /** The viewer's own recommendations and other catalogue items whose title holds itemTitle. */
    static Object searchInlineItems(Req r) {
        Store s = r.store;
        String title = r.str("itemTitle", "").trim();
        JsonArray own = new JsonArray();
        int pageNumber = r.num("pageNumber", 0);
        List<Store.Reco> recos = Store.where(s.recosOfAccount(r.me()), x -> contains(s.item(x.itemId).title, title));
        if (pageNumber == 0) {
            recos.sort((a, b) -> Long.compare(b.time, a.time));
            for (Store.Reco x : recos) {
                Store.Item i = s.item(x.itemId);
                JsonObject o = resultItem(r, i);
                o.addProperty("fromRecommendationID", x.id);
                own.add(o);
            }
        }
        List<Store.Item> items = Store.where(s.items, i -> contains(i.title, title) && s.recoOf(r.me(), i.id) == null);
        items.sort(Comparator.comparingInt((Store.Item i) -> -s.recosOfItem(i.id).size()).thenComparing(i -> i.title));
        JsonArray others = new JsonArray();
        for (Store.Item i : Views.page(items, pageNumber, PAGE_SIZE)) {
            // The app returns a picked item as it is, by its fromRecommendationID; an item nobody
            // recommended yet comes as itemID 0, which the app adds as a new inline recommendation.
            JsonObject o = resultItem(r, i);
            List<Store.Reco> ofItem = s.recosOfItem(i.id);
            if (ofItem.isEmpty()) o.getAsJsonObject("item").addProperty("itemID", 0);
            else o.addProperty("fromRecommendationID", ofItem.get(0).id);
            others.add(o);
        }
        // The app pages on while it holds fewer of both lists than totalResults.
        return Views.o("recommendations", own, "items", others, "totalResults", recos.size() + items.size());
    }
}
