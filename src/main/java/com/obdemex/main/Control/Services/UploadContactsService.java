package com.obdemex.main.Control.Services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Requests.InviteFreinds.InternalAccount;
import com.obdemex.main.Model.Responses.APIResponses.UploadExternalAccounts.UploadExternalAccountsResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Uploads the phone book, so its people can be offered as friends to invite. Each contact goes
 * with its names and e-mail addresses. It is identified by its first e-mail address, or by its
 * first phone number when it has no address; a contact with neither is left out. The contacts are
 * read on the service's worker thread and the request is started on the main thread, where its
 * callbacks also run. The service stops by itself once the contacts are read.
 */
public class UploadContactsService extends IntentService {

	private static final String TAG = "UploadContactsService";

	public UploadContactsService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final ArrayList<InternalAccount> accounts = readContacts();
		Loger.d(TAG, "contacts to upload : " + accounts.size());
		if (accounts.isEmpty())
			return;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new ApiAtomicMethods(getApplicationContext()).uploadExternalAccounts(accounts, new ApiAtomicMethods.OnAtomicCommandFinished<UploadExternalAccountsResponse>() {
					@Override
					public void onAtomicSuccess(UploadExternalAccountsResponse result) {
						Loger.d(TAG, "contacts uploaded");
					}

					@Override
					public void onAtomicError(String data) {
						Loger.d(TAG, "upload error : " + data);
					}

					@Override
					public void onAtomicErrorNotLogin() {
						Loger.d(TAG, "upload not login");
					}
				});
			}
		});
	}

	/**
	 * One pass over the name, e-mail and phone rows of all contacts, grouped by contact in the
	 * order they come.
	 */
	private ArrayList<InternalAccount> readContacts() {
		LinkedHashMap<Long, InternalAccount> byContact = new LinkedHashMap<Long, InternalAccount>();
		LinkedHashMap<Long, String> firstPhone = new LinkedHashMap<Long, String>();

		Cursor cursor = getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID, Data.MIMETYPE, Data.DISPLAY_NAME, Data.DATA1, Data.DATA2, Data.DATA3 },
				Data.MIMETYPE + " IN (?, ?, ?)",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE },
				null);
		// A provider that is not there answers null.
		if (cursor == null)
			return new ArrayList<InternalAccount>();

		try {
			while (cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				String mimeType = cursor.getString(1);

				InternalAccount account = byContact.get(contactId);
				if (account == null) {
					// The display name stands in until the contact's structured name row comes.
					account = new InternalAccount(new ArrayList<String>(), cursor.getString(2), null);
					byContact.put(contactId, account);
				}

				if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
					// DATA2 is the given name and DATA3 the family name.
					if (cursor.getString(4) != null || cursor.getString(5) != null) {
						account.firstName = cursor.getString(4);
						account.lastName = cursor.getString(5);
					}
				} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
					// DATA1 is the address.
					account.internalAccountIdentifiers.add(cursor.getString(3));
				} else if (!firstPhone.containsKey(contactId)) {
					// DATA1 is the number.
					firstPhone.put(contactId, cursor.getString(3));
				}
			}
		} finally {
			cursor.close();
		}

		ArrayList<InternalAccount> accounts = new ArrayList<InternalAccount>();
		for (Long contactId : byContact.keySet()) {
			InternalAccount account = byContact.get(contactId);
			if (!account.internalAccountIdentifiers.isEmpty())
				account.externalAccountIdentifier = account.internalAccountIdentifiers.get(0);
			else if (firstPhone.containsKey(contactId))
				account.externalAccountIdentifier = firstPhone.get(contactId);
			else
				continue;
			accounts.add(account);
		}
		return accounts;
	}
}
