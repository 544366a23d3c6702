/*
 * Response handler for save: an errCode in the parsed reply goes to onError; otherwise the
 * object's pending changes are cleared and the reply is merged before onSuccess. The Throwable
 * overload reports NETWORK_ERROR, and a null callback is allowed.
 */
package com.obbelix.me;

import com.a.a.e_2;
import com.b.a.a.r;

import org.apache.http.Header;

class SaveResponseHandler extends r {
	final MeObject object;
	private final SaveCallback callback;

	SaveResponseHandler(MeObject object,
			SaveCallback callback) {
		this.object = object;
		this.callback = callback;
	}

	@Override
	public void a(int statusCode, Header[] headers, String response) {
		e_2 result = e_2.b(response);
		if (result.containsKey("errCode")) {
			if (callback != null)
				callback.onError(new MeError(result));
		} else {
			object.pendingOps.clear();
			object.mergeFromServer(result);
			if (callback != null)
				callback.onSuccess(object);
		}
	}

	@Override
	public void a(int statusCode, Header[] headers, String response,
			Throwable error) {
		if (callback != null)
			callback.onError(MeError.NETWORK_ERROR);
	}

}
