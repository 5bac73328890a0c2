// Part of the stand-in for the app's REST server (stubs/server): sessions, login, server keys,
// the account's intro stage and its in-app notifications.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class SessionApi {

    private SessionApi() {
    }

    /** A new session; with loggedInSessionID it is bound to that session's account. */
    static Object createSession(Req r) {
        Long accountId = null;
        if (r.has("loggedInSessionID")) {
            Store.Session old = r.store.sessions.get(r.lng("loggedInSessionID"));
            if (old != null) accountId = old.accountId;
        }
        Store.Session s = r.store.newSession(accountId);
        s.machineId = r.str("MachineID");
        s.deviceNotificationToken = r.str("deviceNotificationToken");
        s.trafficLeadID = r.lng("trafficLeadID", 0);
        return Views.o("sessionID", s.id);
    }

    /** Binds the account of a Facebook token to the session. */
    static Object login(Req r) {
        if (r.session == null) throw new ApiError(403, "Unknown session");
        String token = r.str("token");
        Store.Account a = Store.first(r.store.accounts, x -> token != null && token.equals(x.token));
        if (a == null) throw new ApiError(401, "Could not log in with this Facebook account");
        r.store.login(r.session, a);
        return Views.o("loggedinAccount", r.v.owner(a), "introFlowStatusID", a.introFlowStatusID);
    }

    static Object getAllKeys(Req r) {
        JsonArray parameters = new JsonArray();
        r.store.keys.forEach((name, value) -> parameters.add(Views.o("parameterName", name, "value", value)));
        return Views.o("parameters", parameters);
    }

    static Object updateAccount(Req r) {
        Store.Account a = r.account();
        if (r.has("introFlowStatusID")) a.introFlowStatusID = r.num("introFlowStatusID", a.introFlowStatusID);
        return new JsonObject();
    }

    static Object getUnreadNotificationNumber(Req r) {
        return Views.o("unreadNotificationsNumber", r.store.unread(r.account().id));
    }

    /** The account's notifications, newest first; the ones listed become read. */
    static Object getInAppNotifications(Req r) {
        Store.Account a = r.account();
        List<Store.Notification> all = Store.where(r.store.notifications, n -> n.accountId == a.id);
        all.sort((x, y) -> Long.compare(y.time, x.time));
        int pageSize = r.num("pageSize", 20), pageNumber = r.num("pageNumber", 0);
        JsonArray list = new JsonArray();
        for (Store.Notification n : Views.page(all, pageNumber, pageSize)) {
            n.read = true;
            Store.Account executor = r.store.account(n.executorId);
            list.add(Views.o("inAppNotificationID", n.id, "notificationTypeID", n.typeId, "CreatedDateTime", Views.date(n.time),
                    "executorAccount", r.v.owner(executor), "notificationObjectID", n.objectId, "additionalData", n.additionalData,
                    "param", n.param, "paramIDs", n.paramIDs));
        }
        return Views.o("inAppNotifications", list, "IsNextPageAvailable", (pageNumber + 1) * pageSize < all.size());
    }
}
