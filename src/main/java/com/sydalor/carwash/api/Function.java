/*
 * Sends HTTP GET and POST requests through OkHttp and returns the response body as text, or a
 * fixed error string when the call fails. Each POST form also gets a "token" field, which is an
 * MD5 hex digest built by findMD5 from the form's values. The class also stores and reads strings
 * in one private SharedPreferences file, and reports whether a network connection is up. Both
 * requests pass their address through pointed(), so one system property can send all traffic to
 * another server.
 */
package com.sydalor.carwash.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Function {

	/**
	 * This is the name of the preferences file that both setStringResource and getStringResource
	 * open in private mode, so every key saved through this class lives in this one file.
	 */
	public static final String KEY_SETTINGS = "car_wash_key_settings";

	/**
	 * This preference key holds "true" after authorization has succeeded. ActivityAuthorization0
	 * reads it to decide whether to skip the activation screen.
	 */
	public static final String KEY_FIRST_START = "car_wash_key_first_start";
	/**
	 * This is compared, ignoring case, with the "version" field the server returns. Any other
	 * value shows the version message instead of letting the user continue.
	 */
	public static final String CONST_CURRENT_VERSION = "4";
	/** What getRequest and postRequest return in place of an answer when the request fails. */
	public static final String ERROR_GET_REQUEST = "Ошибка выполнения гет запроса";
	public static final String ERROR_POST_REQUEST = "Ошибка выполнения пост запроса";


	public Function(){

	}


	//      Функция, принимающая URL и возвращающая результат запроса

	public String getRequest(String url) {


		// A new client is built on every call, with a 60-second limit on each of connect, read and
		// write. execute() blocks, so callers run this on a worker thread, as both activities do.
		OkHttpClient.Builder client_builder = new OkHttpClient.Builder();
		client_builder.connectTimeout(60, TimeUnit.SECONDS);
		client_builder.readTimeout(60, TimeUnit.SECONDS);
		client_builder.writeTimeout(60, TimeUnit.SECONDS);
		OkHttpClient client = client_builder.build();

		// pointed() runs before the try, so a malformed address or carwash.server value throws out
		// of the method instead of returning ERROR_GET_REQUEST.
		Request request = new Request.Builder()
				.url(pointed(url))
				.get()
				.build();

		try {
			Response response = client.newCall(request).execute();
			// OkHttp does not throw on HTTP error statuses, so an error page's body is returned
			// like a normal answer. Only I/O and other exceptions reach the catch.
			return response.body().string();
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_GET_REQUEST;
		}

	}



	//      Функция, принимающая URL и ArrayList c параметрами для передаваемой POST формы и возвращающая результат запроса

	public String postRequest(String url, ArrayList<Param> params) {


		// The values are collected in list order for findMD5. That method sorts them, so the order
		// of the parameters does not change the token.
		ArrayList<String> token_array_list = new ArrayList<>();

		for (int i = 0; i < params.size(); i++) {
			token_array_list.add(params.get(i).value);
		}


		FormBody.Builder builder = new FormBody.Builder();

		for(int i = 0; i < params.size(); i++) {
			builder.add(params.get(i).name, params.get(i).value);
			// The token is added after the last parameter, so it is always the final form field.
			// With an empty list the loop never runs and no token field is sent.
			if (i == params.size() - 1) {
				builder.add("token", findMD5(token_array_list));
			}

		}

		RequestBody formBody = builder.build();


		OkHttpClient.Builder client_builder = new OkHttpClient.Builder();
		client_builder.connectTimeout(60, TimeUnit.SECONDS);
		client_builder.readTimeout(60, TimeUnit.SECONDS);
		client_builder.writeTimeout(60, TimeUnit.SECONDS);
		OkHttpClient client = client_builder.build();

		Request request = new Request.Builder()
				.url(pointed(url))
				.post(formBody)
				.build();

		try {
			Response response = client.newCall(request).execute();
			return response.body().string();

		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_POST_REQUEST;
		}

	}

	// The system property carwash.server (e.g. http://localhost:8080) sends every request to that
	// server, keeping path and query; unset, the address is called as written.
	private static String pointed(String url) {
		String server = System.getProperty("carwash.server");
		if (server == null) {
			return url;
		}
		HttpUrl to = HttpUrl.get(server);
		return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
	}

	public void setStringResource(Context context, String key_saved, String value) {
		 SharedPreferences preferences =
				context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
				SharedPreferences.Editor preferences_edit = preferences.edit();

		preferences_edit.putString(key_saved, value);
		// apply() updates the in-memory copy at once and writes to disk in the background, so an
		// immediate getStringResource already sees the new value.
		preferences_edit.apply();


	}


	public String getStringResource(Context context, String key_saved) {
		 SharedPreferences preferences =
				context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);

		// A key that was never saved yields the string "false", so callers test for equality with
		// "true".
		return preferences.getString(key_saved, "false");

	}

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo() is null when no network is active, and that case counts as
		// offline.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}


	/**
	 * Lowercases each value, sorts them, joins them with no separator, appends a fixed suffix and
	 * hashes the result. For example, ["B","a"] becomes ["b","a"], sorts to ["a","b"], and "ab"
	 * plus the suffix is what gets hashed.
	 */
	public String findMD5(ArrayList<String> data) {


		//      Объекты для работы с md5 хешом

		int sizeMd5 = data.size();

		String[] md5Strings = new String[sizeMd5];

		for (int i = 0; i < data.size(); i++) {
			md5Strings[i] = data.get(i).toLowerCase();
		}

		Arrays.sort(md5Strings);

		StringBuilder builder_md5_hesh = new StringBuilder();
		for (int i = 0; i < sizeMd5; i++) {
			builder_md5_hesh.append(md5Strings[i]);
		}
		builder_md5_hesh.append("YOUR_TOKEN_SALT");

		return md5(builder_md5_hesh.toString());

	}

	//функция преобразование в хеш

	public static final String md5(final String toEncrypt) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(toEncrypt.getBytes());
			final byte[] bytes = digest.digest();
			final StringBuilder sb = new StringBuilder();
			for (int i = 0, c = bytes.length; i < c; i++) {
				// Masking with 0xFF turns the signed byte into 0–255. The loop below left-pads to
				// two digits, so the byte 10 gives "0a" and the digest is always 32 hex
				// characters.
				String addStr = Integer.toHexString(bytes[i] & 0xFF);
				while (addStr.length() < 2) addStr = "0" + addStr;
				sb.append(addStr);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the digest fails; the caller then gets an empty string.
		return "";
	}


}
